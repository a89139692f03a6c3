/*
 * Shows a full-screen, scrollable sticker picker built from the groups held by PasterManager, with
 * six category tab icons that both scroll the list to a section and follow the scroll position.
 * onCreate loads the groups, has PasterLinearlayout render them, and reads the theme's close
 * animations, which finish then applies. Tapping a sticker returns its group id, id and name in a
 * RESULT_OK intent and finishes; onDestroy releases the layout's images and reports whether a
 * sticker was chosen. Scroll and touch listeners feed ScrollHandler, which polls until the scroll
 * offset stops changing and then marks the tab whose section header is visible.
 */
package com.alterel.xcamera.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.report.stats.PasterExitStats;
import com.alterel.xcamera.stats.report.EditReporter;
import com.alterel.xcamera.paster.PasterManager;
import com.alterel.xcamera.ui.model.PasterGroup;
import com.alterel.xcamera.ui.model.PasterItem;
import com.alterel.xcamera.ui.widget.PasterLinearlayout;
import com.alterel.xcamera.ui.widget.VerticalScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityPaster extends BaseActivity
	implements View.OnClickListener {

    /**
     * Close-animation resources read from the theme in onCreate and passed to
     * overridePendingTransition in finish; they stay 0 when the theme sets none, because
     * getResourceId falls back to its second argument.
     */
    protected int enterAnimRes;
	protected int exitAnimRes;
	
	private PasterLinearlayout pasterLayout;
	private VerticalScrollView scrollView;
	
	//6个按钮
	private ImageView liangjingjingIcon;
	private ImageView hongyunIcon;
	private ImageView wenziIcon;
	private ImageView aixinIcon;
	private ImageView zhedangwuIcon;
	private ImageView shiwuIcon;
	
	/**
	 * The sticker callback uses its groupIndex directly as an index into this list.
	 */
	private ArrayList<PasterGroup> pasterGroups;

	private String selectedCategory;
	/**
	 * Holds the activity only through a weak reference, so a pending delayed check does not keep a
	 * destroyed activity alive; handleMessage then just returns.
	 */
	private ScrollHandler handler = new ScrollHandler(ActivityPaster.this);
	/**
	 * View id of the highlighted tab icon, -1 until highlightTab first runs; both highlightTab and
	 * selectTab write it.
	 */
	private int selectedTab = -1;
	private View currentTagView;
	private Rect hitRect = new Rect();//防止创建，放在一个临时变量

	private byte statsAction = 2; // 2-没选择，1-选择了
	/**
	 * Sent with statsAction from onDestroy; it keeps this initial value unless a sticker was
	 * tapped.
	 */
	private String statsName = "nostaticsticker";

	private boolean scrollEnabled = true;
	/**
	 * ScrollListener posts this on each scroll event that is not at the bottom, so the tab is
	 * re-evaluated on the handler's thread while the list moves.
	 */
	private Runnable scrollCheckTask = new Runnable() {
		public void run() {
			updateSelectedTabByScroll();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to come before setContentView, so the window setup runs before
		// the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paster);

		// PasterManager must be initialised before loadPasterGroups reads pasterGroups,
		// and that must run before initViews iterates them.
		PasterManager.getInstance().init(getApplicationContext());
		
		loadPasterGroups();
		initViews();

        // Two-step theme lookup: first the windowAnimationStyle resource of the current theme,
        // then the close enter and exit animations inside that style. Each TypedArray is recycled
        // once read, before the variable is reused.
        TypedArray animationAttrs = this.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowAnimationStyle });

        int resId = animationAttrs.getResourceId(0, 0);
        animationAttrs.recycle();

        animationAttrs = this.getTheme().obtainStyledAttributes(
                resId,
                new int[] { android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation });
        enterAnimRes = animationAttrs.getResourceId(0, 0);
        exitAnimRes = animationAttrs.getResourceId(1, 0);
        animationAttrs.recycle();
		
	}
	
	/**
	 * Scrolls to the section whose title is tagged "遮挡物_title", matching the tab that initViews
	 * highlights first.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		scrollToTagSection("遮挡物");
	}

	private void loadPasterGroups() {
		pasterGroups = PasterManager.getInstance().getPasterGroups();
	}
	
	/**
	 * Binds the views, highlights the 遮挡物 tab as the starting selection, installs the sticker
	 * callback, hands every group to the layout and attaches the scroll and touch listeners.
	 */
	private void  initViews() {
		pasterLayout = findViewById(R.id.pasterpage_item_layout);
		scrollView = findViewById(R.id.pasterpage_scroll);
		
		liangjingjingIcon = findViewById(R.id.pasterpage_liangjingjing);
		hongyunIcon = findViewById(R.id.pasterpage_hongyun);
		wenziIcon = findViewById(R.id.pasterpage_wenzi);
		aixinIcon = findViewById(R.id.pasterpage_aixin);
		zhedangwuIcon = findViewById(R.id.pasterpage_zhedangwu);
		shiwuIcon = findViewById(R.id.pasterpage_shiwu);
		highlightTab(R.id.pasterpage_zhedangwu);

		// On a sticker tap: marks the session as a selection for the exit stats, resolves the
		// PasterItem, and returns groupId, id and name as extras. setResult must run before finish
		// for the caller to receive them.
		pasterLayout.setCallback(new PasterLinearlayout.OnPasterClickListener() {
			@Override
			public void onClick(int groupIndex, int pasterIndex) {
				statsAction = 1;
				// groupIndex and pasterIndex index straight into pasterGroups and its items list,
				// so they must follow the order in which the groups were passed to showGroup
				// below.
				PasterItem item = pasterGroups.get(groupIndex).items.get(pasterIndex);
				statsName = item.name;

				Intent intent = new Intent();
				intent.putExtra("groupId", item.groupId);
				intent.putExtra("id", item.id);
				intent.putExtra("name", item.name);
				ActivityPaster.this.setResult(RESULT_OK, intent);

                new EditReporter().report(2);
				finish();
			}
		});
		
		// Groups are shown in list order; that order defines the groupIndex the callback receives.
		for (PasterGroup group : pasterGroups) {
			pasterLayout.showGroup(group);
		}
		
		scrollView.setScrollViewListener(new ScrollListener());
		scrollView.setOnTouchListener(new TouchListener());
	}

	/**
	 * highlightTab runs first for every clicked id. The switch then scrolls to the section whose
	 * title tag matches the tab, or, for the back id, only finishes.
	 */
	@Override
	public void onClick(View v) {
		highlightTab(v.getId());
		switch (v.getId()) {
			case R.id.pasterpage_back:
				finish();
				break;
			case R.id.pasterpage_zhedangwu:
				scrollToTagSection("遮挡物");
				selectedCategory = "";
				break;
			case R.id.pasterpage_hongyun:
				scrollToTagSection("红晕");
				break;
			case R.id.pasterpage_wenzi:
				scrollToTagSection("文字");
				break;
			case R.id.pasterpage_liangjingjing:
				scrollToTagSection("装饰");
				break;
			case R.id.pasterpage_aixin:
				scrollToTagSection("爱心");
				break;
			case R.id.pasterpage_shiwu:
				scrollToTagSection("食物");
				selectedCategory = "食物";
				break;
		}
	}

	/**
	 * Section titles are found by the tag plus "_title", e.g. "红晕" gives "红晕_title"; the view then
	 * smooth-scrolls so the title's top sits at the top of the viewport. Every tab's section needs
	 * a title view carrying that tag, because the lookup result is used without a check.
	 */
	private void scrollToTagSection(String tag) {
		View tagTitle = scrollView.findViewWithTag(String.format("%s%s", tag, "_title"));
		scrollView.smoothScrollTo(0, tagTitle.getTop());
	}

	/**
	 * Does nothing when tabId is already selected. Otherwise it restores the previous icon's
	 * normal image and background, skipping this while selectedTab is still -1, stores tabId, and
	 * applies the selected variants. For example, going from pasterpage_hongyun to
	 * pasterpage_shiwu sets hongyun_normal and shiwu_selected and leaves the other four icons
	 * untouched.
	 */
	private void highlightTab(int tabId) {
		if (selectedTab != tabId) {
			ImageView lastTabIcon = findIconView(selectedTab);
			if (selectedTab != -1 && lastTabIcon != null) {
				lastTabIcon.setImageResource(getTabIconRes(selectedTab, false));
				lastTabIcon.setBackgroundResource(getTabBackgroundRes(false));
			}
			selectedTab = tabId;
			ImageView currentTabIcon = findIconView(selectedTab);
			if (currentTabIcon != null) {
				currentTabIcon.setImageResource(getTabIconRes(tabId, true));
				currentTabIcon.setBackgroundResource(getTabBackgroundRes(true));
			}
		}
	}

	/**
	 * Maps a tab id to its icon field; any id outside the six, -1 included, yields shiwuIcon.
	 */
	private ImageView findIconView(int id) {
		switch (id) {
			case R.id.pasterpage_zhedangwu : return zhedangwuIcon;
			case R.id.pasterpage_hongyun : return hongyunIcon;
			case R.id.pasterpage_wenzi : return wenziIcon;
			case R.id.pasterpage_liangjingjing : return liangjingjingIcon;
			case R.id.pasterpage_aixin : return aixinIcon;
			case R.id.pasterpage_shiwu : return shiwuIcon;
			default : return shiwuIcon;
		}
	}

	/**
	 * All tabs share these two backgrounds; only the icon image differs per tab.
	 */
	private int getTabBackgroundRes(boolean selected) {
		if (selected) {
			return R.drawable.pasterpage_little_icon_bg_selected;
		} else {
			return R.drawable.pasterpage_little_icon_bg_normal;
		}
	}

	/**
	 * Picks the normal or selected drawable for each tab; the wenzi tab uses the zipao drawables
	 * and liangjingjing the faguangti ones. An id outside the six returns zhedangwu_selected.
	 */
	private int getTabIconRes(int viewId, boolean selected) {
		switch (viewId) {
			case R.id.pasterpage_zhedangwu :
				if (selected) {
					return R.drawable.pasterpage_zhedangwu_selected;
				} else {
					return R.drawable.pasterpage_zhedangwu_normal;
				}
			case R.id.pasterpage_hongyun:
				if (selected) {
					return R.drawable.pasterpage_hongyun_selected;
				} else {
					return R.drawable.pasterpage_hongyun_normal;
				}
			case R.id.pasterpage_wenzi:
				if (selected) {
					return R.drawable.pasterpage_zipao_selected;
				} else {
					return R.drawable.pasterpage_zipao_normal;
				}
			case R.id.pasterpage_liangjingjing:
				if (selected) {
					return R.drawable.pasterpage_faguangti_selected;
				} else {
					return R.drawable.pasterpage_faguangti_normal;
				}
			case R.id.pasterpage_aixin:
				if (selected) {
					return R.drawable.pasterpage_aixin_selected;
				} else {
					return R.drawable.pasterpage_aixin_normal;
				}
			case R.id.pasterpage_shiwu:
				if (selected) {
					return R.drawable.pasterpage_shiwu_selected;
				} else {
					return R.drawable.pasterpage_shiwu_normal;
				}
		}
		return R.drawable.pasterpage_zhedangwu_selected;
	}

	/**
	 * Unlike highlightTab, sets all six icons explicitly, the chosen one selected and the other
	 * five normal, so the result holds whatever was highlighted before. An id outside the six only
	 * updates selectedTab.
	 */
	private void selectTab(int viewId) {
		selectedTab = viewId;
		switch (viewId) {
			case R.id.pasterpage_zhedangwu :
				findIconView(viewId).setImageResource(getTabIconRes(viewId, true));
				findIconView(viewId).setBackgroundResource(getTabBackgroundRes(true));
				findIconView(R.id.pasterpage_hongyun).setImageResource(getTabIconRes(R.id.pasterpage_hongyun, false));
				findIconView(R.id.pasterpage_hongyun).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_wenzi).setImageResource(getTabIconRes(R.id.pasterpage_wenzi, false));
				findIconView(R.id.pasterpage_wenzi).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_liangjingjing).setImageResource(getTabIconRes(R.id.pasterpage_liangjingjing, false));
				findIconView(R.id.pasterpage_liangjingjing).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_aixin).setImageResource(getTabIconRes(R.id.pasterpage_aixin, false));
				findIconView(R.id.pasterpage_aixin).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_shiwu).setImageResource(getTabIconRes(R.id.pasterpage_shiwu, false));
				findIconView(R.id.pasterpage_shiwu).setBackgroundResource(getTabBackgroundRes(false));
				break;
			case R.id.pasterpage_hongyun:
				findIconView(R.id.pasterpage_zhedangwu).setImageResource(getTabIconRes(R.id.pasterpage_zhedangwu, false));
				findIconView(R.id.pasterpage_zhedangwu).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(viewId).setImageResource(getTabIconRes(viewId, true));
				findIconView(viewId).setBackgroundResource(getTabBackgroundRes(true));
				findIconView(R.id.pasterpage_wenzi).setImageResource(getTabIconRes(R.id.pasterpage_wenzi, false));
				findIconView(R.id.pasterpage_wenzi).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_liangjingjing).setImageResource(getTabIconRes(R.id.pasterpage_liangjingjing, false));
				findIconView(R.id.pasterpage_liangjingjing).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_aixin).setImageResource(getTabIconRes(R.id.pasterpage_aixin, false));
				findIconView(R.id.pasterpage_aixin).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_shiwu).setImageResource(getTabIconRes(R.id.pasterpage_shiwu, false));
				findIconView(R.id.pasterpage_shiwu).setBackgroundResource(getTabBackgroundRes(false));
				break;
			case R.id.pasterpage_wenzi:
				findIconView(R.id.pasterpage_zhedangwu).setImageResource(getTabIconRes(R.id.pasterpage_zhedangwu, false));
				findIconView(R.id.pasterpage_zhedangwu).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_hongyun).setImageResource(getTabIconRes(R.id.pasterpage_hongyun, false));
				findIconView(R.id.pasterpage_hongyun).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(viewId).setImageResource(getTabIconRes(viewId, true));
				findIconView(viewId).setBackgroundResource(getTabBackgroundRes(true));
				findIconView(R.id.pasterpage_liangjingjing).setImageResource(getTabIconRes(R.id.pasterpage_liangjingjing, false));
				findIconView(R.id.pasterpage_liangjingjing).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_aixin).setImageResource(getTabIconRes(R.id.pasterpage_aixin, false));
				findIconView(R.id.pasterpage_aixin).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_shiwu).setImageResource(getTabIconRes(R.id.pasterpage_shiwu, false));
				findIconView(R.id.pasterpage_shiwu).setBackgroundResource(getTabBackgroundRes(false));
				break;
			case R.id.pasterpage_liangjingjing:
				findIconView(R.id.pasterpage_zhedangwu).setImageResource(getTabIconRes(R.id.pasterpage_zhedangwu, false));
				findIconView(R.id.pasterpage_zhedangwu).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_hongyun).setImageResource(getTabIconRes(R.id.pasterpage_hongyun, false));
				findIconView(R.id.pasterpage_hongyun).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_wenzi).setImageResource(getTabIconRes(R.id.pasterpage_wenzi, false));
				findIconView(R.id.pasterpage_wenzi).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(viewId).setImageResource(getTabIconRes(viewId, true));
				findIconView(viewId).setBackgroundResource(getTabBackgroundRes(true));
				findIconView(R.id.pasterpage_aixin).setImageResource(getTabIconRes(R.id.pasterpage_aixin, false));
				findIconView(R.id.pasterpage_aixin).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_shiwu).setImageResource(getTabIconRes(R.id.pasterpage_shiwu, false));
				findIconView(R.id.pasterpage_shiwu).setBackgroundResource(getTabBackgroundRes(false));
				break;
			case R.id.pasterpage_aixin:
				findIconView(R.id.pasterpage_zhedangwu).setImageResource(getTabIconRes(R.id.pasterpage_zhedangwu, false));
				findIconView(R.id.pasterpage_zhedangwu).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_hongyun).setImageResource(getTabIconRes(R.id.pasterpage_hongyun, false));
				findIconView(R.id.pasterpage_hongyun).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_wenzi).setImageResource(getTabIconRes(R.id.pasterpage_wenzi, false));
				findIconView(R.id.pasterpage_wenzi).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_liangjingjing).setImageResource(getTabIconRes(R.id.pasterpage_liangjingjing, false));
				findIconView(R.id.pasterpage_liangjingjing).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(viewId).setImageResource(getTabIconRes(viewId, true));
				findIconView(viewId).setBackgroundResource(getTabBackgroundRes(true));
				findIconView(R.id.pasterpage_shiwu).setImageResource(getTabIconRes(R.id.pasterpage_shiwu, false));
				findIconView(R.id.pasterpage_shiwu).setBackgroundResource(getTabBackgroundRes(false));
				break;
			case R.id.pasterpage_shiwu:
				findIconView(R.id.pasterpage_zhedangwu).setImageResource(getTabIconRes(R.id.pasterpage_zhedangwu, false));
				findIconView(R.id.pasterpage_zhedangwu).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_hongyun).setImageResource(getTabIconRes(R.id.pasterpage_hongyun, false));
				findIconView(R.id.pasterpage_hongyun).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_wenzi).setImageResource(getTabIconRes(R.id.pasterpage_wenzi, false));
				findIconView(R.id.pasterpage_wenzi).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_liangjingjing).setImageResource(getTabIconRes(R.id.pasterpage_liangjingjing, false));
				findIconView(R.id.pasterpage_liangjingjing).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(R.id.pasterpage_aixin).setImageResource(getTabIconRes(R.id.pasterpage_aixin, false));
				findIconView(R.id.pasterpage_aixin).setBackgroundResource(getTabBackgroundRes(false));
				findIconView(viewId).setImageResource(getTabIconRes(viewId, true));
				findIconView(viewId).setBackgroundResource(getTabBackgroundRes(true));
				break;
		}
	}

	/**
	 * Tests the section views by tag in a fixed order (遮挡物, 红晕, 装饰, 爱心, 文字, 食物) and selects the
	 * tab of the first one getLocalVisibleRect reports as at least partly visible. When two
	 * sections show at once, the earlier one in this order wins, e.g. 红晕 over 装饰.
	 * getLocalVisibleRect writes each tested view's visible area into hitRect, so only its boolean
	 * result picks the tab. If none is visible, the selection stays as it was. All six tags must
	 * exist in pasterLayout, since each lookup is used without a check.
	 */
	private void updateSelectedTabByScroll() {
		scrollView.getHitRect(hitRect);
		currentTagView = pasterLayout.findViewWithTag("遮挡物");
		if (currentTagView.getLocalVisibleRect(hitRect)) {
			selectTab(R.id.pasterpage_zhedangwu);
		} else {
			currentTagView = pasterLayout.findViewWithTag("红晕");
			if (currentTagView.getLocalVisibleRect(hitRect)) {
				selectTab(R.id.pasterpage_hongyun);
			} else {
				currentTagView = pasterLayout.findViewWithTag("装饰");
				if (currentTagView.getLocalVisibleRect(hitRect)) {
					selectTab(R.id.pasterpage_liangjingjing);
				} else {
					currentTagView = pasterLayout.findViewWithTag("爱心");
					if (currentTagView.getLocalVisibleRect(hitRect)) {
						selectTab(R.id.pasterpage_aixin);
					} else {
						currentTagView = pasterLayout.findViewWithTag("文字");
						if (currentTagView.getLocalVisibleRect(hitRect)) {
							selectTab(R.id.pasterpage_wenzi);
						} else {
							currentTagView = pasterLayout.findViewWithTag("食物");
							if (currentTagView.getLocalVisibleRect(hitRect)) {
								selectTab(R.id.pasterpage_shiwu);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Detects the end of a scroll by polling: each message compares the view's scrollY with the
	 * value saved by the previous message. If it changed, the handler saves the new value and
	 * posts itself again; once two readings match, it updates the tab. Example: starting from 0,
	 * readings of 120, 180 and 180 take three messages, and the third one updates. A first reading
	 * equal to the saved value updates at once.
	 */
	static class ScrollHandler extends Handler {
		private int lastScrollY = 0;
		/**
		 * Message code shared with TouchListener's touchCheckWhat and the case label below; all
		 * three must stay equal for the check to run.
		 */
		private int checkScrollWhat = -9983761;
		WeakReference<ActivityPaster> activityRef;
		ScrollHandler(ActivityPaster pasterActivity) {
			activityRef = new WeakReference<ActivityPaster>(pasterActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			ActivityPaster activity = activityRef.get();
			if (activity == null) return;
			switch (msg.what) {
				case -9983761:
					View scrollView = (View)msg.obj;
					if (lastScrollY == scrollView.getScrollY()) {
						// cancelPendingInputEvents exists only from API 19 (KITKAT), hence the
						// guard; it cancels deferred high-level input events, such as pending
						// clicks, queued for the scroll view once scrolling has settled.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							scrollView.cancelPendingInputEvents();
						}
						activityRef.get().updateSelectedTabByScroll();
					} else {
						// The 1 ms delay lets the scroll advance between two readings.
						sendMessageDelayed(obtainMessage(checkScrollWhat, scrollView), 1);
						lastScrollY = scrollView.getScrollY();
					}
					break;
			}
		}
	}

	/**
	 * Applies the theme's close animations; overridePendingTransition only affects this transition
	 * when called right after finish.
	 */
	@Override
	public void finish() {
		super.finish();
        overridePendingTransition(enterAnimRes, exitAnimRes);
	}

	/**
	 * Frees the layout's images (the null check covers a destroy before initViews has run) and
	 * reports statsAction with statsName: 2 and the default name, unless a sticker was tapped.
	 */
	@Override
	protected void onDestroy() {
		if (pasterLayout != null) {
			pasterLayout.releaseImages();
		}
		new PasterExitStats().report(statsAction, statsName);
		super.onDestroy();
	}
	
	/**
	 * Posts scrollCheckTask on every scroll event unless scrollY equals the largest offset, the
	 * child's height minus the viewport's. For example, a 3000 px child in a 1000 px view skips
	 * the update at scrollY 2000.
	 */
	class ScrollListener implements VerticalScrollView.OnScrollListener {
		@Override
		public void onScrolled(VerticalScrollView.ScrollEvent scrollEvent) {
			if (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() != scrollView.getScrollY()) {
				handler.post(scrollCheckTask);
			}
		}
	}

	/**
	 * When the finger lifts anywhere but the bottom offset, schedules ScrollHandler's settle check
	 * with the touched view, so polling continues while the list coasts. Returning false leaves
	 * the event unconsumed, so the scroll view still scrolls and flings normally.
	 */
	class TouchListener implements View.OnTouchListener {
		private int touchCheckWhat = -9983761;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP :
					if (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() != scrollView.getScrollY()) {
						handler.sendMessageDelayed(handler.obtainMessage(touchCheckWhat, view), 1);
						view.performClick();
					}
					break;
			}
			return false;
		}
	}
}
