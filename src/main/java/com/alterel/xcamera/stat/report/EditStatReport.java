package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports an edit of the caption text to the analytics service, which is not here: it logs.
 */
public class EditStatReport {

    public void report(byte source, byte picked, byte result, String text, String color, byte input,
                       byte page) {
        AppLog.info("stat caption source=" + source + " picked=" + picked + " result=" + result
                + " text=" + text + " color=" + color + " input=" + input + " page=" + page);
    }
}
