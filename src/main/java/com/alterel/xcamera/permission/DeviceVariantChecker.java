package com.alterel.xcamera.permission;

import android.text.TextUtils;

import com.alterel.xcamera.util.SystemPropertyUtils;

/**
 * Recognizes Funtouch OS devices, which guard the camera with their own prompt, so the app does
 * not send their users to the settings page.
 */
public class DeviceVariantChecker {

    public static boolean isMatched() {
        // Any non-empty value of the property counts, whatever version it names.
        return !TextUtils.isEmpty(SystemPropertyUtils.get("ro.vivo.os.version", ""));
    }
}
