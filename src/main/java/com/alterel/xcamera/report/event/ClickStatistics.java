package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports the loading page (1 shown, 2 skipped, 3 entered) to the analytics service, which is not
 * here: it logs.
 */
public class ClickStatistics {

    public void report(byte action, byte page) {
        // Bytes print as signed decimals, so values above 127 show as negative.
        AppLog.info("stat loading page action=" + action + " page=" + page);
    }
}
