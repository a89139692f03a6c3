/*
 * Checks a bar that fills from the left in proportion to its percent, in a 100 x 20 px layout. The
 * percent is clamped to 0..1. setSmoothPercent moves the value in steps over time, and a plain
 * setPercent cancels that movement. One bar is inflated from attributes and one is built in code,
 * and both should draw the same.
 */
package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.attrs;
import static com.alterel.xcamera.ui.ViewTests.draw;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicProgressBarTest {

    /**
     * Each test gets a fresh bar: percent 0.25, green fill and grey background. The fill ends near
     * x 25, so x 20 is green and x 40 is grey.
     */
    private final MagicProgressBar bar = layout(inflate(RuntimeEnvironment.getApplication(),
            MagicProgressBar.class, attrs().addAttribute(R.attr.mpb_percent, "0.25")
                    .addAttribute(R.attr.mpb_fill_color, "#FF00FF00")
                    .addAttribute(R.attr.mpb_background_color, "#FF333333").build()), 100, 20);

    @Test
    public void fillsFromTheLeftAndClampsThePercent() {
        Bitmap bitmap = draw(bar);
        assertEquals(0xFF00FF00, bitmap.getPixel(20, 10));
        assertEquals(0xFF333333, bitmap.getPixel(40, 10));
        // 1.5 is clamped to 1, so x 80 is filled. Later, -1 is clamped to 0, so even x 20 is
        // background.
        bar.setPercent(1.5f);
        assertEquals(1f, bar.getPercent(), 0f);
        assertEquals(0xFF00FF00, draw(bar).getPixel(80, 10));
        bar.setPercent(-1f);
        assertEquals(0f, bar.getPercent(), 0f);
        assertEquals(0xFF333333, draw(bar).getPixel(20, 10));
    }

    @Test
    public void smoothPercentMovesInStepsUntilAPlainSetStopsIt() {
        bar.setSmoothPercent(1f);
        // After 400 ms the value should be part way, between 0.3 and 0.9. After another 2 s it
        // should reach exactly 1.
        idle(400);
        float halfWay = bar.getPercent();
        assertTrue(halfWay > 0.3f && halfWay < 0.9f);
        idle(2000);
        assertEquals(1f, bar.getPercent(), 0f);

        bar.setSmoothPercent(0f);
        idle(100);
        // Setting 0.6 during the slide towards 0 should end the slide, so the value is still 0.6
        // two seconds later.
        bar.setPercent(0.6f);
        idle(2000);
        assertEquals(0.6f, bar.getPercent(), 0f);
    }

    @Test
    public void aBarMadeInCodeTakesItsColours() {
        // Built with no attributes, so the colours and percent come only from the setters, and the
        // same pixels as the inflated bar are expected.
        MagicProgressBar coded =
                layout(new MagicProgressBar(RuntimeEnvironment.getApplication()), 100, 20);
        coded.setFillColor(0xFF00FF00);
        coded.setBackgroundColor(0xFF333333);
        coded.setPercent(0.25f);
        Bitmap bitmap = draw(coded);
        assertEquals(0xFF00FF00, bitmap.getPixel(20, 10));
        assertEquals(0xFF333333, bitmap.getPixel(40, 10));
    }
}
