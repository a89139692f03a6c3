package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a tap on the emoji editor (the page, then the control) to the analytics service, which
 * is not here: it logs.
 */
public class ClickStatReport {

    public void report(byte page, byte action) {
        // Bytes print as signed decimals, so values above 127 show as negative.
        AppLog.info("stat click page=" + page + " action=" + action);
    }
}
