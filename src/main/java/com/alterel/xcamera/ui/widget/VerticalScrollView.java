package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each time its content scrolls.
 */
public class VerticalScrollView extends ScrollView {

    /** Receives the view's scrolls. */
    public interface OnScrollListener {
        void onScrolled(ScrollEvent event);
    }

    /** One scroll of the view; listeners read the position from the view itself. */
    public static class ScrollEvent {
    }

    /**
     * One listener at a time; null stops the calls.
     */
    private OnScrollListener scrollViewListener;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Super first keeps the platform's own scroll handling before the listener runs.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            // A new, empty event on every change, flings included, so listeners should be quick.
            // They read the position with getScrollY on the view.
            scrollViewListener.onScrolled(new ScrollEvent());
        }
    }
}
