package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a settings action (1 menu opened, 2/3 watermark on/off, 4/5 auto-save on/off, 6 rate)
 * to the analytics service, which is not here: one log line.
 */
public class SettingsActionReporter {

    public void report(int action) {
        // Codes are logged as given, unchecked.
        AppLog.info("stats: settings action " + action);
    }
}
