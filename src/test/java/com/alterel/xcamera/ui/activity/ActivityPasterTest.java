/*
 * Drives the paster picker through Robolectric with native graphics, checking the group lists, the
 * tab highlight after clicks and after scrolling, the result a grid tap sends back, cancellation,
 * and the image cache after destroy. Most tests start the screen through start, and the scroll
 * tests pair idle, which advances the main looper and forces one draw so smooth scrolls can move,
 * with selectedTabs, which reports the highlighted tabs as a string of indices. The
 * PasterRepository singleton is also queried directly to compare its bitmaps with the asset files.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.paster.PasterRepository;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The paster picker, started as the photo editor starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPasterTest {

    /**
     * TAGS, TABS and SELECTED are parallel: index i names the same group in all three, so their
     * orders must match, and selectedTabs reports positions in this order.
     */
    private static final String[] TAGS = {"遮挡物", "红晕", "装饰", "爱心", "文字", "食物"};
    private static final int[] TABS = {R.id.pasterpage_zhedangwu, R.id.pasterpage_hongyun,
            R.id.pasterpage_liangjingjing, R.id.pasterpage_aixin, R.id.pasterpage_wenzi,
            R.id.pasterpage_shiwu};
    private static final int[] SELECTED = {R.drawable.pasterpage_zhedangwu_selected,
            R.drawable.pasterpage_hongyun_selected, R.drawable.pasterpage_faguangti_selected,
            R.drawable.pasterpage_aixin_selected, R.drawable.pasterpage_zipao_selected,
            R.drawable.pasterpage_shiwu_selected};

    /**
     * The Robolectric application, used to build intents, read assets and look up pasters.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the first element of what AppStart.run returns is used; the cast throws
     * ClassCastException if that is not an ActivityPaster.
     */
    private ActivityPaster start() throws Exception {
        return (ActivityPaster) AppStart.run(new Intent(context, ActivityPaster.class)).get(0);
    }

    /**
     * Lets a second pass, then draws one frame, as the screen would: a smooth scroll moves on
     * draws, and Robolectric draws none by itself.
     */
    private static void idle(Activity activity) {
        // Runs tasks and timers due within one simulated second before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // A throwaway bitmap the size of the window receives one full draw; createBitmap rejects a
        // zero width or height, so the window must already be laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // A second idle runs whatever the draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tabs (by index into TABS) whose icon shows as selected. */
    private static String selectedTabs(Activity activity) {
        // Example: if the second and fourth tabs show their selected icons the result is "13", and
        // an empty string means none is selected, so one string comparison checks both which tab
        // is lit and that no other is.
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < TABS.length; i++) {
            ImageView tab = activity.findViewById(TABS[i]);
            // getCreatedFromResId gives the resource the current drawable was loaded from, so this
            // only works while tab icons are set from resource ids.
            if (shadowOf(tab.getDrawable()).getCreatedFromResId() == SELECTED[i]) {
                selected.append(i);
            }
        }
        return selected.toString();
    }

    @Test
    public void listsTheGroupsAndTabsScrollToThem() throws Exception {
        ActivityPaster activity = start();
        ViewGroup pasters = activity.findViewById(R.id.pasterpage_item_layout);
        for (String tag : TAGS) {
            // Each group has a title view tagged with its tag plus "_title", showing the tag, and
            // a GridView tagged with the bare tag holding 5 items.
            View title = pasters.findViewWithTag(tag + "_title");
            assertEquals(tag, ((TextView) title.findViewById(R.id.tiezhi_title_tv)).getText());
            assertEquals(5, ((GridView) pasters.findViewWithTag(tag)).getCount());
        }
        // At start only the first tab is highlighted.
        assertEquals("0", selectedTabs(activity));

        View scroll = activity.findViewById(R.id.pasterpage_scroll);
        // A tab click should scroll until that group's title sits at the top of the scroll view;
        // without idle's draw the smooth scroll would not finish.
        activity.findViewById(R.id.pasterpage_hongyun).performClick();
        idle(activity);
        assertEquals(pasters.findViewWithTag("红晕_title").getTop(), scroll.getScrollY());
        assertEquals("1", selectedTabs(activity));
        activity.findViewById(R.id.pasterpage_aixin).performClick();
        idle(activity);
        assertEquals(pasters.findViewWithTag("爱心_title").getTop(), scroll.getScrollY());
        assertEquals("3", selectedTabs(activity));
    }

    @Test
    public void scrollingHighlightsTheGroupInView() throws Exception {
        ActivityPaster activity = start();
        View scroll = activity.findViewById(R.id.pasterpage_scroll);
        // A short window, so that each section can be the only one in view.
        scroll.getLayoutParams().height = 40;
        // requestLayout followed by idle lets the 40-pixel height take effect before any grid's
        // top is read.
        scroll.requestLayout();
        idle(activity);
        ViewGroup pasters = activity.findViewById(R.id.pasterpage_item_layout);
        // Scrolls to each grid's top from the last group to the first, so every step moves upward;
        // the assertion message names the group that failed.
        for (int i = TAGS.length - 1; i >= 0; i--) {
            scroll.scrollTo(0, pasters.findViewWithTag(TAGS[i]).getTop());
            idle(activity);
            assertEquals(TAGS[i], String.valueOf(i), selectedTabs(activity));
        }
    }

    @Test
    public void pickingAPasterReturnsIt() throws Exception {
        ActivityPaster activity = start();
        GridView grid = ((ViewGroup) activity.findViewById(R.id.pasterpage_item_layout))
                .findViewWithTag("红晕");
        // Child 2, position 2, id 2 in the second group; the extras expected below show position 2
        // coming back as id 3 with name hongyun_3.png.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("groupId", -1));
        assertEquals(3, result.getIntExtra("id", -1));
        assertEquals("hongyun_3.png", result.getStringExtra("name"));

        // getPaster(context, 1, 3) must give the same pixels as the asset it names; sameAs
        // compares size, config and every pixel.
        Bitmap paster = PasterRepository.getInstance().getPaster(context, 1, 3);
        Bitmap expected = BitmapFactory.decodeStream(
                context.getAssets().open("static_mapping/hongyun_3.png"));
        assertTrue(expected.sameAs(paster));
        // Comparing the first pixel with id 2's bitmap checks that different ids give different
        // images.
        assertTrue(paster.getPixel(0, 0) != PasterRepository.getInstance()
                .getPaster(context, 1, 2).getPixel(0, 0));
    }

    @Test
    public void backReturnsNothing() throws Exception {
        ActivityPaster activity = start();
        activity.findViewById(R.id.pasterpage_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The back view cancels with no result intent at all.
        assertNull(shadowOf(activity).getResultIntent());

        ActivityPaster again = start();
        // The system back key is checked on a fresh instance; only finishing and the missing
        // intent are asserted.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void closingReleasesTheLastGroupsImages() throws Exception {
        // Built with Robolectric directly, not AppStart.run, so the test keeps the controller and
        // can drive pause, stop and destroy itself.
        ActivityController<ActivityPaster> controller = Robolectric.buildActivity(ActivityPaster.class).setup();
        idle(controller.get());
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Images load off the test thread, so this polls up to 200 times at 50 ms, about 10
        // seconds, until all five shiwu images are in the memory cache.
        for (int i = 0; i < 200 && cached(cache, "shiwu_") < 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, cached(cache, "shiwu_"));
        controller.pause().stop().destroy();
        // After destroy no cache key of that group remains.
        assertEquals(0, cached(cache, "shiwu_"));
    }

    /**
     * Matches by prefix only, so any key that starts with the full asset URI of the group counts,
     * whatever follows the prefix.
     */
    private static int cached(MemoryCache cache, String prefix) {
        int count = 0;
        for (String key : cache.keys()) {
            count += key.startsWith("assets://static_mapping/" + prefix) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void unknownPasterGivesNoBitmap() {
        // An unknown group (9) and an unknown id in a known group (99) both give null rather than
        // an exception.
        assertNull(PasterRepository.getInstance().getPaster(context, 9, 1));
        assertNull(PasterRepository.getInstance().getPaster(context, 1, 99));
    }
}
