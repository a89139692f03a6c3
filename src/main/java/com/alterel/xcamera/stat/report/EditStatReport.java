package com.alterel.xcamera.stat.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports how a caption was edited to the analytics service (not here: it logs).
 */
public class EditStatReport {

    public void report(byte page, byte source, byte textState, String text, String color, byte inputMode,
                       byte action) {
        AppLog.info("stat edit page=" + page + " source=" + source + " textState=" + textState + " text="
                + text + " color=" + color + " input=" + inputMode + " action=" + action);
    }
}
