package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a user action on a screen, with where the screen was opened from, to the analytics
 * service (not part of this app): one log line.
 */
public class ActionReporter {

    public void reportAction(int action, int source) {
        // Both codes are logged as given, unchecked.
        AppLog.info("report action=" + action + " source=" + source);
    }
}
