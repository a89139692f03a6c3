package com.alterel.xcamera;

/**
 * Counts the app's started activities, so the app knows whether any of its screens is visible.
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    private int startedCount;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public synchronized void onActivityStarted() {
        startedCount++;
    }

    public synchronized void onActivityStopped() {
        // A stop with no matching start is ignored, so the count never drops below zero.
        if (startedCount > 0) {
            startedCount--;
        }
    }
}
