package com.alterel.xcamera.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effect.core.EffectListener;
import com.alterel.xcamera.effect.core.EffectNode;
import com.alterel.xcamera.effect.core.FaceEffect;
import com.alterel.xcamera.effect.mapping.MappingFilter;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.engine.CaptureSession;
import com.alterel.xcamera.engine.CaptureSize;
import com.alterel.xcamera.media.MediaStoreHelper;
import com.alterel.xcamera.report.event.ActionLog;
import com.alterel.xcamera.report.event.ActionLogger;
import com.alterel.xcamera.report.event.ActionReporter2;
import com.alterel.xcamera.report.event.ActionState;
import com.alterel.xcamera.report.event.CaptureReporter;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.ui.StyleTextView;
import com.alterel.xcamera.ui.controller.emotion.EmotionPanel;
import com.alterel.xcamera.ui.controller.mapping.EmotionSelectCallback;
import com.alterel.xcamera.ui.controller.mapping.EmotionTextCallback;
import com.alterel.xcamera.ui.controller.mapping.MappingPanel;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.AlphaTextView;
import com.alterel.xcamera.ui.view.CameraTouchView;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.view.NoScrollViewPager;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterNameText;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.FocusImageView;
import com.alterel.xcamera.ui.widget.LevelItemView;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.ConfigHolder;
import com.alterel.xcamera.video.VideoExporter;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.c_2;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener,
        EmotionPanel.GroupChangeListener, EmotionTextCallback, EmotionSelectCallback, l.a, l.d {

    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            // onInitFinish may arrive on any thread, so the view change is posted through
            // uiHandler rather than run on the calling thread.
            ActivityCamera3.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    // The black overlay covers the preview until the camera controller reports
                    // that init has finished.
                    ActivityCamera3.this.findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // These static report fields are set before reporting and selecting, so the report
            // reads level 2 for a tapped filter item. Swipes set level 1 instead.
            CaptureState.level = 2;
            ActionState.type = 1;
            if (!AppConfig.isFirstShowFilterLead()
                    && (id != ActivityCamera3.this.frontModeIndex || id != ActivityCamera3.this.backModeIndex)) {
                ActivityCamera3.this.needsRefresh = true;
            }
            // The filter name is looked up from the view id, so each item's id must be a valid
            // FilterRegistry index.
            ActionReporter2.report(1, FilterRegistry.getFilterName(id));
            ActivityCamera3.this.selectFilterItem(id, true);
        }
    }

    /**
     * Each page is a view that already exists. Pages are added and removed from the group, never
     * inflated here.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null view list gives zero pages, not an exception.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // The same view is added to the pager and returned as the page key. isViewFromObject
            // relies on this.
            group.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {
            // The view is removed by position, so the list must not be reordered while pages are
            // attached.
            group.removeView(views.get(position));
        }
    }

    class FilterScrollListener implements FilterHorizontalScrollView.OnScrollStateChangedListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState state) {
            if (state == FilterHorizontalScrollView.ScrollState.IDLE) {
                // Message 4 is sent only when scrolling settles into IDLE, not on every scroll
                // step.
                ActivityCamera3.this.uiHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * View ids of the top controls, kept as a group.
     */
    private static int[] topControlIds = {R.id.img_setting, R.id.img_ratio, R.id.img_switch_camera};
    /**
     * View ids of the bottom controls, kept as a group.
     */
    private static int[] bottomControlIds = {R.id.button_capture, R.id.mainpage_model_indicator,
            R.id.button_gallery, R.id.button_mapping, R.id.button_filter, R.id.name_gallery_tv,
            R.id.name_mapping_tv, R.id.name_filter_tv, R.id.mainpage_model_normal,
            R.id.mainpage_model_emoji, R.id.mainpage_text_takepicture};
    private TextView recordTimeText;
    private TextView modeLabel;
    private AlphaBtn confirmBtn;
    private LinearLayout filterPanel;
    private LinearLayout delayCaptureLayout;
    private AlphaBtn filterButton;
    private LinearLayout leadDialogView;
    private TextView timerText;
    private AlphaBtn delayButton;
    private LinearLayout filterItemsLayout;
    private AlphaBtn mappingButton;
    private TextView countdownText;
    private LinearLayout filterContainer;
    private AlphaBtn lightButton;
    private TextView mappingButtonText;
    private TextView galleryNameText;
    private RelativeLayout filterNameLayout;
    private ImageView filterPreviewImage;
    private RelativeLayout beautifyContainer;
    private ImageView lightImageView;
    private LinearLayout bottomLayout;
    private FilterHorizontalScrollView filterScroller;
    private LinearLayout filterContainer2;
    private TextView filterGroupText;
    private TextView beautifyTab;
    private TextView filterTab;
    private CameraTouchView cameraTouchView;
    private int previewWidth;
    private int previewHeight;
    private ViewStub guideStub;
    private int previewRotation;
    private int currentFilterId;
    private MappingNameText mappingNameText;
    private MediaStoreHelper mediaHelper;
    private View bottomMask;
    private TextView labelText;
    private TextView hotText;
    private ImageView cameraLeadFinger;
    private ImageView leadImage;
    private RelativeLayout bottomBar2;
    private LinearLayout emojiContainer;
    private LinearLayout bottomBtnGroup;
    private LinearLayout beautifyLevelRow;
    private TextView videoTab;
    private TextView foodTab;
    private TextView portraitTab;
    private NoScrollViewPager contentPager;
    private TextView artTab;
    private View emotionContainer;
    private AlphaBtn emotionButton;
    private StyleTextView dirtyTextView;
    private View emotionInputView;
    private EmotionSubtitleEditText subtitleEditText;
    private View colorPanelView;
    private ColorPicker pcrwColorPicker;
    private ExposureView exposureView;
    private RelativeLayout filterPanel2;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private TextView emojiLeadText;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private RelativeLayout filterLeadLayout;
    private AlphaTextView textCancelButton;
    private AlphaTextView textFinishButton;
    private EditText editText_temp;
    private boolean keyboardShown;
    private String emotionTitle;
    private String emotionSubtitle;
    private MappingFilter currentMapping;
    private EmotionPanel emotionPanel;
    private AlphaBtn effectBtn2;
    private CaptureSession captureSession;
    private CaptureSize previewSize;
    private CaptureSize pictureSize;
    private TextView blackCornerToast;
    private ObjectAnimator bottomAnimator;
    private AnimatorSet animatorSet;
    private MappingPanel emojiStatusHolder;
    private ModeClickListener modeClickListener;
    private TextView emotionTipLabel;
    private HorizonScrollView horizonScroll;
    private ImageView blackCornerIcon;
    private int scrollOffset;
    private RelativeLayout cameraPreviewLayout;
    private FrameLayout blackOverlayFrame;
    private KeyListener defaultKeyListener;
    private long startTime;
    private boolean isPaused;
    private boolean delayedCapture;
    private TextView captureEmojiTipText;
    private ObjectAnimator tipShowAnimator;
    private ObjectAnimator tipHideAnimator;
    int screenOrientation;
    private byte captureState;
    private AlphaBtn emojiButton;
    private PictureEditFragment editFragment;
    private LinearLayout stickerContainer;
    boolean isBlackOverlayShown;
    private c_2 gpuImage;
    private l gpuRenderer;
    private CameraEventListener cameraEventListener;
    private CameraController cameraEngine;
    private GLSurfaceView glSurfaceView;
    private FocusImageView focusImageView;
    private FilterNameText filterNameText;
    private TextView hintText;
    private RelativeLayout cameraContainer;
    private RelativeLayout mainPanel;
    private AlphaBtn effectBtn;
    private LinearLayout controlRow;
    private AlphaBtn ratioButton;
    private TextView filterNameLabel;
    private AlphaBtn anchorView;
    private TextView mappingNameLabel;
    private AlphaBtn extButton;
    private TextView emojiHintLabel;
    private AlphaBtn switchCameraButton;
    private TakeImageBtn shutterButton;
    /**
     * Both lists start empty rather than null, so callers can iterate them before any filter is
     * loaded.
     */
    private List<jp.co.cyberagent.android.gpuimage.d> filterList = new ArrayList<>();
    private List<jp.co.cyberagent.android.gpuimage.d> pendingFilterList = new ArrayList<>();
    private int ratioMode = 0;
    private int filterGroupIndex = 0;
    boolean lightOn = false;
    private int bottomLayoutTop = 0;
    private int filterPanel2Top = 0;
    private int lastFilterId = 0;
    private int frontModeIndex = 0;
    private int backModeIndex = 0;
    private int mappingFilterId = 0;
    private boolean flashOn = false;
    private boolean gridOn = false;
    private String uri = null;
    private int beautifyId = 0;
    /**
     * The starting small-face level comes from saved config, so the last choice survives a
     * restart.
     */
    private int smallFaceLevel = AppConfig.getSmallFaceLevel();
    private boolean cameraReady2 = false;
    private boolean autoSave = true;
    MainHandler uiHandler = new MainHandler(this);
    private String currentFilterTitle = "";
    private String currentFilterName = "";
    private boolean editorOpened = false;
    private boolean needsRefresh = false;
    private boolean isLayoutBusy = false;
    private boolean guideShown = false;
    private boolean guideAllowed = true;
    private int captureMode = 0;
    private boolean dirtyFlag = false;
    private String emotionText = "";
    private boolean mappingTipShown = false;
    private boolean hintHidden = false;
    private boolean hintPending = false;
    private boolean mappingFirstLoad = false;
    private boolean isTouchActive = false;
    /**
     * Order matters here. The pending delayed capture is cleared and horizontal scrolling is
     * re-enabled before permissions are checked and capture is started again.
     */
    private Runnable resetShutterRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityCamera3.this.delayedCapture = false;
            ActivityCamera3.this.horizonScroll.setDisableAction(false);
            ActivityCamera3.this.checkPermissionsAndStart();
        }
    };

    /**
     * 触摸拍照界面/视频界面的回调处理逻辑
     */
    private CameraTouchView.TouchCallback cameraTouchCallback = new CameraTouchView.TouchCallback() {
        // pressTime starts at 0 and is set to -1 after the too-short tip is shown. With 0, the
        // elapsed time is huge, so no tip appears before a real long press.
        private long pressTime;//长按时间

        @Override
        public float getLowerBound() {
            // Asking for the lower bound also hides the filter panel, so any touch that measures
            // bounds closes it.
            ActivityCamera3.this.hideFilterPanel();
            return ActivityCamera3.this.glSurfaceView.getBottom();
        }

        @Override
        public float getUpperBound() {
            return ActivityCamera3.this.glSurfaceView.getTop();
        }

        @Override
        public void onSwipeUp() {}

        @Override
        public void onSwipeDown() {
            // The lead flag is stored even when emoji capture is not available.
            AppConfig.setFirstShowCameraLead(true);
            // Swipe down finishes emoji capture only when emoji is both enabled and ready.
            if (ConfigHolder.getInstance().isEmojiEnabled() && ConfigHolder.getInstance().isEmojiReady()) {
                ActivityCamera3.this.hideFilterPanel();
                // The report uses code 2 for any non-zero capture mode and 1 for mode 0, with
                // action 11.
                new CaptureReporter().report(ActivityCamera3.this.captureMode != 0 ? (byte) 2 : (byte) 1, (byte) 11);
                ActivityCamera3.this.finishEmojiCapture();
            }
        }

        @Override
        public void onSwipeRight() {
            AppConfig.setFirstShowFilterLead(true);
            ActivityCamera3.this.hideFilterPanel();
            int i;
            // While a mapping is active, the neighbour is taken from mappingFilterId instead of
            // currentFilterId.
            if (ActivityCamera3.this.currentMapping != null) {
                i = FilterRegistry.getPreviousIndex(ActivityCamera3.this.mappingFilterId);
            } else {
                i = FilterRegistry.getPreviousIndex(ActivityCamera3.this.currentFilterId);
            }
            // The report uses code 1 for capture mode 0 and 2 otherwise, with action 10 for
            // swipes.
            new CaptureReporter().report(ActivityCamera3.this.captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 10);
            ActionState.type = 1;
            // Level 1 marks a swipe-driven filter change. A tap sets 2.
            CaptureState.level = 1;
            if (!AppConfig.isFirstShowFilterLead()
                    && (i != ActivityCamera3.this.frontModeIndex || i != ActivityCamera3.this.backModeIndex)) {
                ActivityCamera3.this.needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(i));
            ActivityCamera3.this.selectFilterItem(i, true);
        }

        @Override
        public void onSwipeLeft() {
            AppConfig.setFirstShowFilterLead(true);
            ActivityCamera3.this.hideFilterPanel();
            int i;
            if (ActivityCamera3.this.currentMapping != null) {
                // A left swipe steps to the next index. A right swipe steps to the previous one.
                i = FilterRegistry.getNextIndex(ActivityCamera3.this.mappingFilterId);
            } else {
                i = FilterRegistry.getNextIndex(ActivityCamera3.this.currentFilterId);
            }
            new CaptureReporter().report(ActivityCamera3.this.captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 10);
            ActionState.type = 1;
            CaptureState.level = 1;
            if (!AppConfig.isFirstShowFilterLead()
                    && (i != ActivityCamera3.this.frontModeIndex || i != ActivityCamera3.this.backModeIndex)) {
                ActivityCamera3.this.needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(i));
            ActivityCamera3.this.selectFilterItem(i, true);
        }

        @Override
        public float getFlingBottom() {
            // The fling area ends at the top of controlRow on screen, measured in global
            // coordinates.
            Rect rect = new Rect();
            ActivityCamera3.this.controlRow.getGlobalVisibleRect(rect);
            return rect.top;
        }

        @Override
        public float getFlingTop() {
            // The fling area starts below mainPanel, using its global bottom edge.
            Rect rect = new Rect();
            ActivityCamera3.this.mainPanel.getGlobalVisibleRect(rect);
            return rect.bottom;
        }

        @Override
        public boolean onSingleTap(MotionEvent motionEvent) {
            // Returns false when the tap only closed the settings panel, or when it fell through
            // to exposure or shutter handling.
            boolean handled = true;
            if (ActivityCamera3.this.filterPanel.getVisibility() == View.VISIBLE) {
                ActivityCamera3.this.dismissSettings();
                handled = false;
            } else {
                ActivityCamera3.this.hideFilterPanel();
                ActivityCamera3.this.hideEmojiTip();
                // In capture mode 1, the first tap marks the capture tip as seen. Until the
                // picture lead is seen, the tap only shows that lead and stops here.
                if (ActivityCamera3.this.captureMode == 1) {
                    AppConfig.setHasShowCaptureEmojiTip(true);
                    if (!AppConfig.hasShowMakePicEmojiTip()) {
                        if (ActivityCamera3.this.emojiLeadText == null
                                || ActivityCamera3.this.emojiLeadText.getVisibility() != View.VISIBLE) {
                            ActivityCamera3.this.showHint(ActivityCamera3.this.getResources()
                                    .getString(R.string.pic_emoji_lead_text), false);
                            return false;
                        }
                        ActivityCamera3.this.hideLeadTip();
                        AppConfig.setHasShowMakePicEmojiTip(true);
                    }
                }
                if (ActivityCamera3.this.bottomLayout.getVisibility() == View.VISIBLE) {
                    // The panel top is measured lazily on the first tap and cached. A value of 0
                    // or less means it has not been measured yet.
                    if (ActivityCamera3.this.bottomLayoutTop <= 0) {
                        int[] location = new int[2];
                        ActivityCamera3.this.bottomLayout.getLocationOnScreen(location);
                        ActivityCamera3.this.bottomLayoutTop = location[1];
                    }
                    // Only taps above the panel's top edge close it. Taps on the panel itself
                    // leave it open.
                    if (ActivityCamera3.this.bottomLayoutTop > 0
                            && motionEvent.getRawY() < ActivityCamera3.this.bottomLayoutTop) {
                        ActivityCamera3.this.hideBottomPanel();
                        ActionState.source = FilterRegistry.getFilterName(ActivityCamera3.this.currentFilterId);
                        ActionState.report(ActivityCamera3.this.editorOpened ? 1 : 2,
                                ActivityCamera3.this.currentFilterName);
                        ActionLogger.send();
                        ActionLog.send();
                    }
                } else if (ActivityCamera3.this.filterPanel2.getVisibility() == View.VISIBLE) {
                    if (ActivityCamera3.this.filterPanel2Top <= 0) {
                        int[] location = new int[2];
                        ActivityCamera3.this.filterPanel2.getLocationOnScreen(location);
                        ActivityCamera3.this.filterPanel2Top = location[1];
                    }
                    if (ActivityCamera3.this.filterPanel2Top > 0
                            && motionEvent.getRawY() < ActivityCamera3.this.filterPanel2Top) {
                        ActivityCamera3.this.hideMappingPanel();
                    }
                } else {
                    // A free tap toggles the exposure view. When touch capture is on, it fires the
                    // shutter callback instead, if one is set.
                    if (!AppConfig.isTakePhotoByTouch()) {
                        if (ActivityCamera3.this.exposureView.getVisibility() == View.VISIBLE) {
                            ActivityCamera3.this.exposureView.setVisibility(View.GONE);
                        } else {
                            ActivityCamera3.this.exposureView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        TakeImageBtn.Callback callback = ActivityCamera3.this.shutterButton.getCallback();
                        if (callback != null) {
                            callback.onClick();
                        }
                    }
                    handled = false;
                }
            }
            return handled;
        }

        @Override
        public boolean onLongPressed(MotionEvent motionEvent) {
            // Long presses are ignored while a delayed capture is pending.
            if (!ActivityCamera3.this.delayedCapture) {
                ActivityCamera3.this.isTouchActive = true;
                // Recording starts only with touch capture on, the capture permissions granted,
                // and the bottom controls not hidden.
                if (AppConfig.isTakePhotoByTouch() && ActivityCamera3.this.checkCapturePermissions()
                        && !ActivityCamera3.this.bottomHidden) {
                    ActivityCamera3.this.shutterButton.setAlpha(1.0F);
                    if (ActivityCamera3.this.filterPanel.getVisibility() == View.VISIBLE) {
                        ActivityCamera3.this.filterPanel.setVisibility(View.GONE);
                    }
                    if (ActivityCamera3.this.captureMode == 1 && ActivityCamera3.this.captureEmojiTipText != null
                            && ActivityCamera3.this.captureEmojiTipText.getVisibility() == View.VISIBLE) {
                        if (ActivityCamera3.this.captureEmojiTipText.getVisibility() == View.VISIBLE) {
                            AppConfig.setHasShowCaptureEmojiTip(true);
                        }
                        ActivityCamera3.this.hideEmojiTip();
                        if (!AppConfig.hasShowMakePicEmojiTip()) {
                            if (ActivityCamera3.this.emojiLeadText == null
                                    || ActivityCamera3.this.emojiLeadText.getVisibility() != View.VISIBLE) {
                                ActivityCamera3.this.showHint(ActivityCamera3.this.getResources()
                                        .getString(R.string.pic_emoji_lead_text), false);
                                return false;
                            }
                            ActivityCamera3.this.hideLeadTip();
                            AppConfig.setHasShowMakePicEmojiTip(true);
                        }
                    }
                    // If the lead text is showing, a long press only dismisses it and marks it
                    // seen. Recording does not start on that press.
                    if (ActivityCamera3.this.emojiLeadText != null
                            && ActivityCamera3.this.emojiLeadText.getVisibility() == View.VISIBLE) {
                        ActivityCamera3.this.hideLeadTip();
                        AppConfig.setHasShowMakePicEmojiTip(true);
                    } else {
                        ActivityCamera3.this.effectBtn.setVisibility(View.GONE);
                        ActivityCamera3.this.confirmBtn.setVisibility(View.GONE);
                        ActivityCamera3.this.switchCameraButton.setVisibility(View.GONE);
                        // The press start time is kept so the short-press check on touch up can
                        // measure the hold.
                        pressTime = System.currentTimeMillis();
                        AppConfig.setHasRecordedVideo(true);
                        ActivityCamera3.this.startEmojiRecording();
                        ActivityCamera3.this.recordTimeText.setVisibility(View.GONE);
                        CaptureReporter.reportStart(ActivityCamera3.this.captureMode != 0 ? (byte) 2 : (byte) 1, (byte) 9);
                    }
                }
            }
            return false;
        }

        @Override
        public void onTouchUp() {
            ActivityCamera3.this.isTouchActive = false;
            // Controls are restored only when touch capture is on and the bottom is hidden.
            // Otherwise a release does nothing.
            if (AppConfig.isTakePhotoByTouch() && ActivityCamera3.this.bottomHidden) {
                ActivityCamera3.this.effectBtn.setVisibility(View.VISIBLE);
                // The confirm button comes back only in capture mode 0.
                if (ActivityCamera3.this.captureMode == 0) {
                    ActivityCamera3.this.confirmBtn.setVisibility(View.VISIBLE);
                }
                if (ConfigHolder.getInstance().isEmojiEnabled() && ConfigHolder.getInstance().isEmojiReady()) {
                    ActivityCamera3.this.switchCameraButton.setVisibility(View.VISIBLE);
                } else {
                    ActivityCamera3.this.switchCameraButton.setVisibility(View.GONE);
                }
                // 按住时间不足0.5秒时提示过短
                if (pressTime != -1L && System.currentTimeMillis() - pressTime < 500L) {
                    ActivityCamera3.this.showEmojiTip(ActivityCamera3.this.getString(R.string.emoji_too_short_tip),
                            true);
                    // Set to -1 so one release shows the too-short tip at most once, until the
                    // next long press resets the start time.
                    pressTime = -1L;
                }
                ActivityCamera3.this.cancelRecordingUi();
            }
        }
    };
    private EffectListener mappingCallback = new EffectListener() {
        @Override
        public void onEffectResult(EffectNode effectNode, int[] results) {
            // hintHidden latches true on the first FaceEffect result equal to 1. Later results are
            // then ignored, and other effect nodes never change it.
            if (effectNode instanceof FaceEffect && !ActivityCamera3.this.hintHidden) {
                for (int result : results) {
                    if (result == 1) {
                        ActivityCamera3.this.hintHidden = true;
                        return;
                    }
                }
                return;
            }
        }
    };
    private boolean isCameraReady = false;
    private boolean emotionFragmentAdded = false;
    private int filterIndex2 = 8;
    private boolean mappingShown = false;
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id doubles as the child index in beautifyLevelRow. Tapping the selected
            // level resets it to 0; at 0 nothing changes. With level 3 selected, tapping 3 gives 0
            // and tapping 5 gives 5.
            if (view.getId() == ActivityCamera3.this.smallFaceLevel) {
                if (ActivityCamera3.this.smallFaceLevel != 0) {
                    ((LevelItemView) ActivityCamera3.this.beautifyLevelRow.getChildAt(ActivityCamera3.this.smallFaceLevel))
                            .unselect();
                    ActivityCamera3.this.smallFaceLevel = 0;
                    ((LevelItemView) ActivityCamera3.this.beautifyLevelRow.getChildAt(ActivityCamera3.this.smallFaceLevel))
                            .select();
                }
            } else {
                ((LevelItemView) ActivityCamera3.this.beautifyLevelRow.getChildAt(ActivityCamera3.this.smallFaceLevel))
                        .unselect();
                ActivityCamera3.this.smallFaceLevel = view.getId();
                ((LevelItemView) ActivityCamera3.this.beautifyLevelRow.getChildAt(ActivityCamera3.this.smallFaceLevel))
                        .select();
            }
            // The level is applied to the preview only when no mapping is active, but it is still
            // recorded for logging.
            if (ActivityCamera3.this.currentMapping == null) {
                ActivityCamera3.this.applyBeautifyLevel(ActivityCamera3.this.smallFaceLevel);
            }
            ActionLog.type = 1;
            ActionLog.value = String.valueOf(ActivityCamera3.this.smallFaceLevel);
        }
    };
    private View.OnClickListener filterClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same toggle rule with the beautify id: tapping the current id clears it to 0, and
            // tapping another id selects it.
            if (view.getId() == ActivityCamera3.this.beautifyId) {
                if (ActivityCamera3.this.beautifyId != 0) {
                    ActivityCamera3.this.beautifyId = 0;
                }
            } else {
                ActivityCamera3.this.beautifyId = view.getId();
            }
            // The engine is updated first, then the choice is saved to config, and the filter list
            // is refreshed with the new id.
            ActivityCamera3.this.cameraEngine.setBeautifyId(ActivityCamera3.this.beautifyId);
            AppConfig.setBeautifyLevel(ActivityCamera3.this.beautifyId);
            ActivityCamera3.this.refreshFilterList();
            ActionLogger.type = 1;
            ActionLogger.value = String.valueOf(ActivityCamera3.this.beautifyId);
        }
    };
    private boolean bottomHidden = false;
    private VideoExporter videoExporter = null;
    private l.e frameCallback = null;
    private boolean frameRequested = false;
    private PictureEditFragment.EditActionListener emojiStateListener = new PictureEditFragment.EditActionListener() {
        @Override
        public void hideCameraViews() {
            // Both the preview layout and the GL surface are hidden so the editor is drawn without
            // the camera behind it.
            ActivityCamera3.this.cameraPreviewLayout.setVisibility(View.GONE);
            ActivityCamera3.this.glSurfaceView.setVisibility(View.GONE);
        }

        @Override
        public void showPreview() {
            // Restoring the preview goes through showCameraPreview, which keeps the restore logic
            // in one place.
            ActivityCamera3.this.showCameraPreview();
        }
    };
}
