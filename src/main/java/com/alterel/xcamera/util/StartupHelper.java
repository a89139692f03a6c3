package com.alterel.xcamera.util;

/**
 * Notes that the camera screen is ready after the app's start, once per run, for the analytics
 * service, which is not here (it logs).
 */
public class StartupHelper {

    private static boolean ready;

    public static void markReady() {
        // Only the first call in a run logs; later calls do nothing.
        if (!ready) {
            ready = true;
            AppLog.info("stat startup: camera ready");
        }
    }
}
