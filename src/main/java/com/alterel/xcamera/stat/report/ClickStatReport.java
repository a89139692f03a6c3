package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a click on an editor's control to the analytics service (not here: it logs).
 */
public class ClickStatReport {

    public void report(byte page, byte click) {
        AppLog.info("stat click page=" + page + " click=" + click);
    }
}
