package com.alterel.xcamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The camera's capture mode switch: a row of mode labels (photo, then caption) with the current
 * one centred. A tap on a label or a side swipe picks a mode, unless actions are disabled or the
 * listener says no; the listener then hears the new mode.
 */
public class HorizonScrollView extends HorizontalScrollView {

    /** Told of a mode change, and asked first whether the mode may change. */
    public interface OnModeChangedListener {
        void onModeChanged(int mode);

        boolean canChangeMode();
    }

    /** The modes of the labels, in their order: photo, caption. */
    private static final int[] MODES = {2, 1};

    private final int touchSlop;
    private OnModeChangedListener listener;
    /**
     * Starts at 0, the first label.
     */
    private int index;
    private boolean disabled;
    private float downX;

    public HorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        this.listener = listener;
    }

    public int getCurMode() {
        return MODES[index];
    }

    /** While disabled, taps and swipes change nothing. */
    public void setDisableAction(boolean disabled) {
        this.disabled = disabled;
    }

    /** Goes back to the first mode (photo). */
    public void scrollToFirst() {
        select(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup row = (ViewGroup) getChildAt(0);
        // Labels beyond MODES get no click; select also never goes past MODES.
        for (int i = 0; i < row.getChildCount() && i < MODES.length; i++) {
            final int labelIndex = i;
            row.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!disabled) {
                        select(labelIndex);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        // Once the finger moves past the slop from where it went down, the row takes the gesture
        // from the labels, so a swipe is not read as a tap.
        return Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !disabled) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                // A swipe to the left (negative dx) moves to the next label, to the right to the
                // previous; select drops steps out of range.
                select(index + (dx < 0 ? 1 : -1));
            }
        }
        // Consumes every event without calling super, so the row is never dragged; only select
        // moves it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centres the current label after every layout, as label positions are known only then.
        scrollTo(centreOf(index), 0);
    }

    private void select(int next) {
        if (next < 0 || next >= MODES.length || next == index
                || (listener != null && !listener.canChangeMode())) {
            return;
        }
        index = next;
        smoothScrollTo(centreOf(index), 0);
        if (listener != null) {
            listener.onModeChanged(getCurMode());
        }
    }

    /** The scroll that puts the label's centre in the middle of the view. */
    private int centreOf(int labelIndex) {
        ViewGroup row = (ViewGroup) getChildAt(0);
        if (row == null || labelIndex >= row.getChildCount()) {
            return 0;
        }
        View label = row.getChildAt(labelIndex);
        // Clamped at 0 for labels near the left edge.
        return Math.max(0, label.getLeft() + label.getWidth() / 2 - getWidth() / 2);
    }
}
