package com.alterel.xcamera.stat.report;

/**
 * The camera's capture mode (1 photo, 2 caption) for the analytics service's next report.
 */
public class ActionStats {
    public static int state;
}
