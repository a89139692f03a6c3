/*
 * Pager adapter that keeps one fragment per page position and saves the state of each page it
 * removes, so a page rebuilt later gets that state back. fragments and savedStates are lists
 * indexed by position, with null holes. instantiateItem and destroyItem only queue add and remove
 * operations on one shared transaction, which finishUpdate commits and runs. saveState packs both
 * lists into a Bundle under "states" and "f" plus the position; restoreState rebuilds the lists
 * from it. Subclasses supply new fragments through getItem.
 */
package com.alterel.xcamera.ui.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.xcamera.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FragmentStateAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Shared by instantiateItem and destroyItem until finishUpdate commits it; null while nothing
     * is queued.
     */
    private FragmentTransaction curTransaction = null;
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment curPrimary = null;


    public FragmentStateAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (fragments.size() > position) {
            Fragment cachedFragment = fragments.get(position);
            if (cachedFragment != null) {
                return cachedFragment;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // A fresh fragment receives the state saved when this position was last destroyed. It is
        // set before the add, so the fragment restores from that state.
        Fragment fragment = getItem(position);
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        // Pad with nulls so set(position) is valid; a size of 1 with position 3 adds three nulls.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start with menus and the visibility hint off; setPrimaryItem turns them on for
        // the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        if (position < savedStates.size()) {
            // A fragment that was never added has no state to save, so its slot is set to null and
            // the page will start fresh.
            savedStates.set(position, fragment.isAdded()
                    ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        }
        if (position < fragments.size()) {
            // Clearing the slot makes the next instantiateItem for this position build a new
            // fragment instead of returning the removed one.
            fragments.set(position, null);
        }

      curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != curPrimary) {
            if (curPrimary != null) {
                curPrimary.setMenuVisibility(false);
                curPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            curPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // If the manager is destroyed, the queued transaction is left uncommitted.
        // commitAllowingStateLoss lets the commit through even after the host saved its state.
        // executePendingTransactions then runs it at once, so the fragments' views exist when
        // isViewFromObject compares them.
        if (curTransaction != null && !fragmentManager.isDestroyed()) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when there is neither saved state nor an added fragment to store.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] savedStateArray = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(savedStateArray);
            state.putParcelableArray("states", savedStateArray);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment pageFragment = fragments.get(i);
            if (pageFragment != null && pageFragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key carries the position, e.g. "f2" for page 2, which restoreState parses
                // back out.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, pageFragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        AppLog.debug("restoreState");
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] savedStateArray = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the Bundle alone, so entries held before this call are
            // dropped.
            savedStates.clear();
            fragments.clear();
            if (savedStateArray != null) {
                for (int i = 0; i < savedStateArray.length; i++) {
                    savedStates.add((Fragment.SavedState) savedStateArray[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("f")) {
                    // Only keys starting with "f" are read as fragments, so the "states" key is
                    // skipped.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment pageFragment = fragmentManager.getFragment(bundle, key);
                    if (pageFragment != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        pageFragment.setMenuVisibility(false);
                        fragments.set(index, pageFragment);
                    } else {
                        Log.w("FragmentStatePageAdpter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Drops cached fragments and saved states, so pages are rebuilt from getItem. Fragments
     * already in the manager are not removed by this call.
     */
    public void clearState() {
        this.savedStates.clear();
        this.fragments.clear();
    }

    public abstract Fragment getItem(int position);
}
