package com.alterel.xcamera.report.event;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports which permissions the camera screen found (at start, gallery, shot, recording) to the
 * analytics service, which is not here: it logs.
 */
public class ActionLog {

    /**
     * Each flag is whether that permission was found granted; from tells which moment of the
     * screen checked.
     */
    public static void report(int from, boolean camera, boolean microphone, boolean storage) {
        AppLog.info("stat permissions from=" + from + " camera=" + camera + " microphone=" + microphone
                + " storage=" + storage);
    }
}
