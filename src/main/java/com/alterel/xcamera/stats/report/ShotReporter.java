package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports how long a sticker took to find a face (1 found, 2 not) and whether face slimming was
 * on, to the analytics service, which is not here: it logs.
 */
public class ShotReporter {

    public void report(int millis, byte faceFound, byte slimming) {
        // Bytes print as signed decimals, so values above 127 show as negative.
        AppLog.info("stat sticker face ms=" + millis + " found=" + faceFound + " slimming=" + slimming);
    }
}
