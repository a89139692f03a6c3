/*
 * Drives MappingPanel through StickerHostActivity under Robolectric with native graphics, which
 * lets badged() draw a sticker icon into a bitmap and look for badge pixels. open() builds the
 * activity, flushes the pending fragment transaction and lays the window out at 720x1280 so the
 * grid and tabs have child views to click. tapSticker and showTab lay out again after each click.
 * The host logs callbacks as strings in events and keeps the filter it builds, and the tests
 * assert on both. The last controller is kept so a test can destroy the panel and open a new one
 * over the same RecordStore.
 */
package com.alterel.xcamera.ui.emotion.panel;

import static com.alterel.xcamera.mapping.filter.MappingFilterProbe.frames;
import static com.alterel.xcamera.mapping.filter.MappingFilterProbe.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.sticker.store.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker panel as the screens host it: catalogue, picking, text stickers, kept state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MappingPanelTest {

    /**
     * Controller of the most recent open(), used to pause, stop and destroy that activity.
     */
    private ActivityController<StickerHostActivity> controller;

    private StickerHostActivity open() {
        return open(new Intent());
    }

    private StickerHostActivity open(Intent intent) {
        controller = Robolectric.buildActivity(StickerHostActivity.class, intent).setup();
        StickerHostActivity host = controller.get();
        // The host commits the panel with commitAllowingStateLoss, which does not run at once.
        // Executing it here puts the panel's views in place before layout.
        host.getFragmentManager().executePendingTransactions();
        layout(host);
        return host;
    }

    /**
     * Measures and lays out the decor view at exactly 720 by 1280, so views get sizes and the grid
     * creates the children that getChildAt returns.
     */
    private static void layout(StickerHostActivity host) {
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static List<String> tabs(StickerHostActivity host) {
        ViewGroup row = host.findViewById(R.id.mapping_panel_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the child found after the second layout rather than the clicked view, so callers see
     * the state it has after the click.
     */
    private static View tapSticker(StickerHostActivity host, int position) {
        layout(host);
        GridView grid = host.findViewById(R.id.mapping_panel_grid);
        View item = grid.getChildAt(position);
        grid.performItemClick(item, position, position);
        layout(host);
        return grid.getChildAt(position);
    }

    private static void showTab(StickerHostActivity host, int index) {
        ((ViewGroup) host.findViewById(R.id.mapping_panel_tabs)).getChildAt(index).performClick();
        layout(host);
    }

    /** Whether the item's icon draws its red "new" badge. */
    private static boolean badged(View item) {
        // Draws the icon alone into a bitmap of its laid-out size and scans every pixel for an
        // exact match. The icon must already be laid out, because createBitmap throws on a zero
        // width or height.
        View icon = item.findViewById(R.id.mapping_panel_item_icon);
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == 0xFFFF0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pickingAStickerLoadsItsFramesAndPickingAgainOrNoneTakesItOff() {
        StickerHostActivity host = open();
        assertEquals(Arrays.asList("Face", "Fun", "Text"), tabs(host));
        // The first tab, Face, holds two stickers.
        assertEquals(2, ((GridView) host.findViewById(R.id.mapping_panel_grid)).getCount());

        View ears = tapSticker(host, 0);
        // A pick is logged second to last, followed by the panel state it leads to.
        assertEquals("selected cat2 Cat ears", host.events.get(host.events.size() - 2));
        assertEquals("state true true", host.events.get(host.events.size() - 1));
        // The host's filter now holds the sticker's frames, two for this one.
        assertEquals(2, frames(host.filter).size());
        assertTrue(ears.isActivated());
        assertEquals("cat2", host.panel.getSelectedItem().getKey());
        assertEquals(0, host.panel.getStickerPosition());

        SeekBar alpha = host.findViewById(R.id.mapping_panel_alpha);
        // Calls the bars' listeners directly: alpha 40 reaches the filter unchanged, while
        // progress 100 arrives as 1.0.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 40, true);
        assertEquals(40, host.filter.getAlpha());
        SeekBar progress = host.findViewById(R.id.mapping_panel_progress);
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 100, true);
        assertEquals(1f, host.filter.getProgress(), 0f);
        // Tapping the selected sticker again reports no selection, and the host drops its filter.
        tapSticker(host, 0);
        assertEquals("selected null null", host.events.get(host.events.size() - 2));
        assertNull(host.filter);
        assertFalse(((GridView) host.findViewById(R.id.mapping_panel_grid)).getChildAt(0).isActivated());

        // Moving to Fun reports neither guide nor selection.
        showTab(host, 1);
        assertEquals("state false false", host.events.get(host.events.size() - 1));
        tapSticker(host, 0);
        assertEquals(3, frames(host.filter).size());
        assertEquals(1, host.panel.getStickerCategory());
        // The none button clears the pick as well.
        host.findViewById(R.id.mapping_panel_none).performClick();
        assertEquals("selected null null", host.events.get(host.events.size() - 2));
        assertNull(host.panel.getSelectedItem());
    }

    @Test
    public void textStickerTakesTypedTextAndEmptyTextKeepsItsDefault() {
        StickerHostActivity host = open();
        showTab(host, 2);
        tapSticker(host, 0);
        TextView box = host.findViewById(R.id.mapping_panel_text);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Hello", box.getText().toString());
        assertEquals("Hello", text(host.filter));
        // Copies the first frame, so the baseline stays as it was drawn with the default text
        // whatever later happens to the filter's frames.
        Bitmap plain = frames(host.filter).get(0).copy(Bitmap.Config.ARGB_8888, false);

        box.performClick();
        // Tapping the box asks the host to edit with the current text, the default text, a
        // maxLength of 8 and a maxLines of 1.
        assertEquals("edit Hello Hello 8 1", host.events.get(host.events.size() - 1));
        host.panel.setMappingText("Hi there", true);
        assertEquals("Hi there", box.getText().toString());
        assertEquals("Hi there", text(host.filter));
        assertFalse(plain.sameAs(frames(host.filter).get(0)));

        // An empty text falls back to the default, Hello, and the frame matches the first render
        // again.
        host.panel.setMappingText("", true);
        assertEquals("Hello", box.getText().toString());
        assertEquals("Hello", text(host.filter));
        assertTrue(plain.sameAs(frames(host.filter).get(0)));
    }

    @Test
    public void usedStickerStaysUsedAfterThePanelRestarts() {
        StickerHostActivity host = open();
        // A sticker that has never been used shows the badge.
        assertTrue(badged(((GridView) host.findViewById(R.id.mapping_panel_grid)).getChildAt(0)));
        // Taken before the tap, so the stored update time can be checked against it.
        long before = System.currentTimeMillis();
        assertFalse(badged(tapSticker(host, 0)));
        // Ends the activity, so the next open builds a new panel that has to read the used state
        // back.
        controller.pause().stop().destroy();

        host = open();
        GridView grid = host.findViewById(R.id.mapping_panel_grid);
        assertFalse(badged(grid.getChildAt(0)));
        EffectInfo ears = (EffectInfo) grid.getAdapter().getItem(0);
        // A used sticker is stored with state 0 and an update time from the tap.
        assertEquals(0, (int) ears.getState());
        assertTrue(ears.getUpdateTime() >= before);
        showTab(host, 1);
        // The Fun tab's first sticker, never used, still has its badge.
        assertTrue(badged(grid.getChildAt(0)));
    }

    @Test
    public void recordFromTheIntentIsPickedOnItsTabAndTheHostsChangesReachThePanel() {
        // A record carrying only a key; the panel finds bubble on the third tab.
        EffectInfo record = new EffectInfo(null);
        record.setKey("bubble");
        StickerHostActivity host = open(new Intent().putExtra("record", record));
        assertEquals(2, host.panel.getSelectedTab());
        // Selecting the same record again adds no second selected event.
        host.panel.selectRecord(record);
        assertEquals(1, host.events.stream().filter(e -> e.startsWith("selected")).count());
        assertTrue(host.events.contains("selected bubble Bubble"));

        // With false, the filter keeps Hello.
        host.panel.setMappingText("Bye", false);
        assertEquals("Hello", text(host.filter));
        showTab(host, 0);
        // Hiding the panel after moving to tab 0 returns it to the selected sticker's tab, 2, and
        // reports a selection with no guide.
        host.panel.onPanelHidden();
        assertEquals(2, host.panel.getSelectedTab());
        assertEquals("state false true", host.events.get(host.events.size() - 1));

        showTab(host, 0);
        View ears = ((GridView) host.findViewById(R.id.mapping_panel_grid)).getChildAt(0);
        assertTrue(badged(ears));
        EffectInfo used = new EffectInfo(null);
        used.setKey("cat2");
        used.setState(0);
        // Marks cat2 as used directly in RecordStore; refresh() makes the panel pick the change
        // up.
        RecordStore.getInstance().update(used);
        host.panel.refresh();
        layout(host);
        assertFalse(badged(((GridView) host.findViewById(R.id.mapping_panel_grid)).getChildAt(0)));
    }
}
