/*
 * Inflates FocusImageView with its three image attributes inside a RelativeLayout. It checks where
 * the focus frame is placed on a tap, how long the frame stays visible, that a later tap restarts
 * the hide timer, and that inflation fails when images are missing.
 */
package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.activity;
import static com.alterel.xcamera.ui.ViewTests.attrs;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The focus image is 24 x 24 px. */
@RunWith(RobolectricTestRunner.class)
public class FocusImageViewTest {

    private final Activity activity = activity();

    /**
     * Puts the view in a RelativeLayout attached to the activity, because the placement is read
     * back from RelativeLayout margins; idle(0) lets the first layout pass run.
     */
    private FocusImageView focusView() {
        FocusImageView view = inflate(activity, FocusImageView.class, attrs()
                .addAttribute(R.attr.focus_img, "@drawable/icon_bright")
                .addAttribute(R.attr.focus_succeed_img, "@drawable/icon_bright_glow")
                .addAttribute(R.attr.focus_failed_img, "@drawable/icon_bright_arrow").build());
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        idle(0);
        return view;
    }

    @Test
    public void showsTheFrameCentredOnTheTouchThenHidesIt() {
        FocusImageView view = focusView();
        view.showFocus(new Point(100, 200));
        idle(0);
        assertEquals(View.VISIBLE, view.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The margins centre the 24 px image on the tap: 100 - 24 / 2 = 88 and 200 - 24 / 2 = 188.
        assertEquals(88, params.leftMargin);
        assertEquals(188, params.topMargin);
        // The hide fires within a second of the tap.
        idle(1000);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aNewTapCancelsTheEarlierHideAndAllThreeImagesAreRequired() {
        FocusImageView view = focusView();
        view.showFocus(new Point(100, 200));
        idle(600);
        // A second tap comes at 600 ms, so the first tap's hide, which test one shows is due by
        // 1000 ms, must not fire.
        view.showFocus(new Point(50, 50));
        idle(600);
        assertEquals(View.VISIBLE, view.getVisibility());
        // 1100 ms after the second tap the frame is gone, so the hide delay counts from the latest
        // tap.
        idle(500);
        assertEquals(View.GONE, view.getVisibility());

        // Only the focus image is given here, and the missing succeed and failed images make
        // inflation throw.
        assertThrows(RuntimeException.class, () -> inflate(activity, FocusImageView.class,
                attrs().addAttribute(R.attr.focus_img, "@drawable/icon_bright").build()));
    }

    @Test
    public void aFocusViewMadeInCodeShowsOnceGivenItsImages() {
        // Without attributes, the three images come from the setters before the first showFocus.
        FocusImageView view = new FocusImageView(activity);
        view.setFocusImg(R.drawable.icon_bright);
        view.setFocusSucceedImg(R.drawable.icon_bright_glow);
        view.setFocusFailedImg(R.drawable.icon_bright_arrow);
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        view.showFocus(new Point(100, 200));
        idle(0);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
