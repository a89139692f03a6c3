package com.alterel.xcamera.ui.emotion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A plain screen that hosts the hot-text panel as the camera does (listener, item position 2,
 * replace into a container), recording what the panel reports.
 */
public class PanelHostActivity extends Activity implements EmotionGroupFragment.GroupChangeListener {

    /**
     * The keys in the order the panel reports them; an empty key means a word was unselected.
     */
    final List<String> keys = new ArrayList<>();
    int refreshes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        EmotionGroupFragment panel = new EmotionGroupFragment();
        panel.setListener(this);
        // Position 2, as the camera uses; it leaves two blank rows after the words.
        panel.setItemPosition(2);
        getFragmentManager().beginTransaction().replace(container.getId(), panel).commitAllowingStateLoss();
    }

    @Override
    public void onKeySelected(String key) {
        keys.add(key);
    }

    @Override
    public void onRefresh() {
        refreshes++;
    }

    /** Starts a host and waits until its panel shows its groups. */
    static PanelHostActivity open() {
        // setup creates, starts and resumes the host. The groups load in the background, so the
        // wait is for tabs.
        PanelHostActivity host = Robolectric.buildActivity(PanelHostActivity.class).setup().get();
        waitUntil(() -> host.tabs().size() > 0);
        return host;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitUntil(BooleanSupplier condition) {
        // Uses a 5 s wall-clock limit. idleFor moves the looper clock forward, and the sleep lets
        // background threads run.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Turning the interrupt into an AssertionError lets lambdas wait without a throws
                // clause.
                throw new AssertionError(e);
            }
        }
    }

    List<String> tabs() {
        List<String> texts = new ArrayList<>();
        // The indicator's first child holds one TextView per tab.
        ViewGroup row = (ViewGroup) ((ViewGroup) findViewById(R.id.tabIndicator)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The list of the page shown now. */
    ListView shownList() {
        ViewPager pager = findViewById(R.id.viewPager);
        return ((EmotionContentFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).listView;
    }

    /** The words on the shown page, laid out as the user sees them. */
    List<String> shownWords() {
        ListView list = shownList();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The blank padding rows are not visible, so they are skipped.
            if (row.getVisibility() == View.VISIBLE) {
                words.add(((TextView) row.findViewById(R.id.tvContent)).getText().toString());
            }
        }
        return words;
    }
}
