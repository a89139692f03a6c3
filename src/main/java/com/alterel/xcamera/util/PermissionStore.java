package com.alterel.xcamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Remembers whether the permission screen has made its first request and the last answer for
 * each permission (1 granted, other values not), and tells whether the app holds all the
 * permissions the camera needs.
 */
public class PermissionStore {

    private static final String PREFS_NAME = "permission_state";
    private static final String KEY_REQUESTED = "requested";
    /**
     * hasPermissions requires all of these, so adding a name here makes it required too.
     */
    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static SharedPreferences preferences() {
        // All requested flags and answers share this one private preferences file.
        return jp.co.cyberagent.android.gpuimage.AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isRequested() {
        return preferences().getBoolean(KEY_REQUESTED, false);
    }

    public static void setRequested(boolean requested) {
        preferences().edit().putBoolean(KEY_REQUESTED, requested).apply();
    }

    /** Records the last answer for a permission under its name. */
    public static void saveState(String permission, int state) {
        // The permission name is the key, so it must differ from "requested"; each new answer
        // replaces the last.
        preferences().edit().putInt(permission, state).apply();
    }

    /** True when camera, microphone and storage are all granted (always before Android 6). */
    public static boolean hasPermissions() {
        // Before Android 6, permissions are granted at install, so nothing is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = jp.co.cyberagent.android.gpuimage.AppContext.context;
        for (String permission : CAMERA_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
