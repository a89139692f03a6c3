/*
 * Camera preview overlay that reads every touch itself. Each event is first offered to a
 * GestureDetector for taps, long presses and flings. Only when the detector does not consume the
 * event does the view run its own bookkeeping for pinch zoom and tap-to-focus. The pointer count,
 * singleTouch and flingEnabled are reset on each first finger down and shared between onTouch and
 * onFling. Zoom, focus and the canFocus check go to the CameraEventListener, while bounds and
 * swipe, tap and release reactions come from the TouchCallback, so both must be set before touches
 * arrive.
 */
package com.alterel.xcamera.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DimenUtils;

public class CameraTouchView extends FrameLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private GestureDetector gestureDetector;
    private TouchCallback touchCallback;
    private int touchSlop;
    private float lastSpacing;
    private CameraEventListener cameraLoader;
    private int pointerCount = 0;
    private boolean singleTouch = true;
    private boolean flingEnabled = true;

    public CameraTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
        // This is the minimum change in finger spacing, 5 dp converted to pixels, before a pinch
        // counts as one zoom step.
        touchSlop = DimenUtils.dpToPx(context, 5.0f);

        gestureDetector = new GestureDetector(getContext(), this);
    }

    public void setTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // When the detector reports an event as handled, such as a fling or a tap the callback
        // accepts, the switch below is skipped for that event. onDown returns false, so the DOWN
        // reset below runs.
        boolean gestureOrFling = gestureDetector.onTouchEvent(event);
        if (gestureOrFling) {
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pointerCount = 1;
                    singleTouch = true;
                    flingEnabled = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // Focus runs only for a gesture that never had a second finger, only when the
                    // loader allows focusing, and only when the release lies between the
                    // callback's upper and lower bounds.
                    if (singleTouch) {
                        if (cameraLoader.canFocus()) {
                            if (event.getY() < touchCallback.getUpperBound() || event.getY() > touchCallback.getLowerBound()) {
                            } else {
                                focusAt(event.getX(), event.getY());
                            }
                        }

                        if (touchCallback != null) {
                            touchCallback.onTouchUp();
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerCount++;
                    flingEnabled = false;
                    // The spacing baseline for zooming is taken when the extra finger lands.
                    lastSpacing = getSpacing(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (pointerCount <= 1) {
                    } else {
                        float current = getSpacing(event);
                        // Zoom moves one step per slop-sized change. With a 15 px slop and a
                        // baseline of 200, a spacing of 210 does nothing, while 216 zooms in and
                        // becomes the new baseline. A slow pinch therefore builds up until it
                        // crosses the threshold.
                        if (Math.abs(current - lastSpacing) > touchSlop) {
                            if (current > lastSpacing) {
                                cameraLoader.zoom(true);
                            } else if (current < lastSpacing) {
                                cameraLoader.zoom(false);
                            }
                            lastSpacing = current;
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    break;

                default:
                    break;
            }

            // Once two fingers have been down during a gesture, its final release no longer
            // triggers focus.
            if (pointerCount > 1) {
                singleTouch = false;
            }

        }
        return true;
    }

    public void setCameraLoader(CameraEventListener cameraLoader) {
        this.cameraLoader = cameraLoader;
    }

    private void focusAt(final float x, final float y) {
        try {
            Point point = new Point((int) x, (int) y);
            // The view's width and height go along with the tap point. Any exception from the
            // loader is printed and swallowed.
            cameraLoader.focusOnPoint(point, getWidth(), getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This needs at least two pointers. It is only called after a second finger has gone down.
     */
    private static float getSpacing(MotionEvent event) {
        float xDistance = event.getX(0) - event.getX(1);
        float yDistance = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (touchCallback != null) {
            return touchCallback.onSingleTap(e);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (touchCallback != null) {
            touchCallback.onLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are switched off once a second finger lands, so a pinch is not read as a swipe.
        if (!flingEnabled) {
            return false;
        }

        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();

        // The angle is measured from the horizontal and runs from 0 to 90 degrees. For example, dx
        // = 100, dy = -30 gives about 17 degrees and counts as horizontal, while dx = -40, dy =
        // 100 gives about 68 degrees and counts as vertical.
        float angle = (float) Math.toDegrees(Math.atan2(Math.abs(distanceY), Math.abs(distanceX)));

        if (angle <= 45) {
            // A horizontal fling that starts above the callback's fling top or below its fling
            // bottom is consumed without any swipe callback.
            if (e1.getY() > touchCallback.getFlingBottom()
                    || e1.getY() < touchCallback.getFlingTop()) {
                return true;
            }

            if (distanceX > 0) {
                if (touchCallback != null) {
                    touchCallback.onSwipeRight();
                }

            } else {
                if (touchCallback != null) {
                    touchCallback.onSwipeLeft();
                }
            }
        } else if (angle > 60) {
            if (distanceY > 0) {
                if (touchCallback != null) {
                    touchCallback.onSwipeDown();
                }
            } else {
                if (touchCallback != null) {
                    touchCallback.onSwipeUp();
                }
            }
        } else {
            // Flings between 45 and 60 degrees are left unhandled, and the event falls through to
            // the bookkeeping above.
            return false;
        }
        return true;
    }

    public interface TouchCallback {

        float getFlingTop();

        float getFlingBottom();

        void onSwipeUp();

        void onSwipeDown();

        void onSwipeRight();

        void onSwipeLeft();

        void onLongPressed(MotionEvent event);

        boolean onSingleTap(MotionEvent e);

        void onTouchUp();

        float getUpperBound();

        float getLowerBound();
    }


}
