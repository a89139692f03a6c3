package com.alterel.xcamera.ui.activity;

import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.core.ListenerRegistry;
import com.alterel.xcamera.stats.report.ActionReporter2;
import com.alterel.xcamera.stats.report.CaptureState;
import com.alterel.xcamera.util.ConfigHolder;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DensityUtil;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.util.ScreenUtil;
import com.alterel.xcamera.ui.fragment.EmotionFragment;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.CameraTouchView;
import com.alterel.xcamera.ui.view.NoScrollViewPager;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterNameText;
import com.alterel.xcamera.ui.widget.FocusImageView;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.c_2;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity
        implements View.OnClickListener,
        View.OnLayoutChangeListener,
        CameraEventSource.CameraEventCallback,
        CameraEventListener.CornerFilterListener,
        EmotionGroupFragment.GroupChangeListener,
        EmotionFragment.EmotionTextCallback,
        EmotionFragment.EmotionSelectCallback,
        l.a,
        l.d {

    private l renderHandler;
    private CameraController cameraEngine;

    // Layout elements
    private RelativeLayout mainPanel;
    private TakeImageBtn shutterButton;
    private AlphaBtn effectBtn, filterBtn, delayButton, lightButton, emojiButton;
    private AlphaBtn switchCameraButton;
    private AlphaBtn anchorView, ratioButton, filterButton;
    private AlphaBtn mappingButton;
    private TextView mappingButtonText, galleryNameText, timerText;
    private TextView filterGroupText, hintText, emojiHintText, countdownText, countdownText2, emojiHintLabel;
    private FilterNameText filterNameLabel;
    private TextView modeLabel, recordTimeText;
    private TextView portraitTab, labelText, foodTab, videoTab, artTab, filterTab, beautifyTab, makingTab;
    private ImageView blackCornerIcon, blurCornerIcon, filterLeadFinger, cameraLeadFinger;
    private LinearLayout filterPanel, filterContainer, filterContainer2, bottomBar, bottomLayout, delayCaptureLayout;
    private NoScrollViewPager contentPager;
    private LinearLayout emojiContainer, controlRow;
    private LinearLayout bottomBtnGroup;
    private LinearLayout beautifyContainer, beautifyItemsLayout;
    private RelativeLayout contentContainer, cameraContainer, filterNameLayout;
    private RelativeLayout filterPanel2, bottomBar2, filterLeadLayout;
    private MappingNameText mappingNameText;
    private ViewStub blackOverlayStub;
    private FrameLayout blackOverlayFrame;
    private CameraTouchView touchView;
    private ExposureView exposureView;
    private TextView countdownText3;
    private FocusImageView focusImageView;
    private GLSurfaceView glSurfaceView;
    private com.alterel.xcamera.permission.PermissionRequester cameraHelper;

    private int ratioMode = 0;
    private int bottomBarTopY = 0;

    private FilterHorizontalScrollView filterScroller;
    private c_2 cameraManager;
    private CameraEventListener cameraState2;

    private boolean hasSavedMode = false;
    private int captureMode = 0;
    private int screenWidth, screenHeight;

    private View bottomOverlay;

    // Notifies the handler once the filter scroller comes to rest
    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState state) {
            // Only the IDLE state sends message 4; intermediate scroll states are ignored, so the
            // handler hears once per fling or drag when it ends.
            if (state == FilterHorizontalScrollView.ScrollState.IDLE) {
                uiHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * The init callback may arrive off the UI thread, so hiding the black overlay is posted to the
     * UI handler.
     */
    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    // The black overlay covers the preview until the camera controller reports
                    // that initialisation has finished.
                    ActivityCamera3.this.findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera3);
        resetState();
        CaptureState.reset();
        ListenerRegistry.getInstance().init();
        cameraHelper = new com.alterel.xcamera.permission.PermissionRequester(this);
        // The camera controller must exist before initViews, since initCameraAndGpu passes it to
        // the GPU camera manager.
        cameraEngine = new CameraController(2);
        cameraEngine.setCallback(this);
        cameraEngine.setInitCallback(new InitFinishListener());
        // The saved mode is loaded before the views are built so that the filter and mode state
        // they read is already in place.
        loadSavedMode();
        initViews();
        bindListeners();
        loadCameraSettings();
        setupShutterAnimators();
        onCameraStarted();
        initMappingFragment();
        showEmotionFragment();
        // The mode indicator is restored last in the view setup, after the emotion and mapping
        // fragments are attached.
        restoreMode(savedInstanceState);
        adjustBottomMargins();
    }

    private void adjustBottomMargins() {
        // handle navigation bar
        Rect r = new Rect();
        getWindowManager().getDefaultDisplay().getRectSize(r);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // getRectSize excludes system decorations while getRealMetrics reports the full display
        // height, so a difference means an on-screen navigation bar takes space at the bottom;
        // only then are the bottom controls pulled down by 10dp each.
        if (r.bottom != realHeight) {
            // translate the bottom bar control
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBtnGroup.getLayoutParams();
            // The 10dp is subtracted from whatever margin the layout already set, so calling this
            // method a second time would shift the group down again; it runs once, from onCreate.
            layoutParams.bottomMargin -= DimenUtils.dpToPx(getApplicationContext(), 10.0f);
            bottomBtnGroup.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams shutterParams = (RelativeLayout.LayoutParams) shutterButton.getLayoutParams();
            shutterParams.bottomMargin -= DimenUtils.dpToPx(getApplicationContext(), 10.0f);
            shutterButton.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Picks the mode indicator to show: mode 0, a fresh start (no bundle) or a missing "mode" key,
     * which reads as 0, all show the first indicator; any other value shows the second.
     */
    private void restoreMode(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int mode = savedInstanceState.getInt("mode");
            if (mode == 0) {
                showFirstModeIndicator();
            } else {
                showSecondModeIndicator();
            }
        } else {
            showFirstModeIndicator();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already applied the same bundle, so the indicator is set twice
        // on recreation; both calls give the same result.
        restoreMode(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Guards against a null bundle so the mode is always written before the superclass saves
        // its own state.
        if (outState == null) {
            outState = new Bundle();
        }
        // Stored under the key "mode" that restoreMode reads back.
        outState.putInt("mode", captureMode);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        initSettingViews();
        initCaptureViews();
        initStickerViews();
        initBottomBar();
        initViews2();
        initLeadViews();
        initCameraAndGpu();
    }

    private void initCameraAndGpu() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        GLSurfaceView surfaceView = findViewById(R.id.surfaceView);
        // The render handler comes from the camera manager, so it can only be configured after the
        // manager has been created with the surface.
        cameraManager = new c_2(this, cameraEngine);
        renderHandler = cameraManager.e();
        cameraManager.a(surfaceView);
        renderHandler.a(jp.co.cyberagent.android.gpuimage.a_2.c);
        // The activity registers itself for both renderer callback interfaces it implements.
        renderHandler.a((l.a) this);
        renderHandler.a((l.d) this);
        cameraState2 = new CameraEventListener(this, cameraManager, this);
        switchCameraButton = (AlphaBtn) findViewById(R.id.img_switch_camera);
        switchCameraButton.setOnClickListener(this);
        // Switching cameras needs both a front and a back camera; with either missing the switch
        // button is hidden.
        if (!ConfigHolder.getInstance().hasFrontCamera() || !ConfigHolder.getInstance().hasBackCamera()) {
            switchCameraButton.setVisibility(View.GONE);
        }
        touchView = (CameraTouchView) findViewById(R.id.touch_view);
        touchView.setCameraLoader(cameraState2);
        touchView.setTouchDownCallback(cameraTouchCallback);
        initOrientationListener();
        int modeIndex = getActiveModeIndex();
        loadFilters(modeIndex);
        // Reports the filter name for the active mode index that was just loaded.
        ActionReporter2.report(1, com.alterel.xcamera.ui.widget.FilterRegistry.getFilterName(modeIndex));
    }

    private void initLeadViews() {
        filterLeadLayout = findViewById(R.id.mainpage_filter_lead_layout);
        bottomBar2 = findViewById(R.id.mainpage_camera_lead_layout);
        filterLeadFinger = findViewById(R.id.filter_lead_finger_iv);
        cameraLeadFinger = findViewById(R.id.camera_lead_finger_iv);
        contentContainer = findViewById(R.id.content_container);
        contentContainer.addOnLayoutChangeListener(this);
        cameraContainer = findViewById(R.id.cameraLayout);
        blackOverlayFrame = findViewById(R.id.pictureEditorFragment);
        mainPanel = findViewById(R.id.top_tool_layout);
        // The bottom bar views are looked up a second time here, and the pager adapter is replaced
        // with a new one built from freshly inflated pages.
        initBottomBar();
        focusImageView = (FocusImageView) findViewById(R.id.focusImageView);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        bottomBtnGroup = (LinearLayout) findViewById(R.id.rl_mainpage_bottom_btn_group);
        exposureView = (ExposureView) findViewById(R.id.exposureView);
        // Despite its name this local holds the screen height minus 120dp, and it shadows the
        // screenWidth field, which is set separately in initCameraAndGpu.
        int screenWidth = ScreenUtil.getScreenHeight(getApplicationContext()) - DensityUtil.dpToPx(getApplicationContext(), 120.0f);
        int x = DensityUtil.dpToPx(getApplicationContext(), 80.0f);
        // The exposure view is 80dp wide and 80% of that reduced height, e.g. a 2000px height with
        // 120dp = 360px gives 1640px, so the view is 1312px tall.
        int y = (int) (0.8f * screenWidth);
        // Centres the view vertically inside the reduced span and then adds back the 120dp, e.g.
        // (1640 - 1312) / 2 + 360 = 524px from the top.
        int marginTop = (int) ((screenWidth - y) / 2f) + DensityUtil.dpToPx(getApplicationContext(), 120.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x, y);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, marginTop, 0, 0);
        exposureView.setLayoutParams(params);
        countdownText3 = findViewById(R.id.mainpage_delay_capture_number_tv);
    }

    private void initStickerViews() {
        filterPanel2 = findViewById(R.id.mainpage_tiezhi_tab_layout);
        hintText = (TextView) findViewById(R.id.mainpage_mapping_trigger_tips);
        mappingNameText = findViewById(R.id.mapping_name);
        bottomOverlay = findViewById(R.id.mainpage_capture_btn_gradiant_bg);
        blackOverlayStub = (ViewStub) findViewById(R.id.mainpage_facedetect_noFace);
        emojiHintText = findViewById(R.id.mainpage_tiezhi_lead_text);
        emojiHintText.setVisibility(View.GONE);
    }

    private void initBottomBar() {
        filterNameLabel = findViewById(R.id.filter_name);
        filterNameLayout = findViewById(R.id.filter_name_parent_layout);
        filterGroupText = findViewById(R.id.filter_group);
        filterTab = (TextView) findViewById(R.id.main_bottom_tab_filter);
        beautifyTab = (TextView) findViewById(R.id.main_bottom_tab_beautify);
        makingTab = (TextView) findViewById(R.id.main_bottom_tab_mking);
        filterContainer = (LinearLayout) findViewById(R.id.mainpage_bottom_layout);
        contentPager = (NoScrollViewPager) findViewById(R.id.editpage_filter_viewpager);
        List<View> views = new ArrayList();
        RelativeLayout filterPageLayout = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.main_lvjing_editpage_layout, null);
        filterScroller = (FilterHorizontalScrollView) filterPageLayout.findViewById(R.id.mainpage_bottom_lvjing_scroller);
        filterContainer2 = (LinearLayout) filterPageLayout.findViewById(R.id.mainpage_bottom_lvjing_container);
        portraitTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_portrait);
        labelText = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_landscape);
        foodTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_food);
        videoTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_video);
        // The food tab is looked up twice; the second lookup returns the same view.
        foodTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_food);
        artTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_art);
        blackCornerIcon = (ImageView) filterPageLayout.findViewById(R.id.mainpage_bottom_left_bar_black_corner);
        blurCornerIcon = (ImageView) filterPageLayout.findViewById(R.id.mainpage_bottom_left_bar_blur);
        LinearLayout beautifyPageLayout = (LinearLayout) View.inflate(this, R.layout.main_meiyan_editpage_layout, null);
        beautifyContainer = (LinearLayout) beautifyPageLayout.findViewById(R.id.mainpage_bottom_tab_meiyan);
        beautifyItemsLayout = (LinearLayout) beautifyPageLayout.findViewById(R.id.mainpage_bottom_meiyan_scroller);
        LinearLayout makingPageLayout = (LinearLayout) View.inflate(this, R.layout.main_meixing_editpage_layout, null);
        controlRow = (LinearLayout) makingPageLayout.findViewById(R.id.mainpage_bottom_meixing_scroller);
        views.add(filterPageLayout);
        views.add(beautifyPageLayout);
        views.add(makingPageLayout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        contentPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages (filter, beautify, making) attached at once, so
        // switching tabs never destroys and re-inflates a page.
        contentPager.setOffscreenPageLimit(2);
        filterScroller.setScrollViewListener(new FilterScrollListener());
    }

    private void initSettingViews() {
        effectBtn = (AlphaBtn) findViewById(R.id.img_setting);
        filterPanel = (LinearLayout) findViewById(R.id.mainpage_setting_layout);
        lightButton = (AlphaBtn) findViewById(R.id.mainpage_setting_light);
        bottomBar = (LinearLayout) findViewById(R.id.mainpage_setting_light_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.mainpage_setting_setting);
        filterBtn = (AlphaBtn) findViewById(R.id.mainpage_setting_setting_iv);
        countdownText = (TextView) findViewById(R.id.mainpage_setting_setting_tv);
        delayCaptureLayout = (LinearLayout) findViewById(R.id.mainpage_setting_delay_capture_layout);
        delayButton = (AlphaBtn) findViewById(R.id.mainpage_setting_delay_iv);
        countdownText2 = (TextView) findViewById(R.id.mainpage_setting_delay_tv);
        // Only delays of 0, 3 and 7 seconds have icons; any other stored value leaves the layout's
        // default icon and alpha untouched.
        switch (com.alterel.xcamera.config.AppConfig.getTakePhotoDelaySecond()) {
            case 0:
                delayButton.setImageResource(R.drawable.ic_delay_capture_zero);
                // A dimmed label (0.5 alpha) marks the option as off; full alpha marks it as on.
                // The touch-capture label follows the same rule.
                countdownText2.setAlpha(0.5f);
                break;
            case 3:
                delayButton.setImageResource(R.drawable.ic_delay_capture_three);
                countdownText2.setAlpha(1.0f);
                break;
            case 7:
                delayButton.setImageResource(R.drawable.ic_delay_capture_seven);
                countdownText2.setAlpha(1.0f);
                break;
            default:
                break;
        }
        emojiContainer = (LinearLayout) findViewById(R.id.mainpage_setting_touch_capture_layout);
        emojiButton = (AlphaBtn) findViewById(R.id.mainpage_setting_touch_iv);
        emojiHintLabel = (TextView) findViewById(R.id.mainpage_setting_touch_tv);
        if (com.alterel.xcamera.config.AppConfig.isTakePhotoByTouch()) {
            emojiButton.setSelected(true);
            emojiHintLabel.setAlpha(1.0f);
        } else {
            emojiButton.setSelected(false);
            emojiHintLabel.setAlpha(0.5f);
        }
        anchorView = (AlphaBtn) findViewById(R.id.button_gallery);
        galleryNameText = (TextView) findViewById(R.id.name_gallery_tv);
        ratioButton = (AlphaBtn) findViewById(R.id.img_ratio);
        filterButton = (AlphaBtn) findViewById(R.id.button_filter);
        timerText = (TextView) findViewById(R.id.name_filter_tv);
        // The red badge stays on the filter button until its guide has been clicked; the mapping
        // button uses the same rule.
        if (!com.alterel.xcamera.config.AppConfig.isFilterGuideBudgeClicked()) {
            filterButton.showBadge();
            filterButton.getBadgeViewHelper().setBadgeBgColor(getResources().getColor(R.color.badge_color_red));
            filterButton.getBadgeViewHelper().setBadgeVerticalMargin(0);
            filterButton.getBadgeViewHelper().setBadgeHorizontalMargin(0);
        } else {
            filterButton.hideBadge();
        }
        mappingButton = (AlphaBtn) findViewById(R.id.button_mapping);
        mappingButtonText = (TextView) findViewById(R.id.name_mapping_tv);
        enableOrientationListener();
    }

    /**
     * Despite its name, this only shows or hides the mapping button badge according to whether its
     * guide has been clicked.
     */
    public void enableOrientationListener() {
        if (!com.alterel.xcamera.config.AppConfig.isMappingGuideBudgeClicked()) {
            mappingButton.showBadge();
            mappingButton.getBadgeViewHelper().setBadgeBgColor(getResources().getColor(R.color.badge_color_red));
            mappingButton.getBadgeViewHelper().setBadgeVerticalMargin(0);
            mappingButton.getBadgeViewHelper().setBadgeHorizontalMargin(0);
        } else {
            mappingButton.hideBadge();
        }
    }

    private void initCaptureViews() {
        shutterButton = (TakeImageBtn) findViewById(R.id.button_capture);
        // The shutter button is null-checked here, but adjustBottomMargins later uses it without a
        // check.
        if (shutterButton != null) {
            shutterButton.setProgress(0.0f);
        }
        modeLabel = (TextView) findViewById(R.id.mainpage_text_takepicture);
        // The take-picture hint is hidden once a video has been recorded. The null check comes
        // after the first use of modeLabel, so it does not protect that use.
        if (com.alterel.xcamera.config.AppConfig.hasRecordedVideo()) {
            modeLabel.setVisibility(View.GONE);
        } else {
            modeLabel.setVisibility(View.VISIBLE);
        }
        if (modeLabel != null) {
            modeLabel.setText(getString(R.string.mainpage_takepicture));
        }
        recordTimeText = (TextView) findViewById(R.id.mainpage_text_recode_time);
    }

    /**
     * Serves a fixed list of already inflated views; each view is added to the container on
     * instantiate and removed on destroy, and the view itself is the key object returned to the
     * pager.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        ViewPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            // A null list is treated as an empty pager rather than failing.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            // Identity comparison is enough because instantiateItem returns the page view itself
            // as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

}
