package com.alterel.xcamera.ui.activity;
import android.Manifest;
import android.animation.AnimatorSet;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.gl.filter.MappingFilter;
import com.alterel.xcamera.permission.DeviceVariantChecker;
import com.alterel.xcamera.permission.PermissionRequester;
import com.alterel.xcamera.permission.VendorChecker;
import com.alterel.xcamera.report.event.ActionState;
import com.alterel.xcamera.report.event.ActionStatistics;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.report.event.FilterTabReporter;
import com.alterel.xcamera.ui.emotion.callback.EmotionSelectCallback;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.GroupChangeListener;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.NoScrollViewPager;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterNameText;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.CameraManager;
import com.alterel.xcamera.util.DensityUtil;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.util.PermissionStore;
import com.alterel.xcamera.util.ScreenUtil;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        CameraEventSource.CameraEventCallback, CameraManager.CornerFilterListener, GroupChangeListener,
        EmotionTextCallback, EmotionSelectCallback, l.a, l.d {
    private TextView modeLabel;
    private AlphaBtn ratioButton;
    private AlphaBtn emojiButton;
    private TextView countdownText;
    private ImageView shutterIcon;
    private LinearLayout horizontalScrollView;
    private FilterHorizontalScrollView filterScroller;
    private LinearLayout bottomTabLayout;
    private TextView portraitTab;
    private TextView labelText;
    private TextView foodTab;
    private int cameraState;
    private ViewStub overlayStub;
    private int previewState;
    private PermissionRequester cameraHelper;
    private TextView videoTab;
    private TextView artTab;
    private LinearLayout filterContainer;
    private LinearLayout effectContainer;
    private NoScrollViewPager viewPager;
    private View bottomMask;
    private ExposureView exposureView;
    private MappingFilter cameraHolder;
    private AnimatorSet animatorSet;
    private boolean delayedCapture;
    private l gpuImageView;
    private CameraManager cameraManager;
    private CameraController cameraController;
    private GLSurfaceView glSurfaceView;
    private FilterNameText filterNameLabel;
    private RelativeLayout mainPanel;
    private AlphaBtn anchorButton;
    private TextView timerText;
    /**
     * This list starts empty; its size feeds isFilterListEmpty.
     */
    private List<jp.co.cyberagent.android.gpuimage.d> filterList = new ArrayList<>();
    private int currentModeIndex = 0;
    private int ratioMode = 0;
    private int currentPage = 0;
    private boolean cameraReady = false;
    private int beautifyId = 0;
    private int defaultBeautifyId = AppConfig.getSmallFaceLevel();
    MainHandler uiHandler = new MainHandler(this);
    private String currentFilterTitle = "";
    private String currentFilterName = "";
    private boolean editorOpened = false;
    private boolean isLayoutBusy = false;
    /**
     * The delayed-capture flag is cleared and scrolling re-enabled before the permission check
     * restarts the camera, so a restart never begins with the strip locked.
     */
    private Runnable resetShutterRunnable = new Runnable() {
        @Override
        public void run() {
            delayedCapture = false;
            horizonScroll.setDisableAction(false);
            checkPermissionsAndStart();
        }
    };
    /**
     * This starts at 8, which matches the hidden stub.
     */
    private int overlayVisibility = 8;

    /**
     * The black overlay is hidden through the UI handler, so the view is always touched on the
     * main thread.
     */
    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Marks the capture source and entry for statistics before selecting. The refresh flag is only
     * raised while the filter guide has not yet been shown.
     */
    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CaptureState.clickFrom = 2;
            ActionState.entry = 1;

            if (!AppConfig.isFilterGuideShown()
                    && (id != selectedFilterId || id != previousFilterId)) {
                needsRefresh = true;
            }

            FilterTabReporter.report(1, FilterRegistry.getFilterName(id));
            selectFilterItem(id, true);
        }
    }

    /**
     * Pages are the views themselves, so identity is the whole key check.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        ViewPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            // A null page list yields zero pages rather than failing.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view at the position is removed from the container rather than cached;
            // instantiateItem adds it back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Message 4 is sent only when scrolling comes to rest, not on every scroll step.
     */
    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState state) {
            if (state == FilterHorizontalScrollView.ScrollState.IDLE) {
                uiHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Without all permissions, the full set is requested with code 1. With permissions but a
     * camera that failed to open, only the camera permission is re-requested with code 2, except
     * on special devices or vendors. The status is reported in both of the latter cases.
     */
    public void onCameraStarted() {
        if (!PermissionStore.hasPermissions()) {
            new ActionStatistics().report((byte) 1, (byte) 1);
            startPermissionActivity(new String[]{
                    Manifest.permission.CAMERA
                    , Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1, false);
        } else {
            if (cameraManager.isOpened()) {
                AppConfig.setCameraOpenForLoadingPage(true);
                updateLightSetting();
            } else {
                if (!DeviceVariantChecker.isSpecialDevice() && !VendorChecker.isSpecialVendor()) {
                    startPermissionActivity(new String[]{Manifest.permission.CAMERA}, 2, true);
                }
            }
            reportPermissionStatus(1, cameraManager.getCameraId(), false, cameraHelper.getState());
        }
    }

    /**
     * On special devices or vendors, the camera-only flag is passed as false, so the grant guide
     * is hidden there.
     */
    private void startPermissionActivity(String[] permissions, int requestCode, boolean onlyHasCamera) {
        boolean hideGuideGrant = onlyHasCamera && (DeviceVariantChecker.isSpecialDevice() || VendorChecker.isSpecialVendor());
        startActivity(PermissionActivity.newIntent(this, permissions, requestCode, hideGuideGrant ? false : onlyHasCamera));
    }


    /**
     * The camera is paused first. Then the countdown animation, the pending shutter runnable and
     * messages 1, 2 and 3 are cleared, so none of them fire against a paused camera. Message 9 is
     * queued to run 1.5 s later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.d("activityCamera3 -> ", "onPause");
        cameraManager.pause();
        pauseCamera();

        // The animator is only cancelled while the countdown is showing, since it runs only then.
        if (countdownText.getVisibility() == View.VISIBLE) {
            animatorSet.cancel();
        }
        delayedCapture = false;
        uiHandler.removeCallbacks(resetShutterRunnable);
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        overlayStub.setVisibility(View.GONE);
        // 8 is the value of View.GONE, which keeps this field matching the stub hidden just above.
        overlayVisibility = 8;
        filterNameLabel.clearAnimation();
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(9, 1500L);
        pauseCameraView();
    }

    /**
     * Switching to the current page does nothing. Pages 1 and 2 are filled on first visit: six
     * beautify items (0 to 5) and four effect items (0 to 3). On page 0, a hidden filter strip is
     * opened instead of moving the pager.
     */
    private void applyShotMode(int i) {
        if (i != currentPage) {
            currentPage = i;
            selectTab();
            switch (currentPage) {
                case 0:
                    if (horizontalScrollView.getVisibility() == View.GONE) {
                        openFilterPanel();
                        break;
                    }
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    // This check only rebuilds while the container is empty, so revisiting the
                    // page keeps the existing items and their state.
                    if (filterContainer.getChildCount() <= 0) {
                        for (int j = 0; j <= 5; j++) {
                            addBeautifyItem(j);
                        }
                        refreshFilterList();
                    }
                    viewPager.setCurrentItem(1);
                    break;
                case 2:
                    if (effectContainer.getChildCount() <= 0) {
                        for (int j = 0; j <= 3; j++) {
                            addEffectItem(j);
                        }
                    }
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    private void applyFilter(int viewId) {
        if (updateTabColors(viewId)) {
            applyTabFilter(viewId);
        }
    }

    private void applyTabFilter(int viewId) {
        switch (viewId) {
            case R.id.sub_bottom_tab_layout_portrait:
                filterScroller.smoothScrollTo(0, 0);
                currentFilterName = FilterRegistry.getCategoryName(1);
                break;
            case R.id.sub_bottom_tab_layout_landscape:
                // Each category starts after the items of the previous ones at 77.5dp per item.
                // For example, a beautyEnd of 4 scrolls to 310dp.
                filterScroller.smoothScrollTo(DimenUtils.dpToPx(FilterRegistry.beautyEnd * 77.5f), 0);
                currentFilterName = FilterRegistry.getCategoryName(2);
                break;
            case R.id.sub_bottom_tab_layout_food:
                filterScroller.smoothScrollTo(DimenUtils.dpToPx(FilterRegistry.landscapeEnd * 77.5f), 0);
                currentFilterName = FilterRegistry.getCategoryName(3);
                break;
            case R.id.sub_bottom_tab_layout_video:
                filterScroller.smoothScrollTo(DimenUtils.dpToPx(FilterRegistry.foodEnd * 77.5f), 0);
                currentFilterName = FilterRegistry.getCategoryName(4);
                break;
            case R.id.sub_bottom_tab_layout_art:
                filterScroller.smoothScrollTo(DimenUtils.dpToPx(FilterRegistry.filmEnd * 77.5f), 0);
                currentFilterName = FilterRegistry.getCategoryName(5);
                break;
            default:
                break;
        }
        // editorOpened is only ever set here, and only when the chosen category differs from the
        // current title.
        if (!currentFilterName.equals(currentFilterTitle)) {
            editorOpened = true;
        }
    }

    /**
     * Returns false when the tab is already current, so callers skip the scroll and the name
     * update. The chosen tab is drawn green at 14sp and the others translucent at 12sp.
     */
    private boolean updateTabColors(int i) {
        boolean z = true;
        if (currentModeIndex == i) {
            z = false;
        } else {
            currentModeIndex = i;
            switch (i) {
                case R.id.sub_bottom_tab_layout_portrait:
                    portraitTab.setTextColor(Color.rgb(75, 214, 147));
                    portraitTab.setTextSize(14.0f);
                    labelText.setTextColor(getResources().getColor(R.color.white_translucence));
                    labelText.setTextSize(12.0f);
                    foodTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    foodTab.setTextSize(12.0f);
                    videoTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    videoTab.setTextSize(12.0f);
                    artTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    artTab.setTextSize(12.0f);
                    break;
                case R.id.sub_bottom_tab_layout_landscape:
                    labelText.setTextColor(Color.rgb(75, 214, 147));
                    labelText.setTextSize(14.0f);
                    portraitTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    portraitTab.setTextSize(12.0f);
                    foodTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    foodTab.setTextSize(12.0f);
                    videoTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    videoTab.setTextSize(12.0f);
                    artTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    artTab.setTextSize(12.0f);
                    break;
                case R.id.sub_bottom_tab_layout_food:
                    foodTab.setTextColor(Color.rgb(75, 214, 147));
                    foodTab.setTextSize(14.0f);
                    labelText.setTextColor(getResources().getColor(R.color.white_translucence));
                    labelText.setTextSize(12.0f);
                    portraitTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    portraitTab.setTextSize(12.0f);
                    videoTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    videoTab.setTextSize(12.0f);
                    artTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    artTab.setTextSize(12.0f);
                    break;
                case R.id.sub_bottom_tab_layout_video:
                    videoTab.setTextColor(Color.rgb(75, 214, 147));
                    videoTab.setTextSize(14.0f);
                    labelText.setTextColor(getResources().getColor(R.color.white_translucence));
                    labelText.setTextSize(12.0f);
                    portraitTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    portraitTab.setTextSize(12.0f);
                    foodTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    foodTab.setTextSize(12.0f);
                    artTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    artTab.setTextSize(12.0f);
                    break;
                case R.id.sub_bottom_tab_layout_art:
                    artTab.setTextColor(Color.rgb(75, 214, 147));
                    artTab.setTextSize(14.0f);
                    videoTab.setTextColor(Color.rgb(75, 214, 147));
                    videoTab.setTextSize(12.0f);
                    labelText.setTextColor(getResources().getColor(R.color.white_translucence));
                    labelText.setTextSize(12.0f);
                    portraitTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    portraitTab.setTextSize(12.0f);
                    foodTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    foodTab.setTextSize(12.0f);
                    videoTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    videoTab.setTextSize(12.0f);
                    break;
                default:
                    break;
            }
        }
        return z;
    }

    private int getTopLayoutHeight() {
        // Measuring with UNSPECIFIED on both axes gives the panel's natural height, independent of
        // its current layout.
        int i = View.MeasureSpec.UNSPECIFIED;
        mainPanel.measure(View.MeasureSpec.makeMeasureSpec(0, i), View.MeasureSpec.makeMeasureSpec(0, i));
        return mainPanel.getMeasuredHeight();
    }

    private void applyZoom(int mode) {
        applyPreviewLayout(mode, false);
    }

    /**
     * Resizes the GL preview for a ratio mode: 1 is 3:4, 2 is square, 0 is full screen. Nothing
     * happens without an open camera. isLayoutBusy stays true until the layout callback registered
     * below has run.
     */
    private void applyPreviewLayout(int mode, boolean limitMaxDivider) {
        if (cameraManager.getCamera() != null) {
            isLayoutBusy = true;
            int availableWidth = ScreenUtil.getScreenWidth(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (mode == 1) {
                ratioMode = 1;
                // The height is width * 4 / 3, so a 1080 px wide screen gives 1440 px.
                layoutParams.height = (int) ((((float) availableWidth) * 1.0f / 3.0f) * 4.0f);
                ratioButton.setDrawables(getResources().getDrawable(R.drawable.mainpage_34), null);
                modeLabel.setTextColor(Color.argb(118, 255, 255, 255));
                CaptureState.ratio = 2;
                updateState(false, true);
            } else if (mode == 2) {
                ratioMode = 2;
                if (limitMaxDivider) {
                    // The square side is the screen width minus a 60dp margin on each side. At
                    // density 3, 1080 - 2 * 180 = 720 px.
                    int side = availableWidth - DensityUtil.dip2px(getBaseContext(), 60.0f) * 2;
                    layoutParams.setMargins(DensityUtil.dip2px(getBaseContext(), 60.0f), DensityUtil.dip2px(getBaseContext(), 120.0f), DensityUtil.dip2px(getBaseContext(), 60.0f), 0);
                    layoutParams.width = side;
                    layoutParams.height = side;
                } else {
                    // Without the limit, the square spans the full width and sits just below the
                    // measured top panel.
                    layoutParams.setMargins(0, getTopLayoutHeight(), 0, 0);
                    layoutParams.height = availableWidth;
                }
                ratioButton.setDrawables(getResources().getDrawable(R.drawable.mainpage_11), getResources().getDrawable(R.drawable.mainpage_11_gray));
                modeLabel.setTextColor(Color.argb(118, 255, 255, 255));
                CaptureState.ratio = 3;
                updateState(true, true);
            } else if (mode == 0) {
                ratioMode = 0;
                layoutParams.height = ScreenUtil.getScreenHeight(getApplicationContext());
                ratioButton.setDrawables(getResources().getDrawable(R.drawable.mainpage_916), null);
                modeLabel.setTextColor(Color.argb(255, 255, 255, 255));
                CaptureState.ratio = 1;
                updateState(false, false);
            }

            // The camera has to be reopened for this ratio: restart once the preview is laid out again
            if (cameraManager.needsReopen(ratioMode)) {
                cameraManager.close();
                loadFilters(0);
                pauseEffects();
                stopCamera();
                pauseCameraView();
                // The camera is reopened only after the surface has been laid out at its new size.
                // It is skipped if the activity is no longer resumed, but the busy flag is cleared
                // either way so later ratio changes are not blocked.
                gpuImageView.b(new l.d() {
                    @Override
                    public void a(int left, int top, int right, int bottom) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityCamera3.this.isActivityResumed()) {
                                    cameraManager.open(ratioMode, isFilterListEmpty());
                                    loadFilters(getActiveModeIndex());
                                }
                                isLayoutBusy = false;
                            }
                        });
                    }
                });
            } else {
                cameraManager.setRatioMode(ratioMode);
                gpuImageView.b(new l.d() {
                    @Override
                    public void a(int left, int top, int right, int bottom) {
                        applyFilterFrame(isFilterListEmpty(), null, true);
                        isLayoutBusy = false;
                    }
                });
            }
            // This is set last: the layout pass it triggers is what fires the callbacks registered
            // above.
            glSurfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * True only when the small-face level is 0, there is no mapping filter, and the filter list is
     * empty. The preview and reopen paths pass this flag on.
     */
    private boolean isFilterListEmpty() {
        return AppConfig.getSmallFaceLevel() == 0 && cameraHolder == null && filterList.size() == 0;
    }
}
