package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports an edit action to the analytics service, which is not part of this app: one log line.
 */
public class EditReporter {

    public void report(int action) {
        // The code is logged as given, unchecked.
        AppLog.info("stats edit: action=" + action);
    }
}
