package com.alterel.xcamera.face;

/**
 * Face detection as the effects see it: what a listener for its results implements.
 */
public class FaceDetector {

    /** Gets the faces found in a frame, one entry a face slot; a null entry is an empty slot. */
    public interface ResultListener {
        void onResult(int index, EventItem[] eventItem);
    }
}
