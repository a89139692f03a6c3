package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a permission-screen event code to the analytics service, which is not here: it logs.
 */
public class StatRecorder {

    public static void report(short code) {
        // The short code prints as a signed decimal.
        AppLog.info("stat permission event=" + code);
    }
}
