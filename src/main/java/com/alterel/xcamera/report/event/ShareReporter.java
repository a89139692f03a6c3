package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports a share step to the analytics service, which is not here: it logs.
 */
public class ShareReporter {

    public void report(int screen, int share, int source) {
        // Logs the three codes as given, with no check of their range.
        AppLog.info("stat share screen=" + screen + " share=" + share + " source=" + source);
    }
}
