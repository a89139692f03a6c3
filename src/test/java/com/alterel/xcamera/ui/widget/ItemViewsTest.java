/*
 * Builds the strip item views and the edit save button directly, lays them out and draws them with
 * native graphics. It checks the drawable resource, text colour or pixel each view shows in its
 * selected and normal states. The save button tests cover when a tap starts the status animation
 * and whether the click listener hears every release.
 */
package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.activity;
import static com.alterel.xcamera.ui.ViewTests.draw;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static com.alterel.xcamera.ui.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The strip items' selected and normal looks, and the save button's tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemViewsTest {

    /**
     * The selected colour that items use for their text and for the cover ring.
     */
    private static final int GREEN = 0xFF2EC46A;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads back which resource an ImageView's drawable was loaded from, through Robolectric's
     * shadow.
     */
    private static int resId(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int textColor(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void levelItemShowsTheIconOfItsLevelAndState() {
        FilterLevelItemView item = new FilterLevelItemView(context);
        // The id picks the level, so id 2 shows the l2 icons.
        item.setId(2);
        item.setSelectedStyle();
        assertEquals(R.drawable.mainpage_mking_l2_selected, resId(item, R.id.mking_item_imv));
        item.setNormalStyle();
        assertEquals(R.drawable.mainpage_mking_l2_normal, resId(item, R.id.mking_item_imv));
        assertEquals(0xB3FFFFFF, textColor(item, R.id.mking_item_text));
        // Level 7 with selected true gives the ban normal icon, and level 4 has no name.
        assertEquals(R.drawable.mainpage_ban_normal, FilterLevelItemView.getLevelIconRes(7, true));
        assertNull(FilterLevelItemView.getLevelName(4));
    }

    @Test
    public void musicItemRingsItsCoverOrSwapsTheNullIcon() {
        MusicItemView cover = new MusicItemView(context);
        cover.setImg(R.drawable.icon_bright);
        layout(cover, 60, 80);
        View avatar = cover.findViewById(R.id.filter_item_icon);
        // Probes one row inside the avatar's top edge, at its centre column where the ring shows
        // and at its left corner.
        int top = avatar.getTop() + 1;
        int middle = avatar.getLeft() + avatar.getWidth() / 2;
        cover.refreshSelected();
        Bitmap bitmap = draw(cover);
        assertEquals(GREEN, bitmap.getPixel(middle, top));
        // The round cover leaves its square's corner empty.
        assertEquals(0, bitmap.getPixel(avatar.getLeft() + 1, top));
        assertEquals(GREEN, textColor(cover, R.id.filter_item_text));
        // Back in the normal state, the ring at the same point turns white.
        cover.refreshNormal();
        assertEquals(0xFFFFFFFF, draw(cover).getPixel(middle, top));

        MusicItemView none = new MusicItemView(context);
        // A null item hides the cover image and shows the ban icon in icon_null instead, switching
        // between its selected and normal forms.
        none.setIsNull(true);
        none.refreshSelected();
        assertEquals(View.GONE, none.findViewById(R.id.filter_item_icon).getVisibility());
        assertEquals(R.drawable.mainpage_ban_selected, resId(none, R.id.icon_null));
        none.refreshNormal();
        assertEquals(R.drawable.mainpage_ban_normal, resId(none, R.id.icon_null));
    }

    @Test
    public void effectItemNameFollowsSelection() {
        SpecialEffectItemView item = new SpecialEffectItemView(context);
        // Selection changes the name's colour: green when selected, translucent white otherwise.
        item.setSelected(true);
        assertEquals(GREEN, textColor(item, R.id.pic_emoji_special_effect_item_tv));
        item.setSelected(false);
        assertEquals(0x80FFFFFF, textColor(item, R.id.pic_emoji_special_effect_item_tv));
    }

    @Test
    public void squareThumbnailDrawsItsBorderOnlyWhileShown() {
        // A 40 x 40 view with a 4 px border: column 1 lies inside the border band and (20, 20)
        // inside the image.
        SquareBorderImageView square = layout(inflate(context, SquareBorderImageView.class), 40, 40);
        square.setImageResource(R.drawable.icon_bright);
        square.setBorderWidth(4);
        // Before showBorder the band stays transparent, even though the border width is set.
        assertEquals(0, draw(square).getPixel(1, 20));
        assertEquals(0xFFFFFFFF, draw(square).getPixel(20, 20));
        square.showBorder();
        assertEquals(0xFF000000, draw(square).getPixel(1, 20));
        square.hideBorder();
        assertEquals(0, draw(square).getPixel(1, 20));
    }

    @Test
    public void squareThumbnailMadeInCodeShowsItsImageOrAnUnsizedShape() {
        // Made in code, the view must draw the same image, and a GradientDrawable with no
        // intrinsic size still fills the view.
        SquareBorderImageView square = layout(new SquareBorderImageView(context), 40, 40);
        square.setImageResource(R.drawable.icon_bright);
        assertEquals(0xFFFFFFFF, draw(square).getPixel(20, 20));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        square.setImageDrawable(shape);
        assertEquals(Color.RED, draw(square).getPixel(20, 20));
    }

    @Test
    public void saveButtonAnimatesOnlyFromTheNextStateAndAlwaysReportsTheTap() {
        PicEditSaveButton button = layout(inflate(context, PicEditSaveButton.class), 80, 80);
        int[] taps = {0};
        button.setOnClickListener(v -> taps[0]++);
        // From status 0, a release inside the button starts an animation, which leaves the button
        // at status 1 after 300 ms.
        button.setButtonStatus(0);
        touch(button, MotionEvent.ACTION_UP, 40, 40);
        assertNotNull(button.getAnimation());
        idle(300);
        assertEquals(1, button.getButtonStatus());

        button.clearAnimation();
        // At status 1, a release starts no animation.
        touch(button, MotionEvent.ACTION_UP, 40, 40);
        assertNull(button.getAnimation());
        // x = 90 lies outside the 80 px button, yet the listener still counts this release, giving
        // 2 taps.
        touch(button, MotionEvent.ACTION_UP, 90, 40);
        assertEquals(2, taps[0]);
    }

    @Test
    public void saveButtonDrawsAgainWhenAttachedAfterADetach() {
        // After attaching, detaching and attaching again, the button must still draw its normal
        // fill at the centre.
        FrameLayout root = new FrameLayout(context);
        activity().setContentView(root);
        PicEditSaveButton button = inflate(context, PicEditSaveButton.class);
        root.addView(button);
        root.removeView(button);
        root.addView(button);
        assertEquals(0xFF657487, draw(layout(button, 80, 80)).getPixel(40, 40));
    }
}
