package com.alterel.xcamera.permission;

import android.text.TextUtils;

import com.alterel.xcamera.util.SystemPropertyUtils;

/**
 * Recognizes ColorOS devices, which guard the camera with their own prompt, so the app does not
 * send their users to the settings page.
 */
public class VendorChecker {
    private static final String VERSION_KEY = "ro.build.version.opporom";

    public static boolean isMatched() {
        return !TextUtils.isEmpty(SystemPropertyUtils.get(VERSION_KEY, ""));
    }

    /** True from ColorOS 3 on (a version such as "V3.0.0"), whose pages call the camera "相机". */
    public static boolean isNewVersion() {
        // "V3.0.0" becomes "3.0.0", whose first part 3 passes.
        String version = SystemPropertyUtils.get(VERSION_KEY, "").replaceAll("^[^0-9]+", "");
        try {
            // An empty or non-numeric version fails to parse and counts as old.
            return Integer.parseInt(version.split("\\.")[0]) >= 3;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
