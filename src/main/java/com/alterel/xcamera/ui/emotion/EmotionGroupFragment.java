/*
 * Hosts a ViewPager with one EmotionContentFragment per emotion group, plus a tab indicator
 * showing the group names. onViewCreated starts HotTextDownloadService and loads the groups on a
 * background task. The result reaches GroupHandler on the main thread, and populateGroups then
 * builds the child fragments, fills the pager adapter and labels the tabs. The fragment is also
 * the children's EmotionSelectionListener: it holds the current group position and the selected
 * key, toggles the selection on taps and reports changes to its GroupChangeListener. onDestroy
 * stops the service again.
 */
package com.alterel.xcamera.ui.emotion;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.service.HotTextDownloadService;
import com.alterel.xcamera.ui.fragment.BaseFragment;
import com.alterel.xcamera.ui.widget.FragmentStateAdapter;
import com.alterel.xcamera.ui.widget.PositionMapper;
import com.alterel.xcamera.ui.widget.TabPageIndicator;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmotionGroupFragment extends BaseFragment implements ViewPager.OnPageChangeListener, EmotionSelectionListener {

    private ViewPager viewPager;
    private View emotionRoot;
    private View contentLayout;
    private TabPageIndicator tabIndicator;

    /**
     * Index of the selected page; each child compares its own group index against it.
     */
    private int groupPosition = 0;

    private GroupChangeListener listener;

    /**
     * An empty string means no key is selected.
     */
    private String selectedKey = "";

    private ArrayList<EmotionGroup> groups;
	/**
	 * The same list instance is handed to the pager adapter, so populateGroups clears and refills
	 * it in place.
	 */
	private List<EmotionContentFragment> fragments;

	private Intent serviceIntent;
    public EmotionGroupFragment() {
        fragments = new ArrayList<EmotionContentFragment>();
    }

    /**
     * Created along with the fragment, so it uses the Looper of that thread. The weak reference
     * lets a pending message arrive after the fragment is gone without keeping it alive.
     */
    GroupHandler handler = new GroupHandler(this);

    public void setSelectedKey(String key) {
        selectedKey = key;
        // A non-forced refresh only redraws rows so the highlight moves; no data is reloaded.
        refreshFragments(false);
    }

    public void setListener(GroupChangeListener listener) {
        this.listener = listener;
    }

    private void notifyKeySelected(String key) {
        if(listener != null) {
            listener.onKeySelected(key);
        }
    }

    private void notifyRefresh() {
        if(listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View emotionView = inflater.inflate(R.layout.fragment_emotion_group, null);
        tabIndicator = (TabPageIndicator) emotionView.findViewById(R.id.tabIndicator);
        viewPager = (ViewPager) emotionView.findViewById(R.id.viewPager);
        emotionRoot = emotionView.findViewById(R.id.emotionRoot);
        contentLayout = emotionView.findViewById(R.id.layout_content);

        return emotionView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with no list, so getCount is 0 until populateGroups supplies
        // fragments.
        adapter = new GroupPagerAdapter(getFragmentManager(), null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        emotionRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event on the root, so onRefresh fires for
                // each down, move and up.
                notifyRefresh();
                return true;
            }
        });

        // The same Intent is kept so that onDestroy stops the service this method started.
        if(serviceIntent == null) {
        	serviceIntent = new Intent(getActivity(), HotTextDownloadService.class);
        }
        getActivity().startService(serviceIntent);
        loadGroups();
    }

	@Override
	public void onDestroy() {
    	super.onDestroy();

    	if(serviceIntent != null) {
			getActivity().stopService(serviceIntent);
		}
	}

	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        groupPosition = position;
        // A forced refresh lets the newly shown page load its data; the other children return
        // early because their group index no longer matches.
        refreshFragments(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getGroupPosition() {
        return groupPosition;
    }

    @Override
    public String getSelectedKey() {
        return selectedKey;
    }

    @Override
    public void selectKey(String key) {
        // Toggles the selection: with "abc" selected, tapping "abc" clears it to "", while tapping
        // "xyz" selects "xyz". The listener receives the new value, which may be "".
        selectedKey = selectedKey.equals(key) ? "" : key;
        refreshFragments(false);

        notifyKeySelected(selectedKey);
    }

    @Override
    public List<String> getEmotions(EmotionGroup group) {
        return group.getEmotions();
    }

    /**
     * The value is stored so that fragments created later in populateGroups receive it too.
     */
    public void setItemPosition(int position) {
        mItemPosition = position;
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        for (EmotionContentFragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }

            fragment.setItemPosition(mItemPosition);
        }
    }

    public void refreshFragments(boolean force) {
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        for (EmotionContentFragment fragment : fragments) {
            if(fragment == null) {
                continue;
            }

            fragment.refreshItems(force);
            // The item position is pushed again after each refresh, since a forced refresh resets
            // the adapter's data.
            fragment.setItemPosition(mItemPosition);

        }
    }

    static class GroupHandler extends Handler {
        WeakReference<EmotionGroupFragment> fragmentRef;

        GroupHandler(EmotionGroupFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the loaded result is dropped.
            EmotionGroupFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOADED:
                    // loadHotTexts builds an ArrayList, so this cast holds.
                    fragment.populateGroups((ArrayList<EmotionGroup>) msg.obj);
                    break;
            }
        }
    }
    private void loadGroups() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // The file and JSON work runs off the main thread; the message carries the list
                // back through the handler.
                handler.obtainMessage(MSG_LOADED, EmotionHotTextLoader.loadHotTexts()).sendToTarget();
            }
        });
    }

    private void populateGroups(ArrayList<EmotionGroup> groups) {

        this.groups = groups;
        adapter.clearState();
        int groupCount = (groups == null) ? 0 : groups.size();

        // A local list is built first and then copied into the shared fragments field that the
        // adapter holds.
        ArrayList<EmotionContentFragment> fragments = new ArrayList<>(groupCount);
        for (int i = 0; i < groupCount; i++) {

            EmotionContentFragment fragment = new EmotionContentFragment();
            fragment.setMappingListener(this);
            fragment.setGroup(i, groups.get(i));
            fragment.setItemPosition(mItemPosition);
            fragments.add(fragment);
        }

        this.fragments.clear();
        this.fragments.addAll(fragments);
        adapter.setFragments(this.fragments);

        // The indicator is bound only after the adapter holds the new fragments.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new GroupPageListener());
        for(int i = 0; i < groupCount; i++) {
            TextView indicateText = (TextView)tabIndicator.getTabView(i);
            if ( indicateText == null ) {
                continue;
            }
            // Tab views the indicator does not return are skipped, so their labels stay unset.
            indicateText.setText(this.groups.get(i).getName());
        }

        // Shows the page last picked through the tabs, or 0. A saved index out of range falls back
        // to 1 when there is more than one group, otherwise to 0. Saved 5 with 3 groups gives 1;
        // with 1 group or none it gives 0.
        int willShow = (mSaveIndex == null ? 0 : mSaveIndex);
        if(willShow >= groupCount) {
            willShow = (groupCount > 1 ? 1 : 0);
        }
        // groupPosition is set before switching pages, so the children's position check sees the
        // target page.
        groupPosition = willShow;
        tabIndicator.setCurrentItem(willShow);

    }

	class GroupPagerAdapter extends FragmentStateAdapter implements PositionMapper {
		private List<EmotionContentFragment> fragments;

		public void setFragments(List<EmotionContentFragment> fragments) {
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		public GroupPagerAdapter(FragmentManager fm, List<EmotionContentFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public int mapPosition(int position) {
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object item) {
			// Returning POSITION_NONE makes the ViewPager treat every current page as removed on
			// notifyDataSetChanged, so setFragments rebuilds all pages from the new list.
			return POSITION_NONE;
		}
	}

	class GroupPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			tabIndicator.setCurrentItem(index);
			AppLog.debug("EmotionGroupChangeListener -> onPageSelected:" + index);

			// Remembers the tab the user picked, so the next populateGroups reopens that page.
			mSaveIndex = index;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private GroupPagerAdapter adapter;
	private int mItemPosition;
	private static final int MSG_LOADED = 1;
	/**
	 * Stays null until a page is picked through the tab indicator.
	 */
	private Integer mSaveIndex;

	/**
	 * onKeySelected receives the new key, or "" when the selection was cleared; onRefresh is
	 * called on touches on the emotion root.
	 */
	public interface GroupChangeListener {
        void onKeySelected(String key);
        void onRefresh();
    }

}
