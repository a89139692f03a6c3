package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports what a gallery scan found (camera pictures and burst groups) to the analytics service
 * (not part of this app): one log line.
 */
public class ScanReporter {

    public void reportScan(int cameraPictures, int groups) {
        // Counts are logged as given, unchecked.
        AppLog.info("report scan cameraPictures=" + cameraPictures + " groups=" + groups);
    }
}
