package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alterel.xcamera.ui.LightStyleable;

/**
 * The camera's shutter button: a ring around a disc, the disc in another colour in caption (GIF)
 * mode, and an arc on the ring for the recording's progress. A tap is a click; holding it past
 * the long-press time is a long press, which ends with a release (or a cancel when the touch is
 * taken away).
 */
public class TakeImageBtn extends View implements LightStyleable {

    /** What the button tells the screen. */
    public interface ClickListener {
        void onClick();

        void onLongPress();

        void onRelease();

        void onCancel();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private ClickListener callback;
    private float progress;
    private boolean gifMode;
    private boolean lightStyle = true;
    private boolean longPressed;
    /**
     * Posted on touch down. If it runs before the finger lifts, the gesture is a long press and
     * the lift becomes a release.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (callback != null) {
                callback.onLongPress();
            }
        }
    };

    public TakeImageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ClickListener callback) {
        this.callback = callback;
    }

    public ClickListener getCallback() {
        return callback;
    }

    /** Recording progress, 0 to 1, drawn as an arc on the ring. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setGifMode(boolean gifMode) {
        this.gifMode = gifMode;
        invalidate();
    }

    /** Light style (over the dark preview) draws a white ring; dark style a grey one. */
    @Override
    public void setLightStyle(boolean light) {
        lightStyle = light;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset for each gesture, so an earlier long press cannot turn this tap into a
                // release.
                longPressed = false;
                // Waits the platform's long-press time; an up or cancel before then removes it.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // True on down is what makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                // Removed first so the long press cannot fire after the lift.
                removeCallbacks(longPress);
                if (callback != null) {
                    if (longPressed) {
                        callback.onRelease();
                    } else {
                        callback.onClick();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A cancelled tap reports nothing; only a long press that has started is
                // cancelled.
                if (longPressed && callback != null) {
                    callback.onCancel();
                }
                return true;
            default:
                // Moves and other actions are consumed and do nothing, so sliding off the button
                // does not cancel the press.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn inside the square of the shorter side, centred in the view.
        float size = Math.min(getWidth(), getHeight());
        // For a 240 px button: stroke 20, ring radius 100 (the stroke's centre, 90 to 110), disc
        // radius 100 - 30 = 70, leaving a 20 px gap.
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(lightStyle ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        // No arc at 0. Progress is not clamped, and a value of 1 or more draws the full ring.
        if (progress > 0) {
            paint.setColor(Color.rgb(75, 214, 147));
            arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 starts the arc at the top and it grows clockwise; 0.25 covers the top-right
            // quarter.
            canvas.drawArc(arc, -90, 360 * progress, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gifMode ? Color.rgb(255, 204, 0) : Color.WHITE);
        canvas.drawCircle(cx, cy, radius - stroke * 1.5f, paint);
    }
}
