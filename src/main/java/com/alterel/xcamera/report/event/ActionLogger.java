package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports an action on a screen (screen, source, action) to the analytics service, which is not
 * here: it logs.
 */
public class ActionLogger {

    public void report(byte screen, byte source, byte action) {
        // Bytes print as signed decimals, so values above 127 show as negative.
        AppLog.info("stat action screen=" + screen + " source=" + source + " action=" + action);
    }
}
