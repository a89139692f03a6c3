package com.alterel.xcamera.util;

import android.util.Log;

/**
 * The app's log: every line goes to logcat under one tag, or under the caller's tag.
 */
public class AppLog {

    /**
     * Lines without their own tag share this one, so logcat can be filtered on it.
     */
    private static final String TAG = "xcamera";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
