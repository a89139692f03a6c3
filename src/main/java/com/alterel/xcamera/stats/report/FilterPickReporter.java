package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a filter pick (source, filter name) to the analytics service, which is not here: it
 * logs.
 */
public class FilterPickReporter {

    public static void report(int source, String filterName) {
        // A null filter name prints as "null".
        AppLog.info("stat filter pick source=" + source + " filter=" + filterName);
    }
}
