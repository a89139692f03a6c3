/*
 * Sends synthetic touches into CameraTouchView laid out at 400x800 and records, in order, what
 * reaches its TouchCallback. The callback gives the view a swipe band and a focus band. A
 * CameraEventListener holding a shadow camera lets unconsumed taps become focus areas and pinches
 * become zoom steps. tapConsumed sets what onSingleTap returns: it starts true, and only the focus
 * test sets it to false. The last test covers SimpleTouchView, which passes raw events on once a
 * callback is set.
 */
package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.drag;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static com.alterel.xcamera.ui.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alterel.xcamera.ui.ViewTests;
import com.alterel.xcamera.util.CameraEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class CameraTouchViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * What onSingleTap returns; false lets the view go on to focus the camera.
     */
    private boolean tapConsumed = true;

    /** Records each gesture; swipes count from y 100 to 700, focus taps from 200 to 600. */
    private final CameraTouchView.TouchCallback callback = new CameraTouchView.TouchCallback() {
        public float getFlingTop() { return 100; }
        public float getFlingBottom() { return 700; }
        public void onSwipeUp() { calls.add("up"); }
        public void onSwipeDown() { calls.add("down"); }
        public void onSwipeRight() { calls.add("right"); }
        public void onSwipeLeft() { calls.add("left"); }
        public void onLongPressed(MotionEvent event) { calls.add("long"); }
        public boolean onSingleTap(MotionEvent e) { calls.add("tap"); return tapConsumed; }
        public void onTouchUp() { calls.add("touchUp"); }
        public float getUpperBound() { return 200; }
        public float getLowerBound() { return 600; }
    };

    /**
     * Field initialisers run in order, so loader exists before camera is read from it.
     */
    private final CameraEventListener loader = loader();
    private final Camera camera = loader.getCamera();

    /** The camera screen's loader, holding the (only, back) camera open. */
    private static CameraEventListener loader() {
        // Registers camera id 0 and grants the camera permission, so the listener can open it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = ViewTests.activity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return new CameraEventListener(activity, new GPUImage(activity, new GPUImageFilter()),
                new CameraEventListener.CornerFilterListener() {
                    public void onCameraOpened(boolean isFrontCamera) { }
                    public void onFocusRequested(Point point, int width, int height) { }
                    public void onPreviewFrameReady(byte[] data, int width, int height) { }
                    public void onFacesDetected(int faceCount) { }
                });
    }

    /** The view as the camera screen sets it up: with its callback and the camera's loader. */
    private CameraTouchView touchView() {
        CameraTouchView view = layout(inflate(context, CameraTouchView.class), 400, 800);
        view.setTouchCallback(callback);
        // The loader gives the view the camera that focus and zoom act on.
        view.setCameraLoader(loader);
        return view;
    }

    private void tap(CameraTouchView view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point: a tap well short of a long press.
        touch(view, down, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, 50, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void swipesTapAndLongPressReachTheCallback() {
        CameraTouchView view = touchView();
        // Horizontal drags at y 400, inside the 100 to 700 band, give right and then left; the
        // vertical drag gives down.
        drag(view, 100, 400, 300, 400);
        drag(view, 300, 400, 100, 400);
        drag(view, 200, 200, 200, 500);
        tap(view, 200, 400);
        // A down left without a release is held through 1 second of idle until the long press
        // fires.
        touch(view, MotionEvent.ACTION_DOWN, 200, 400);
        idle(1000);
        assertEquals(List.of("right", "left", "down", "tap", "long"), calls);
    }

    @Test
    public void sideSwipesCountOnlyInTheirBandAndSteepOnesNotAtAll() {
        CameraTouchView view = touchView();
        // At y 50 and y 750 the drags fall outside 100 to 700, so neither counts.
        drag(view, 100, 50, 300, 50);
        drag(view, 100, 750, 300, 750);
        assertEquals(List.of(), calls);
        // 50 degrees, between a side swipe (up to 45) and a vertical one (over 60), is no swipe:
        // its release is a plain touch-up.
        drag(view, 100, 200, 200, 319);
        // A vertical drag from 500 up to 200 counts as up.
        drag(view, 200, 500, 200, 200);
        assertEquals(List.of("touchUp", "up"), calls);
    }

    @Test
    public void unconsumedTapFocusesTheCameraInsideTheBoundsAndPinchZoomsInSteps() {
        Camera.Parameters params = camera.getParameters();
        params.set("max-num-focus-areas", 1);
        params.set("zoom-supported", "true");
        params.set("max-zoom", 2);
        params.set("zoom", 0);
        camera.setParameters(params);
        CameraTouchView view = touchView();
        tapConsumed = false;

        // The tap is still reported, but y 100 is outside the 200 to 600 focus band, so there is
        // no autofocus.
        tap(view, 200, 100);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        tap(view, 100, 400);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // x 100 of 400 and y 400 of 800 map to (-500, 0) in the camera's -1000..1000 space.
        assertEquals(new Rect(-600, -100, -400, 100), camera.getParameters().getFocusAreas().get(0).rect);
        // Each tap gives tap and then touchUp, whether or not it focused.
        assertEquals(List.of("tap", "touchUp", "tap", "touchUp"), calls);

        // Two fingers spreading from 100 to 130 px apart, then to 300: each change over the 5 px
        // slop is one step, and the zoom stops at the camera's maximum.
        pinch(view, 100, 130, 300);
        // 100 to 130 steps the zoom from 0 to 1, and 130 to 300 from 1 to 2; max-zoom 2 caps any
        // further steps.
        assertEquals(2, camera.getParameters().getZoom());
        // Closing from 300 to 200 is one step down, from 2 to 1.
        pinch(view, 300, 200);
        assertEquals(1, camera.getParameters().getZoom());
        // The pinches add no callback entries beyond the four from the taps.
        assertEquals(4, calls.size());
    }

    /** Two fingers on a horizontal line, their distance going through the given values. */
    private static void pinch(CameraTouchView view, int... distances) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, 0, MotionEvent.ACTION_DOWN, 100, 400);
        // Second pointer down: pointer index 1 goes into the action's index bits, which start at
        // bit 8.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), distances[0]));
        for (int i = 1; i < distances.length; i++) {
            view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, distances[i]));
        }
        // Lifts pointer 1 at the last distance, then lifts the first finger.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << 8), distances[distances.length - 1]));
        touch(view, down, 100, MotionEvent.ACTION_UP, 100, 400);
    }

    private static MotionEvent twoFingers(long down, int action, float distance) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 at x 100 and pointer 1 at x 100 + distance, both at y 400.
            coords[i].x = 100 + i * distance;
            coords[i].y = 400;
        }
        // Event time is 50 ms after down, with 2 pointers, precision 1 on both axes, and 0 for
        // meta state, buttons, device, edge flags, source and flags.
        return MotionEvent.obtain(down, down + 50, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void simpleTouchViewHandsEveryEventToItsCallback() {
        SimpleTouchView view = inflate(context, SimpleTouchView.class);
        // With no callback, the view does not take the down.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 1, 1));
        List<Integer> actions = new ArrayList<>();
        view.setTouchCallback(event -> actions.add(event.getAction()));
        assertTrue(touch(view, MotionEvent.ACTION_MOVE, 1, 1));
        assertTrue(touch(view, MotionEvent.ACTION_UP, 1, 1));
        // Only events sent after the callback was set reach it.
        assertEquals(List.of(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), actions);
    }
}
