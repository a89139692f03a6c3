package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports the sticker lead dialog (1 shown, 2 try, 3 close) to the analytics service, which is
 * not here: it logs.
 */
public class ClickReporter {

    public void report(int action, int source) {
        // Codes are logged as given, unchecked.
        AppLog.info("stat lead dialog action=" + action + " source=" + source);
    }
}
