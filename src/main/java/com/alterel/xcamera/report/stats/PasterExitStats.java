package com.alterel.xcamera.report.stats;

import com.alterel.xcamera.util.AppLog;

/**
 * Reports how the paster picker was left (1 a paster was chosen, 2 none) and the paster's name,
 * to the analytics service, which is not part of this app: one log line.
 */
public class PasterExitStats {

    public void report(byte action, String name) {
        // A null name prints as "null".
        AppLog.info("stats paster exit: action=" + action + " name=" + name);
    }
}
