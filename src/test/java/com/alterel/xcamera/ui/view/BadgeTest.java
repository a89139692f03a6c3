/*
 * Renders AlphaBtn and AlphaTextView from the attributes built by buttonAttrs, then counts
 * badge-coloured pixels in the top-right 30x30 corner. The count tells whether a badge is drawn
 * and whether it carries text. The press test attaches the button to an activity, sends timed
 * touches through the ViewTests helpers, then idles so that a delayed click would have run. Native
 * graphics mode gives draw() real pixels.
 */
package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.activity;
import static com.alterel.xcamera.ui.ViewTests.attrs;
import static com.alterel.xcamera.ui.ViewTests.count;
import static com.alterel.xcamera.ui.ViewTests.draw;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static com.alterel.xcamera.ui.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Badges on AlphaBtn and AlphaTextView, and the button's press rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeTest {

    /**
     * Same colour as the badge_background_color attribute, so a matching pixel is badge paint.
     */
    private static final int BADGE = 0xFFFF0000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both widgets take the same set: a normal image, a light image, and badge background and text
     * colours.
     */
    private static AttributeSet buttonAttrs() {
        return attrs().addAttribute(android.R.attr.src, "@drawable/icon_bright")
                .addAttribute(R.attr.alpha_light_src, "@drawable/icon_bright_glow")
                .addAttribute(R.attr.badge_background_color, "#FFFF0000")
                .addAttribute(R.attr.badge_text_color, "#FF0000FF").build();
    }

    /** Badge pixels in the view's top-right corner, where the badge sits. */
    private static int badgePixels(View view) {
        Bitmap bitmap = draw(view);
        // Counts x from width-30 to width and y from 0 to 30; for the 60-wide button that means x
        // 30 to 60.
        return count(bitmap, BADGE, view.getWidth() - 30, 0, view.getWidth(), 30);
    }

    @Test
    public void badgeShowsAndHidesItsCount() {
        AlphaBtn button = layout(inflate(context, AlphaBtn.class, buttonAttrs()), 60, 60);
        assertEquals(0, badgePixels(button));
        // A badge without text draws some pixels; showing "3" has to pass 50, a larger badge.
        button.showBadge();
        assertTrue(badgePixels(button) > 0);
        button.getBadgeViewHelper().show("3");
        assertTrue(badgePixels(button) > 50);
        button.hideBadge();
        assertEquals(0, badgePixels(button));

        // AlphaTextView draws the same badge for a two-digit count.
        AlphaTextView text = layout(inflate(context, AlphaTextView.class, buttonAttrs()), 80, 40);
        text.getBadgeViewHelper().show("12");
        assertTrue(badgePixels(text) > 50);
        text.getBadgeViewHelper().hide();
        assertEquals(0, badgePixels(text));
    }

    @Test
    public void pressDimsRepeatPressIsDroppedAndLeavingCancelsTheClick() {
        Activity activity = activity();
        AlphaBtn button = inflate(activity, AlphaBtn.class, buttonAttrs());
        activity.setContentView(button);
        layout(button, 60, 60);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);

        // One down time shared by every event of this gesture.
        long down = SystemClock.uptimeMillis();
        // A down at the centre is taken and dims the button to half alpha.
        assertTrue(touch(button, down, 0, MotionEvent.ACTION_DOWN, 30, 30));
        assertEquals(0.5f, button.getAlpha(), 0f);
        // Moving to x 90, outside the 60-wide button, restores full alpha.
        touch(button, down, 10, MotionEvent.ACTION_MOVE, 90, 30);
        assertEquals(1f, button.getAlpha(), 0f);
        // The release outside the button is not handled, so it gives no click.
        assertFalse(touch(button, down, 20, MotionEvent.ACTION_UP, 90, 30));
        // Pressed again within 500 ms: the press is not taken.
        assertFalse(touch(button, down, 30, MotionEvent.ACTION_DOWN, 30, 30));
        // Idles 100 ms so that any posted click would run before the count is checked.
        idle(100);
        assertEquals(0, clicks[0]);
    }

    @Test
    public void lightStyleSwapsToTheLightImageAndBack() {
        AlphaBtn button = layout(inflate(context, AlphaBtn.class, buttonAttrs()), 60, 60);
        // The centre pixel is white with the normal image, changes with light style on, and is
        // white again once light style is off.
        assertEquals(Color.WHITE, draw(button).getPixel(30, 30));
        button.setLightStyle(true);
        assertEquals(0xFFFFED23, draw(button).getPixel(30, 30));
        button.setLightStyle(false);
        assertEquals(Color.WHITE, draw(button).getPixel(30, 30));
    }
}
