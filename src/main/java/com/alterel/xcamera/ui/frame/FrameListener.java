package com.alterel.xcamera.ui.frame;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gives the pictures laid over a playing clip, one for each point of play (an animation that
 * runs with the clip).
 */
public interface FrameListener {

    /** Gets the pictures ready at the size (the clip's shorter side); called on the main thread. */
    void onPrepare(Context context, int size);

    /** The picture for the point of play (ms), or null to keep the one shown. */
    Bitmap onFrame(int positionMs);
}
