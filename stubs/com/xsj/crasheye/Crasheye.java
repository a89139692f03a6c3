// Stand-in for the outside crash-report service SDK. The service is not rebuilt here: each call
// is written to the log.
package com.xsj.crasheye;

import android.util.Log;

/**
 * Stand-in for the crash-report service: script exceptions and extra data go to the log.
 */
public class Crasheye {

    private static final String TAG = "Crasheye";

    public static void sendScriptException(String type, String detail, String channel) {
        Log.w(TAG, type + " [" + channel + "] " + detail);
    }

    public static void addExtraData(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
