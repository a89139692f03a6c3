/*
 * Drives the hot-text panel through PanelHostActivity under Robolectric. open() hosts the panel
 * and runs the main looper until tabs appear. Each test then reads the tabs, the visible words and
 * the keys and refreshes the host recorded. The cache file is state shared across tests. The first
 * test checks that first use writes it. The last test seeds it with malformed JSON before opening,
 * so the panel has to fall back to the bundled groups and the file is gone afterwards.
 */
package com.alterel.xcamera.ui.emotion;

import static com.alterel.xcamera.ui.emotion.PanelHostActivity.open;
import static com.alterel.xcamera.ui.emotion.PanelHostActivity.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.widget.TabPageIndicator;
import com.alterel.xcamera.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The hot-text panel as a screen hosts it: bundled groups, tabs, word choice, broken cache. */
@RunWith(RobolectricTestRunner.class)
public class EmotionGroupFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The panel's cache of groups, which the tests inspect and corrupt directly.
     */
    private final File cache = new File(context.getFilesDir(), "gif/hot_text_jcontent.json");

    @Test
    public void firstUseShowsBundledGroupsAndReportsTappedWord() {
        PanelHostActivity host = open();
        assertEquals(Arrays.asList("Hot", "Mood", "Reply"), host.tabs());
        assertTrue(cache.exists());
        // Only rows whose visibility is VISIBLE are counted, so the blank padding rows under the
        // words are left out.
        assertEquals(Arrays.asList("So happy", "No way", "Good morning", "Miss you", "On my way"), host.shownWords());

        ListView list = host.shownList();
        // Clicking row 1 picks its word, and the host appends it to keys.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList("No way"), host.keys);
        // Waits until the row has a background, the panel's mark of the chosen word, before
        // tapping it again.
        waitUntil(() -> list.getChildAt(1).getBackground() != null);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Tapping the chosen word a second time reports an empty key, which clears the choice.
        assertEquals(Arrays.asList("No way", ""), host.keys);
    }

    @Test
    public void tabShowsItsGroupAndTouchAboveThePanelClosesIt() {
        PanelHostActivity host = open();
        TabPageIndicator tabs = host.findViewById(R.id.tabIndicator);
        // Index 2 is the third tab, Reply.
        tabs.getTabView(2).performClick();
        waitUntil(() -> host.shownWords().equals(Arrays.asList("OK", "Thanks", "Haha", "See you")));
        assertTrue(tabs.getTabView(2).isSelected());
        // the camera's item position 2 keeps two blank rows after the words
        assertEquals(4 + 2, host.shownList().getCount());

        View root = host.findViewById(R.id.emotionRoot);
        // A down event at (1, 1) on the root counts as one refresh and reports no word.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, host.refreshes);
        assertTrue(host.keys.isEmpty());
    }

    @Test
    public void brokenCacheIsDroppedAndBundledGroupsShown() {
        // Seeds the cache with truncated JSON before the panel first loads.
        FileUtils.writeText("[{\"name\": broken", cache, false);
        PanelHostActivity host = open();
        assertEquals(Arrays.asList("Hot", "Mood", "Reply"), host.tabs());
        assertFalse(cache.exists());
    }
}
