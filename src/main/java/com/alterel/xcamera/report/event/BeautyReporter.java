package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * The beauty panel's state, reported to the analytics service (not here: it logs).
 */
public class BeautyReporter {

    /**
     * Process-wide; report() does not clear these, so a value stays until it is overwritten.
     */
    public static int tab;
    public static int clicked;
    public static String value;

    public static void report() {
        AppLog.info("stat beauty tab=" + tab + " clicked=" + clicked + " value=" + value);
    }
}
