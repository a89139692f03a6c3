package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a user action to the analytics service, which is not here: it logs.
 */
public class ActionStatistics {

    public void report(byte action, byte value) {
        // Bytes print as signed decimals, so values above 127 show as negative.
        AppLog.info("stat action=" + action + " value=" + value);
    }
}
