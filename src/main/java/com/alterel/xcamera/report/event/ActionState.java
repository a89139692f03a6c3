package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * The filter panel's state, reported to the analytics service (not here: it logs) when the panel
 * closes.
 */
public class ActionState {

    /**
     * These statics are process-wide and stay between reports; report() does not clear them.
     */
    public static int tab;
    public static int clicked;
    public static String filterName;

    public static void report(int changed, String category) {
        AppLog.info("stat filter tab=" + tab + " clicked=" + clicked + " filter=" + filterName
                + " changed=" + changed + " category=" + category);
    }
}
