package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports the camera screen's actions (mode 1 photo, 2 caption; then the action) to the
 * analytics service, which is not here: it logs.
 */
public class CaptureReporter {

    public static void report(byte mode, byte action) {
        // All three methods log two signed bytes; only the line's wording tells them apart.
        AppLog.info("stat camera mode=" + mode + " action=" + action);
    }

    /** The camera screen was shown. */
    public static void reportShow(byte mode, byte source) {
        AppLog.info("stat camera shown mode=" + mode + " source=" + source);
    }

    /** A recording was started. */
    public static void reportStart(byte mode, byte action) {
        AppLog.info("stat camera recording mode=" + mode + " action=" + action);
    }
}
