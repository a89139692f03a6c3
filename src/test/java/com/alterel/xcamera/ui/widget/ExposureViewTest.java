package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.count;
import static com.alterel.xcamera.ui.ViewTests.draw;
import static com.alterel.xcamera.ui.ViewTests.drag;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static com.alterel.xcamera.ui.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The 300 px tall view's bar runs from 12 to 288 (the 24 px icon's half at each end), centre 150;
 * the bar is 34 px wide at the right with a 4 px margin, its middle at x 39.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExposureViewTest {

    /**
     * The icon is white normally and this yellow while held at the centre.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GLOW = 0xFFFFED23;

    /**
     * 60 x 300 gives the geometry in the class comment.
     */
    private final ExposureView view = layout(inflate(RuntimeEnvironment.getApplication(), ExposureView.class), 60, 300);
    private final List<Float> progress = new ArrayList<>();

    {
        // Every reported progress is recorded; the checks read the last one.
        view.setProgressListener(progress::add);
    }

    /** Pixels of the 24 px wide icon's colour beside the bar's line, around a height. */
    private int iconPixels(Bitmap bitmap, int color, int y) {
        // The window x 29 to 35, 5 px above and below y, falls inside the 24 px icon centred on x
        // 39.
        return count(bitmap, color, 29, y - 5, 35, y + 5);
    }

    @Test
    public void dragDownLowersExposureAndMovesTheIndicatorIcon() {
        assertTrue(iconPixels(draw(view), WHITE, 150) > 0);
        // A drag 100 px down from the centre moves the arrow from 150 to 250.
        drag(view, 30, 150, 30, 250);
        // Arrow at 250 of 12..288: progress 0.862, reported as -(0.862 - 0.5).
        assertEquals(-0.362f, progress.get(progress.size() - 1), 0.001f);
        Bitmap bitmap = draw(view);
        assertTrue(iconPixels(bitmap, WHITE, 250) > 0);
        assertEquals(0, iconPixels(bitmap, WHITE, 150));
    }

    @Test
    public void snapsToCentreClampsAtTheEndsAndHidesAfterRelease() {
        drag(view, 30, 150, 30, 50);
        // 100 px up from the centre: half way up reports +0.362.
        assertEquals(0.362f, progress.get(progress.size() - 1), 0.001f);
        // From 50, a 90 px drag ends at 140, inside the snap distance.
        drag(view, 30, 50, 30, 140);
        // Within 20 px of the centre it snaps there; held there, the icon glows.
        assertEquals(0f, progress.get(progress.size() - 1), 0f);
        // An 850 px drag clamps at the bottom end, which reports -0.5.
        drag(view, 30, 150, 30, 1000);
        assertEquals(-0.5f, progress.get(progress.size() - 1), 0f);

        // Starting at the clamped arrow on 288 and ending at 200 gives 0.5 - 188 / 276, about
        // -0.181.
        drag(view, 30, 288, 30, 200);
        assertEquals(0.5f - (200 - 12) / 276f, progress.get(progress.size() - 1), 0.001f);
        view.setVisibility(View.VISIBLE);
        // After release the view stays visible for about 2 s: still shown at 1900 ms and gone by
        // 2100 ms.
        idle(1900);
        assertEquals(View.VISIBLE, view.getVisibility());
        idle(200);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void indicatorGlowsWhileHeldAtTheCentre() {
        long down = SystemClock.uptimeMillis();
        touch(view, down, 0, MotionEvent.ACTION_DOWN, 30, 150);
        // A 5 px move stays within the snap, so the arrow is held at the centre and glows until
        // release.
        touch(view, down, 10, MotionEvent.ACTION_MOVE, 30, 145);
        assertTrue(iconPixels(draw(view), GLOW, 150) > 0);
        touch(view, down, 20, MotionEvent.ACTION_UP, 30, 145);
        assertEquals(0, iconPixels(draw(view), GLOW, 150));
    }

    @Test
    public void aDragStartedAwayFromTheArrowMovesItAsFarAsTheFinger() {
        // The touch lands 50 px above the arrow at 150, yet the arrow moves only by the finger's
        // 40 px rather than jumping to it: 0.5 - 98 / 276, about 0.145.
        drag(view, 30, 100, 30, 60);
        // 40 px up from the centre: the arrow at 110.
        assertEquals(0.5f - (110 - 12) / 276f, progress.get(progress.size() - 1), 0.001f);
    }
}
