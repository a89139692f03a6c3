package com.alterel.xcamera.detect;

import com.alterel.xcamera.face.FaceDetector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide list of listeners for face results, which the face detection hands its results
 * to.
 */
public class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();

    /**
     * Copy-on-write, so the list can be walked while other threads register or unregister.
     */
    private final List<FaceDetector.ResultListener> listeners = new CopyOnWriteArrayList<>();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    /**
     * Starts a camera session afresh: listeners left registered by an earlier session (a camera
     * screen that was not closed properly) are dropped.
     */
    public void init() {
        listeners.clear();
    }

    /** Adds the listener once; registering it again changes nothing. */
    public void register(FaceDetector.ResultListener listener) {
        // Matching uses equals(), so listeners that are equal count as one.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(FaceDetector.ResultListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }
}
