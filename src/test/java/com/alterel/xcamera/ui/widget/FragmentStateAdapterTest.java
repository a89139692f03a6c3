/*
 * Runs a three-page FragmentStateAdapter against the activity's fragment manager. It checks that a
 * page's fragment is reused while live, and that destroying the page keeps its saved state for the
 * next instance at that position. It also checks that the adapter's saved state lets a rebuilt
 * adapter take back the live page and keep the saved one.
 */
package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.activity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentStateAdapterTest {

    /** A page that counts its visits in its saved state. */
    public static class Page extends Fragment {
        int visits;

        @Override
        public void onCreate(Bundle saved) {
            super.onCreate(saved);
            // Adds one visit per creation on top of the count restored from saved state, so the
            // number shows how many times state was carried over.
            visits = (saved == null ? 0 : saved.getInt("visits")) + 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            return new TextView(getActivity());
        }

        @Override
        public void onSaveInstanceState(Bundle out) {
            out.putInt("visits", visits);
        }
    }

    private final Activity activity = activity();
    private final FrameLayout container = new FrameLayout(activity);

    private FragmentStateAdapter adapter() {
        return new FragmentStateAdapter(activity.getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new Page();
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
    }

    /**
     * finishUpdate commits the adapter's pending fragment transaction, so the page is added before
     * the caller checks it.
     */
    private Page show(FragmentStateAdapter adapter, int position) {
        Page page = (Page) adapter.instantiateItem(container, position);
        adapter.finishUpdate(container);
        return page;
    }

    @Test
    public void aRemovedPageComesBackWithItsSavedState() {
        // The container needs an id and must be in the activity's view tree for the fragment
        // manager to place pages in it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        FragmentStateAdapter adapter = adapter();
        Page first = show(adapter, 1);
        assertSame(first, show(adapter, 1));
        assertTrue(adapter.isViewFromObject(container.getChildAt(0), first));
        adapter.setPrimaryItem(container, 1, first);
        assertTrue(first.getUserVisibleHint());

        // Destroying saves the page's state, so a new Page is made for position 1, restored with
        // visits 1, and counts 2.
        adapter.destroyItem(container, 1, first);
        adapter.finishUpdate(container);
        assertFalse(first.isAdded());
        Page again = show(adapter, 1);
        assertNotSame(first, again);
        assertEquals(2, again.visits);

        // A pager rebuilt from the saved state takes the live page back and keeps the saved ones.
        Parcelable state = adapter.saveState();
        // The rebuilt adapter takes back the fragment still added under the same manager instead
        // of creating a new one.
        FragmentStateAdapter rebuilt = adapter();
        rebuilt.restoreState(state, getClass().getClassLoader());
        assertSame(again, show(rebuilt, 1));
        rebuilt.destroyItem(container, 1, again);
        rebuilt.finishUpdate(container);
        // destroyItem on the rebuilt adapter saves visits 2, so the next instance counts 3.
        assertEquals(3, show(rebuilt, 1).visits);
    }
}
