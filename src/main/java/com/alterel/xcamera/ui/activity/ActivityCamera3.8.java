package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.xcamera.capture.CaptureHelper;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.stats.report.ActionReporter2;
import com.alterel.xcamera.stats.report.ActionState;
import com.alterel.xcamera.stats.report.CaptureState;
import com.alterel.xcamera.stats.report.ClickReporter2;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.emoji.mapping.EmotionSelectCallback;
import com.alterel.xcamera.ui.emoji.mapping.EmotionTextCallback;
import com.alterel.xcamera.ui.emoji.mapping.MappingPanel;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.CameraTouchView;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterItemView;
import com.alterel.xcamera.ui.widget.FilterLevelItemView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.FocusImageView;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.alterel.xcamera.util.AnalyticsTracker;
import com.alterel.xcamera.util.AnimationUtils2;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DimenUtils;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity implements
        View.OnClickListener, View.OnLayoutChangeListener, CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener,
        EmotionGroupFragment.GroupChangeListener, EmotionTextCallback, EmotionSelectCallback,
        l.a, l.d
{

    private TextView modeLabel;
    private TextView labelText;
    private RelativeLayout guideLayout;
    private RelativeLayout mappingLead;
    private LinearLayout filterContainer;
    private FilterHorizontalScrollView filterScroller;
    private LinearLayout filterContainer2;
    private TextView recordTimeText;
    private CameraTouchView cameraTouchView;
    private int screenWidth;
    private int screenHeight;
    private ViewStub blackOverlayStub;
    private int currentMode;
    private MappingNameText mappingNameText;
    private CaptureHelper captureHelper;
    private View bottomOverlay;
    private LinearLayout beautifyContainer;
    private LinearLayout beautifyItemsLayout;
    private LinearLayout controlRow;
    private TextView hintText;
    private View bottomMask;
    private ColorPicker colorPicker;
    private ExposureView exposureView;
    private RelativeLayout filterPanel2;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private MappingFilter cameraHolder;
    private MappingPanel emojiStatusHolder;
    private ModeClickListener filterClickListener;
    private TextView emojiHintText;
    private HorizonScrollView horizonScroll;
    private ImageView filterPreviewImage;
    private long timestamp;
    private CameraEventListener cameraState2;
    private CameraController cameraEngine;
    private GLSurfaceView glSurfaceView;
    private FocusImageView focusImageView;
    private RelativeLayout filterNameLayout;
    private LinearLayout bottomBtnGroup;
    private AlphaBtn anchorView;
    private TextView galleryNameText;
    private AlphaBtn filterButton;
    private TextView timerText;
    private AlphaBtn mappingButton;
    private TextView mappingButtonText;
    private TakeImageBtn shutterButton;
    private List<jp.co.cyberagent.android.gpuimage.d> filterList = new ArrayList<>();
    private int ratioMode = 0;
    private int frontModeIndex = 0;
    private int backModeIndex = 0;
    private int count = 0;
    private boolean cameraReady = false;
    private String currentEmojiKey = null;
    private int beautifyId = 0;
    private int defaultFilterId = AppConfig.getSmallFaceLevel();
    private boolean cameraReady2 = false;
    MainHandler uiHandler = new MainHandler(this);
    private String currentFilterName = "";
    private boolean editorOpened = false;
    private boolean needsRefresh = false;
    private boolean guideShown = false;
    private boolean canShowOverlay = true;
    private int captureMode = 0;
    private boolean hintSuppressed = false;
    private boolean mappingMode = false;
    private int overlayVisibility = 8;
    private boolean mappingShown = false;
    private boolean bottomHidden = false;

    private static final int CAPTURE_MODE_PHOTO = 0;
    private static final int CAPTURE_MODE_VIDEO = 1;

    /**
     * Hides the black overlay on the UI thread, since init may finish on another thread.
     */
    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    ActivityCamera3.this.findViewById(com.alterel.ezzjxmastercamera.R.id.black_overlay)
                            .setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Every tap is reported with the filter name before selection, and marks the entry and click
     * types for stats.
     */
    class ModeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {

            final int id = v.getId();
            CaptureState.entryType = 2;
            ActionState.clickType = 1;

            if(!AppConfig.isFirstShowFilterLead()&&(id != frontModeIndex || id !=backModeIndex))
            {
                // Marks that the filter hint should play when the panel closes.
                needsRefresh = true;

            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(id));

            selectFilterItem(id, true);
        }
    }

    /**
     * Pages are the given views themselves, so each view is its own key object; a null list gives
     * no pages.
     */
    class ViewPagerAdapter extends PagerAdapter
    {

        private List<View> pageViews;
        ViewPagerAdapter(List<View> views)
        {
            pageViews = views;
        }

        @Override
        public int getCount()
        {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(pageViews.get(position));
        }
    }

    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener
    {

        @Override
        public void onScrollStateChanged(
                FilterHorizontalScrollView.ScrollState newState)
        {
            // Message 4 is sent only when scrolling has stopped, not during flings.
            if (newState == FilterHorizontalScrollView.ScrollState.IDLE)
            {
                uiHandler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void a(boolean isFrontCamera)
    {
    }

    @Override
    public void a(Point point, int width, int height)
    {
        if (!AppConfig.isFocusDisabled()) {
            Rect rect = new Rect();
            getWindowManager().getDefaultDisplay().getRectSize(rect);
            // ignore taps on the bottom strip of the screen
            if (point.y <= rect.bottom - DimenUtils.contextDpToPx(getApplicationContext(), 40.0F)) {
                focusImageView.startFocus(point);
            }
        }
    }

    /**
     * Forwards each preview frame to the engine, then resumes effects and the camera view on every
     * frame.
     */
    @Override
    public void a(byte[] data, int width, int height)
    {
        cameraEngine.onPreviewFrame(data, width, height);
        resumeEffects();
        resumeCameraView();
    }

    @Override
    public void a(int id)
    {
        if (cameraReady2)
        {
            // An id of 0 maps to VISIBLE and anything else to GONE.
            int newVisibility = id == 0 ? View.VISIBLE : View.GONE;
            if (overlayVisibility != newVisibility || overlayVisibility == -1 || overlayVisibility == View.GONE)
            {
                this.uiHandler.obtainMessage(1, id, 0).sendToTarget();
            }
        }
        if (id > 0)
        {
            reportShot(true);
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, since it touches views.
     */
    private void updateGuideOverlay(int faceCount) {
        if (!isFinishing() && !isDestroyed()) {
            // Without a mapping filter the overlay is only ever hidden here.
            if (cameraHolder == null) {
                if (blackOverlayStub.getVisibility() == View.VISIBLE) {
                    blackOverlayStub.setVisibility(View.GONE);
                }
            } else if (faceCount > 0) {
                blackOverlayStub.setVisibility(View.GONE);
                overlayVisibility = View.GONE;
                // canShowOverlay becomes false on either path, so the overlay is shown at most
                // once until something sets it back.
                canShowOverlay = false;
                updateFaceHint(faceCount);
            } else if (getResources().getDisplayMetrics().densityDpi < 320) {
                // on lower-density screens the filter name layout must be hidden as well
                if (filterNameLayout.getVisibility() != View.VISIBLE && mappingNameText.getVisibility() != View.VISIBLE
                        && mappingLead.getVisibility() != View.VISIBLE && guideLayout.getVisibility() != View.VISIBLE
                        && canShowOverlay) {
                    blackOverlayStub.setVisibility(View.VISIBLE);
                    overlayVisibility = View.VISIBLE;
                    updateFaceHint(0);
                    canShowOverlay = false;
                }
            } else if (mappingNameText.getVisibility() != View.VISIBLE && mappingLead.getVisibility() != View.VISIBLE
                    && guideLayout.getVisibility() != View.VISIBLE && canShowOverlay) {
                blackOverlayStub.setVisibility(View.VISIBLE);
                overlayVisibility = View.VISIBLE;
                updateFaceHint(0);
                canShowOverlay = false;
            }
        }
    }

    /**
     * A positive count shows the hint unless suppressed and, in mapping mode, the mapping face
     * tip; zero hides the hint and reports a missed shot when a mapping filter is set.
     */
    private void updateFaceHint(int faceCount) {
        if (faceCount > 0) {
            if (!hintSuppressed) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.GONE);
            }
            if (mappingMode) {
                showMappingFaceTip();
            }
        } else {
            hintText.setVisibility(View.GONE);
            if (cameraHolder != null) {
                reportShot(false);
            }
        }
    }

    /**
     * Asks for one more render so the surface is redrawn after the camera stops.
     */
    @Override
    public void onCameraStopped()
    {
        glSurfaceView.requestRender();
    }

    /**
     * In capture mode the shutter stays visible because it is shrunk and moved instead of hidden.
     */
    private void hideCameraControls(boolean isCapture)
    {
        anchorView.setVisibility(View.GONE);
        galleryNameText.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        mappingButton.setVisibility(View.GONE);
        mappingButtonText.setVisibility(View.GONE);
        horizonScroll.setVisibility(View.GONE);
        filterPreviewImage.setVisibility(View.GONE);
        if (!isCapture)
            shutterButton.setVisibility(View.GONE);
        modeLabel.setVisibility(View.GONE);
        bottomMask.setVisibility(View.GONE);
    }

    private void showCameraControls() {
        anchorView.setVisibility(View.VISIBLE);
        galleryNameText.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        mappingButton.setVisibility(View.VISIBLE);
        mappingButtonText.setVisibility(View.VISIBLE);
        shutterButton.setVisibility(View.VISIBLE);
        horizonScroll.setVisibility(View.VISIBLE);
        filterPreviewImage.setVisibility(View.VISIBLE);
        // The mode label only shows in photo mode and only until a video has been recorded.
        if (!AppConfig.hasRecordedVideo() && captureMode == CAPTURE_MODE_PHOTO) {
            modeLabel.setVisibility(View.VISIBLE);
        }
        if (captureMode == CAPTURE_MODE_VIDEO) {
            bottomMask.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Input stays disabled until the hide animation ends and calls enableInput.
     */
    private void showBottomPanel()
    {

        disableInput();

        final int bottomMarginDp = DimenUtils.dpToPx(175.0f);

        filterContainer.setAnimationCacheEnabled(false);
        AnimationUtils2.animate(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                hideCameraControls(false);

                filterContainer.setVisibility(View.VISIBLE);
                // The panel starts 175 dp below its place so the first frame does not flash it in
                // its final position.
                filterContainer.setTranslationY(bottomMarginDp);
                // Posted with a 1 ms delay so the scroll runs after the newly visible panel has
                // been laid out and children have positions.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToFilterTab(getActiveModeIndex(), false);
                    }
                }, 1);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animation cache is turned off only while the panel slides in.
                filterContainer.setAnimationCacheEnabled(true);
                filterContainer.clearAnimation();
                selectTab();
            }
        }, 100, filterContainer, "translationY", bottomMarginDp, 0);

    }

    private void hideBottomPanel()
    {
        AnimationUtils2.animate(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                filterContainer.clearAnimation();
                filterContainer.setVisibility(View.GONE);

                // The hint animation plays at most once: the flag is saved as soon as it has been
                // shown.
                if (!AppConfig.isFirstShowFilterLead()) {
                    if (needsRefresh|| editorOpened){
                        showHintAnimation();
                        AppConfig.setFirstShowFilterLead(true);
                    }
                }
                // Reset on every close so the next opening starts without a pending editor or
                // filter name.
                editorOpened = false;
                currentFilterName = "";

                showCameraControls();
                enableInput();
            }
        }, 100, filterContainer, "translationY", filterContainer.getHeight());
    }

    /**
     * 0.61 scale and a 50 dp drop are undone exactly by growShutterButton; the final scale is set
     * again on end so an interrupted animation still lands on 0.61.
     */
    private void shrinkShutterButton() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 1.0f, 0.61f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 1.0f, 0.61f);
        ObjectAnimator translate = ObjectAnimator.ofFloat(shutterButton, "translationY", DimenUtils.dpToPx(50.0f));
        translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shutterButton.setScaleX(0.61f);
                shutterButton.setScaleY(0.61f);
            }
        });
        set.setDuration(100);
        set.play(shrinkX).with(shrinkY).with(translate);
        set.start();

    }

    private void growShutterButton() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator growX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.61f, 1.0f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.61f, 1.0f);
        // Moves back to a translation of 0.
        ObjectAnimator translate = ObjectAnimator.ofFloat(shutterButton, "translationY", -DimenUtils.dpToPx(0.0f));
        set.setDuration(100);
        set.play(growX).with(growY).with(translate);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shutterButton.setScaleX(1.0f);
                shutterButton.setScaleY(1.0f);
            }
        });
        set.start();
    }

    /**
     * The mapping panel fragment is created and added only once per activity; later calls return
     * at once.
     */
    private void initMappingFragment() {
        if (!mappingShown) {
            mappingShown = true;
            emojiStatusHolder = new MappingPanel();
            emojiStatusHolder.setTextCallback((EmotionTextCallback) this);
            emojiStatusHolder.setSelectCallback((EmotionSelectCallback) this);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(com.alterel.ezzjxmastercamera.R.id.mainpage_mapping_container, emojiStatusHolder);
            // State loss is allowed so the commit does not throw if the activity state was already
            // saved.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Only for group 0; the hint hides itself after 2.5 s if still visible, and each showing
     * raises the stored hint count.
     */
    private void showGuideText() {
        if(emojiStatusHolder.getGroupIndex()==0) {
            if (mappingNameText.getVisibility() == View.VISIBLE)
            {
                mappingNameText.setVisibility(View.GONE);
            }
            emojiHintText.setVisibility(View.VISIBLE);
            AnalyticsTracker.setHintCount(AnalyticsTracker.getHintCount() + 1);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (emojiHintText.getVisibility() == View.VISIBLE) {

                        emojiHintText.setVisibility(View.GONE);
                    }
                }
            }, 2500);
        }
    }

    public void onFilterSelected(String statName) {
        emojiStatusHolder.selectItem(statName);
    }

    public void onCapture() {

        // The guide text is shown at most three times in total, counted in AnalyticsTracker.
        if (AnalyticsTracker.getHintCount() < 3 && guideShown) {
            showGuideText();
        }
        disableInput();
        shrinkShutterButton();
        // The panel's measured height is the starting offset, so it slides up exactly its own
        // height.
        final int bottomMarginDp = measureView(filterPanel2)[1];

        initMappingFragment();
        AnimationUtils2.animate(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                bottomOverlay.setVisibility(View.VISIBLE);

                hideCameraControls(true);
                filterPanel2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                filterPanel2.clearAnimation();
            }
        }, 100, filterPanel2
                , "translationY", bottomMarginDp, 0);


        if (checkState()) shutterButton.setLightStyle(false);

    }

    private void hideMappingPanel() {
        emojiHintText.setVisibility(View.GONE);
        growShutterButton();
        AnimationUtils2.animate(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomOverlay.setVisibility(View.GONE);
                filterPanel2.clearAnimation();

                filterPanel2.setVisibility(View.GONE);

                if (captureMode == CAPTURE_MODE_PHOTO && !AppConfig.hasRecordedVideo()) {
                    modeLabel.setVisibility(View.VISIBLE);
                }

                // Controls come back only if the bottom bar is not meant to stay hidden.
                if (!bottomHidden) {
                    showCameraControls();
                }
                if (emojiStatusHolder != null) {
                    emojiStatusHolder.onPanelHidden();
                }

                // Input is enabled here only in video mode.
                if (captureMode == CAPTURE_MODE_VIDEO) {
                    enableInput();
                }
                // Mode 2 is reported for video and 1 for photo before the click report is sent.
                if (captureMode == CAPTURE_MODE_VIDEO) {
                    ClickReporter2.mode = 2;
                } else {
                    ClickReporter2.mode = 1;
                }
                ClickReporter2.prepare();
                ClickReporter2.report();
            }
        }, 100, filterPanel2
                , "translationY", filterPanel2.getHeight());

        if (checkState()) shutterButton.setLightStyle(true);
    }

    private void refreshFilterList() {
        // Expects the second child of beautifyContainer to be a row of containers each holding the
        // item TextView first.
        LinearLayout push = (LinearLayout) beautifyContainer.getChildAt(1);
        int pull = push.getChildCount();

        for (int lead = 0; lead< pull; lead++) {
            LinearLayout pushIcon = (LinearLayout) push.getChildAt(lead);
            TextView pushView = (TextView) pushIcon.getChildAt(0);
            // Only the item whose id equals beautifyId gets the selected background.
            if (pushView.getId() == beautifyId) {
                pushView.setBackgroundResource(com.alterel.ezzjxmastercamera.R.drawable.mainpage_beautify_item_bg_selected);
            } else {
                pushView.setBackgroundResource(com.alterel.ezzjxmastercamera.R.drawable.mainpage_beautify_item_bg);
            }
        }
    }

    /**
     * The level is applied to the engine and saved so it is used again on the next start.
     */
    private void applyBeautifyLevel(int level) {
        cameraEngine.setBeautyLevel(level);
        AppConfig.setSmallFaceLevel(level);
        onEffectApplied(isFilterListEmpty(), null, true);
    }

    private void addModeItem(int id) {
        // The item matching the stored small-face level starts with the selected style.
        boolean selected = (id == defaultFilterId);
        FilterLevelItemView item = new FilterLevelItemView(this);
        item.setId(id);
        item.setImg(FilterLevelItemView.getLevelIconRes(id, selected));
        item.setText(FilterLevelItemView.getLevelName(id));
        item.setOnClickListener(controlClickListener);
        if (selected) {
            item.setSelectedStyle();
        }
        // Zero width with weight 1 shares the row evenly among all items.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER;
        item.setLayoutParams(params);
        item.setOrientation(LinearLayout.VERTICAL);
        controlRow.addView(item);
    }

    private void addBeautifyItem(int id) {
        TextView t = new TextView(this);
        t.setId(id);
        t.setText(String.valueOf(id));
        t.setTextSize(20);
        t.setTextColor(Color.rgb(255, 255, 255));
        t.setGravity(Gravity.CENTER);
        t.setBackgroundResource(com.alterel.ezzjxmastercamera.R.drawable.mainpage_beautify_item_bg);
        t.setOnClickListener(filterClickListener2);

        LinearLayout.LayoutParams tlayOut = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        t.setLayoutParams(tlayOut);
        LinearLayout container = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dpToPx(0.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The first item gets a 15 dp left margin, the rest 6 dp on each side.
        if (id == 0) {
            params.setMargins(DimenUtils.dpToPx(15.0f), 0, DimenUtils.dpToPx(6.0f), 0);
        } else {
            params.setMargins(DimenUtils.dpToPx(6.0f), 0, DimenUtils.dpToPx(6.0f), 0);
        }
        params.weight = 1;
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(t);
        beautifyItemsLayout.addView(container);
    }

    private void addFilterItem(int id, FilterRegistry.FilterInfo filterInfo) {
        FilterItemView item = new FilterItemView(this);
        item.setId(id);
        item.setText(filterInfo.name);
        item.setImg(filterInfo.thumbnailRes);
        item.setOnClickListener(filterClickListener);
        item.setFilterInfo(filterInfo);
        if (id == getActiveModeIndex()) {
            item.select();
        }
        // Item 0 shows the null icon as the no-filter choice.
        if (id == 0)
        {
            item.showNullIcon();
        }
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemParams);
        filterContainer2.addView(item);
    }

    /**
     * Item views are looked up by id as a child position, so ids passed here must be valid
     * positions in filterContainer2.
     */
    private void selectFilterItem(int id, boolean animate) {
        if (filterContainer2.getChildCount() > 0) {
            // Position 0 is the item with the null icon; the branches keep it selected exactly
            // when no other filter is active.
            if (getActiveModeIndex() == 0) {
                if (id == getActiveModeIndex()) {
                    ((FilterItemView) filterContainer2.getChildAt(0)).select();

                } else {
                    this.scrollToFilterTab(id , true);
                    ((FilterItemView) filterContainer2.getChildAt(id)).select();

                    ((FilterItemView) filterContainer2.getChildAt(0)).deselect();
                }
            } else {
                if (id == getActiveModeIndex()) {
                    // tapping the active filter again turns it off, except in mapping mode
                    if (cameraHolder == null) {
                        ((FilterItemView) filterContainer2.getChildAt(getActiveModeIndex())).deselect();
                        ((FilterItemView) filterContainer2.getChildAt(0)).select();
                        id = 0;
                    }
                } else {
                    this.scrollToFilterTab(id , true);

                    ((FilterItemView) filterContainer2.getChildAt(id)).select();
                    ((FilterItemView) filterContainer2.getChildAt(getActiveModeIndex())).deselect();
                }
            }
        }

        // Runs after the view update with the possibly rewritten id, so a tap that turned the
        // filter off loads filter 0.
        loadFilters(id);

        if (animate) {
            this.scheduleTimerMessage(id, false);
        }

        // In mapping mode the choice is kept in count and not saved per camera; cameraReady is set
        // only when switching between two non-zero filters.
        if (cameraHolder != null) {
            if ((count != 0) && (count != id)) {
                cameraReady = true;
            }

            count = id;
        } else if (cameraState2.isFrontCamera()) {
            frontModeIndex = id;
            AppConfig.setFrontFilterId(frontModeIndex);
        } else {
            backModeIndex = id;
        }
    }

    private void scrollToFilterTab(int index, boolean smooth) {
        // The index is a position in the scroller's first child, so it must be a valid child
        // position there, and the item ids are expected to match positions for the selection loop
        // below to mark the same item.
        View childAt = ((LinearLayout) filterScroller.getChildAt(0)).getChildAt(index);
        int target = childAt.getLeft();
        // scroll so that the item's right edge sits at the centre of the visible strip
        target = target + childAt.getMeasuredWidth() - (getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(51.0f)) / 2;
        if (smooth)
            filterScroller.smoothScrollTo(target, 0);
        else
            filterScroller.scrollTo(target, 0);
        updateBottomTab(index);
        int length = filterContainer2.getChildCount();
        // Every item is reset so exactly the item whose id equals index shows as selected,
        // whatever was selected before.
        for (int i2 = 0; i2 < length; i2++) {
            final FilterItemView filterItem = (FilterItemView) filterContainer2.getChildAt(i2);
            if (filterItem.getId() == index) {

                filterItem.select();
            } else {
                filterItem.deselect();
            }
        }
    }

    /**
     * An empty list for the id leaves the current filters and currentMode unchanged, so an unknown
     * id is ignored.
     */
    private void loadFilters(int id) {
        long start = System.currentTimeMillis();
        List<jp.co.cyberagent.android.gpuimage.d> tempFilterList = FilterRegistry.getFiltersByIndex(getApplicationContext(), id);
        if (!tempFilterList.isEmpty()) {
            if (filterList != null) {
                if(!filterList.isEmpty()){
                    // Old filters are removed from the engine before the list is cleared, since
                    // removal is passed the same list object.
                    cameraEngine.removeFilters(filterList);
                    filterList.clear();
                }
            }
            if (filterList != null) {
                filterList.addAll(tempFilterList);
            }
            // The same list object is handed to the engine each time; it is cleared and refilled
            // here rather than replaced.
            cameraEngine.addFilters(filterList);
            currentMode = id;

            AppLog.debug( "selectFilter cost=" + (System.currentTimeMillis()-start) + " id:" + id);
        }
    }

}
