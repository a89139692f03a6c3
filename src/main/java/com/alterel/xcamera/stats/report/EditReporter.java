package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports that an editor was opened, and from where, to the analytics service (not part of this
 * app): one log line.
 */
public class EditReporter {

    public void report(int from) {
        AppLog.info("report edit from=" + from);
    }
}
