package com.alterel.xcamera.ui.view;

import android.content.Context;

/**
 * A view that a BadgeView draws on: the badge reads its size and context and asks it to redraw.
 */
public interface Badgeable {

    Context getContext();

    int getWidth();

    int getHeight();

    /**
     * postInvalidate, so the badge can ask for a redraw from any thread.
     */
    void postInvalidate();
}
