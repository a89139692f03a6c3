/*
 * Registers itself as its own touch listener in the constructor, so touches reaching this layout
 * go to whatever TouchCallback is set later.
 */
package com.alterel.xcamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that passes every touch event to one callback.
 */
public class SimpleTouchView extends FrameLayout implements View.OnTouchListener {

    public interface TouchCallback {
        boolean onTouch(MotionEvent event);
    }

    private TouchCallback callback;

    public SimpleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setTouchCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a callback this returns false, leaving the event unconsumed so the view's normal
        // touch handling runs.
        return callback != null && callback.onTouch(event);
    }
}
