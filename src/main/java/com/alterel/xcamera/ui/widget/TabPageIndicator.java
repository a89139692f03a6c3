package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;

/**
 * A scrollable row of tabs, one per page of a ViewPager: tapping a tab shows its page, and the
 * shown page's tab is marked selected. Page changes are passed on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        // A HorizontalScrollView takes a single child, so all tabs go into this row, which may be
        // wider than the view.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Follows the pager and makes one tab for each of its pages, titled from the adapter. */
    public void setViewPager(ViewPager pager) {
        // Unhooks the earlier pager so its page changes no longer move these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Tabs are rebuilt from scratch, so their count matches the adapter's at this call; a
        // later adapter change needs another setViewPager.
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        // 12 dp of side padding, which is 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Copied into a final so each tab's click opens its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // A colour list by state, so the tab marked selected shows its own colour.
            tab.setTextColor(getResources().getColorStateList(R.color.emotion_tab_text, null));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the page already shown, since no page-selected event comes for it.
        markSelected(pager.getCurrentItem());
    }

    /**
     * There is a single outside listener, and all three pager events are passed on to it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** The tab view at the index, or null when there is none. */
    public View getTabView(int index) {
        return tabLayout.getChildAt(index);
    }

    /** Shows the page at the index and marks its tab. */
    public void setCurrentItem(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        // Also marked here because the pager gives no onPageSelected when it is missing or the
        // index is already current.
        markSelected(index);
    }

    private void markSelected(int index) {
        // Exactly one tab is selected; an index out of range selects none.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Centres the tab: a 200 px tab at left 600 in a 1000 px view scrolls to 600 - 400 =
            // 200. The scroll view keeps this within its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs follow swipes and setCurrentItem alike, and the outside listener hears the change
        // after them.
        markSelected(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
