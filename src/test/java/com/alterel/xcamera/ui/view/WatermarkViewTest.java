/*
 * Tests the watermark overlay. setWatermarkInfo chooses the picture and its name, and the
 * AppConfig photo-watermark setting hides the overlay. updateOrientation turns the 120 x 40 px
 * picture and changes its parent-alignment rules, while setScale followed by updateWatermark
 * reloads it at the new size. Each test builds a new view and its image child.
 */
package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.inflate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.model.WatermarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The watermark picture is 120 x 40 px. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WatermarkView view = inflate(context, WatermarkView.class);
    /**
     * The child whose drawable size and layout rules the tests read.
     */
    private final ImageView image = view.findViewById(R.id.iv_decorate_watermark);

    /**
     * Intrinsic size follows the turn and the scale, so width and height swap at 90 and 270. An
     * image with no drawable throws here.
     */
    private int[] shownSize() {
        Drawable drawable = image.getDrawable();
        return new int[] {drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
    }

    @Test
    public void showsTheChosenWatermarkAndHidesItWhenSwitchedOff() {
        view.setWatermarkInfo(new WatermarkItem("1", R.drawable.watermark_1), false);
        assertTrue(view.isWatermarkVisible());
        assertEquals(R.drawable.watermark_1, view.getMarkResId());
        assertEquals("1", view.getWatermarkName());
        assertEquals(120, shownSize()[0]);

        // With the setting off, updateWatermark should hide the view, report it invisible and
        // reset the resource id to 0.
        AppConfig.setTakePhotoWithWaterMark(false);
        view.updateWatermark();
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isWatermarkVisible());
        assertEquals(0, view.getMarkResId());
    }

    @Test
    public void turnsWithThePictureAndScales() {
        PictureExtras extras = new PictureExtras();
        // At 90 the picture becomes 40 x 120, and the bottom-alignment rule is removed.
        extras.setOrientation(90);
        view.updateOrientation(extras);
        int[] rules = ((RelativeLayout.LayoutParams) image.getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(40, shownSize()[0]);
        assertEquals(120, shownSize()[1]);

        extras.setOrientation(270);
        // At 270 the image is aligned to the parent's left instead of its right.
        view.updateOrientation(extras);
        rules = ((RelativeLayout.LayoutParams) image.getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);

        // Scaling reloads the upright picture at the new size.
        view.setScale(0.5f);
        view.updateWatermark();
        // 120 × 0.5 = 60 and 40 × 0.5 = 20, and the image stays visible.
        assertEquals(60, shownSize()[0]);
        assertEquals(20, shownSize()[1]);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void aWatermarkWithoutAPictureClearsTheImage() {
        PictureExtras extras = new PictureExtras();
        extras.setOrientation(90);
        view.updateOrientation(extras);
        // An item with resource 0 and false leaves the image with no drawable at all.
        view.setWatermarkInfo(new WatermarkItem("0", 0), false);
        assertNull(image.getDrawable());
        view.setWatermarkInfo(new WatermarkItem("1", R.drawable.watermark_1), false);
        // The same empty item with true keeps a bitmap drawable, whose intrinsic width is -1
        // because it holds no bitmap.
        view.setWatermarkInfo(new WatermarkItem("0", 0), true);
        // An empty bitmap drawable: nothing is shown.
        assertEquals(-1, shownSize()[0]);
    }
}
