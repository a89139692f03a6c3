/*
 * Runs the main camera screen. A GPUImage renderer draws the camera preview through a
 * CameraController, and this activity adds filter choice, beauty and small-face levels, mapping
 * stickers, a GIF-style subtitle mode, timed photos and long-press video recording on top of it.
 * Gestures from CameraTouchView and the shutter callbacks lead into selectFilterItem,
 * captureAndSave and startRecording. Work that must touch the engine is queued with
 * renderHandler.runOnDraw and then a render request, while many UI changes are posted as numbered
 * MyHandler messages. The filter on screen comes from frontFilterIndex or backFilterIndex, or from
 * mappingFilterIndex while a mapping is active, and getActiveFilterIndex picks between them.
 * bottomHidden marks a recording in progress: startRecording sets it and finishRecording clears
 * it.
 */
package com.alterel.xcamera.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.detect.ListenerRegistry;
import com.alterel.xcamera.effect.core.EffectListener;
import com.alterel.xcamera.effect.core.EffectNode;
import com.alterel.xcamera.effect.core.FaceEffect;
import com.alterel.xcamera.effects.BlackCornerFilter;
import com.alterel.xcamera.effects.BlurCornerFilter;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.media.FilePaths;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.media.VideoExporter;
import com.alterel.xcamera.permission.DeviceVariantChecker;
import com.alterel.xcamera.permission.PermissionRequester;
import com.alterel.xcamera.permission.VendorChecker;
import com.alterel.xcamera.report.event.ActionLog;
import com.alterel.xcamera.report.event.ActionState;
import com.alterel.xcamera.report.event.ActionStatistics;
import com.alterel.xcamera.report.event.BeautyLevelReporter;
import com.alterel.xcamera.report.event.BeautyReporter;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.report.event.TextEventLogger;
import com.alterel.xcamera.stat.report.ActionStats;
import com.alterel.xcamera.stat.report.StickerPanelReporter;
import com.alterel.xcamera.stat.report.EditStatReport;
import com.alterel.xcamera.stats.report.ActionReporter;
import com.alterel.xcamera.stats.report.FilterPickReporter;
import com.alterel.xcamera.stats.report.SettingsActionReporter;
import com.alterel.xcamera.stats.report.CaptureReporter;
import com.alterel.xcamera.stats.report.ClickReporter;
import com.alterel.xcamera.stats.report.EditReporter;
import com.alterel.xcamera.stats.report.ShotReporter;
import com.alterel.xcamera.sticker.cache.EffectCache;
import com.alterel.xcamera.sticker.store.RecordStore;
import com.alterel.xcamera.sticker.util.RecordChecker;
import com.alterel.xcamera.ui.StyleTextView;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.panel.MappingPanel;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.AlphaTextView;
import com.alterel.xcamera.ui.view.CameraTouchView;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.GifView;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.view.NoScrollViewPager;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterItemView;
import com.alterel.xcamera.ui.widget.FilterLevelItemView;
import com.alterel.xcamera.ui.widget.FilterNameText;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.FocusImageView;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.alterel.xcamera.util.AnalyticsTracker;
import com.alterel.xcamera.util.AnimatorUtils;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.ConfigHolder;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.util.PermissionStore;
import com.alterel.xcamera.util.ResourcePreloader;
import com.alterel.xcamera.util.ScreenUtil;
import com.alterel.xcamera.util.StartupHelper;
import com.alterel.xcamera.util.ViewVisibilityUtil;
import com.cmcm.support.base.StringUtil;
import com.xsj.crasheye.Crasheye;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * Camera screen activity: wires the GL preview, filter strip, mapping stickers, GIF text mode and
 * text-mapping input together; most UI changes are funneled through uiHandler messages so they
 * run on the main thread.
 *
 * Main camera screen: hosts the GL preview, the filter/mode pickers, the shutter and the emoji
 * subtitle input. The soft keyboard state is inferred from layout changes rather than from an
 * input-method callback.
 */
public class ActivityCamera3 extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener,
        EmotionGroupFragment.GroupChangeListener, EmotionTextCallback, GPUImageRenderer.EventListener, GPUImageRenderer.SurfaceSizeListener {

    /**
     * Receives the controller's init-finished callback and posts to uiHandler, so the black
     * overlay that covers the preview at startup is removed on the main thread whatever thread
     * delivers the callback.
     */
    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            ActivityCamera3.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    ActivityCamera3.this.findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Handles taps on filter thumbnails. Each thumbnail's view id equals its registry index (see
     * addFilterItem), so the id is used directly as the filter index. The tap sets the report
     * state, may mark filterPicked, reports the pick and then calls selectFilterItem with
     * animation so the filter name is flashed.
     */
    class FilterItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Level 2 here and level 1 in the swipe handlers let the CaptureState report tell a
            // thumbnail tap from a swipe.
            CaptureState.level = 2;
            ActionState.clicked = 1;
            if (!AppConfig.isFirstShowFilterLead()
                    && (id != ActivityCamera3.this.frontFilterIndex || id != ActivityCamera3.this.backFilterIndex)) {
                // filterPicked is read in hideBottomPanel, where together with categoryChanged it
                // can trigger the one-time filter lead animation.
                ActivityCamera3.this.filterPicked = true;
            }
            FilterPickReporter.report(1, FilterRegistry.getFilterName(id));
            ActivityCamera3.this.selectFilterItem(id, true);
        }
    }

    /**
     * Adapter over a fixed list of pre-built pages: filter strip, beauty levels and small-face
     * levels, in that order, so page 0, 1 and 2 line up with currentPage in selectBottomPage. The
     * page View itself is the key object returned by instantiateItem, which is why
     * isViewFromObject compares by identity.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages rather than failing.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // The same View instance is added each time the pager asks for the position. With
            // three pages and an offscreen limit of 2 (set in initBottomBar), all pages stay
            // attached after the first layout.
            group.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {
            group.removeView(views.get(position));
        }
    }

    /**
     * Syncs the category tabs with the filter strip. Only the IDLE state posts message 4, which
     * makes MyHandler call updateBottomTab(), so the highlighted tab is worked out once when
     * scrolling stops rather than on every scroll step.
     */
    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState state) {
            if (state == FilterHorizontalScrollView.ScrollState.IDLE) {
                ActivityCamera3.this.uiHandler.sendEmptyMessage(4);
            }
        }
    }

    private static final String TAG = "ccx";
    /**
     * Duration in ms of each fade-in and fade-out of the emoji tip bubbles.
     */
    private static final long DURATION = 200L;
    /**
     * Bundle key under which message 819 carries the text that showToastText displays.
     */
    private static final String CONTENT_MSG = "CONTENT";
    /**
     * Label alpha for a setting that is off; ALPHA_HIGH is used when it is on.
     */
    private static final float ALPHA_LOW = 0.5f;
    private static final float ALPHA_HIGH = 1.0f;
    /**
     * Values of captureMode: 0 is the normal photo mode, 1 is the mode set by enterGifMode, where
     * long press records a clip with a subtitle.
     */
    private static final int CAPTURE_MODE_PHOTO = 0;
    private static final int CAPTURE_MODE_VIDEO = 1;
    /**
     * View ids shaded as the top group by onStateChanged.
     */
    private static int[] topControlIds = {R.id.img_setting, R.id.img_ratio, R.id.img_switch_camera};
    /**
     * View ids shaded as the bottom group by onStateChanged.
     */
    private static int[] bottomControlIds = {R.id.button_capture, R.id.mainpage_model_indicator,
            R.id.button_gallery, R.id.button_mapping, R.id.button_filter, R.id.name_gallery_tv,
            R.id.name_mapping_tv, R.id.name_filter_tv, R.id.mainpage_model_normal,
            R.id.mainpage_model_emoji, R.id.mainpage_text_takepicture};
    private TextView recordTimeText;
    private TextView takePictureHint;
    private AlphaBtn ratioButton;
    private LinearLayout settingsPanelLayout;
    private LinearLayout delayCaptureLayout;
    private AlphaBtn filterButton;
    private LinearLayout leadDialogView;
    private TextView filterButtonText;
    private AlphaBtn delayButton;
    private LinearLayout filterItemsLayout;
    private AlphaBtn mappingButton;
    private TextView preferenceText;
    private LinearLayout bottomPanel;
    private AlphaBtn lightButton;
    private TextView mappingButtonText;
    private TextView galleryNameText;
    private RelativeLayout filterNameLayout;
    private ImageView modeIndicator;
    private ImageView lightImageView;
    private FilterHorizontalScrollView filterScroller;
    private LinearLayout filterItemContainer;
    private TextView filterGroupText;
    private TextView beautifyTab;
    private TextView filterTab;
    private CameraTouchView touchView;
    private int previewWidth;
    private int previewHeight;
    private ViewStub guideStub;
    private int previewRotation;
    /**
     * Index of the registry filter whose GPU filters are on the engine; only loadFilters sets it,
     * and only when the registry returns a non-empty list for the id.
     */
    private int currentFilterIndex;
    private MappingNameText mappingNameText;
    private View hotTextLayout;
    private TextView landscapeTab;
    private ImageView cameraLeadFinger;
    private ImageView leadImage;
    private RelativeLayout cameraLeadLayout;
    private LinearLayout touchCaptureLayout;
    private LinearLayout bottomBtnGroup;
    private LinearLayout smallFaceItemsLayout;
    private TextView videoTab;
    private TextView foodTab;
    private TextView portraitTab;
    private NoScrollViewPager contentPager;
    private TextView artTab;
    private View emotionContainer;
    private AlphaBtn hotTextButton;
    private StyleTextView hotText;
    private View emotionInputView;
    private EmotionSubtitleEditText subtitleEditText;
    private View colorPanelView;
    private ColorPicker colorPicker;
    private ExposureView exposureView;
    private RelativeLayout mappingPanelLayout;
    private ValueAnimator showAnimator;
    private ValueAnimator progressAnimator;
    private TextView emojiLeadText;
    private ObjectAnimator leadTipHideAnimator;
    private ObjectAnimator leadTipShowAnimator;
    private RelativeLayout filterLeadLayout;
    private AlphaTextView mTextCancelButton;
    private AlphaTextView mTextDoneButton;
    private EditText mTextMappingInputView;
    private boolean keyboardShown;
    private String emotionTitle;
    private String emotionSubtitle;
    private MappingFilter mappingFilter;
    private AlphaBtn effectBtn2;
    private TextView blackCornerToast;
    private AnimatorSet countdownAnimator;
    private MappingPanel mappingPanel;
    private FilterItemClickListener filterItemClickListener;
    private TextView emotionTipLabel;
    private HorizonScrollView horizonScroll;
    private ImageView blackCornerIcon;
    private int scrollOffset;
    private RelativeLayout cameraContainer;
    private FrameLayout editorFrame;
    /**
     * The subtitle field's own key listener, saved in initHotTextViews so enableInput can put it
     * back after disableInput removed it to make the field read-only.
     */
    private KeyListener defaultKeyListener;
    /**
     * Set when a mapping filter is first created; reportShot measures its elapsed time from here.
     */
    private long startTime;
    private boolean isPaused;
    /**
     * True while a timed photo countdown is pending; shutter clicks and long presses are ignored
     * meanwhile, and both onPause and delayedCaptureRunnable clear it.
     */
    private boolean delayedCapture;
    private TextView captureEmojiTipText;
    private ObjectAnimator tipShowAnimator;
    private ObjectAnimator tipHideAnimator;
    /**
     * Last visible window frame height seen by updateKeyboardState; 0 until the first layout
     * change, and used by addEmotionPanelButton to place its button just above the keyboard.
     */
    int visibleWindowHeight;
    /**
     * Entry path of the subtitle session passed to reportInputEdit: 1 when opened from the
     * hot-text row, 2 when switched to the emotion panel from the keyboard button.
     */
    private byte emotionInputSource;
    private AlphaBtn touchCaptureButton;
    private PictureEditFragment editFragment;
    private LinearLayout stickerContainer;
    /**
     * Keyboard state inferred from the visible frame height, not from an input method callback;
     * true when the frame is shorter than two thirds of screenHeight.
     */
    boolean keyboardUp;
    private GPUImage cameraManager;
    private GPUImageRenderer renderHandler;
    /**
     * Opens, switches and closes the hardware camera, and answers the facing, flash and permission
     * questions asked throughout this screen.
     */
    private CameraEventListener cameraLoader;
    private CameraController cameraEngine;
    private GLSurfaceView glSurfaceView;
    private FocusImageView focusImageView;
    private FilterNameText filterNameLabel;
    private TextView triggerTipText;
    private RelativeLayout topToolLayout;
    private AlphaBtn settingsToggleButton;
    private AlphaBtn galleryButton;
    private TextView mappingNameLabel;
    private AlphaBtn extButton;
    private TextView touchCaptureText;
    private AlphaBtn switchCameraButton;
    private TakeImageBtn shutterButton;
    /**
     * GPU filters of the currently loaded registry filter; loadFilters removes this exact set from
     * the engine before loading the next one.
     */
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filterList = new ArrayList<>();
    /**
     * Extra filters named by a mapping sticker's config, kept apart from filterList so they can be
     * removed without touching the registry filter.
     */
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> pendingFilterList = new ArrayList<>();
    /**
     * Preview ratio: 0 full screen, 1 a 3:4 frame (height = width * 4 / 3), 2 square. The ratio
     * button cycles 0, 1, 2 and back to 0.
     */
    private int ratioMode = 0;
    private int filterGroupIndex = 0;
    /**
     * Light setting. It is applied by switching the torch on around a photo or a recording and off
     * again afterwards.
     */
    boolean lightOn = false;
    private int bottomPanelTop = 0;
    private int mappingPanelTop = 0;
    private int lastFilterId = 0;
    /**
     * Filter index per camera facing. The front index is saved through AppConfig, while the back
     * index only lives as long as this activity.
     */
    private int frontFilterIndex = 0;
    private int backFilterIndex = 0;
    /**
     * Filter index chosen while a mapping sticker is active; getActiveFilterIndex returns it
     * instead of the per-camera index whenever mappingFilter is non-null.
     */
    private int mappingFilterIndex = 0;
    private boolean flashOn = false;
    private boolean gridOn = false;
    private String uri = null;
    /**
     * Selected beauty level 0 to 5; it is also the view id of the matching item built by
     * addBeautifyItem.
     */
    private int beautifyId = 0;
    /**
     * Selected small-face level 0 to 3; it is also the child index of the matching item in
     * smallFaceItemsLayout.
     */
    private int smallFaceLevel = AppConfig.getSmallFaceLevel();
    /**
     * Turned on by message 2, sent one second after a non-text mapping is applied; until then
     * onFacesDetected does not drive the no-face tip.
     */
    private boolean faceTipReady = false;
    private boolean autoSave = true;
    /**
     * Main-thread handler that holds the activity only through a WeakReference, so queued messages
     * do not keep a finished screen alive.
     */
    MyHandler uiHandler = new MyHandler(this);
    private String currentFilterTitle = "";
    private String currentFilterName = "";
    /**
     * Whether the user moved to another filter category while the bottom panel was open; it
     * chooses report mode 1 or 2 and can trigger the filter lead animation.
     */
    private boolean categoryChanged = false;
    private boolean filterPicked = false;
    /**
     * True from the start of a ratio change until the renderer's next surface-size callback; the
     * ratio button is ignored meanwhile.
     */
    private boolean isLayoutBusy = false;
    private boolean guideShown = false;
    private boolean guideAllowed = true;
    private int captureMode = 0;
    /**
     * Set when a preset key from the emotion panel fills the subtitle; reportInputEdit sends it
     * and clears it.
     */
    private boolean dirtyFlag = false;
    /**
     * Last preset text chosen in the emotion panel; isInputUnchanged compares the subtitle with
     * it.
     */
    private String emotionText = "";
    private boolean mappingTipShown = false;
    private boolean triggerTipHidden = false;
    private boolean hintPending = false;
    /**
     * Set by onEffectAdded; the next time faces are found, updateFaceHint shows the raise-brow
     * lead and showRaiseBrowLead clears the flag.
     */
    private boolean browLeadPending = false;
    /**
     * True between a long press and its release. Both recording animators cancel themselves when
     * they start with this already false, so a quick release never shows the recording visuals.
     */
    private boolean isTouchActive = false;
    /**
     * Posted by the shutter for the configured delay. When it runs it clears the pending flag,
     * enables the mode scroll again and goes through the permission check that leads to the photo.
     * onPause removes it so no photo is taken in the background.
     */
    private Runnable delayedCaptureRunnable = new Runnable() {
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
        // Time at which a touch-capture recording started; set back to -1 once the too-short tip
        // has been shown for it.
        private long pressTime;//长按时间

        // Asking for the bounds also hides the lead animations, so any gesture that measures them
        // stops the hints.
        @Override
        public float getLowerBound() {
            // Asking for the lower bound also hides the lead animations, so any touch that
            // measures bounds stops them.
            ActivityCamera3.this.hideLeadAnimations();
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
            // Any swipe down marks the camera lead as seen, even on devices where switching is not
            // possible.
            AppConfig.setFirstShowCameraLead(true);
            // Swipe down switches the camera only when there is a front and a back camera.
            if (ConfigHolder.getInstance().hasFrontCamera() && ConfigHolder.getInstance().hasBackCamera()) {
                ActivityCamera3.this.hideLeadAnimations();
                // The first value is 1 in photo mode and 2 in GIF mode, the pattern every
                // CaptureReporter call here follows.
                new CaptureReporter().report(ActivityCamera3.this.captureMode != 0 ? (byte) 2 : (byte) 1, (byte) 11);
                ActivityCamera3.this.switchCamera();
            }
        }

        @Override
        public void onSwipeRight() {
            // Marks the filter lead as seen before anything else, so hideBottomPanel will not play
            // the filter lead animation afterwards.
            AppConfig.setFirstShowFilterLead(true);
            ActivityCamera3.this.hideLeadAnimations();
            int neighbourIndex;
            // While a mapping is active, the neighbour is taken from mappingFilterIndex instead of
            // currentFilterIndex.
            if (ActivityCamera3.this.mappingFilter != null) {
                // The neighbour comes from FilterRegistry.getPreviousIndex; the left swipe uses
                // getNextIndex instead.
                neighbourIndex = FilterRegistry.getPreviousIndex(ActivityCamera3.this.mappingFilterIndex);
            } else {
                neighbourIndex = FilterRegistry.getPreviousIndex(ActivityCamera3.this.currentFilterIndex);
            }
            new CaptureReporter().report(ActivityCamera3.this.captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 10);
            ActionState.clicked = 1;
            CaptureState.level = 1;
            if (!AppConfig.isFirstShowFilterLead()
                    && (neighbourIndex != ActivityCamera3.this.frontFilterIndex || neighbourIndex != ActivityCamera3.this.backFilterIndex)) {
                ActivityCamera3.this.filterPicked = true;
            }
            FilterPickReporter.report(1, FilterRegistry.getFilterName(neighbourIndex));
            // animate true schedules the filter name message, so the new filter's name flashes
            // over the preview.
            ActivityCamera3.this.selectFilterItem(neighbourIndex, true);
        }

        @Override
        public void onSwipeLeft() {
            // Same flow as onSwipeRight, stepping with FilterRegistry.getNextIndex instead.
            AppConfig.setFirstShowFilterLead(true);
            ActivityCamera3.this.hideLeadAnimations();
            int neighbourIndex;
            if (ActivityCamera3.this.mappingFilter != null) {
                neighbourIndex = FilterRegistry.getNextIndex(ActivityCamera3.this.mappingFilterIndex);
            } else {
                neighbourIndex = FilterRegistry.getNextIndex(ActivityCamera3.this.currentFilterIndex);
            }
            new CaptureReporter().report(ActivityCamera3.this.captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 10);
            ActionState.clicked = 1;
            CaptureState.level = 1;
            if (!AppConfig.isFirstShowFilterLead()
                    && (neighbourIndex != ActivityCamera3.this.frontFilterIndex || neighbourIndex != ActivityCamera3.this.backFilterIndex)) {
                ActivityCamera3.this.filterPicked = true;
            }
            FilterPickReporter.report(1, FilterRegistry.getFilterName(neighbourIndex));
            ActivityCamera3.this.selectFilterItem(neighbourIndex, true);
        }

        @Override
        public float getFlingBottom() {
            // The fling area ends at the top of bottomBtnGroup on screen, measured in global
            // coordinates.
            Rect rect = new Rect();
            ActivityCamera3.this.bottomBtnGroup.getGlobalVisibleRect(rect);
            return rect.top;
        }

        @Override
        public float getFlingTop() {
            // The fling area starts below topToolLayout, using its global bottom edge.
            Rect rect = new Rect();
            ActivityCamera3.this.topToolLayout.getGlobalVisibleRect(rect);
            return rect.bottom;
        }

        // The result is true only when the bottom panel or the mapping panel was showing, whether
        // or not the tap closed it. Closing settings, the emoji-lead early exit and the final
        // exposure or shutter branch all return false.
        @Override
        public boolean onSingleTap(MotionEvent motionEvent) {
            boolean handled = true;
            if (ActivityCamera3.this.settingsPanelLayout.getVisibility() == View.VISIBLE) {
                ActivityCamera3.this.dismissSettings();
                handled = false;
            } else {
                ActivityCamera3.this.hideLeadAnimations();
                ActivityCamera3.this.hideEmojiTip();
                // In GIF mode a tap first feeds the guide tips: the long-press tip counts as seen,
                // then the make-picture lead either appears (and the tap stops here) or, if
                // already up, is hidden and saved as seen.
                if (ActivityCamera3.this.captureMode == 1) {
                    AppConfig.setHasShowCaptureEmojiTip(true);
                    if (!AppConfig.isHasShowMakePicEmojiTip()) {
                        if (ActivityCamera3.this.emojiLeadText == null
                                || ActivityCamera3.this.emojiLeadText.getVisibility() != View.VISIBLE) {
                            ActivityCamera3.this.showEmojiLeadTip(ActivityCamera3.this.getResources()
                                    .getString(R.string.pic_emoji_lead_text), false);
                            return false;
                        }
                        ActivityCamera3.this.hideEmojiLeadTip();
                        AppConfig.setHasShowMakePicEmojiTip(true);
                    }
                }
                if (ActivityCamera3.this.bottomPanel.getVisibility() == View.VISIBLE) {
                    // The panel's screen top is measured once and cached. Only taps above it close
                    // the panel and send the filter and beauty reports; taps at or below it leave
                    // the panel open.
                    if (ActivityCamera3.this.bottomPanelTop <= 0) {
                        int[] location = new int[2];
                        ActivityCamera3.this.bottomPanel.getLocationOnScreen(location);
                        ActivityCamera3.this.bottomPanelTop = location[1];
                    }
                    if (ActivityCamera3.this.bottomPanelTop > 0
                            && motionEvent.getRawY() < ActivityCamera3.this.bottomPanelTop) {
                        // Closing the panel this way sends the same filter, beauty and small-face
                        // reports as the back key does.
                        ActivityCamera3.this.hideBottomPanel();
                        ActionState.filterName = FilterRegistry.getFilterName(ActivityCamera3.this.currentFilterIndex);
                        ActionState.report(ActivityCamera3.this.categoryChanged ? 1 : 2,
                                ActivityCamera3.this.currentFilterName);
                        BeautyReporter.report();
                        BeautyLevelReporter.report();
                    }
                } else if (ActivityCamera3.this.mappingPanelLayout.getVisibility() == View.VISIBLE) {
                    if (ActivityCamera3.this.mappingPanelTop <= 0) {
                        int[] location = new int[2];
                        ActivityCamera3.this.mappingPanelLayout.getLocationOnScreen(location);
                        ActivityCamera3.this.mappingPanelTop = location[1];
                    }
                    if (ActivityCamera3.this.mappingPanelTop > 0
                            && motionEvent.getRawY() < ActivityCamera3.this.mappingPanelTop) {
                        ActivityCamera3.this.hideMappingPanel();
                    }
                } else {
                    // Without touch capture a tap toggles the exposure slider; with it, the tap
                    // goes through the shutter button's own callback, so the delay timer, debounce
                    // and permission check of a real shutter click apply.
                    if (!AppConfig.isTakePhotoByTouch()) {
                        if (ActivityCamera3.this.exposureView.getVisibility() == View.VISIBLE) {
                            ActivityCamera3.this.exposureView.setVisibility(View.GONE);
                        } else {
                            ActivityCamera3.this.exposureView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        TakeImageBtn.ClickListener callback = ActivityCamera3.this.shutterButton.getCallback();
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
        public void onLongPressed(MotionEvent motionEvent) {
            // A long press on the preview starts recording only with touch capture on, permissions
            // granted and no recording running; it is ignored during a timed photo countdown.
            // checkCapturePermissions also opens the permission screen when something is missing.
            if (!ActivityCamera3.this.delayedCapture) {
                ActivityCamera3.this.isTouchActive = true;
                if (AppConfig.isTakePhotoByTouch() && ActivityCamera3.this.checkCapturePermissions()
                        && !ActivityCamera3.this.bottomHidden) {
                    ActivityCamera3.this.shutterButton.setAlpha(1.0F);
                    if (ActivityCamera3.this.settingsPanelLayout.getVisibility() == View.VISIBLE) {
                        ActivityCamera3.this.settingsPanelLayout.setVisibility(View.GONE);
                    }
                    if (ActivityCamera3.this.captureMode == 1 && ActivityCamera3.this.captureEmojiTipText != null
                            && ActivityCamera3.this.captureEmojiTipText.getVisibility() == View.VISIBLE) {
                        if (ActivityCamera3.this.captureEmojiTipText.getVisibility() == View.VISIBLE) {
                            AppConfig.setHasShowCaptureEmojiTip(true);
                        }
                        ActivityCamera3.this.hideEmojiTip();
                        if (!AppConfig.isHasShowMakePicEmojiTip()) {
                            if (ActivityCamera3.this.emojiLeadText == null
                                    || ActivityCamera3.this.emojiLeadText.getVisibility() != View.VISIBLE) {
                                ActivityCamera3.this.showEmojiLeadTip(ActivityCamera3.this.getResources()
                                        .getString(R.string.pic_emoji_lead_text), false);
                                return;
                            }
                            ActivityCamera3.this.hideEmojiLeadTip();
                            AppConfig.setHasShowMakePicEmojiTip(true);
                        }
                    }
                    // While the lead tip is up this press only dismisses it and records it as
                    // seen; otherwise the top buttons are hidden and recording starts.
                    if (ActivityCamera3.this.emojiLeadText != null
                            && ActivityCamera3.this.emojiLeadText.getVisibility() == View.VISIBLE) {
                        ActivityCamera3.this.hideEmojiLeadTip();
                        AppConfig.setHasShowMakePicEmojiTip(true);
                    } else {
                        ActivityCamera3.this.settingsToggleButton.setVisibility(View.GONE);
                        ActivityCamera3.this.ratioButton.setVisibility(View.GONE);
                        ActivityCamera3.this.switchCameraButton.setVisibility(View.GONE);
                        // Start time for the 500 ms too-short check in onTouchUp.
                        pressTime = System.currentTimeMillis();
                        AppConfig.setHasRecordedVideo(true);
                        ActivityCamera3.this.startRecording();
                        ActivityCamera3.this.recordTimeText.setVisibility(View.GONE);
                        CaptureReporter.reportStart(ActivityCamera3.this.captureMode != 0 ? (byte) 2 : (byte) 1, (byte) 9);
                    }
                }
            }
        }

        // Only acts when touch capture is on and a recording was started (bottomHidden); otherwise
        // a lift just clears isTouchActive.
        @Override
        public void onTouchUp() {
            ActivityCamera3.this.isTouchActive = false;
            if (AppConfig.isTakePhotoByTouch() && ActivityCamera3.this.bottomHidden) {
                ActivityCamera3.this.settingsToggleButton.setVisibility(View.VISIBLE);
                if (ActivityCamera3.this.captureMode == 0) {
                    ActivityCamera3.this.ratioButton.setVisibility(View.VISIBLE);
                }
                // The switch button returns only on devices with both a front and a back camera.
                if (ConfigHolder.getInstance().hasFrontCamera() && ConfigHolder.getInstance().hasBackCamera()) {
                    ActivityCamera3.this.switchCameraButton.setVisibility(View.VISIBLE);
                } else {
                    ActivityCamera3.this.switchCameraButton.setVisibility(View.GONE);
                }
                // 按住时间不足0.5秒时提示过短
                if (pressTime != -1L && System.currentTimeMillis() - pressTime < 500L) {
                    ActivityCamera3.this.showEmojiTip(ActivityCamera3.this.getString(R.string.emoji_too_short_tip),
                            true);
                    pressTime = -1L;
                }
                // Restores the shutter and cancels both animators; the progress animator's end
                // listener then finishes the recording through resetShutterState.
                ActivityCamera3.this.cancelRecordingUi();
            }
        }
    };
    /**
     * Watches effect events of the mapping filter; applyMappingConfig registers it for non-text
     * mappings and releaseMapping removes it.
     */
    private EffectListener faceEffectListener = new EffectListener() {
        @Override
        public void onEffectEvent(EffectNode effectNode, int[] results) {
            // triggerTipHidden latches true on the first FaceEffect result equal to 1. Later results are
            // then ignored, and other effect nodes never change it.
            if (effectNode instanceof FaceEffect && !ActivityCamera3.this.triggerTipHidden) {
                for (int result : results) {
                    if (result == 1) {
                        ActivityCamera3.this.triggerTipHidden = true;
                        return;
                    }
                }
                return;
            }
        }
    };
    private boolean isCameraReady = false;
    /**
     * Guards addEmotionFragment so the emotion fragment is added only once.
     */
    private boolean emotionFragmentAdded = false;
    /**
     * This starts hidden, as the stub is.
     */
    private int noFaceVisibility = View.GONE;
    /**
     * Guards initMappingFragment so the mapping panel fragment is added only once, though
     * showMappingPanel calls it again.
     */
    private boolean mappingFragmentAdded = false;
    /**
     * Small-face level buttons. The new level reaches the engine and AppConfig only when no
     * mapping is active; during a mapping the selection and report still change, but the engine
     * keeps its level.
     */
    private View.OnClickListener smallFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id doubles as the child index in smallFaceItemsLayout. Tapping the selected
            // level resets it to 0; at 0 nothing changes. With level 3 selected, tapping 3 gives 0
            // and tapping 5 gives 5.
            if (view.getId() == ActivityCamera3.this.smallFaceLevel) {
                if (ActivityCamera3.this.smallFaceLevel != 0) {
                    ((FilterLevelItemView) ActivityCamera3.this.smallFaceItemsLayout.getChildAt(ActivityCamera3.this.smallFaceLevel))
                            .setNormalStyle();
                    ActivityCamera3.this.smallFaceLevel = 0;
                    ((FilterLevelItemView) ActivityCamera3.this.smallFaceItemsLayout.getChildAt(ActivityCamera3.this.smallFaceLevel))
                            .setSelectedStyle();
                }
            } else {
                ((FilterLevelItemView) ActivityCamera3.this.smallFaceItemsLayout.getChildAt(ActivityCamera3.this.smallFaceLevel))
                        .setNormalStyle();
                ActivityCamera3.this.smallFaceLevel = view.getId();
                ((FilterLevelItemView) ActivityCamera3.this.smallFaceItemsLayout.getChildAt(ActivityCamera3.this.smallFaceLevel))
                        .setSelectedStyle();
            }
            if (ActivityCamera3.this.mappingFilter == null) {
                ActivityCamera3.this.applySmallFaceLevel(ActivityCamera3.this.smallFaceLevel);
            }
            BeautyLevelReporter.clicked = 1;
            BeautyLevelReporter.value = String.valueOf(ActivityCamera3.this.smallFaceLevel);
        }
    };
    /**
     * Beauty level buttons with ids 0 to 5, using the same toggle rule as the small-face items:
     * tapping the selected level returns to 0, tapping another selects it. Unlike small-face, the
     * level always goes to the engine and AppConfig, even with a mapping active, and the items are
     * restyled from beautifyId.
     */
    private View.OnClickListener beautifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ActivityCamera3.this.beautifyId) {
                if (ActivityCamera3.this.beautifyId != 0) {
                    ActivityCamera3.this.beautifyId = 0;
                }
            } else {
                ActivityCamera3.this.beautifyId = view.getId();
            }
            ActivityCamera3.this.cameraEngine.setBeautyLevel(ActivityCamera3.this.beautifyId);
            AppConfig.setBeautifyLevel(ActivityCamera3.this.beautifyId);
            ActivityCamera3.this.refreshBeautifyItems();
            BeautyReporter.clicked = 1;
            BeautyReporter.value = String.valueOf(ActivityCamera3.this.beautifyId);
        }
    };
    /**
     * True from the moment a recording is requested until finishRecording or a failed prepare;
     * touch handlers use it to tell whether a recording is in progress.
     */
    private boolean bottomHidden = false;
    /**
     * Created per recording by prepareRecorder and released and nulled by finishRecording; the
     * render callbacks read it, which is why they null-check it.
     */
    private VideoExporter mediaRecorder = null;
    /**
     * Render listener that forwards GL frames to the recorder's encoder; handed to the engine when
     * the progress animator starts and dropped in finishRecording.
     */
    private GPUImageRenderer.RenderListener cameraListener = null;
    private boolean frameRequested = false;
    /**
     * Hooks from the picture editor fragment: once its layout is ready the camera views are
     * hidden, and on exit the preview comes back and the camera is reopened.
     */
    private PictureEditFragment.EditActionListener editActionListener = new PictureEditFragment.EditActionListener() {
        @Override
        public void onLayoutReady() {
            ActivityCamera3.this.cameraContainer.setVisibility(View.GONE);
            ActivityCamera3.this.glSurfaceView.setVisibility(View.GONE);
        }

        @Override
        public void onExit() {
            ActivityCamera3.this.showCameraPreview();
        }
    };
    private AlphaBtn preferenceButton;
    private TextView mappingGuideText, delayText;
    private TextView makingTab;
    private ImageView blurCornerIcon, filterLeadFinger;
    private LinearLayout lightSettingLayout, preferenceLayout;
    private LinearLayout beautifyContainer, beautifyItemsLayout;
    private RelativeLayout contentContainer;
    private ViewStub noFaceStub;
    private TextView delayCountdownText;
    private PermissionRequester permissionRequester;
    private boolean effectSwitched = false;
    private int screenWidth, screenHeight;
    private View gradientBackground;
    private TextView topHintText;
    private TextView bottomHintText;
    private LinearLayout toolbarLayout;
    private LinearLayout actionLayout;
    private AlphaBtn menuButton;
    private LinearLayout menuLayout;
    private TextView menuText;
    private AlphaBtn settingsButton;
    private TextView statusText;
    private ImageView previewImage;
    /**
     * Camera id that was open when the first sticker of a mapping session was applied; -1 when no
     * mapping is active.
     */
    private int mappingCameraId = -1;
    private View maskView;
    private View shadowCover;
    private RelativeLayout textInputLayout;
    /**
     * Whether the text-mapping field was edited in the current input session; set by the first
     * text change after showTextInput.
     */
    private boolean isInputting;
    /**
     * Default text of the mapping being edited; used when the user clears the field and to log
     * whether the result equals the default.
     */
    private String lastContent;
    private String currentText;
    private EmotionGroupFragment emotionFragment;
    private TextView modeText;
    private int selectedTab = 0;
    /**
     * Whether the user switched between two non-zero filters while a mapping was active;
     * releaseMapping then keeps that filter for the camera.
     */
    private boolean filterChosenInMapping = false;
    /**
     * Key of the sticker applied last; compared with the next sticker to set effectSwitched and
     * attached to the text-edit logs.
     */
    private String currentEmojiKey = null;
    private TextView titleText;
    private LinearLayout settingLayout;
    private TextView settingText;
    private AlphaBtn settingButton;
    private LinearLayout filterLayout;
    private TextView filterText;
    private LinearLayout stickerLayout;
    private AlphaBtn stickerButton;
    private TextView stickerText;
    private RelativeLayout topBarLayout;
    private RelativeLayout bottomBarLayout;
    private ImageView galleryImage;
    private LinearLayout subBottomLayout;
    private TextView hintSubText;
    /**
     * Ratio in use when GIF mode was entered; GIF mode forces a square preview and exitGifMode
     * restores this value.
     */
    private int ratioBeforeGif;
    private int tabIndex = 0;
    /**
     * True until the first restartCamera call; that call, made by onResume with reopen false,
     * never opens or reopens the camera.
     */
    private boolean isFirstResume = true;
    private ImageView shutterIcon;
    private LinearLayout bottomTabLayout;
    private int previewState;
    private AlphaBtn anchorButton;
    private int selectedTabId = 0;
    private int currentPage = 0; //默认选中那个tab,0:滤镜；1：美化；2:创意
    private TextView tipText;
    private LinearLayout settingsContent;
    private LinearLayout lightLayout;
    private TextView lightText;
    private ImageView thumbImage;
    private TextView galleryName;
    private TextView mappingName;
    private TextView filterName;
    private TextView hotTextName;
    private int bottomBarHeight;
    private LinearLayout cornerBar;
    private TextView blackCornerText;
    private TextView blurCornerText;
    private TextView hotTextLabel;
    private AlphaBtn emotionPanelButton;
    private BlackCornerFilter blackCornerFilter;
    private BlurCornerFilter blurCornerFilterA;
    private BlurCornerFilter blurCornerFilterB;
    private ObjectAnimator toastHideAnimator;
    private TextView filterLabel;
    private TextView mappingLabel;
    private String emojiText = "";
    private int currentEmotionIndex;
    private View filterCenterIndicator;
    private long timestamp;
    /**
     * Lets the no-face tip appear once; updateNoFaceTip clears it when the tip is shown or a face
     * is found.
     */
    private boolean canShowNoFace = true;
    private ValueAnimator shutterScaleAnimator;
    private int filterIndex = 0;
    private boolean isLoading = false;
    private int appEnterCount;
    private ImageView previewThumb;
    private ImageView previewIcon;
    private int cameraMode;
    /**
     * Debounces shutter clicks: set on an accepted click and cleared by message 822 one second
     * later.
     */
    private boolean shutterBusy;
    private AlphaBtn keyboardBtn;
    private int lastMode = 0;
    private boolean shotReported = false;
    /**
     * Set when pauseEngineUntilFrame paused the engine; the next preview frame resumes the engine
     * and clears the flag.
     */
    private boolean enginePaused = false;

    /**
     * The steps run in a fixed order. cameraEngine must exist before initViews, because
     * initCameraAndGpu wraps it in GPUImage and loads the first filter onto it, and the saved
     * front filter index is loaded first for the same reason. initBeauty runs after initViews
     * since refreshBeautifyItems reads the beauty page, and the permission check needs
     * cameraLoader from initCameraAndGpu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera3);
        resetState();
        CaptureState.reset();
        ListenerRegistry.getInstance().init();
        permissionRequester = new com.alterel.xcamera.permission.PermissionRequester(this);
        cameraEngine = new CameraController(2);
        cameraEngine.setCallback(this);
        cameraEngine.setInitCallback(new InitFinishListener());
        loadFrontFilterIndex();
        initViews();
        bindListeners();
        initBeauty();
        setupShutterAnimators();
        checkStartPermissions();
        initMappingFragment();
        addEmotionFragment();
        restoreMode(savedInstanceState);
        // Runs after initViews because it changes the layout params of the bottom group and
        // shutter found there.
        adjustBottomMargins();
    }

    /**
     * Compares the display size the app may use with the real screen height. When they differ,
     * part of the screen is taken by a system bar, and the bottom button group and the shutter
     * each lose 10 dp of bottom margin and all their padding, moving them closer to the bottom
     * edge.
     */
    private void adjustBottomMargins() {
        // handle navigation bar
        Rect displayRect = new Rect();
        getWindowManager().getDefaultDisplay().getRectSize(displayRect);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (displayRect.bottom != realHeight) {
            // translate the bottom bar control
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBtnGroup.getLayoutParams();
            layoutParams.bottomMargin -= DimenUtils.dpToPx(getApplicationContext(), 10.0f);
            bottomBtnGroup.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams shutterParams = (RelativeLayout.LayoutParams) shutterButton.getLayoutParams();
            shutterParams.bottomMargin -= DimenUtils.dpToPx(getApplicationContext(), 10.0f);
            shutterButton.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Queues the mode indicator for the saved captureMode, where 0 is photo and anything else GIF;
     * without a saved state photo mode is used. Each call replaces any mode message still pending,
     * so of this call and the later one from onRestoreInstanceState only the last takes effect.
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
        restoreMode(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Only captureMode is written to the bundle by this method; restoreMode reads it back.
        outState.putInt("mode", captureMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * The settings, capture, sticker, bottom-bar, hot-text and lead views are looked up first;
     * initCameraAndGpu runs last because it creates cameraLoader and loads the first filter onto
     * the engine.
     */
    private void initViews() {
        initSettingViews();
        initCaptureViews();
        initStickerViews();
        initBottomBar();
        initHotTextViews();
        initLeadViews();
        initCameraAndGpu();
    }

    /**
     * Builds the render chain: a GPUImage around cameraEngine, its renderer bound to the GL view
     * with the shared frame buffer helper, and this activity as the renderer's event and
     * surface-size listener. A CameraEventListener is then built from the activity and the
     * GPUImage and handed to the touch view with the gesture callback. Finally the filter for the
     * active index is loaded onto the engine.
     */
    private void initCameraAndGpu() {
        Point point = new Point();
        // The display size excludes system bars; screenWidth and screenHeight feed the tab sync,
        // the keyboard check and tip placement.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        GLSurfaceView surfaceView = findViewById(R.id.surfaceView);
        cameraManager = new GPUImage(this, cameraEngine);
        renderHandler = cameraManager.getRenderer();
        cameraManager.setGLSurfaceView(surfaceView);
        renderHandler.setFrameBufferHelper(jp.co.cyberagent.android.gpuimage.FrameBufferHelper.SHARED);
        renderHandler.setEventListener(this);
        renderHandler.setSurfaceSizeListener(this);
        cameraLoader = new CameraEventListener(this, cameraManager, this);
        switchCameraButton = findViewById(R.id.img_switch_camera);
        switchCameraButton.setOnClickListener(this);
        // The switch button is hidden unless the device has both a front and a back camera.
        if (!ConfigHolder.getInstance().hasFrontCamera() || !ConfigHolder.getInstance().hasBackCamera()) {
            switchCameraButton.setVisibility(View.GONE);
        }
        touchView = findViewById(R.id.touch_view);
        touchView.setCameraLoader(cameraLoader);
        touchView.setTouchCallback(cameraTouchCallback);
        initOrientationListener();
        int activeFilterIndex = getActiveFilterIndex();
        loadFilters(activeFilterIndex);
        // Reports the filter name for the active filter index that was just loaded.
        FilterPickReporter.report(1, com.alterel.xcamera.ui.widget.FilterRegistry.getFilterName(activeFilterIndex));
    }

    private void initLeadViews() {
        filterLeadLayout = findViewById(R.id.mainpage_filter_lead_layout);
        cameraLeadLayout = findViewById(R.id.mainpage_camera_lead_layout);
        filterLeadFinger = findViewById(R.id.filter_lead_finger_iv);
        cameraLeadFinger = findViewById(R.id.camera_lead_finger_iv);
        contentContainer = findViewById(R.id.content_container);
        // Layout changes of the content container are the signal updateKeyboardState uses to infer
        // whether the soft keyboard is up.
        contentContainer.addOnLayoutChangeListener(this);
        cameraContainer = findViewById(R.id.cameraLayout);
        editorFrame = findViewById(R.id.pictureEditorFragment);
        topToolLayout = findViewById(R.id.top_tool_layout);
        initBottomBar();
        focusImageView = findViewById(R.id.focusImageView);
        glSurfaceView = findViewById(R.id.surfaceView);
        bottomBtnGroup = findViewById(R.id.rl_mainpage_bottom_btn_group);
        exposureView = findViewById(R.id.exposureView);
        // The exposure slider is 80 dp wide and covers 80% of the height below a 120 dp top area,
        // centred in it. Example: a 2000 px screen at 3x density has 1640 px below 360 px, so the
        // slider is 1312 px tall with a top margin of (1640 - 1312) / 2 + 360 = 524 px.
        int exposureSpan = ScreenUtil.getScreenHeight(getApplicationContext()) - DimenUtils.dpToPx(getApplicationContext(), 120.0f);
        int exposureWidth = DimenUtils.dpToPx(getApplicationContext(), 80.0f);
        int exposureHeight = (int) (0.8f * exposureSpan);
        int marginTop = (int) ((exposureSpan - exposureHeight) / 2f) + DimenUtils.dpToPx(getApplicationContext(), 120.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(exposureWidth, exposureHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, marginTop, 0, 0);
        exposureView.setLayoutParams(params);
        delayCountdownText = findViewById(R.id.mainpage_delay_capture_number_tv);
    }

    private void initStickerViews() {
        mappingPanelLayout = findViewById(R.id.mainpage_tiezhi_tab_layout);
        triggerTipText = findViewById(R.id.mainpage_mapping_trigger_tips);
        mappingNameText = findViewById(R.id.mapping_name);
        gradientBackground = findViewById(R.id.mainpage_capture_btn_gradiant_bg);
        noFaceStub = findViewById(R.id.mainpage_facedetect_noFace);
        mappingGuideText = findViewById(R.id.mainpage_tiezhi_lead_text);
        // The mapping guide starts hidden; showGuideText shows it for 2.5 seconds at a time.
        mappingGuideText.setVisibility(View.GONE);
    }

    /**
     * Inflates the three pager pages: the filter strip with category tabs and corner effect icons,
     * the beauty levels and the small-face levels. The beauty and small-face items themselves are
     * not created here; selectBottomPage adds them the first time their page is opened.
     */
    private void initBottomBar() {
        filterNameLabel = findViewById(R.id.filter_name);
        filterNameLayout = findViewById(R.id.filter_name_parent_layout);
        filterGroupText = findViewById(R.id.filter_group);
        filterTab = (TextView) findViewById(R.id.main_bottom_tab_filter);
        beautifyTab = (TextView) findViewById(R.id.main_bottom_tab_beautify);
        makingTab = (TextView) findViewById(R.id.main_bottom_tab_mking);
        bottomPanel = (LinearLayout) findViewById(R.id.mainpage_bottom_layout);
        contentPager = (NoScrollViewPager) findViewById(R.id.editpage_filter_viewpager);
        List<View> views = new ArrayList();
        RelativeLayout filterPageLayout = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.main_lvjing_editpage_layout, null);
        filterScroller = (FilterHorizontalScrollView) filterPageLayout.findViewById(R.id.mainpage_bottom_lvjing_scroller);
        filterItemContainer = (LinearLayout) filterPageLayout.findViewById(R.id.mainpage_bottom_lvjing_container);
        portraitTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_portrait);
        landscapeTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_landscape);
        foodTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_food);
        videoTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_video);
        foodTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_food);
        artTab = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_art);
        blackCornerIcon = (ImageView) filterPageLayout.findViewById(R.id.mainpage_bottom_left_bar_black_corner);
        blurCornerIcon = (ImageView) filterPageLayout.findViewById(R.id.mainpage_bottom_left_bar_blur);
        LinearLayout beautifyPageLayout = (LinearLayout) View.inflate(this, R.layout.main_meiyan_editpage_layout, null);
        beautifyContainer = (LinearLayout) beautifyPageLayout.findViewById(R.id.mainpage_bottom_tab_meiyan);
        beautifyItemsLayout = (LinearLayout) beautifyPageLayout.findViewById(R.id.mainpage_bottom_meiyan_scroller);
        LinearLayout makingPageLayout = (LinearLayout) View.inflate(this, R.layout.main_meixing_editpage_layout, null);
        smallFaceItemsLayout = (LinearLayout) makingPageLayout.findViewById(R.id.mainpage_bottom_meixing_scroller);
        views.add(filterPageLayout);
        views.add(beautifyPageLayout);
        views.add(makingPageLayout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        contentPager.setAdapter(adapter);
        // An offscreen limit of 2 with three pages keeps every page attached, so the strip keeps
        // its scroll position when switching tabs.
        contentPager.setOffscreenPageLimit(2);
        // Scroll state changes drive the category tab highlight through FilterScrollListener.
        filterScroller.setScrollViewListener(new FilterScrollListener());
    }

    /**
     * Looks up the settings panel and reflects saved settings in it: the delay icon for 0, 3 or 7
     * seconds with its label dimmed at 0, the touch-capture selection, and red badges on the
     * filter and mapping buttons until their guides have been clicked.
     */
    private void initSettingViews() {
        settingsToggleButton = (AlphaBtn) findViewById(R.id.img_setting);
        settingsPanelLayout = (LinearLayout) findViewById(R.id.mainpage_setting_layout);
        lightButton = (AlphaBtn) findViewById(R.id.mainpage_setting_light);
        lightSettingLayout = (LinearLayout) findViewById(R.id.mainpage_setting_light_layout);
        preferenceLayout = (LinearLayout) findViewById(R.id.mainpage_setting_setting);
        preferenceButton = (AlphaBtn) findViewById(R.id.mainpage_setting_setting_iv);
        preferenceText = (TextView) findViewById(R.id.mainpage_setting_setting_tv);
        delayCaptureLayout = (LinearLayout) findViewById(R.id.mainpage_setting_delay_capture_layout);
        delayButton = (AlphaBtn) findViewById(R.id.mainpage_setting_delay_iv);
        delayText = (TextView) findViewById(R.id.mainpage_setting_delay_tv);
        // Any other stored delay matches no case and leaves the icon and label as the layout
        // defines them.
        switch (com.alterel.xcamera.config.AppConfig.getTakePhotoDelaySecond()) {
            case 0:
                delayButton.setImageResource(R.drawable.ic_delay_capture_zero);
                delayText.setAlpha(0.5f);
                break;
            case 3:
                delayButton.setImageResource(R.drawable.ic_delay_capture_three);
                delayText.setAlpha(1.0f);
                break;
            case 7:
                delayButton.setImageResource(R.drawable.ic_delay_capture_seven);
                delayText.setAlpha(1.0f);
                break;
            default:
                break;
        }
        touchCaptureLayout = (LinearLayout) findViewById(R.id.mainpage_setting_touch_capture_layout);
        touchCaptureButton = (AlphaBtn) findViewById(R.id.mainpage_setting_touch_iv);
        touchCaptureText = (TextView) findViewById(R.id.mainpage_setting_touch_tv);
        if (com.alterel.xcamera.config.AppConfig.isTakePhotoByTouch()) {
            touchCaptureButton.setSelected(true);
            touchCaptureText.setAlpha(1.0f);
        } else {
            touchCaptureButton.setSelected(false);
            touchCaptureText.setAlpha(0.5f);
        }
        galleryButton = (AlphaBtn) findViewById(R.id.button_gallery);
        galleryNameText = (TextView) findViewById(R.id.name_gallery_tv);
        ratioButton = (AlphaBtn) findViewById(R.id.img_ratio);
        filterButton = (AlphaBtn) findViewById(R.id.button_filter);
        filterButtonText = (TextView) findViewById(R.id.name_filter_tv);
        if (!com.alterel.xcamera.config.AppConfig.isFilterGuideBudgeClicked()) {
            filterButton.showBadge();
            filterButton.getBadgeViewHelper().setBackgroundColor(getResources().getColor(R.color.badge_color_red));
            filterButton.getBadgeViewHelper().setMarginTop(0);
            filterButton.getBadgeViewHelper().setMarginRight(0);
        } else {
            filterButton.hideBadge();
        }
        mappingButton = (AlphaBtn) findViewById(R.id.button_mapping);
        mappingButtonText = (TextView) findViewById(R.id.name_mapping_tv);
        updateMappingBadge();
    }

    /**
     * Shows or hides the mapping button badge according to whether its guide has been clicked.
     */
    public void updateMappingBadge() {
        if (!com.alterel.xcamera.config.AppConfig.isMappingGuideBudgeClicked()) {
            mappingButton.showBadge();
            mappingButton.getBadgeViewHelper().setBackgroundColor(getResources().getColor(R.color.badge_color_red));
            mappingButton.getBadgeViewHelper().setMarginTop(0);
            mappingButton.getBadgeViewHelper().setMarginRight(0);
        } else {
            mappingButton.hideBadge();
        }
    }

    private void initCaptureViews() {
        shutterButton = findViewById(R.id.button_capture);
        if (shutterButton != null) {
            // The recording progress ring starts empty.
            shutterButton.setProgress(0.0f);
        }
        takePictureHint = findViewById(R.id.mainpage_text_takepicture);
        // The take-picture hint is hidden once a video has been recorded. The null check comes
        // after the first use of takePictureHint, so it does not protect that use.
        if (com.alterel.xcamera.config.AppConfig.hasRecordedVideo()) {
            takePictureHint.setVisibility(View.GONE);
        } else {
            takePictureHint.setVisibility(View.VISIBLE);
        }
        if (takePictureHint != null) {
            takePictureHint.setText(getString(R.string.mainpage_takepicture));
        }
        recordTimeText = findViewById(R.id.mainpage_text_recode_time);
    }

    /**
     * Sets up the hot-text row and the subtitle input used in GIF mode. The subtitle starts
     * read-only: disableInput removes its key listener, and enableInput later restores the one
     * saved here.
     */
    private void initHotTextViews() {
        this.hotTextLayout = findViewById(R.id.mainpage_hottext_ll);
        this.hotTextButton = findViewById(R.id.mainpage_hottext_btn);
        if (!AppConfig.isHasClickHotTextIcon()) {
            this.hotTextButton.showBadge();
            this.hotTextButton.getBadgeViewHelper().setBackgroundColor(getResources().getColor(R.color.badge_color_red));
            this.hotTextButton.getBadgeViewHelper().setMarginRight(0);
            this.hotTextButton.getBadgeViewHelper().setMarginTop(0);
        } else {
            this.hotTextButton.hideBadge();
        }
        this.hotText = findViewById(R.id.mainpage_hottext_tv);
        this.colorPicker = findViewById(R.id.emotion_color_picker);
        Rect mScreenSize = new Rect();
        this.getWindowManager().getDefaultDisplay().getRectSize(mScreenSize);
        DisplayMetrics realSize = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(realSize);
        int realHeight = realSize.heightPixels;
        // With an on-screen navigation bar, place the hot text row right below the preview
        if (mScreenSize.bottom != realHeight) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.surfaceView);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.topMargin = DimenUtils.dpToPx(5.0f);
            this.hotTextLayout.setLayoutParams(layoutParams);
            this.hotText.setPadding(0, 0, 0, 0);
        }
        this.emotionContainer = findViewById(R.id.mainpage_emotionText_tab_layout);
        this.subtitleEditText = findViewById(R.id.emotionText_input);
        this.shadowCover = findViewById(R.id.shadowCover);
        this.shadowCover.setOnClickListener(this);
        // Saved before disableInput clears it; otherwise enableInput would have no listener to
        // restore.
        this.defaultKeyListener = this.subtitleEditText.getKeyListener();
        this.disableInput();
    }

    /**
     * Attaches click listeners for the tabs and corner icons, a watcher that keeps the emotion
     * panel in step with the subtitle, the color picker callback, the shutter callback and the
     * exposure slider.
     */
    private void bindListeners() {
        this.filterTab.setOnClickListener(this);
        this.beautifyTab.setOnClickListener(this);
        this.makingTab.setOnClickListener(this);
        this.blackCornerIcon.setOnClickListener(this);
        this.blurCornerIcon.setOnClickListener(this);
        this.foodTab.setOnClickListener(this);
        this.portraitTab.setOnClickListener(this);
        this.landscapeTab.setOnClickListener(this);
        this.videoTab.setOnClickListener(this);
        this.artTab.setOnClickListener(this);
        this.subtitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Every subtitle edit is passed to the emotion fragment as its selected key.
                if (emotionFragment != null) {
                    emotionFragment.setSelectedKey(editable.toString());
                }
            }
        });
        // In GIF mode touching the subtitle closes an open mapping or filter panel; returning
        // false lets the field still handle the touch itself.
        this.subtitleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (captureMode == 1) {
                    if (mappingPanelLayout.getVisibility() == View.VISIBLE) {
                        hideMappingPanel();
                    }
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        hideBottomPanel();
                    }
                }
                return false;
            }
        });
        this.colorPicker.setColorSelectCallback(new ColorPicker.ColorSelectCallback() {
            @Override
            public void onColorSelected(String color) {
                if (color != null) {
                    // Black text gets a white stroke, any other color a black one
                    if (color.contains("#000000")) {
                        subtitleEditText.setStrokeColor(getResources().getColor(R.color.white));
                    } else {
                        subtitleEditText.setStrokeColor(getResources().getColor(R.color.black));
                    }
                    subtitleEditText.setTextColor(Color.parseColor(color));
                }
            }
        });
        this.shutterButton.setCallback(new ShutterClickListener());
        // Exposure slider progress goes straight to the engine.
        this.exposureView.setProgressListener(new ExposureView.ProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                cameraEngine.setExposure(progress);
            }
        });
    }

    /**
     * Scales the design text size by 240 dp over the usable width, which is the screen width minus
     * 120 dp. Example: a 1080 px screen at 3x density gives a usable 720 px and 240 dp = 720 px,
     * so the factor is 1; a narrower usable width makes the text larger.
     */
    private void initSubtitleTextSize() {
        float screenWidth = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(120.0f);
        float textSize = DimenUtils.dpToPx(getApplicationContext(), 240.0f) * 1.0f / screenWidth
                * getResources().getDimensionPixelSize(R.dimen.activity_emotiontext_input_text);
        this.subtitleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Makes the subtitle read-only by removing its key listener and hiding the cursor; its text is
     * kept.
     */
    private void disableInput() {
        this.subtitleEditText.setKeyListener(null);
        this.subtitleEditText.setCursorVisible(false);
    }

    /**
     * Restores the saved key listener and clears focus, so the field can be edited again without
     * being active right away.
     */
    private void enableInput() {
        this.subtitleEditText.setKeyListener(this.defaultKeyListener);
        this.subtitleEditText.clearFocus();
    }

    private boolean isInputEmpty() {
        final String s = this.subtitleEditText.getText().toString();
        return TextUtils.isEmpty(s);
    }

    /**
     * True when the subtitle still holds exactly the last preset text; an empty preset never
     * counts as unchanged.
     */
    private boolean isInputUnchanged() {
        final String s = this.subtitleEditText.getText().toString();
        return !TextUtils.isEmpty(this.emotionText) && this.emotionText.equals(s);
    }

    /**
     * Reports a subtitle session when the emotion input closes. The result type is 1 when the text
     * still equals the preset and 2 otherwise, and the dirty value is 1 if a preset was picked
     * since the last report. dirtyFlag is cleared so the next session starts fresh.
     */
    private void reportInputEdit() {
        final boolean unchanged = this.isInputUnchanged();
        final byte resultType = (byte) (unchanged ? 1 : 2);
        final EditStatReport report = new EditStatReport();
        final byte source = 1;
        byte dirty;
        if (this.dirtyFlag) {
            dirty = 1;
        }
        else {
            dirty = 2;
        }
        report.report(source, dirty, resultType, this.subtitleEditText.getText().toString(), this.colorPicker.getSelectedColor(), this.emotionInputSource, (byte)1);
        this.dirtyFlag = false;
    }

    private void hideTopButtons() {
        this.settingsToggleButton.setVisibility(View.GONE);
        this.ratioButton.setVisibility(View.GONE);
        this.switchCameraButton.setVisibility(View.GONE);
    }

    /**
     * Shows the tip bubble above the bottom button group, creating it and adding it to
     * cameraContainer on first use. Without animation it stays up until hideEmojiTip; with
     * animation it fades in over DURATION, waits 1.5 s, fades out and goes GONE. A running fade-in
     * is cancelled before a new one starts.
     */
    private void showEmojiTip(String text, boolean isAnimation) {
        if (this.captureEmojiTipText == null) {
            this.captureEmojiTipText = new TextView(getApplicationContext());
            this.captureEmojiTipText.setBackground(getResources().getDrawable(R.drawable.bg_emoji_longclick_tip));
            this.captureEmojiTipText.setTextColor(getResources().getColor(R.color.white));
            this.captureEmojiTipText.setTextSize(16.0f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, R.id.rl_mainpage_bottom_btn_group);
            params.bottomMargin = DimenUtils.dpToPx(getApplicationContext(), 4.35f);
            this.captureEmojiTipText.setLayoutParams(params);
            this.captureEmojiTipText.setPadding(DimenUtils.dpToPx(17.5f), DimenUtils.dpToPx(10.0f), DimenUtils.dpToPx(17.5f), DimenUtils.dpToPx(15.15f));
            this.cameraContainer.addView(this.captureEmojiTipText);
        }
        // Copies the shutter's vertical offset, which shrinkShutterButton changes, so the bubble
        // moves with the shutter.
        this.captureEmojiTipText.setTranslationY(this.shutterButton.getTranslationY());
        this.captureEmojiTipText.setText(text);
        if (!isAnimation) {
            this.captureEmojiTipText.setVisibility(View.VISIBLE);
            this.captureEmojiTipText.setAlpha(0.9f);
        } else {
            if (this.tipShowAnimator != null) {
                this.tipShowAnimator.cancel();
                this.tipShowAnimator = null;
                this.captureEmojiTipText.clearAnimation();
            }
            this.tipShowAnimator = ObjectAnimator.ofFloat(this.captureEmojiTipText, "alpha", 0f, 0.9f);
            this.tipShowAnimator.setDuration(DURATION);
            this.tipShowAnimator.setAutoCancel(true);
            this.tipShowAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(final Animator animator) {
                    super.onAnimationStart(animator);
                    captureEmojiTipText.setVisibility(View.VISIBLE);
                    captureEmojiTipText.setAlpha(0.9f);
                }

                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    tipHideAnimator = ObjectAnimator.ofFloat(captureEmojiTipText, "alpha", 0.9f, 0f);
                    tipHideAnimator.setDuration(DURATION);
                    tipHideAnimator.setStartDelay(1500L);
                    tipHideAnimator.setAutoCancel(true);
                    tipHideAnimator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            captureEmojiTipText.setVisibility(View.GONE);
                            // Alpha is set back to 0.9 after hiding so the next non-animated show
                            // starts at the usual value.
                            captureEmojiTipText.setAlpha(0.9f);
                        }
                    });
                    tipHideAnimator.start();
                }
            });
            this.tipShowAnimator.start();
        }
    }

    /**
     * Dismisses the bubble at once when a touch or mode change makes it stale; unlike the animated
     * path it leaves alpha at 1.
     */
    private void hideEmojiTip() {
        if (this.captureEmojiTipText != null) {
            if (this.tipShowAnimator != null) {
                this.tipShowAnimator = null;
            }
            if (this.captureEmojiTipText.getVisibility() == View.VISIBLE) {
                this.captureEmojiTipText.clearAnimation();
                this.captureEmojiTipText.setVisibility(View.GONE);
                this.captureEmojiTipText.setAlpha(1f);
            }
        }
    }

    /**
     * The lead tip is anchored above galleryButton: its bottom margin is the screen height minus the
     * anchor's top on screen plus 5.35 dp, measured once when the view is first created.
     */
    private void showEmojiLeadTip(String text, boolean isAnimation) {
        if (this.emojiLeadText == null) {
            this.emojiLeadText = new TextView(getApplicationContext());
            this.emojiLeadText.setBackground(getResources().getDrawable(R.drawable.bg_emoji_pic_tip));
            this.emojiLeadText.setTextColor(getResources().getColor(R.color.white));
            this.emojiLeadText.setTextSize(16.0f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int[] outLocation = new int[2];
            this.galleryButton.getLocationOnScreen(outLocation);
            // Example: screenHeight 1920 and a gallery top at 1700 with 5.35 dp = 16 px give a
            // bottom margin of 236 px, placing the tip's bottom 16 px above the button.
            params.bottomMargin = this.screenHeight - outLocation[1] + DimenUtils.dpToPx(5.35f);
            // The left edge lines up with the gallery button's screen x.
            params.leftMargin = outLocation[0];
            this.emojiLeadText.setLayoutParams(params);
            this.emojiLeadText.setGravity(Gravity.CENTER);
            this.emojiLeadText.setPadding(DimenUtils.dpToPx(17.5f), DimenUtils.dpToPx(10.0f), DimenUtils.dpToPx(13.7f), DimenUtils.dpToPx(15.15f));
            this.cameraContainer.addView(this.emojiLeadText);
        }
        this.emojiLeadText.setText(text);
        if (!isAnimation) {
            this.emojiLeadText.setVisibility(View.VISIBLE);
            this.emojiLeadText.setAlpha(0.9f);
        } else {
            if (this.leadTipShowAnimator != null) {
                this.leadTipShowAnimator.cancel();
                this.leadTipShowAnimator = null;
                this.emojiLeadText.clearAnimation();
            }
            this.leadTipShowAnimator = ObjectAnimator.ofFloat(this.emojiLeadText, "alpha", 0f, 0.9f);
            this.leadTipShowAnimator.setDuration(DURATION);
            this.leadTipShowAnimator.setAutoCancel(true);
            this.leadTipShowAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(final Animator animator) {
                    super.onAnimationStart(animator);
                    emojiLeadText.setVisibility(View.VISIBLE);
                    emojiLeadText.setAlpha(0.9f);
                }

                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    leadTipHideAnimator = ObjectAnimator.ofFloat(emojiLeadText, "alpha", 0.9f, 0f);
                    leadTipHideAnimator.setDuration(DURATION);
                    leadTipHideAnimator.setStartDelay(1500L);
                    leadTipHideAnimator.setAutoCancel(true);
                    leadTipHideAnimator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            emojiLeadText.setVisibility(View.GONE);
                            emojiLeadText.setAlpha(0.9f);
                        }
                    });
                    leadTipHideAnimator.start();
                }
            });
            this.leadTipShowAnimator.start();
        }
    }

    /**
     * Same dismissal as hideEmojiTip, for the make-picture lead tip.
     */
    private void hideEmojiLeadTip() {
        if (this.emojiLeadText != null) {
            if (this.leadTipShowAnimator != null) {
                this.leadTipShowAnimator = null;
            }
            if (this.emojiLeadText.getVisibility() == View.VISIBLE) {
                this.emojiLeadText.clearAnimation();
                this.emojiLeadText.setVisibility(View.GONE);
                this.emojiLeadText.setAlpha(1f);
            }
        }
    }

    /**
     * Back closes the topmost layer in a fixed order: raise-brow lead, picture editor, filter
     * panel, text-mapping input, mapping panel, emotion input. Only when none of them is open does
     * it set result 1 and finish.
     */
    @Override
    public void onBackPressed() {
        if (this.leadDialogView != null && this.leadDialogView.getVisibility() == View.VISIBLE) {
            this.hideRaiseBrowLead();
        } else if (!this.handleEditorBack()) {
            if (this.bottomPanel.getVisibility() == View.VISIBLE) {
                this.hideBottomPanel();//隐藏底部面板
                ActionState.filterName = FilterRegistry.getFilterName(currentFilterIndex);
                // Mode 1 is reported when the filter category has changed since the panel opened,
                // mode 2 when it has not.
                int mode = 1;
                if (!categoryChanged) {
                    mode = 2;
                }
                ActionState.report(mode, this.currentFilterName);
                BeautyReporter.report();
                BeautyLevelReporter.report();
            } else if (this.textInputLayout != null && this.textInputLayout.getVisibility() == View.VISIBLE) {
                this.hideKeyboardAndPanel();
                // Back keeps the text that was shown when the input opened, the same as Cancel.
                this.mappingPanel.setMappingText(this.currentText, this.isInputting);
                TextEventLogger.onBack(this.currentEmojiKey, this.currentText, StringUtil.equals(this.currentText, this.lastContent));
            }
            else if (this.mappingPanelLayout.getVisibility() == View.VISIBLE) {
                this.hideMappingPanel();
            }
            else if (this.emotionContainer.getVisibility() == View.VISIBLE) {
                this.hideEmotionInput();
            }
            else {
                this.setResult(1);
                this.finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every start, with 1 for photo mode and 2 for GIF mode.
        CaptureReporter.reportShow(captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 1);
    }

    /**
     * Queues the engine release at the end of the next draw on the renderer's thread and requests
     * that draw before the activity finishes.
     */
    @Override
    public void finish() {
        if(cameraEngine != null) {
            renderHandler.runOnDrawEnd(new Runnable() {
                @Override
                public void run() {
                    cameraEngine.release();
                }
            });
            glSurfaceView.requestRender();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops pending no-face and face-ready messages so they do not run against a destroyed
        // screen.
        this.uiHandler.removeMessages(1);
        this.uiHandler.removeMessages(2);
        AppConfig.setIsFirstOpenApp(false);
        super.onDestroy();
    }

    /**
     * Called by the mapping panel when a sticker is chosen or cleared. A valid effect is applied
     * and its key tracked; a null or invalid one tears the mapping down and resets the
     * mapping-only state, so filter choice returns to the per-camera index. Either way the frame
     * buffer is then reselected with reset equal to isFilterListEmpty().
     */
    @Override
    public void onStickerSelected(EffectInfo effect, EmojiData data) {
        if (effect != null && !RecordChecker.isInvalid(effect)) {
            this.applyMappingConfig(effect, data);
            if (this.mappingCameraId == -1) {
                // Recorded only once per mapping session and kept until the mapping is cleared.
                this.mappingCameraId = this.cameraLoader.openCameraId;
            }
            // effectSwitched becomes true only when one effect replaces a different one; applying
            // the first effect, or the same key again, leaves it false.
            if (this.currentEmojiKey == null) {
                this.effectSwitched = false;
            }
            if (this.currentEmojiKey != null && !this.currentEmojiKey.equals(effect.getKey())) {
                this.effectSwitched = true;
            }
            this.currentEmojiKey = effect.getKey();
            this.filterChosenInMapping = false;
        } else {
            this.releaseMapping();
            this.filterChosenInMapping = false;
            this.effectSwitched = false;
            this.mappingFilterIndex = 0;
            this.mappingCameraId = -1;
        }
        this.applyFilterFrame(this.isFilterListEmpty(), null, true);
    }

    /**
     * Closes the mapping panel and, 200 ms later, scrolls the mode selector back to its first
     * entry.
     */
    public void onEffectRemoved(EffectInfo effectInfo, EmojiData emojiData) {
        AppLog.debug("onEmojiTipsClick");
        this.hideMappingPanel();
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizonScroll.scrollToFirst();
            }
        }, 200L);
    }

    /**
     * Only records the flag; the lead appears the next time faces are reported, through
     * updateFaceHint.
     */
    public void onEffectAdded(EffectInfo effectInfo, EmojiData emojiData, boolean showBrowLead) {
        AppLog.debug("onShowShakeBrowTips,needShow = " + showBrowLead);
        this.browLeadPending = showBrowLead;
    }

    @Override
    public void onProgressChanged(float value) {
        // Slider changes from the panel reach the mapping only while one is active.
        if (this.mappingFilter != null) {
            this.mappingFilter.setProgress(value);
        }
    }

    @Override
    public void onAlphaChanged(EffectInfo effect, int alpha) {
        if (this.mappingFilter != null) {
            this.mappingFilter.setAlpha(alpha);
        }
    }

    @Override
    public void onEditMappingText(String text, String defaultText, int maxLength, int maxLines) {
        this.showTextInput(text, defaultText, maxLength, maxLines);
    }

    @Override
    public void onMappingTextChanged(String s) {
        // Text updates reach the mapping only while the panel is visible.
        if (this.mappingFilter != null && this.mappingPanel.isVisible()) {
            AppLog.info("onMappingTextChanged: " + s);
            this.mappingFilter.setText(s);
        }
    }

    @Override
    public void onClose() {
        this.hideMappingPanel();
    }

    /**
     * Stores whether the panel shows its guide text. The guide over the preview appears only while
     * AnalyticsTracker's lead count is below 3 and not while the back arrow is shown, and
     * showGuideText raises the count each time it shows.
     */
    @Override
    public void onPanelStateChanged(boolean isGuideTextShow, boolean isBackArrowShow) {
        this.guideShown = isGuideTextShow;
        if (AnalyticsTracker.getLeadCount() < 3 && isGuideTextShow && !isBackArrowShow) {
            this.showGuideText();
        } else if (!isGuideTextShow) {
            this.mappingGuideText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard first and removes the overlay 100 ms later; the top tools come back at
     * the same time.
     */
    private void hideKeyboardAndPanel() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.mTextMappingInputView.getWindowToken(), 0);

        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topToolLayout.setVisibility(View.VISIBLE);
                if (textInputLayout != null && textInputLayout.getVisibility() == View.VISIBLE) {
                    textInputLayout.setVisibility(View.GONE);
                    contentContainer.removeView(textInputLayout);
                }
            }
        }, 100L);
    }

    /**
     * Replaces the main page with an inflated input overlay for a text mapping; text is both
     * the initial text and the value restored on cancel, while lastContent is the fallback when
     * the user clears the field.
     */
    private void showTextInput(String text, String defaultText, int maxLength, int maxLines) {
        // lastContent is the default the field falls back to; currentText is what Cancel and Back
        // hand back.
        this.lastContent = defaultText;
        this.currentText = text;
        // INVISIBLE, so the main page keeps its layout while hidden behind the input mask.
        topToolLayout.setVisibility(View.INVISIBLE);
        // A fresh overlay is inflated for each edit session and removed again by
        // hideKeyboardAndPanel.
        textInputLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.textmapping_input_layout, null);
        mTextCancelButton = textInputLayout.findViewById(R.id.text_mapping_cancel_btn);
        mTextDoneButton = textInputLayout.findViewById(R.id.text_mapping_finish_btn);
        mTextMappingInputView = textInputLayout.findViewById(R.id.text_mapping_edittext);
        // Reset so the first edit of this session triggers onEditStart exactly once.
        isInputting = false;
        if (mTextMappingInputView != null) {
            mTextMappingInputView.setText(text);
            mTextMappingInputView.setMaxLines(maxLines);
            // Text length limit, 4 characters when none is given
            int limit = maxLength <= 0 ? 4 : maxLength;
            mTextMappingInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Cuts the text to the limit and moves the cursor to the end; the setText call
                    // re-enters this watcher, which then finds the text within the limit. Example:
                    // with limit 4, pasting "abcdef" leaves "abcd".
                    if (ActivityCamera3.this.mTextMappingInputView.getText().length() > limit) {
                        ActivityCamera3.this.mTextMappingInputView.setText(
                                ActivityCamera3.this.mTextMappingInputView.getText().subSequence(0, limit));
                        ActivityCamera3.this.mTextMappingInputView.setSelection(
                                ActivityCamera3.this.mTextMappingInputView.getText().length());
                    }
                    if (!ActivityCamera3.this.isInputting) {
                        TextEventLogger.onEditStart(ActivityCamera3.this.currentEmojiKey);
                    }
                    ActivityCamera3.this.isInputting = true;
                }
            });
            // Overrides the setMaxLines call above: a non-positive maxLines becomes 1.
            if (maxLines > 0) {
                mTextMappingInputView.setMaxLines(maxLines);
            } else {
                mTextMappingInputView.setMaxLines(1);
            }
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // With focus and all text selected, the first keystroke replaces the current text.
            mTextMappingInputView.requestFocus();
            mTextMappingInputView.selectAll();
        }
        if (mTextCancelButton != null) {
            mTextCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel always hands back the original text, whatever was typed.
                    ActivityCamera3.this.mappingPanel.setMappingText(text, ActivityCamera3.this.isInputting);
                    ActivityCamera3.this.hideKeyboardAndPanel();
                    TextEventLogger.onCancel(ActivityCamera3.this.currentEmojiKey, text,
                            StringUtil.equals(text, ActivityCamera3.this.lastContent));
                }
            });
        }
        if (mTextDoneButton != null) {
            // Done commits the field; an edited but empty field falls back to the default text,
            // while an untouched empty field is committed as empty.
            mTextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = String.valueOf(ActivityCamera3.this.mTextMappingInputView.getText());
                    if (ActivityCamera3.this.isInputting && TextUtils.isEmpty(content)) {
                        content = ActivityCamera3.this.lastContent;
                    }
                    ActivityCamera3.this.mappingPanel.setMappingText(content, ActivityCamera3.this.isInputting);
                    ActivityCamera3.this.hideKeyboardAndPanel();
                    TextEventLogger.onFinish(ActivityCamera3.this.currentEmojiKey, content,
                            StringUtil.equals(content, ActivityCamera3.this.lastContent));
                }
            });
        }
        // Taps on the overlay outside the edit box commit the field like Done, but are logged as
        // an outside click.
        textInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = String.valueOf(ActivityCamera3.this.mTextMappingInputView.getText());
                if (ActivityCamera3.this.isInputting && TextUtils.isEmpty(content)) {
                    content = ActivityCamera3.this.lastContent;
                }
                ActivityCamera3.this.mappingPanel.setMappingText(content, ActivityCamera3.this.isInputting);
                ActivityCamera3.this.hideKeyboardAndPanel();
                TextEventLogger.onOutsideClick(ActivityCamera3.this.currentEmojiKey, content,
                        StringUtil.equals(content, ActivityCamera3.this.lastContent));
            }
        });
        // Added on top of the content container so it covers the camera page.
        contentContainer.addView(textInputLayout);
    }

    // X position in the window of the filter item at the given index
    private int getItemWindowX(int index) {
        int[] location = new int[2];
        filterItemContainer.getChildAt(index).getLocationInWindow(location);
        return location[0];
    }

    // Highlights the tab of the filter group that lies under the screen's center
    private void updateBottomTab() {
        // The *End values are registry indices at category boundaries; the window x of the item at
        // each boundary shows which category spans the screen centre. Example: width 1080 gives
        // centre 540; with the beauty boundary item at x 200 and the landscape one at 900, the
        // landscape tab is highlighted.
        int beautyX = getItemWindowX(FilterRegistry.beautyEnd);
        int landscapeX = getItemWindowX(FilterRegistry.landscapeEnd);
        int foodX = getItemWindowX(FilterRegistry.foodEnd);
        int artX = getItemWindowX(FilterRegistry.getArtEnd());
        int center = screenWidth / 2;
        if (beautyX < center && landscapeX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_landscape);
        } else if (landscapeX < center && foodX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_food);
        } else if (foodX < center && artX > center) {
            // Between the food and art boundaries the highlighted tab is
            // sub_bottom_tab_layout_video.
            updateTabColors(R.id.sub_bottom_tab_layout_video);
        } else if (artX < center) {
            updateTabColors(R.id.sub_bottom_tab_layout_art);
        } else if (beautyX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_portrait);
        }
    }

    /**
     * For a record in state 1, sets its state and update time back to 0, saves it and refreshes
     * the panel so it reads the updated record. Used when a sticker's config is missing.
     */
    private void resetEffectState(EffectInfo effectInfo) {
        if (effectInfo != null && 1 == effectInfo.getState().intValue()) {
            effectInfo.setState(Integer.valueOf(0));
            effectInfo.setUpdateTime(Long.valueOf(0L));
            RecordStore.getInstance().update(effectInfo);
            if (mappingPanel != null) {
                mappingPanel.refresh();
            }
        }
    }

    /**
     * Applies a sticker's config. A null config only resets the stored record. Otherwise the
     * mapping filter is created on first use and attached to the engine, the previous sticker's
     * extra filters are removed, and the config is loaded by type: type -6 goes through
     * loadTextMapping without face tips, and any other type through prepare with the face-effect
     * listener, a trigger or name tip and the delayed face-ready message.
     */
    private void applyMappingConfig(EffectInfo effectInfo, EmojiData config) {
        if (config == null) {
            Log.e("activityCamera3 -> ", "config is null." + effectInfo);
            resetEffectState(effectInfo);
        } else {
            AppLog.debug("activityCamera3 -> ", "setMappingConfig:" + effectInfo.getName());
            Crasheye.addExtraData("MappingSticker", effectInfo.getName());
            // One MappingFilter is reused for later stickers, so its type is fixed by the config
            // that created it.
            if (mappingFilter == null) {
                mappingFilter = new MappingFilter(config.getType());
                mappingFilter.attach(cameraEngine);
                cameraEngine.setMappingFilter(mappingFilter);
                browLeadPending = false;
                // Start of the mapping session used by reportShot's timing.
                startTime = System.currentTimeMillis();
            }
            // Removes the previous sticker's extra filters before the new config adds its own.
            clearFilters();
            if (-6 == config.getType()) {
                // Cancels a pending face-ready message and clears faceTipReady, so a text mapping
                // does not drive the no-face tip.
                uiHandler.removeMessages(2);
                faceTipReady = false;
                triggerTipText.setText("");
                mappingNameText.setText("");
                mappingFilter.reset();
                applyFilters(effectInfo, config);
                EmojiRequest request = new EmojiRequest(config, effectInfo.getLocalPath(), effectInfo.getRequestConfig());
                mappingFilter.loadTextMapping(config, request, effectInfo.getFilterConfig());
                noFaceStub.setVisibility(View.GONE);
                noFaceVisibility = View.GONE;
            } else {
                EmojiRequest request = new EmojiRequest(config, effectInfo.getLocalPath(), effectInfo.getRequestConfig());
                mappingFilter.prepare(config, request, effectInfo.getFilterConfig());
                mappingFilter.addEffectListener(faceEffectListener);
                // With a trigger, the tip text is prepared but kept hidden; updateFaceHint shows
                // it when a face is found and no trigger has fired yet.
                if (config.getTrigger() != null) {
                    mappingTipShown = false;
                    triggerTipHidden = false;
                    triggerTipText.setVisibility(View.GONE);
                    String tip = "a".equalsIgnoreCase(config.getTrigger().getAction())
                            ? getString(R.string.mapping_tips_open_mouse)
                            : getString(R.string.mapping_tips_open_mouse);
                    triggerTipText.setText(tip);
                } else {
                    // Without a trigger there is nothing to prompt for, so the trigger tip stays
                    // hidden and the sticker's name is shown instead when it has one.
                    triggerTipHidden = true;
                    if (!TextUtils.isEmpty(config.getName())) {
                        mappingNameText.showName(config.getName());
                        if (mappingGuideText.getVisibility() == View.VISIBLE) {
                            mappingGuideText.setVisibility(View.GONE);
                        }
                        if (config.getGuide() != null) {
                            // noFaceVisibility becomes -1 only for titled effects that have a
                            // guide; every other path sets it back to GONE.
                            noFaceVisibility = -1;
                        }
                    }
                }
                // Message 2 arrives one second later and sets faceTipReady, so face results in the
                // first second do not drive the no-face tip.
                uiHandler.sendEmptyMessageDelayed(2, 1000L);
                guideAllowed = true;
                applyFilters(effectInfo, config);
            }
        }
    }

    /**
     * Selects the filter the sticker names without the name animation, falling back to index 4
     * when the registry does not know the name, then adds the config's extra filters to the
     * engine.
     */
    private void applyFilters(EffectInfo effectInfo, EmojiData config) {
        int filterIndex = FilterRegistry.indexOfFilter(config.getFilterName());
        AppLog.debug("filterName:" + config.getFilterName() + " id=" + filterIndex);
        selectFilterItem(-1 == filterIndex ? 4 : filterIndex, false);
        if (config != null && !TextUtils.isEmpty(config.getFilterList())) {
            List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filterList = FilterRegistry.getFiltersByName(getApplicationContext(),
                    config.getFilterList());
            // pendingFilterList holds exactly the extra filters that are on the engine, so
            // clearFilters can remove the same set later.
            pendingFilterList.clear();
            pendingFilterList.addAll(filterList);
            cameraEngine.addFilters(pendingFilterList);
        }
    }

    /**
     * Removes the mapping's extra filters from the engine, if there are any.
     */
    private void clearFilters() {
        if (pendingFilterList != null && pendingFilterList.size() != 0) {
            cameraEngine.removeFilters(pendingFilterList);
            pendingFilterList.clear();
        }
    }

    /**
     * Undoes applyMappingConfig: removes the extra filters and the mapping filter, reapplies the
     * saved small-face level, stops the face-tip flow, and decides which filter the camera keeps.
     * If the user switched filters during the mapping, that filter becomes the current camera's
     * index; otherwise the camera's index takes currentFilterIndex, the filter last loaded onto
     * the engine.
     */
    private void releaseMapping() {
        clearFilters();
        if (mappingFilter != null) {
            cameraEngine.clearMappingFilter();
            mappingFilter.removeEffectListener(faceEffectListener);
            mappingFilter = null;
        }
        // Puts the saved small-face level back on the engine once the mapping is gone.
        cameraEngine.setSmallFaceLevel(AppConfig.getSmallFaceLevel());
        faceTipReady = false;
        uiHandler.removeMessages(1);
        noFaceStub.setVisibility(View.GONE);
        noFaceVisibility = View.GONE;
        // This condition reduces to filterChosenInMapping alone.
        if (!effectSwitched && filterChosenInMapping || effectSwitched && filterChosenInMapping) {
            if (cameraLoader.isFrontCamera()) {
                frontFilterIndex = mappingFilterIndex;
            } else {
                backFilterIndex = mappingFilterIndex;
            }
            currentFilterIndex = mappingFilterIndex;
        } else {
            selectCategoryTab(getActiveFilterIndex());
            if (cameraLoader.isFrontCamera()) {
                frontFilterIndex = currentFilterIndex;
            } else {
                backFilterIndex = currentFilterIndex;
            }
        }
        triggerTipText.setVisibility(View.GONE);
        triggerTipHidden = false;
        // Clears cached effect data; message 9 does the same 1.5 s after onPause.
        EffectCache.getInstance().clear();
        CaptureState.mappingType = 0;
    }

    @Override
    protected void onResume() {
        AppLog.debug("activityCamera3 -> ", "onResume");
        super.onResume();
        // The hot-text badge stays until the icon has been clicked once.
        if (!AppConfig.isHasClickHotTextIcon()) {
            hotTextButton.showBadge();
        }
        // Cancels the cache clear queued by onPause, so a quick pause and resume keeps the effect
        // cache.
        uiHandler.removeMessages(9);
        // The camera is restarted and the engine resumed on every resume.
        restartCamera(false);
        resumeEngine();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus while a recording runs posts message 1365, which cancels the shutter
        // animators and so ends the recording.
        if (!hasFocus && bottomHidden) {
            uiHandler.sendEmptyMessage(1365);
        }
    }

    /**
     * Queues the resume on the renderer's thread and requests a render so the queued task runs
     * promptly.
     */
    private void resumeEngine() {
        if (cameraEngine != null) {
            renderHandler.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    ActivityCamera3.this.cameraEngine.resume();
                }
            });
            glSurfaceView.requestRender();
        }
    }

    private void pauseEngine() {
        // Skipped while finishing; finish queues the engine release instead.
        if (cameraEngine != null && !isFinishing()) {
            renderHandler.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    ActivityCamera3.this.cameraEngine.pause();
                }
            });
            glSurfaceView.requestRender();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 with data in GIF mode brings subtitle text and color back into the input.
        if (requestCode == 1 && intent != null && captureMode == 1) {
            applyGifText(intent.getExtras());
        }
    }

    /**
     * Copies the returned text and color into the subtitle field and the picker and stores the
     * color for the capture report; the input is enabled when text came back.
     */
    private void applyGifText(Bundle bundle) {
        String textColor = String.valueOf(bundle.get("para_text_color"));
        String gifText = String.valueOf(bundle.get("para_gif_text"));
        CaptureState.textColor = textColor;
        subtitleEditText.setTextColor(Color.parseColor(textColor));
        subtitleEditText.setText(gifText);
        colorPicker.setSelectedColor(textColor);
        // Black text gets a white stroke, any other color a black one
        if (textColor.contains("000000")) {
            subtitleEditText.setStrokeColor(getResources().getColor(R.color.white));
        } else {
            subtitleEditText.setStrokeColor(getResources().getColor(R.color.black));
        }
        if (gifText != null && gifText.length() > 0) {
            enableInput();
        }
    }

    /**
     * Opens the camera after a resume or after the editor closes. On later resumes a closed camera
     * is opened with the current ratio, after saving its id and refreshing the light setting; with
     * reopen true the camera is reopened and the frame buffer reselected. The first call, from
     * onResume with reopen false, only clears isFirstResume.
     */
    private void restartCamera(boolean reopen) {
        if (!isFirstResume && !cameraLoader.isCameraOpened()) {
            AppConfig.setCameraId(cameraLoader.getCurrentCameraId());
            updateLightSetting();
            cameraLoader.open(ratioMode, isFilterListEmpty());
        } else if (reopen) {
            cameraLoader.reopenCamera();
            applyFilterFrame(isFilterListEmpty(), null, true);
        }
        isFirstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the settings panel when the screen is no longer visible.
        dismissSettings();
    }

    /**
     * Loads the saved beauty and small-face levels into the engine; it runs after initViews
     * because refreshBeautifyItems reads the beauty page views.
     */
    private void initBeauty() {
        beautifyId = AppConfig.getBeautifyLevel();
        cameraEngine.setBeautyLevel(beautifyId);
        refreshBeautifyItems();
        cameraEngine.setSmallFaceLevel(AppConfig.getSmallFaceLevel());
    }

    /**
     * Work that needs the window: the mode selector, the filter thumbnails and the subtitle size.
     * With the EXTRA_AUTO_SELECT_STICK intent flag, the "cat2" sticker is selected and the mapping
     * panel opened 400 ms later.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initModeScroll();
        showFirstModeIndicator();
        initFilterItems();
        initSubtitleTextSize();
        // Posted so the picker is reset after setup finishes; it stays hidden until GIF mode shows
        // it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityCamera3.this.colorPicker.setSelectedColor("#FFFFFF");
                ActivityCamera3.this.colorPicker.setVisibility(View.GONE);
            }
        });
        initFirstLaunchTime();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("EXTRA_AUTO_SELECT_STICK")) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCamera3.this.selectMappingByKey("cat2");
                    ActivityCamera3.this.showMappingPanel();
                }
            }, 400L);
        }
        // Marks startup as done once the window-dependent setup above has run.
        StartupHelper.markReady();
    }

    /**
     * Records the first launch time once; a stored 0 means it was never set.
     */
    private void initFirstLaunchTime() {
        if (AppConfig.getFirstInstallAppTime() == 0L) {
            AppConfig.setFirstInstallAppTime(System.currentTimeMillis());
        }
    }

    /**
     * Mode 2 of the scroll view is treated as photo mode (message 820) and any other mode as GIF
     * mode (821). A mode change is refused while the settings panel is open, and the attempt just
     * closes it.
     */
    private void initModeScroll() {
        modeIndicator = findViewById(R.id.mainpage_model_indicator);
        horizonScroll = findViewById(R.id.mainpage_model_scroll);
        horizonScroll.setOnModeChangedListener(new HorizonScrollView.OnModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                if (2 == mode) {
                    ActivityCamera3.this.showFirstModeIndicator();
                    CaptureReporter.report((byte) 1, (byte) 1);
                } else {
                    ActivityCamera3.this.showSecondModeIndicator();
                    CaptureReporter.report((byte) 2, (byte) 1);
                }
            }

            @Override
            public boolean canChangeMode() {
                return !ActivityCamera3.this.closeSettingsIfOpen();
            }
        });
        if (horizonScroll.getCurMode() == 2) {
            showFirstModeIndicator();
        } else {
            showSecondModeIndicator();
        }
    }

    /**
     * Debounces mode switches: both pending mode messages are dropped and the new one runs 50 ms
     * later, so rapid switches apply only the last request. MyHandler then calls exitGifMode
     * unless the settings panel was open.
     */
    private void showFirstModeIndicator() {
        uiHandler.removeMessages(821);
        uiHandler.removeMessages(820);
        uiHandler.sendEmptyMessageDelayed(820, 50L);
    }

    /**
     * Same debounce for GIF mode; MyHandler then calls enterGifMode.
     */
    private void showSecondModeIndicator() {
        uiHandler.removeMessages(821);
        uiHandler.removeMessages(820);
        uiHandler.sendEmptyMessageDelayed(821, 50L);
    }

    /**
     * Leaves GIF mode: clears the subtitle, restores the ratio button and mode tip, and goes back
     * to the ratio used before GIF only when the current ratio is 2 (square).
     */
    private void exitGifMode() {
        subtitleEditText.setText("");
        shutterButton.setGifMode(false);
        shutterButton.invalidate();
        captureMode = 0;
        hotTextLayout.setVisibility(View.GONE);
        subtitleEditText.setVisibility(View.GONE);
        ratioButton.setVisibility(View.VISIBLE);
        hideEmojiTip();
        hideEmojiLeadTip();
        // Shows the mode tip unless the user closed it; the check after showCameraControls puts it
        // back if that call hid it.
        if (AppConfig.hasRecordedVideo()) {
            takePictureHint.setVisibility(View.GONE);
        } else {
            takePictureHint.setVisibility(View.VISIBLE);
        }
        showCameraControls();
        if (!AppConfig.hasRecordedVideo() && takePictureHint.getVisibility() != View.VISIBLE) {
            takePictureHint.setVisibility(View.VISIBLE);
        }
        if (ratioMode == 2) {
            applyRatio(ratioBeforeGif);
        }
    }

    private void enterGifMode() {
        shutterButton.setGifMode(true);
        shutterButton.invalidate();
        // Saved before applyPreviewLayout changes ratioMode, so exitGifMode can go back to it.
        ratioBeforeGif = ratioMode;
        captureMode = 1;
        // Tip order: the long-press tip first, and only once it has been seen, the make-picture
        // lead tip.
        if (!AppConfig.isHasShowCaptureEmojiTip()) {
            showEmojiTip(getString(R.string.emoji_long_click_tip), false);
        } else if (!AppConfig.isHasShowMakePicEmojiTip()) {
            showEmojiLeadTip(getResources().getString(R.string.pic_emoji_lead_text), false);
        }
        ratioButton.setVisibility(View.GONE);
        showCameraControls();
        if (!AppConfig.hasRecordedVideo() && takePictureHint.getVisibility() == View.VISIBLE) {
            takePictureHint.setVisibility(View.GONE);
        }
        // limitMaxDivider true gives a square inset by 60 dp on each side and 120 dp from the top,
        // smaller than the full-width square of the ratio button.
        applyPreviewLayout(2, true);
        hotTextLayout.setVisibility(View.VISIBLE);
        colorPicker.setSelectedColor("#FFFFFF");
        subtitleEditText.setVisibility(View.VISIBLE);
        subtitleEditText.setTextColor(getResources().getColor(R.color.white));
        subtitleEditText.setStrokeColor(getResources().getColor(R.color.black));
        // Starts the resource preloader the first time GIF mode is entered.
        if (!ResourcePreloader.isLoaded()) {
            ResourcePreloader.load();
        }
    }

    /**
     * Builds thumbnails for registry indices 0 to getArtEnd() - 1, only once; because each item's
     * id is its index, child position and id stay equal.
     */
    private void initFilterItems() {
        if (filterItemContainer.getChildCount() <= 0) {
            filterItemClickListener = new FilterItemClickListener();
            int filterCount = FilterRegistry.getArtEnd();
            for (int i = 0; i < filterCount; i++) {
                addFilterItem(i, FilterRegistry.getFilterInfo(i));
            }
        }
    }

    /**
     * Tells the loader whether any filter is active, then shows the light icon for lightOn, or
     * hides the light setting when the current camera has no flash.
     */
    private void updateLightSetting() {
        cameraLoader.updateFilterEmpty(isFilterListEmpty());
        if (cameraLoader.isFlashSupported()) {
            if (lightOn) {
                lightButton.setImageResource(R.drawable.mainpage_setting_light_on);
            } else {
                lightButton.setImageResource(R.drawable.mainpage_setting_light_off);
            }
        } else {
            lightSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without the stored permission state, asks for camera, audio and storage with request 1.
     * Otherwise: if the camera is open, the loading page is told so and the light setting
     * refreshed; if not, and the device matches neither checker, a camera-only request 2 is shown.
     * That second branch also reports the current permission state.
     */
    public void checkStartPermissions() {
        if (!PermissionStore.hasPermissions()) {
            new ActionStatistics().report((byte) 1, (byte) 1);
            startPermissionActivity(new String[]{
                    Manifest.permission.CAMERA
                    , Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1, false);
        } else {
            if (cameraLoader.isCameraOpened()) {
                AppConfig.setIsCameraOpenForLoadingPage(true);
                updateLightSetting();
            } else {
                if (!DeviceVariantChecker.isMatched() && !VendorChecker.isMatched()) {
                    startPermissionActivity(new String[]{Manifest.permission.CAMERA}, 2, true);
                }
            }
            reportPermissionStatus(1, cameraLoader.hasCameraPermission(), false, permissionRequester.hasStoragePermission());
        }
    }

    /**
     * The onlyHasCamera flag passed on is cleared for devices matched by either checker; for all
     * other devices it is passed as given.
     */
    private void startPermissionActivity(String[] permissions, int requestCode, boolean onlyHasCamera) {
        boolean hideGuideGrant = onlyHasCamera && (DeviceVariantChecker.isMatched() || VendorChecker.isMatched());
        startActivity(PermissionActivity.createIntent(this, permissions, requestCode, hideGuideGrant ? false : onlyHasCamera));
    }

    /**
     * Closes the camera and pauses the engine, then cancels everything tied to a visible screen:
     * the countdown, a pending timed photo, face-tip messages and the filter name message. The
     * effect cache is cleared 1.5 s later unless onResume removes message 9 first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("activityCamera3 -> ", "onPause");
        cameraLoader.close();
        pauseEngine();

        // Cancelling the countdown set runs its cancel listener, which hides the number.
        if (delayCountdownText.getVisibility() == View.VISIBLE) {
            countdownAnimator.cancel();
        }
        delayedCapture = false;
        uiHandler.removeCallbacks(delayedCaptureRunnable);
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        noFaceStub.setVisibility(View.GONE);
        noFaceVisibility = View.GONE;
        filterNameLabel.clearAnimation();
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(9, 1500L);
        pauseMappingFilter();
    }

    /**
     * Switches the bottom panel page. Page 0 opens the panel if it is hidden, and in that case
     * does not move the pager; pages 1 and 2 build their items on first use, beauty levels 0 to 5
     * and small-face levels 0 to 3.
     */
    private void selectBottomPage(int pageIndex) {
        if (pageIndex != currentPage) {
            currentPage = pageIndex;
            selectTab();
            switch (currentPage) {
                case 0:
                    if (bottomPanel.getVisibility() == View.GONE) {
                        showBottomPanel();
                        break;
                    }
                    contentPager.setCurrentItem(0);
                    break;
                case 1:
                    if (beautifyItemsLayout.getChildCount() <= 0) {
                        for (int j = 0; j <= 5; j++) {
                            addBeautifyItem(j);
                        }
                        refreshBeautifyItems();
                    }
                    contentPager.setCurrentItem(1);
                    break;
                case 2:
                    if (smallFaceItemsLayout.getChildCount() <= 0) {
                        for (int j = 0; j <= 3; j++) {
                            addSmallFaceItem(j);
                        }
                    }
                    contentPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scrolls only when the tab actually changed, so tapping the selected tab does nothing.
     */
    private void selectCategoryTab(int viewId) {
        if (updateTabColors(viewId)) {
            scrollToCategory(viewId);
        }
    }

    /**
     * Scrolls so the category's first thumbnail is at the left, treating each thumbnail as 77.5 dp
     * wide. Example: with beautyEnd 6 the landscape tab scrolls to 465 dp. It also sets
     * currentFilterName to that category's name.
     */
    private void scrollToCategory(int viewId) {
        switch (viewId) {
            case R.id.sub_bottom_tab_layout_portrait:
                filterScroller.smoothScrollTo(0, 0);
                currentFilterName = FilterRegistry.getCategoryName(1);
                break;
            case R.id.sub_bottom_tab_layout_landscape:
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
        // categoryChanged is only ever set here, and only when the chosen category differs from the
        // current title.
        if (!currentFilterName.equals(currentFilterTitle)) {
            categoryChanged = true;
        }
    }

    /**
     * Highlights the given tab in green at 14 sp and dims the others to translucent white at 12
     * sp. It returns false, changing nothing, when the tab is already selected. An id outside the
     * five tabs is still stored and returns true, but changes no colors.
     */
    private boolean updateTabColors(int tabViewId) {
        boolean tabChanged = true;
        if (selectedTabId == tabViewId) {
            tabChanged = false;
        } else {
            selectedTabId = tabViewId;
            switch (tabViewId) {
                case R.id.sub_bottom_tab_layout_portrait:
                    portraitTab.setTextColor(Color.rgb(75, 214, 147));
                    portraitTab.setTextSize(14.0f);
                    landscapeTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    landscapeTab.setTextSize(12.0f);
                    foodTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    foodTab.setTextSize(12.0f);
                    videoTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    videoTab.setTextSize(12.0f);
                    artTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    artTab.setTextSize(12.0f);
                    break;
                case R.id.sub_bottom_tab_layout_landscape:
                    landscapeTab.setTextColor(Color.rgb(75, 214, 147));
                    landscapeTab.setTextSize(14.0f);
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
                    landscapeTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    landscapeTab.setTextSize(12.0f);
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
                    landscapeTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    landscapeTab.setTextSize(12.0f);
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
                    landscapeTab.setTextColor(getResources().getColor(R.color.white_translucence));
                    landscapeTab.setTextSize(12.0f);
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
        return tabChanged;
    }

    /**
     * Measures the top tool bar with unconstrained specs, giving its natural height even before it
     * is laid out.
     */
    private int getTopLayoutHeight() {
        int unspecifiedSpec = View.MeasureSpec.UNSPECIFIED;
        topToolLayout.measure(View.MeasureSpec.makeMeasureSpec(0, unspecifiedSpec), View.MeasureSpec.makeMeasureSpec(0, unspecifiedSpec));
        return topToolLayout.getMeasuredHeight();
    }

    /**
     * Ratio-button path; its square mode uses the full width rather than the inset GIF square.
     */
    private void applyRatio(int mode) {
        applyPreviewLayout(mode, false);
    }

    /**
     * Resizes the GL view for a ratio and continues once the renderer reports the next surface
     * size. If the loader needs the camera reopened, it is closed, the filters cleared, the engine
     * stopped and the mapping paused, and after the resize the camera reopens with the active
     * filter, but only if the screen is still resumed. Otherwise only the frame buffer is
     * reselected. isLayoutBusy stays true in between. Nothing happens without a camera.
     */
    private void applyPreviewLayout(int mode, boolean limitMaxDivider) {
        if (cameraLoader.getCamera() != null) {
            isLayoutBusy = true;
            int availableWidth = ScreenUtil.getScreenWidth(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (mode == 1) {
                ratioMode = 1;
                // 3:4 frame: height = width * 4 / 3. Example: 1080 px wide gives 1440 px.
                layoutParams.height = (int) ((((float) availableWidth) * 1.0f / 3.0f) * 4.0f);
                ratioButton.setDrawables(getResources().getDrawable(R.drawable.mainpage_34), null);
                takePictureHint.setTextColor(Color.argb(118, 255, 255, 255));
                CaptureState.ratio = 2;
                updateState(false, true);
            } else if (mode == 2) {
                ratioMode = 2;
                if (limitMaxDivider) {
                    // Example: 1080 px wide at 3x density gives a side of 1080 - 2 * 180 = 720 px,
                    // placed 360 px from the top.
                    int side = availableWidth - DimenUtils.dpToPx(getBaseContext(), 60.0f) * 2;
                    layoutParams.setMargins(DimenUtils.dpToPx(getBaseContext(), 60.0f), DimenUtils.dpToPx(getBaseContext(), 120.0f), DimenUtils.dpToPx(getBaseContext(), 60.0f), 0);
                    layoutParams.width = side;
                    layoutParams.height = side;
                } else {
                    // Full-width square just below the top tool bar.
                    layoutParams.setMargins(0, getTopLayoutHeight(), 0, 0);
                    layoutParams.height = availableWidth;
                }
                ratioButton.setDrawables(getResources().getDrawable(R.drawable.mainpage_11), getResources().getDrawable(R.drawable.mainpage_11_gray));
                takePictureHint.setTextColor(Color.argb(118, 255, 255, 255));
                CaptureState.ratio = 3;
                updateState(true, true);
            } else if (mode == 0) {
                ratioMode = 0;
                layoutParams.height = ScreenUtil.getScreenHeight(getApplicationContext());
                ratioButton.setDrawables(getResources().getDrawable(R.drawable.mainpage_916), null);
                takePictureHint.setTextColor(Color.argb(255, 255, 255, 255));
                CaptureState.ratio = 1;
                updateState(false, false);
            }

            // The camera has to be reopened for this ratio: restart once the preview is laid out again
            if (cameraLoader.needsReopen(ratioMode)) {
                cameraLoader.close();
                // Loads filter index 0 before the camera restarts; the active filter is loaded
                // again in the listener after the resize.
                loadFilters(0);
                pauseEngineUntilFrame();
                stopEngine();
                pauseMappingFilter();
                // A one-shot listener; its body is posted to uiHandler so the camera is opened
                // from the main thread.
                renderHandler.addNextSurfaceSizeListener(new GPUImageRenderer.SurfaceSizeListener() {
                    @Override
                    public void onSurfaceSizeChanged(int left, int top, int right, int bottom) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityCamera3.this.isActivityResumed()) {
                                    cameraLoader.open(ratioMode, isFilterListEmpty());
                                    loadFilters(getActiveFilterIndex());
                                }
                                isLayoutBusy = false;
                            }
                        });
                    }
                });
            } else {
                cameraLoader.setRatioMode(ratioMode);
                renderHandler.addNextSurfaceSizeListener(new GPUImageRenderer.SurfaceSizeListener() {
                    @Override
                    public void onSurfaceSizeChanged(int left, int top, int right, int bottom) {
                        applyFilterFrame(isFilterListEmpty(), null, true);
                        isLayoutBusy = false;
                    }
                });
            }
            // The new params cause the relayout that resizes the surface and fires the one-shot
            // listener added above.
            glSurfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * True only when nothing changes the picture: no saved small-face level, no mapping and no
     * registry filter on the engine. Frame buffer calls across the screen pass it as the reset
     * flag.
     */
    private boolean isFilterListEmpty() {
        return AppConfig.getSmallFaceLevel() == 0 && mappingFilter == null && filterList.size() == 0;
    }

    /**
     * Every click first hides the lead animations, then the emoji guide may swallow the click
     * entirely before any button acts.
     */
    @Override
    public void onClick(View v) {
        hideLeadAnimations();

        if (interceptEmojiGuide()) {
            return;
        }
        switch (v.getId()) {
            case R.id.mainpage_setting_setting_tv:
            case R.id.mainpage_setting_setting_iv:
                new SettingsActionReporter().report(1);
                startActivity(new Intent(this, ActivityPreference.class));
                break;
            case R.id.mainpage_setting_touch_capture_layout:
            case R.id.mainpage_setting_touch_iv:
            case R.id.mainpage_setting_touch_tv:
                toggleTouchCapture();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 19);
                break;
            case R.id.mainpage_setting_delay_tv:
            case R.id.mainpage_setting_delay_iv:
                cycleDelayCapture();
                break;
            case R.id.mainpage_setting_feedback_name:
            case R.id.mainpage_setting_feedback:
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 18);
                dismissSettings();
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.mainpage_setting_light_name:
            case R.id.mainpage_setting_light:
                // The light toggle is ignored on a camera without flash.
                if (this.cameraLoader.isFlashSupported()) {
                    this.lightOn = !this.lightOn;
                    this.lightButton.setImageResource(lightOn ? R.drawable.mainpage_setting_light_on : R.drawable.mainpage_setting_light_off);
                    CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 2);
                    break;
                }
                break;
            case R.id.sub_bottom_tab_layout_landscape:
            case R.id.sub_bottom_tab_layout_portrait:
            case R.id.sub_bottom_tab_layout_food:
            case R.id.sub_bottom_tab_layout_video:
            case R.id.sub_bottom_tab_layout_art:
                selectCategoryTab(v.getId());
                break;
            case R.id.mainpage_bottom_left_bar_blur:
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 12);
                toggleBlurCorner();
                break;
            case R.id.mainpage_bottom_left_bar_black_corner:
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 13);
                toggleBlackCorner();
                break;
            case R.id.mainpage_hottext_btn:
            case R.id.mainpage_hottext_tv:
            case R.id.mainpage_hottext_ll:
                // Each panel button first closes an open settings panel and stops there, so one
                // tap never both closes settings and opens a panel.
                if (closeSettingsIfOpen()) {
                    return;
                }
                subtitleEditText.setVisibility(View.VISIBLE);
                showEmotionInput();
                // emotionInputSource 1 marks this entry path for reportInputEdit.
                emotionInputSource = 1;
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 14);
                break;
            case R.id.button_filter:
            case R.id.button_filter_layout:
            case R.id.name_filter_tv:
                if (closeSettingsIfOpen()) {
                    return;
                }
                // Saving that the guide was clicked removes the badge for later launches too.
                AppConfig.setFilterGuideBudgeClicked(true);
                filterButton.hideBadge();
                showBottomPanel();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 7);
                break;
            case R.id.button_mapping:
            case R.id.button_mapping_layout:
            case R.id.name_mapping_tv:
                if (closeSettingsIfOpen()) {
                    return;
                }
                AppConfig.setMappingGuideBudgeClicked(true);
                mappingButton.hideBadge();
                showMappingPanel();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 6);
                break;
            case R.id.button_gallery:
            case R.id.button_gallery_layout:
            case R.id.name_gallery_tv:
                if (!closeSettingsIfOpen()) {
                    openGallery();
                    if (captureMode == 0) {
                        new ActionReporter().reportAction(1, 1);
                    } else if (captureMode == 1) {
                        new ActionReporter().reportAction(1, 2);
                    }
                    CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 5);
                    return;
                }
                return;
            case R.id.img_switch_camera:
                if (closeSettingsIfOpen()) {
                    return;
                }
                switchCamera();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 4);
                break;
            case R.id.img_setting:
                // Each press closes the topmost open layer in this order: mapping panel, filter
                // panel, then settings panel; it opens the settings panel only when none of them is
                // showing.
                if (mappingPanelLayout.getVisibility() == View.VISIBLE) {
                    hideMappingPanel();
                } else if (bottomPanel.getVisibility() == View.VISIBLE) {
                    hideBottomPanel();
                } else if (settingsPanelLayout.getVisibility() != View.VISIBLE) {
                    showSettingsPanel();
                } else {
                    dismissSettings();
                }
                break;
            case R.id.img_ratio:
                // Ignored while a previous ratio change is still waiting for the surface to
                // resize. The cycle is full screen, 3:4, square, then full screen again.
                if (closeSettingsIfOpen() || this.isLayoutBusy) {
                    return;
                }
                if (ratioMode == 0) {
                    applyRatio(1);
                } else if (ratioMode == 1) {
                    applyRatio(2);
                } else {
                    applyRatio(0);
                }
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 3);
                break;
            case R.id.main_bottom_tab_mking:
                selectBottomPage(2);
                break;
            case R.id.main_bottom_tab_beautify:
                selectBottomPage(1);
                break;
            case R.id.main_bottom_tab_filter:
                selectBottomPage(0);
                break;
            // Tapping the dim cover behind the emotion input closes it.
            case R.id.shadowCover:
                hideEmotionInput();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when it closed the panel, telling callers the click has been used.
     */
    private boolean closeSettingsIfOpen() {
        if (settingsPanelLayout.getVisibility() != View.VISIBLE) {
            return false;
        }

        dismissSettings();
        return true;
    }

    /**
     * In GIF mode it hides the long-press tip and marks it seen. While the make-picture lead has
     * not been seen, the first click shows it and the next hides it and marks it seen, and both
     * clicks are swallowed (true). Returns false outside GIF mode or once the lead has been seen.
     */
    private boolean interceptEmojiGuide() {
        if (this.captureMode != 1) {
            return false;
        }
        hideEmojiTip();
        AppConfig.setHasShowCaptureEmojiTip(true);
        if (AppConfig.isHasShowMakePicEmojiTip()) {
            return false;
        }
        if (emojiLeadText == null || emojiLeadText.getVisibility() != View.VISIBLE) {
            showEmojiLeadTip(getResources().getString(R.string.pic_emoji_lead_text), false);
            return true;
        }
        hideEmojiLeadTip();
        AppConfig.setHasShowMakePicEmojiTip(true);
        return true;
    }

    /**
     * Cycles the timer 0, 3, 7, back to 0 seconds, saving it and updating icon, label brightness
     * and report. Any other stored value matches no case, so the button then does nothing.
     */
    private void cycleDelayCapture() {
        byte mode = (captureMode != 0) ? (byte) 2 : (byte) 1;
        switch (AppConfig.getTakePhotoDelaySecond()) {
            case 0:
                delayText.setAlpha(ALPHA_HIGH);
                delayButton.setImageResource(R.drawable.ic_delay_capture_three);
                AppConfig.setTakePhotoDelaySecond(3);
                CaptureReporter.report(mode, (byte) 16);
                break;
            case 3:
                delayText.setAlpha(ALPHA_HIGH);
                delayButton.setImageResource(R.drawable.ic_delay_capture_seven);
                AppConfig.setTakePhotoDelaySecond(7);
                CaptureReporter.report(mode, (byte) 17);
                break;
            case 7:
                delayText.setAlpha(ALPHA_LOW);
                delayButton.setImageResource(R.drawable.ic_delay_capture_zero);
                AppConfig.setTakePhotoDelaySecond(0);
                CaptureReporter.report(mode, (byte) 20);
                break;
        }
    }

    /**
     * Flips tap-to-capture and mirrors it in the button's selection and the label's alpha.
     */
    private void toggleTouchCapture() {
        if (AppConfig.isTakePhotoByTouch()) {
            touchCaptureButton.setSelected(false);
            touchCaptureText.setAlpha(ALPHA_LOW);
            AppConfig.setIsTakePhotoByTouch(false);
            return;
        }
        touchCaptureText.setAlpha(ALPHA_HIGH);
        touchCaptureButton.setSelected(true);
        AppConfig.setIsTakePhotoByTouch(true);
    }

    /**
     * Adds the emotion group fragment once, with this activity as its listener for key picks and
     * refresh requests; commitAllowingStateLoss does not throw if state was already saved.
     */
    private void addEmotionFragment() {
        if (!emotionFragmentAdded) {
            emotionFragmentAdded = true;
            emotionFragment = new EmotionGroupFragment();
            emotionFragment.setListener(this);
            emotionFragment.setItemPosition(2);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainpage_emotionText_container, emotionFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the emotion text panel if it is not showing: clears the hot-text badge, shrinks the
     * shutter, slides the panel up, fades in the dim cover and shows the color picker. The
     * subtitle becomes editable only when the slide ends.
     */
    private void showEmotionInput() {
        if (emotionContainer == null || emotionContainer.getVisibility() != View.VISIBLE) {
            if (!AppConfig.isHasClickHotTextIcon()) {
                AppConfig.setHasClickHotTextIcon(true);
            }
            hotTextButton.hideBadge();
            shrinkShutterButton();
            int slideDistance = DimenUtils.dpToPx(getApplicationContext(), measureView(emotionContainer)[1]);
            subtitleEditText.setHint(getResources().getString(R.string.emotion_input_tips));
            emotionFragment.setSelectedKey(subtitleEditText.getText().toString());
            hideCameraControls(true);
            AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    gradientBackground.setVisibility(View.VISIBLE);
                    emotionContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    emotionContainer.clearAnimation();
                    enableInput();
                }
            }, 100, emotionContainer, "translationY", slideDistance, 0.0f);
            shadowCover.setAlpha(0.0f);
            shadowCover.setVisibility(View.VISIBLE);
            shadowCover.animate().alpha(1.0f).setDuration(200).start();
            colorPicker.setVisibility(View.VISIBLE);
            // Re-applies the selected color 10 ms later, after the now visible picker has been
            // laid out.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (colorPicker.getSelectedColor() != null) {
                        colorPicker.setSelectedColor(colorPicker.getSelectedColor());
                    }
                }
            }, 10);
            subtitleEditText.setCursorVisible(false);
            shutterButton.setLightStyle(false);
        }
    }

    /**
     * Hides the keyboard first, ignoring any failure, then, if the panel is open, removes the
     * keyboard-side panel button and slides the panel down. Camera controls come back only when no
     * recording is running, and the subtitle session is reported each time the panel closes.
     */
    private void hideEmotionInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            inputManager.hideSoftInputFromWindow(subtitleEditText.getWindowToken(), 0);
        } catch (Exception e) {
            // ignored
        }
        if (emotionContainer.getVisibility() == View.VISIBLE) {
            if (emotionPanelButton != null) {
                contentContainer.removeView(emotionPanelButton);
                emotionPanelButton = null;
            }
            subtitleEditText.setHint("");
            growShutterButton();
            AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    gradientBackground.setVisibility(View.GONE);
                    emotionContainer.clearAnimation();
                    emotionContainer.setVisibility(View.GONE);
                    if (!bottomHidden) {
                        showCameraControls();
                    }
                    removeKeyboardButton();
                    shadowCover.setAlpha(0.0f);
                    shadowCover.setVisibility(View.GONE);
                    colorPicker.setVisibility(View.GONE);
                }
            }, 200, emotionContainer, "translationY", emotionContainer.getHeight());
            shadowCover.animate().alpha(0.0f).setDuration(200).start();
            shutterButton.setLightStyle(true);
            reportInputEdit();
        }
    }

    /**
     * A preset key replaces the subtitle text and is remembered, so later edits can be told apart
     * from the preset.
     */
    @Override
    public void onKeySelected(String key) {
        this.dirtyFlag = true;
        this.emotionText = key;
        subtitleEditText.setText(this.emotionText);
    }

    /**
     * The fragment's refresh request simply closes the input.
     */
    @Override
    public void onRefresh() {
        hideEmotionInput();
    }

    /**
     * Adds or removes the black-corner filter on the engine; a null field means off. Each toggle
     * posts a toast through message 819 and records 1 for on or 2 for off for the capture report.
     */
    private void toggleBlackCorner() {
        if (blackCornerFilter == null) {
            blackCornerIcon.setImageResource(R.drawable.ic_black_corner_selected);
            blackCornerFilter = new BlackCornerFilter();
            cameraEngine.addFilter(blackCornerFilter);

            Message msg = Message.obtain();
            msg.what = 819;
            Bundle contentData = new Bundle();
            contentData.putString(CONTENT_MSG, getString(R.string.open_black_corner));
            msg.setData(contentData);
            uiHandler.sendMessage(msg);
            CaptureState.blackCorner = 1;
            return;
        }
        Message msg = Message.obtain();
        msg.what = 819;
        Bundle contentData = new Bundle();
        contentData.putString(CONTENT_MSG, getString(R.string.close_black_corner));
        msg.setData(contentData);
        uiHandler.sendMessage(msg);
        blackCornerIcon.setImageResource(R.drawable.ic_black_corner_normal);
        cameraEngine.removeFilter(blackCornerFilter);
        blackCornerFilter = null;
        CaptureState.blackCorner = 2;
    }

    /**
     * Same toggle with two blur filters, created and removed together; filter A being null means
     * off.
     */
    private void toggleBlurCorner() {
        if (blurCornerFilterA == null) {
            blurCornerIcon.setImageResource(R.drawable.ic_corner_blur_selector);
            blurCornerFilterA = new BlurCornerFilter(getApplicationContext(), 1, false);
            blurCornerFilterB = new BlurCornerFilter(getApplicationContext(), 2, false);
            cameraEngine.addFilter(blurCornerFilterA);
            cameraEngine.addFilter(blurCornerFilterB);

            Message msg = Message.obtain();
            msg.what = 819;
            Bundle contentData = new Bundle();
            contentData.putString(CONTENT_MSG, getString(R.string.open_blur_corner));
            msg.setData(contentData);
            uiHandler.sendMessage(msg);
            CaptureState.blurCorner = 1;
            return;
        }
        Message msg = Message.obtain();
        msg.what = 819;
        Bundle contentData = new Bundle();
        contentData.putString(CONTENT_MSG, getString(R.string.close_blur_corner));
        msg.setData(contentData);
        uiHandler.sendMessage(msg);
        blurCornerIcon.setImageResource(R.drawable.ic_corner_blur_normal);
        cameraEngine.removeFilter(blurCornerFilterA);
        cameraEngine.removeFilter(blurCornerFilterB);
        blurCornerFilterA = null;
        blurCornerFilterB = null;
        CaptureState.blurCorner = 2;
    }

    /**
     * Shows a label under the top tool bar that waits 1 s and then fades out over 500 ms. The
     * filter name is hidden first so the two do not overlap. The fade animator is built once and
     * restarted; cancelling a running fade resets alpha to 1 through its cancel listener before
     * the label is made visible again.
     */
    private void showToastText(String text) {
        if (filterNameLayout.getVisibility() == View.VISIBLE) {
            filterNameLayout.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.topMargin = getTopLayoutHeight();
        if (blackCornerToast == null) {
            blackCornerToast = findViewById(R.id.black_corner_toast_tv);
            blackCornerToast.setLayoutParams(param);
        }
        blackCornerToast.setText(text);
        if (toastHideAnimator == null) {
            toastHideAnimator = ObjectAnimator.ofFloat(blackCornerToast, "alpha", new float[]{1.0f, 0.0f});
            toastHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    blackCornerToast.setAlpha(1.0f);
                    blackCornerToast.clearAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    blackCornerToast.setVisibility(View.GONE);
                    blackCornerToast.setAlpha(1.0f);
                    blackCornerToast.clearAnimation();
                }
            });
            toastHideAnimator.setStartDelay(1000);
            toastHideAnimator.setDuration(500);
        }
        if (toastHideAnimator != null) {
            toastHideAnimator.cancel();
            blackCornerToast.setVisibility(View.VISIBLE);
        }
        toastHideAnimator.start();
    }

    /**
     * Plays the swipe-for-filters hint: the finger moves 25 dp left and back, swings 50 dp right
     * and back, then the layout fades, about 400 + 400 + 1600 + 300 = 2700 ms in all. Skipped
     * while the camera lead is showing; it hides the no-face tip when it starts.
     */
    private void showFilterLeadAnimation() {
        if(cameraLeadLayout.getVisibility() == View.VISIBLE){
            return;
        }
        filterLeadLayout.setVisibility(View.VISIBLE);
        float originalX = filterLeadFinger.getTranslationX();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fingerLeft = ObjectAnimator.ofFloat(filterLeadFinger, "translationX", 0, -DimenUtils.dpToPx(25f));
        fingerLeft.setInterpolator(new LinearInterpolator());
        fingerLeft.setAutoCancel(true);
        fingerLeft.setDuration(400);

        ObjectAnimator fingerBack = ObjectAnimator.ofFloat(filterLeadFinger, "translationX", -DimenUtils.dpToPx(25f), 0);
        fingerBack.setInterpolator(new LinearInterpolator());
        fingerBack.setAutoCancel(true);
        fingerBack.setDuration(400);

        ObjectAnimator fingerSwing = ObjectAnimator.ofFloat(filterLeadFinger, "translationX", 0, DimenUtils.dpToPx(50f), 0);
        fingerSwing.setInterpolator(new LinearInterpolator());
        fingerSwing.setAutoCancel(true);
        fingerSwing.setDuration(800*2);

        ObjectAnimator leadFadeOut = ObjectAnimator.ofFloat(filterLeadLayout, "alpha", 1, 0);
        leadFadeOut.setDuration(300);
        leadFadeOut.setAutoCancel(true);

        animatorSet.play(fingerLeft).before(fingerBack);
        animatorSet.play(fingerBack).before(fingerSwing);
        animatorSet.play(fingerSwing).before(leadFadeOut);
        animatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterLeadLayout.setAlpha(1f);
                if(noFaceStub.getVisibility() ==  View.VISIBLE){
                    noFaceStub.setVisibility(View.GONE);
                    noFaceVisibility = View.GONE;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                filterLeadLayout.setVisibility(View.GONE);
                filterLeadLayout.setTranslationX(0f);
            }
        });
        animatorSet.start();
    }

    /**
     * Hides both lead overlays at once; clicks, taps and swipes call it so a hint never stays over
     * a user action.
     */
    private void hideLeadAnimations(){
        if(cameraLeadLayout.getVisibility() == View.VISIBLE){
            cameraLeadFinger.clearAnimation();
            cameraLeadLayout.setVisibility(View.GONE);
        }
        if(filterLeadLayout.getVisibility() == View.VISIBLE){
            filterLeadLayout.setVisibility(View.GONE);
            filterLeadFinger.clearAnimation();
        }
    }

    /**
     * Swipe-down hint placed 215 dp above the bottom: two one-second finger swipes from -25 dp to
     * 50 dp, each after a 250 ms delay, then a 300 ms fade. The layout params are set even when
     * the filter lead is showing and the hint is skipped.
     */
    private void showCameraLeadAnimation(){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = DimenUtils.dpToPx(215f);
        cameraLeadLayout.setLayoutParams(lp);
        if(filterLeadLayout.getVisibility() == View.VISIBLE){
            return;
        }
        cameraLeadLayout.setVisibility(View.VISIBLE);
        cameraLeadFinger.setTranslationY(-DimenUtils.dpToPx(25f));

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator firstSwipe = ObjectAnimator.ofFloat(cameraLeadFinger, "translationY",  -DimenUtils.dpToPx(25f),DimenUtils.dpToPx(50f));
        firstSwipe.setInterpolator(new LinearInterpolator());
        firstSwipe.setAutoCancel(true);
        firstSwipe.setDuration(1000);

        ObjectAnimator secondSwipe = ObjectAnimator.ofFloat(cameraLeadFinger, "translationY", -DimenUtils.dpToPx(25f), DimenUtils.dpToPx(50f));
        secondSwipe.setInterpolator(new LinearInterpolator());
        secondSwipe.setAutoCancel(true);
        secondSwipe.setDuration(1000);

        ObjectAnimator leadFadeOut = ObjectAnimator.ofFloat(cameraLeadLayout, "alpha", 1, 0);
        leadFadeOut.setDuration(300);
        leadFadeOut.setAutoCancel(true);

        animatorSet.play(firstSwipe).after(250).before(secondSwipe);
        animatorSet.play(secondSwipe).after(250).before(leadFadeOut);
        animatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if(noFaceStub.getVisibility() == View.VISIBLE){
                    noFaceStub.setVisibility(View.GONE);
                    noFaceVisibility = View.GONE;
                }
                cameraLeadFinger.setTranslationY(-DimenUtils.dpToPx(25f));
                cameraLeadLayout.setAlpha(1f);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cameraLeadFinger.setTranslationY(-DimenUtils.dpToPx(25f));
                cameraLeadLayout.setVisibility(View.GONE);

            }
        });
        animatorSet.start();
    }

    /**
     * Swaps cameras. The camera lead is shown once, when the switch counter is 2 before this
     * switch, and the counter stops growing at 6. Without a mapping, filter 0 is loaded during the
     * switch and the new facing's filter afterwards. The engine pauses until the first new frame,
     * is stopped and the mapping paused before the loader switches; flash support is read again
     * for the new camera.
     */
    private void switchCamera(){
        int runTime = AppConfig.getSwitchCameraTime();
        if(!AppConfig.isFirstShowCameraLead() && runTime == 2){
            AppConfig.setFirstShowCameraLead(true);
            showCameraLeadAnimation();
        }
        if(runTime <= 5){
            runTime++;
            AppConfig.setSwitchCameraTime(runTime);
        }
        boolean captureEmoji = mappingFilter != null;
        if (!captureEmoji) {
            loadFilters(0);
        }
        pauseEngineUntilFrame();
        stopEngine();
        pauseMappingFilter();
        cameraLoader.switchCamera(isFilterListEmpty());
        if(cameraLoader.isFlashSupported()){
            lightSettingLayout.setVisibility(View.VISIBLE);
            if(lightOn){
                lightButton.setImageResource(R.drawable.mainpage_setting_light_on);
            }else {
                lightButton.setImageResource(R.drawable.mainpage_setting_light_off);
            }
        }else{
            lightSettingLayout.setVisibility(View.GONE);
        }

        if (!captureEmoji) {
            int filterIndex = getActiveFilterIndex();
            loadFilters(filterIndex);
            // The name flash is skipped on the switch that took the counter from 2 to 3, the one
            // that may show the camera lead.
            if (cameraLoader.isFrontCamera() || backFilterIndex != 0 ) {
                if (AppConfig.getSwitchCameraTime() != 3) {
                    scheduleFilterNameMessage(filterIndex, true);
                }
            }
            // Moves the strip to the new camera's filter without animation.
            scrollToFilterItem(getActiveFilterIndex(), false);
        }
    }

    /**
     * Pops the settings panel in over 150 ms by fading and scaling from 0, with the x pivot 15 dp
     * from its left edge; the animation cache is off while it scales.
     */
    private void showSettingsPanel(){
        settingsPanelLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(settingsPanelLayout, "alpha", 0,1);
        alphaAnimator.setDuration(150);
        alphaAnimator.setAutoCancel(true);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(settingsPanelLayout, "scaleX", 0,1);
        settingsPanelLayout.setPivotX(DimenUtils.dpToPx(15f));
        scaleXAnimator.setDuration(150);
        scaleXAnimator.setAutoCancel(true);
        settingsPanelLayout.setAnimationCacheEnabled(false);
        scaleXAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingsPanelLayout.setAnimationCacheEnabled(true);
            }
        });
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(settingsPanelLayout, "scaleY", 0,1);
        scaleYAnimator.setDuration(150);
        scaleYAnimator.setAutoCancel(true);

        alphaAnimator.start();
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    /**
     * Reverses showSettingsPanel. The panel becomes GONE only when the scale-down ends, so it
     * still counts as visible for 150 ms after this call.
     */
    private void dismissSettings(){
        if(settingsPanelLayout.getVisibility() == View.VISIBLE){
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(settingsPanelLayout, "alpha", 1,0);
            alphaAnimator.setDuration(150);
            alphaAnimator.setAutoCancel(true);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(settingsPanelLayout, "scaleX", 1,0);
            settingsPanelLayout.setPivotX(DimenUtils.dpToPx(15f));
            scaleXAnimator.setDuration(150);
            scaleXAnimator.setAutoCancel(true);


            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(settingsPanelLayout, "scaleY", 1,0);
            scaleYAnimator.setDuration(150);
            scaleYAnimator.setAutoCancel(true);
            settingsPanelLayout.setAnimationCacheEnabled(false);
            scaleYAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    settingsPanelLayout.setAnimationCacheEnabled(true);
                    settingsPanelLayout.setVisibility(View.GONE);
                }
            });
            alphaAnimator.start();
            scaleYAnimator.start();
            scaleXAnimator.start();
        }
    }

    /**
     * Paints the tab backgrounds for currentPage and marks which report's tab was visited; it does
     * not change the pager page itself.
     */
    private void selectTab(){
        switch (currentPage){
            case 0:
                currentPage = 0;
                filterTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_filter_selected);
                beautifyTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                makingTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_mking_normal);
                ActionState.tab = 1;
                break;
            case 1:
                currentPage = 1;
                filterTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_beautify_selected);
                makingTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_mking_normal);
                BeautyReporter.tab = 1;
                break;
            case 2:
                currentPage = 2;
                filterTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                makingTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_mking_selected);
                BeautyLevelReporter.tab = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for a photo: missing camera or storage permission opens the permission screen
     * with request 3 instead. With the light on, the torch goes on and the photo is taken 1 s
     * later, or the torch is turned off if the screen is no longer resumed by then.
     */
    private void checkPermissionsAndStart() {
        List<String> permissionsToRequest = new ArrayList<>();
        boolean hasCameraPermission = true;
        if (!cameraLoader.hasCameraPermission()) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
            hasCameraPermission = false;
        }
        boolean hasStoragePermission = true;
        if (!permissionRequester.hasStoragePermission()) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasStoragePermission = false;
        }
        reportPermissionStatus(3, hasCameraPermission, false, hasStoragePermission);

        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            this.startPermissionActivity(permissions, 3, true);
        } else {
            if(lightOn){
                cameraLoader.setTorch(true);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityResumed()) {
                            cameraLoader.setTorch(false);
                        } else {
                            startCapture();
                        }
                    }
                }, 1000);
            }else{
                startCapture();
            }
        }
    }

    /**
     * Takes a photo through the engine. The frame buffer is reselected with reset true, the
     * capture is queued with runOnDraw, and a render is requested so it runs on the next frame. On
     * a resumed screen both bitmaps go to PictureHolder and the editor opens with the picture's
     * size, offsets, orientation, filter and effect flags; finishCapture runs 200 ms later, or
     * after 0 ms when a bitmap is missing.
     */
    private void captureAndSave() {
        applyFilterFrame(true, null, false);

        renderHandler.runOnDraw(new Runnable() {
            @Override
            public void run() {
                cameraEngine.prepareCapture();
                cameraEngine.capture(new CameraController.CaptureCallback() {
                    @Override
                    public void onCaptured(Bitmap bitmap, Bitmap tmbBitmap) {
                        int delay = 0;
                        // Results that arrive after the screen has left the resumed state are
                        // dropped, and the capture is finished at once.
                        if (ActivityCamera3.this.isActivityResumed()) {
                            ActivityCamera3.this.reportCapture(1);
                            if (tmbBitmap != null && bitmap != null) {
                                PictureHolder.putThumbnail(tmbBitmap);
                                PictureHolder.putBitmap(bitmap);
                                PictureExtras pictureExtras = new PictureExtras();
                                pictureExtras.setPictureWidth(bitmap.getWidth());
                                pictureExtras.setPictureHeight(bitmap.getHeight());
                                pictureExtras.setOffsetX(ActivityCamera3.this.renderHandler.getOffsetX());
                                pictureExtras.setOffsetY(ActivityCamera3.this.renderHandler.getOffsetY());
                                pictureExtras.setRotation(0);
                                pictureExtras.setOrientation(ActivityCamera3.this.getOrientation());
                                pictureExtras.setFilterId(ActivityCamera3.this.currentFilterIndex);
                                pictureExtras.setSensorRotation(ActivityCamera3.this.cameraEngine.getCameraOrientation());
                                pictureExtras.setHasMapping(ActivityCamera3.this.mappingFilter != null);
                                pictureExtras.setHasBlackCorner(ActivityCamera3.this.blackCornerFilter != null);
                                pictureExtras.setHasBlurCorner(ActivityCamera3.this.blurCornerFilterA != null || blurCornerFilterB != null);
                                ActivityCamera3.this.showPictureEditor(null, true, 3, pictureExtras);
                                ActivityCamera3.this.cameraEngine.resumePreview();
                                new EditReporter().report(1);
                                if (ActivityCamera3.this.lightOn) {
                                    ActivityCamera3.this.cameraLoader.setTorch(false);
                                }
                                delay = 200;
                            } else if (ActivityCamera3.this.lightOn) {
                                ActivityCamera3.this.cameraLoader.setTorch(false);
                            }

                            glSurfaceView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraEngine.finishCapture();
                                }
                            }, delay);
                        } else {
                            ActivityCamera3.this.cameraEngine.finishCapture();
                        }
                    }

                    @Override
                    public int getRotation() {
                        // Taken as the preview shows it; PictureExtras records rotation 0.
                        return 0;
                    }
                });
            }
        });
        cameraManager.requestRender();
    }

    private void startCapture() {
        // Mode switching is disabled for one second around the capture.
        horizonScroll.setDisableAction(true);
        glSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizonScroll.setDisableAction(false);
            }
        }, 1000);

        captureAndSave();
    }

    /**
     * Fills the static CaptureState fields and sends one report. inputState is 0 for an empty
     * subtitle, 1 when it still equals the preset and 2 when it was edited. Sticker position and
     * category are filled in only while a mapping is active.
     */
    private void reportCapture(int captureType){
        CaptureState.captureType = captureType;
        CaptureState.captureSource = 1;
        CaptureState.filterName = FilterRegistry.getFilterName(currentFilterIndex);
        CaptureState.cameraFacing = cameraLoader.isFrontCamera() ? 1 : 2;
        int inputState = isInputEmpty() ? 0 : (isInputUnchanged() ? 1 : 2);
        CaptureState.inputState = inputState;
        CaptureState.subtitleText = subtitleEditText.getText().toString();
        CaptureState.subtitleColor = colorPicker.getSelectedColor();
        if(mappingFilter!=null&&mappingPanel!=null) {
            CaptureState.stickerId = mappingPanel.getStickerPosition();
            CaptureState.stickerType = mappingPanel.getStickerCategory();
        }
        CaptureState.report();
    }

    /**
     * Same permission gate as a photo, with request 6; with permissions granted it opens the
     * gallery and passes the capture mode.
     */
    private void openGallery() {
        List<String> permissionsToRequest = new ArrayList<>();
        boolean hasCameraPermission = true;
        if (!cameraLoader.hasCameraPermission()) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
            hasCameraPermission = false;
        }
        boolean hasStoragePermission = true;
        if (!permissionRequester.hasStoragePermission()) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasStoragePermission = false;
        }
        reportPermissionStatus(2, hasCameraPermission, false, hasStoragePermission);

        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            this.startPermissionActivity(permissions, 6, true);
        } else {
            Intent galleryIntent = new Intent(this, ActivityGallery.class);
            if(captureMode == 1) {
                galleryIntent.putExtra("CAPTURE_MODE", 1);
            }else if(captureMode == 0){
                galleryIntent.putExtra("CAPTURE_MODE", 0);
            }
            startActivity(galleryIntent);
        }
    }

    /**
     * Shows the remaining seconds over the preview: each one-second cycle scales the number to 1.3
     * while it fades out, and each repeat resets it and counts down.
     */
    private void startCountdown() {
        delayCountdownText.setVisibility(View.VISIBLE);
        delayCountdownText.setText(String.valueOf(AppConfig.getTakePhotoDelaySecond()));
        final int countdown = AppConfig.getTakePhotoDelaySecond();
        countdownAnimator = new AnimatorSet();
        final ObjectAnimator countdownScaleX = ObjectAnimator.ofFloat(delayCountdownText, "scaleX", 1.0f, 1.3f);
        // Repeat counts equal the configured delay: a delay of 3 gives 3 one-second cycles, and
        // the repeat that starts a fourth finds the label at 1 and cancels the set.
        countdownScaleX.setRepeatCount(countdown);
        countdownScaleX.setAutoCancel(true);
        final ObjectAnimator countdownScaleY = ObjectAnimator.ofFloat(delayCountdownText, "scaleY", 1.0f, 1.3f);
        countdownScaleY.setRepeatCount(countdown);
        countdownScaleY.setAutoCancel(true);
        final ObjectAnimator countdownFade = ObjectAnimator.ofFloat(delayCountdownText, "alpha", 1.0f, 0.0f);
        countdownFade.setRepeatCount(countdown);
        countdownFade.setAutoCancel(true);
        countdownFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // The label text is the countdown state: it is parsed back to get the current
                // number.
                int num = Integer.parseInt(delayCountdownText.getText().toString());
                delayCountdownText.setScaleX(1.0f);
                delayCountdownText.setScaleY(1.0f);
                delayCountdownText.setAlpha(1.0f);
                delayCountdownText.setText(String.valueOf(num - 1));
                if (num == 1) {
                    delayCountdownText.setAlpha(1.0f);
                    delayCountdownText.setScaleX(1.0f);
                    delayCountdownText.setScaleY(1.0f);
                    delayCountdownText.setVisibility(View.GONE);
                    delayCountdownText.setText(String.valueOf(countdown));
                    countdownAnimator.cancel();
                }
            }
        });
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                countdownFade.cancel();
                countdownScaleX.cancel();
                countdownScaleY.cancel();
                delayCountdownText.clearAnimation();
                delayCountdownText.setVisibility(View.GONE);
            }
        });
        // setDuration on the set applies 1000 ms to each child, so every repeat cycle lasts one
        // second.
        countdownAnimator.setDuration(1000);
        countdownAnimator.play(countdownScaleX).with(countdownScaleY).with(countdownFade);
        countdownAnimator.start();
    }

    /**
     * Sets the global aspect used by the GPU image code to the surface width over its height and
     * refreshes the loader. Example: 1080 x 1440 gives 0.75.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height, int viewWidth, int viewHeight) {
        AppLog.debug("activityCamera3 -> ", "onSurfaceChanged");
        jp.co.cyberagent.android.gpuimage.SurfaceAspect.setAspectAndScale(width * 1.0f / height, 1.0f);
        cameraLoader.refreshState();
    }

    @Override
    public void onCameraOpened(boolean isFrontCamera)
    {
    }

    @Override
    public void onFocusRequested(Point point, int width, int height)
    {
        if (!AppConfig.isFocusDisabled()) {
            Rect rect = new Rect();
            getWindowManager().getDefaultDisplay().getRectSize(rect);
            // ignore taps on the bottom strip of the screen
            if (point.y <= rect.bottom - DimenUtils.dpToPx(getApplicationContext(), 40.0F)) {
                focusImageView.showFocus(point);
            }
        }
    }

    /**
     * Each camera frame goes to the engine; the first frame after a switch or ratio change also
     * resumes an engine paused by pauseEngineUntilFrame and un-pauses the mapping.
     */
    @Override
    public void onPreviewFrameReady(byte[] data, int width, int height)
    {
        cameraEngine.onPreviewFrame(data, width, height);
        resumePausedEngine();
        resumeMappingFilter();
    }

    /**
     * The value is passed on as updateNoFaceTip's face count. Once faceTipReady is set, message 1
     * goes out whenever the stored visibility is -1 or GONE or differs from the new one, so the
     * only result held back is zero faces while the tip is already VISIBLE.
     */
    @Override
    public void onFacesDetected(int id)
    {
        if (faceTipReady)
        {
            int newVisibility = id == 0 ? View.VISIBLE : View.GONE;
            if (noFaceVisibility != newVisibility || noFaceVisibility == -1 || noFaceVisibility == View.GONE)
            {
                this.uiHandler.obtainMessage(1, id, 0).sendToTarget();
            }
        }
        // Any found face reports the shot timing; reportShot sends it only once.
        if (id > 0)
        {
            reportShot(true);
        }
    }

    private void updateNoFaceTip(int faceCount) {
        if (!isFinishing() && !isDestroyed()) {
            // Without a mapping filter the no-face tip is only ever hidden here.
            if (mappingFilter == null) {
                if (noFaceStub.getVisibility() == View.VISIBLE) {
                    noFaceStub.setVisibility(View.GONE);
                }
            } else if (faceCount > 0) {
                noFaceStub.setVisibility(View.GONE);
                noFaceVisibility = View.GONE;
                // canShowNoFace becomes false on either path, so the tip is shown at most
                // once until something sets it back.
                canShowNoFace = false;
                updateFaceHint(faceCount);
            } else if (getResources().getDisplayMetrics().densityDpi < 320) {
                // on lower-density screens the filter name layout must be hidden as well
                if (filterNameLayout.getVisibility() != View.VISIBLE && mappingNameText.getVisibility() != View.VISIBLE
                        && cameraLeadLayout.getVisibility() != View.VISIBLE && filterLeadLayout.getVisibility() != View.VISIBLE
                        && canShowNoFace) {
                    noFaceStub.setVisibility(View.VISIBLE);
                    noFaceVisibility = View.VISIBLE;
                    updateFaceHint(0);
                    canShowNoFace = false;
                }
            } else if (mappingNameText.getVisibility() != View.VISIBLE && cameraLeadLayout.getVisibility() != View.VISIBLE
                    && filterLeadLayout.getVisibility() != View.VISIBLE && canShowNoFace) {
                noFaceStub.setVisibility(View.VISIBLE);
                noFaceVisibility = View.VISIBLE;
                updateFaceHint(0);
                canShowNoFace = false;
            }
        }
    }

    /**
     * With faces, shows the trigger tip unless a trigger has fired, and plays a pending raise-brow
     * lead. Without faces, hides the tip and, with a mapping active, reports the shot as faceless.
     */
    private void updateFaceHint(int faceCount) {
        if (faceCount > 0) {
            if (!triggerTipHidden) {
                triggerTipText.setVisibility(View.VISIBLE);
            } else {
                triggerTipText.setVisibility(View.GONE);
            }
            if (browLeadPending) {
                showRaiseBrowLead();
            }
        } else {
            triggerTipText.setVisibility(View.GONE);
            if (mappingFilter != null) {
                reportShot(false);
            }
        }
    }

    @Override
    public void onCameraStopped()
    {
        // Requests one more frame from the GL view once the camera stops.
        glSurfaceView.requestRender();
    }

    /**
     * keepShutter true leaves the shutter on screen; the emotion panel, the mapping panel and
     * recording pass true, the filter panel false.
     */
    private void hideCameraControls(boolean keepShutter)
    {
        galleryButton.setVisibility(View.GONE);
        galleryNameText.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        filterButtonText.setVisibility(View.GONE);
        mappingButton.setVisibility(View.GONE);
        mappingButtonText.setVisibility(View.GONE);
        horizonScroll.setVisibility(View.GONE);
        modeIndicator.setVisibility(View.GONE);
        if (!keepShutter)
            shutterButton.setVisibility(View.GONE);
        takePictureHint.setVisibility(View.GONE);
        hotTextLayout.setVisibility(View.GONE);
    }

    /**
     * The take-picture hint returns only in photo mode before any video has been recorded, and the
     * hot-text row only in GIF mode.
     */
    private void showCameraControls() {
        galleryButton.setVisibility(View.VISIBLE);
        galleryNameText.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        filterButtonText.setVisibility(View.VISIBLE);
        mappingButton.setVisibility(View.VISIBLE);
        mappingButtonText.setVisibility(View.VISIBLE);
        shutterButton.setVisibility(View.VISIBLE);
        horizonScroll.setVisibility(View.VISIBLE);
        modeIndicator.setVisibility(View.VISIBLE);
        if (!AppConfig.hasRecordedVideo() && captureMode == CAPTURE_MODE_PHOTO) {
            takePictureHint.setVisibility(View.VISIBLE);
        }
        if (captureMode == CAPTURE_MODE_VIDEO) {
            hotTextLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Slides the filter panel up 175 dp over 100 ms, making the subtitle read-only while it is
     * open. The strip is scrolled to the active filter 1 ms after the slide starts, once the panel
     * is visible.
     */
    private void showBottomPanel()
    {

        disableInput();

        final int slideDistance = DimenUtils.dpToPx(175.0f);

        bottomPanel.setAnimationCacheEnabled(false);
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                hideCameraControls(false);

                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.setTranslationY(slideDistance);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToFilterItem(getActiveFilterIndex(), false);
                    }
                }, 1);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomPanel.setAnimationCacheEnabled(true);
                bottomPanel.clearAnimation();
                selectTab();
            }
        }, 100, bottomPanel, "translationY", slideDistance, 0);

    }

    /**
     * Slides the panel down by its height; when that ends it hides it, may play the one-time
     * filter lead, restores the camera controls and makes the subtitle editable again.
     */
    private void hideBottomPanel()
    {
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomPanel.clearAnimation();
                bottomPanel.setVisibility(View.GONE);

                if (!AppConfig.isFirstShowFilterLead()) {
                    if (filterPicked|| categoryChanged){
                        showFilterLeadAnimation();
                        AppConfig.setFirstShowFilterLead(true);
                    }
                }
                // Reset on every close so the next opening starts without a pending category change
                // or filter name.
                categoryChanged = false;
                currentFilterName = "";

                showCameraControls();
                enableInput();
            }
        }, 100, bottomPanel, "translationY", bottomPanel.getHeight());
    }

    /**
     * Shrinks the shutter to 61% and moves it 50 dp down over 100 ms; the end listener sets the
     * final scale exactly.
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

    /**
     * Reverses the shrink: scale back to 1 and translation back to 0, with the end listener
     * setting scale 1 exactly.
     */
    private void growShutterButton() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator growX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.61f, 1.0f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.61f, 1.0f);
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
     * Adds the mapping panel fragment once; later calls from showMappingPanel do nothing because
     * of the flag.
     */
    private void initMappingFragment() {
        if (!mappingFragmentAdded) {
            mappingFragmentAdded = true;
            mappingPanel = new MappingPanel();
            mappingPanel.setCallback(this);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(com.alterel.ezzjxmastercamera.R.id.mainpage_mapping_container, mappingPanel);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the mapping guide only on the panel's first tab, hiding the sticker name, raises the
     * lead count, and hides the guide 2.5 s later if it is still visible.
     */
    private void showGuideText() {
        if(mappingPanel.getSelectedTab()==0) {
            if (mappingNameText.getVisibility() == View.VISIBLE)
            {
                mappingNameText.setVisibility(View.GONE);
            }
            mappingGuideText.setVisibility(View.VISIBLE);
            AnalyticsTracker.setLeadCount(AnalyticsTracker.getLeadCount() + 1);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mappingGuideText.getVisibility() == View.VISIBLE) {

                        mappingGuideText.setVisibility(View.GONE);
                    }
                }
            }, 2500);
        }
    }

    /**
     * Builds a bare record holding only the key and asks the panel to select the matching sticker.
     */
    public void selectMappingByKey(String key) {
        EffectInfo record = new EffectInfo(null);
        record.setKey(key);
        mappingPanel.selectRecord(record);
    }

    /**
     * Slides the mapping panel up from its measured height in 100 ms, shrinking the shutter and
     * making the subtitle read-only. Camera controls other than the shutter hide when the slide
     * starts, and the shutter takes its dark style when checkState() returns true.
     */
    public void showMappingPanel() {

        if (AnalyticsTracker.getLeadCount() < 3 && guideShown) {
            showGuideText();
        }
        disableInput();
        shrinkShutterButton();
        final int slideDistance = measureView(mappingPanelLayout)[1];

        initMappingFragment();
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                gradientBackground.setVisibility(View.VISIBLE);

                hideCameraControls(true);
                mappingPanelLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mappingPanelLayout.clearAnimation();
            }
        }, 100, mappingPanelLayout
                , "translationY", slideDistance, 0);


        if (checkState()) shutterButton.setLightStyle(false);

    }

    /**
     * Reverses showMappingPanel. When the slide ends it restores the controls unless recording,
     * tells the panel it is hidden, makes the subtitle editable in GIF mode and sends the sticker
     * panel report with source 1 in photo mode and 2 in GIF mode.
     */
    private void hideMappingPanel() {
        mappingGuideText.setVisibility(View.GONE);
        growShutterButton();
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gradientBackground.setVisibility(View.GONE);
                mappingPanelLayout.clearAnimation();

                mappingPanelLayout.setVisibility(View.GONE);

                if (captureMode == CAPTURE_MODE_PHOTO && !AppConfig.hasRecordedVideo()) {
                    takePictureHint.setVisibility(View.VISIBLE);
                }

                if (!bottomHidden) {
                    showCameraControls();
                }
                if (mappingPanel != null) {
                    mappingPanel.onPanelHidden();
                }

                if (captureMode == CAPTURE_MODE_VIDEO) {
                    enableInput();
                }
                if (captureMode == CAPTURE_MODE_VIDEO) {
                    StickerPanelReporter.source = 2;
                } else {
                    StickerPanelReporter.source = 1;
                }
                StickerPanelReporter.prepare();
                StickerPanelReporter.report();
            }
        }, 100, mappingPanelLayout
                , "translationY", mappingPanelLayout.getHeight());

        if (checkState()) shutterButton.setLightStyle(true);
    }

    /**
     * Marks the beauty item whose id equals beautifyId. The second child of beautifyContainer is
     * read as the row of item containers, each holding the TextView at index 0.
     */
    private void refreshBeautifyItems() {
        LinearLayout itemRow = (LinearLayout) beautifyContainer.getChildAt(1);
        int itemCount = itemRow.getChildCount();

        for (int itemIndex = 0; itemIndex< itemCount; itemIndex++) {
            LinearLayout itemContainer = (LinearLayout) itemRow.getChildAt(itemIndex);
            TextView itemView = (TextView) itemContainer.getChildAt(0);
            if (itemView.getId() == beautifyId) {
                itemView.setBackgroundResource(com.alterel.ezzjxmastercamera.R.drawable.mainpage_beautify_item_bg_selected);
            } else {
                itemView.setBackgroundResource(com.alterel.ezzjxmastercamera.R.drawable.mainpage_beautify_item_bg);
            }
        }
    }

    /**
     * The small-face level is applied to the engine and saved so it is used again on the next
     * start.
     */
    private void applySmallFaceLevel(int level) {
        cameraEngine.setSmallFaceLevel(level);
        AppConfig.setSmallFaceLevel(level);
        // Follows setSmallFaceLevel because isFilterListEmpty reads the level just saved.
        applyFilterFrame(isFilterListEmpty(), null, true);
    }

    /**
     * One level item whose id equals its level, so the id doubles as its child index; equal
     * weights spread the items across the row.
     */
    private void addSmallFaceItem(int id) {
        boolean selected = (id == smallFaceLevel);
        FilterLevelItemView item = new FilterLevelItemView(this);
        item.setId(id);
        item.setImg(FilterLevelItemView.getLevelIconRes(id, selected));
        item.setText(FilterLevelItemView.getLevelName(id));
        item.setOnClickListener(smallFaceClickListener);
        if (selected) {
            item.setSelectedStyle();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER;
        item.setLayoutParams(params);
        item.setOrientation(LinearLayout.VERTICAL);
        smallFaceItemsLayout.addView(item);
    }

    /**
     * One numbered item per beauty level inside a weighted container; level 0 gets a 15 dp left
     * margin, the others 6 dp on each side. refreshBeautifyItems finds the item by this id.
     */
    private void addBeautifyItem(int id) {
        TextView beautifyItem = new TextView(this);
        beautifyItem.setId(id);
        beautifyItem.setText(String.valueOf(id));
        beautifyItem.setTextSize(20);
        beautifyItem.setTextColor(Color.rgb(255, 255, 255));
        beautifyItem.setGravity(Gravity.CENTER);
        beautifyItem.setBackgroundResource(com.alterel.ezzjxmastercamera.R.drawable.mainpage_beautify_item_bg);
        beautifyItem.setOnClickListener(beautifyClickListener);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        beautifyItem.setLayoutParams(textParams);
        LinearLayout container = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dpToPx(0.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (id == 0) {
            params.setMargins(DimenUtils.dpToPx(15.0f), 0, DimenUtils.dpToPx(6.0f), 0);
        } else {
            params.setMargins(DimenUtils.dpToPx(6.0f), 0, DimenUtils.dpToPx(6.0f), 0);
        }
        params.weight = 1;
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(beautifyItem);
        beautifyItemsLayout.addView(container);
    }

    /**
     * Thumbnail with id equal to its registry index; the active filter starts selected and index 0
     * shows the null icon.
     */
    private void addFilterItem(int id, FilterRegistry.FilterInfo filterInfo) {
        FilterItemView item = new FilterItemView(this);
        item.setId(id);
        item.setText(filterInfo.name);
        item.setImg(filterInfo.thumbnailRes);
        item.setOnClickListener(filterItemClickListener);
        item.setFilterInfo(filterInfo);
        if (id == getActiveFilterIndex()) {
            item.select();
        }
        if (id == 0)
        {
            item.showNullIcon();
        }
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemParams);
        filterItemContainer.addView(item);
    }

    /**
     * Item views are looked up by id as a child position, so ids passed here must be valid
     * positions in filterItemContainer.
     */
    private void selectFilterItem(int id, boolean animate) {
        if (filterItemContainer.getChildCount() > 0) {
            // When the active filter is 0, another id selects that item and deselects item 0,
            // while selecting 0 again just keeps it selected.
            if (getActiveFilterIndex() == 0) {
                if (id == getActiveFilterIndex()) {
                    ((FilterItemView) filterItemContainer.getChildAt(0)).select();

                } else {
                    this.scrollToFilterItem(id , true);
                    ((FilterItemView) filterItemContainer.getChildAt(id)).select();

                    ((FilterItemView) filterItemContainer.getChildAt(0)).deselect();
                }
            } else {
                if (id == getActiveFilterIndex()) {
                    // tapping the active filter again turns it off, except in mapping mode
                    if (mappingFilter == null) {
                        ((FilterItemView) filterItemContainer.getChildAt(getActiveFilterIndex())).deselect();
                        ((FilterItemView) filterItemContainer.getChildAt(0)).select();
                        id = 0;
                    }
                } else {
                    this.scrollToFilterItem(id , true);

                    ((FilterItemView) filterItemContainer.getChildAt(id)).select();
                    ((FilterItemView) filterItemContainer.getChildAt(getActiveFilterIndex())).deselect();
                }
            }
        }

        // Loads even when the tap turned the filter off, in which case id is now 0.
        loadFilters(id);

        if (animate) {
            this.scheduleFilterNameMessage(id, false);
        }

        // In mapping mode the choice is kept in mappingFilterIndex and not saved per camera;
        // filterChosenInMapping is set only when switching between two non-zero filters.
        if (mappingFilter != null) {
            if ((mappingFilterIndex != 0) && (mappingFilterIndex != id)) {
                filterChosenInMapping = true;
            }

            mappingFilterIndex = id;
        } else if (cameraLoader.isFrontCamera()) {
            frontFilterIndex = id;
            AppConfig.setFrontFilterId(frontFilterIndex);
        } else {
            backFilterIndex = id;
        }
    }

    private void scrollToFilterItem(int index, boolean smooth) {
        View childAt = ((LinearLayout) filterScroller.getChildAt(0)).getChildAt(index);
        int target = childAt.getLeft();
        // scroll so that the item's right edge sits at the centre of the visible strip
        target = target + childAt.getMeasuredWidth() - (getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(51.0f)) / 2;
        if (smooth)
            filterScroller.smoothScrollTo(target, 0);
        else
            filterScroller.scrollTo(target, 0);
        // Also resets currentFilterTitle and currentFilterName to the item's category.
        updateBottomTab(index);
        int length = filterItemContainer.getChildCount();
        // Every item is redrawn, matched by id, so only the item with this id ends up selected.
        for (int itemIndex = 0; itemIndex < length; itemIndex++) {
            final FilterItemView filterItem = (FilterItemView) filterItemContainer.getChildAt(itemIndex);
            if (filterItem.getId() == index) {

                filterItem.select();
            } else {
                filterItem.deselect();
            }
        }
    }

    /**
     * An empty list for the id leaves the current filters and currentFilterIndex unchanged, so an unknown
     * id is ignored.
     */
    private void loadFilters(int id) {
        long start = System.currentTimeMillis();
        List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> tempFilterList = FilterRegistry.getFiltersByIndex(getApplicationContext(), id);
        if (!tempFilterList.isEmpty()) {
            if (filterList != null) {
                if(!filterList.isEmpty()){
                    cameraEngine.removeFilters(filterList);
                    filterList.clear();
                }
            }
            if (filterList != null) {
                filterList.addAll(tempFilterList);
            }
            // The engine gets this same list; on the next load it is removed from the engine and
            // then cleared in place.
            cameraEngine.addFilters(filterList);
            currentFilterIndex = id;

            AppLog.debug( "selectFilter cost=" + (System.currentTimeMillis()-start) + " id:" + id);
        }
    }

    /**
     * Shows the category and name of a filter over the preview, after hiding the corner toast and
     * the trigger tip. In GIF mode it sits 47 dp from the top, in photo mode just below the top
     * bar.
     */
    private void showFilterName(final int filterIndex) {
        int currentDensityDpi = getResources().getDisplayMetrics().densityDpi;
        // Only on screens below 320 dpi is the no-face tip hidden when the filter name shows.
        if (currentDensityDpi < 320 && noFaceStub.getVisibility() == View.VISIBLE) {
            noFaceStub.setVisibility(View.GONE);
        }
        if (blackCornerToast != null && blackCornerToast.getVisibility() == View.VISIBLE) {
            blackCornerToast.setVisibility(View.GONE);
        }
        if (triggerTipText.getVisibility() == View.VISIBLE) {
            triggerTipText.setVisibility(View.GONE);
        }
        if (captureMode == 1) {
            ((RelativeLayout.LayoutParams) filterNameLayout.getLayoutParams()).topMargin = DimenUtils.dpToPx(this.getApplicationContext(), 47.0F);
        } else if (captureMode == 0) {
            ((RelativeLayout.LayoutParams) filterNameLayout.getLayoutParams()).topMargin = getTopLayoutHeight();
        }
        FilterRegistry.FilterInfo filter = FilterRegistry.getFilterInfo(filterIndex);
        filterGroupText.setText(FilterRegistry.getCategoryName(filter.category));
        filterNameLabel.showName(filter.name);
        // Set to -1 each time a filter name shows.
        noFaceVisibility = -1;
    }

    private void scheduleFilterNameMessage(final int filterId, boolean delayed) {
        // Only one name message is pending at a time; a new request replaces the old one.
        this.uiHandler.removeMessages(3);
        Message msg = this.uiHandler.obtainMessage(3, filterId, 0);
        // The first tick waits 500 ms. Later ticks are sent at once and carry filterId in arg1.
        if (delayed) {
            this.uiHandler.sendMessageDelayed(msg, 500L);
        } else {
            this.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Highlights the tab for the filter's category (1 portrait to 5 art, anything else portrait)
     * and makes that category the current title and name, which scrollToCategory later compares
     * against.
     */
    private void updateBottomTab(int filterIndex) {
        int category = FilterRegistry.getFilterInfo(filterIndex).category;
        if (category == 1) {
            updateTabColors(com.alterel.ezzjxmastercamera.R.id.sub_bottom_tab_layout_portrait);
        } else if (category == 2) {
            updateTabColors(com.alterel.ezzjxmastercamera.R.id.sub_bottom_tab_layout_landscape);
        } else if (category == 3) {
            updateTabColors(com.alterel.ezzjxmastercamera.R.id.sub_bottom_tab_layout_food);
        } else if (category == 4) {
            updateTabColors(com.alterel.ezzjxmastercamera.R.id.sub_bottom_tab_layout_video);
        } else if (category == 5) {
            updateTabColors(com.alterel.ezzjxmastercamera.R.id.sub_bottom_tab_layout_art);
        } else {
            updateTabColors(com.alterel.ezzjxmastercamera.R.id.sub_bottom_tab_layout_portrait);
        }
        currentFilterTitle = FilterRegistry.getCategoryName(category);
        currentFilterName = currentFilterTitle;
    }

    // Shows the elapsed time as seconds and hundredths of a second.
    @SuppressLint("DefaultLocale")
    private void updateRecordTime(long time) {
        // Example: 12345 ms shows as 12:34.
        recordTimeText.setText(String.format("%02d:%02d", Long.valueOf(time / 1000L),
                Integer.valueOf((int) (time % 1000L) / 10)));
    }

    /**
     * Builds the two recording animators once. progressAnimator fills the shutter ring from 0 to
     * 1, sends the elapsed time to the record label through message 1092, and on start begins the
     * recorder and hands cameraListener to the engine; its end, including a cancel, calls
     * resetShutterState. shutterScaleAnimator grows the shutter to 1.2 over 600 ms.
     */
    private void setupShutterAnimators() {
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // The ring duration is chosen from captureMode at the time this runs.
        if (captureMode == 1) {
            progressAnimator.setDuration(3000);
        } else {
            progressAnimator.setDuration(10000);
        }
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                shutterButton.setProgress(value);
                uiHandler.obtainMessage(1092, animation.getCurrentPlayTime()).sendToTarget();
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            long startTime = 0;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!isTouchActive) {
                    animation.cancel();
                    return;
                }
                recordTimeText.setText("");
                recordTimeText.setVisibility(View.VISIBLE);
                takePictureHint.setVisibility(View.GONE);
                startTime = System.currentTimeMillis();
                showRecordingUi();
                // mediaRecorder was created by prepareRecorder before this animator was started.
                mediaRecorder.start();
                cameraEngine.setRenderListener(cameraListener);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetShutterState();
            }
        });
        shutterScaleAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("scaleX", 1, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1, 1.2f));
        shutterScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleX = (float) animation.getAnimatedValue("scaleX");
                float scaleY = (float) animation.getAnimatedValue("scaleY");
                shutterButton.setScaleX(scaleX);
                shutterButton.setScaleY(scaleY);
            }
        });
        shutterScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!isTouchActive) {
                    animation.cancel();
                }
            }
        });
        shutterScaleAnimator.setInterpolator(new LinearInterpolator());
        shutterScaleAnimator.setDuration(600);
        shutterScaleAnimator.setTarget(shutterButton);
    }

    /**
     * Used for message 1365 on focus loss; cancelling the animator also reaches resetShutterState
     * through its end listener.
     */
    private void cancelShutterAnimators() {
        progressAnimator.cancel();
        resetShutterState();
    }

    /**
     * This runs when the progress animator ends, including after a cancel. The shutter visuals are
     * only restored when no panel that owns the shutter's position is open.
     * finishRecording(false) then stops (not cancels) the recorder, so the clip is kept.
     */
    private void resetShutterState() {
        if (shutterScaleAnimator != null) {
            shutterScaleAnimator.cancel();
        }
        if (captureMode == 0) {
            if (mappingPanelLayout.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        } else if (captureMode == 1) {
            if (emotionContainer.getVisibility() != View.VISIBLE && mappingPanelLayout.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        }
        switchCameraButton.setVisibility(View.VISIBLE);
        settingsToggleButton.setVisibility(View.VISIBLE);
        recordTimeText.setText("");
        recordTimeText.setVisibility(View.GONE);
        finishRecording(false);
    }

    private void showRecordingUi() {
        hideCameraControls(true);
        shutterButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used from recorder cancel and error callbacks on the UI thread. It restores the shutter and
     * cancels both animators. Cancelling progressAnimator also triggers resetShutterState through its
     * end listener.
     */
    private void cancelRecordingUi() {
        if (captureMode == 0) {
            if (mappingPanelLayout.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        } else if (captureMode == 1) {
            if (emotionContainer.getVisibility() != View.VISIBLE && mappingPanelLayout.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        }
        if (progressAnimator != null)
            progressAnimator.cancel();
        if (shutterScaleAnimator != null)
            shutterScaleAnimator.cancel();
    }

    /**
     * Recording needs camera, audio and storage; any missing ones are requested together with
     * request 4, and the method returns false.
     */
    private boolean checkCapturePermissions() {
        ArrayList<String> missingPermissions = new ArrayList<>();
        boolean hasCamera = true;
        boolean hasAudio = true;
        boolean hasStorage = true;
        if (!cameraLoader.hasCameraPermission()) {
            hasCamera = false;
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        if (!permissionRequester.hasAudioPermission()) {
            hasAudio = false;
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!permissionRequester.hasStoragePermission()) {
            hasStorage = false;
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        reportPermissionStatus(4, hasCamera, hasAudio, hasStorage);
        if (!missingPermissions.isEmpty()) {
            startPermissionActivity(missingPermissions.toArray(new String[missingPermissions.size()]), 4, true);
            return false;
        }
        return true;
    }

    /**
     * Creates the recorder for a frame size and the render listener that feeds it. It returns
     * false, leaving no usable recorder, when no output path is available or prepare fails. The
     * recorder listener's onReady decides what happens to the clip by its length.
     */
    private boolean prepareRecorder(final int width, final int height) {
        mediaRecorder = new VideoExporter(new VideoExporter.VideoExportListener() {

            boolean recording = false;
            long startTime;

            @Override
            public void onStart() {
                recording = true;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onReady(final RecordParameter recordParameter) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The clip length runs from onStart to the moment this posted runnable
                        // executes.
                        long clipDuration = System.currentTimeMillis() - startTime;

                        if (captureMode == 1) {
                            // In emoji mode a clip under 500 ms only shows a tip and has its
                            // files deleted; one of 500 ms or more opens the editor.
                            if (clipDuration > 0 && clipDuration < 500) {
                                recordParameter.deleteFiles();
                                showEmojiTip(getString(com.alterel.ezzjxmastercamera.R.string.emoji_too_short_tip), true);
                            } else if (clipDuration >= 500) {
                                EmotionEditorActivity.launch(ActivityCamera3.this, recordParameter, previewRotation, subtitleEditText.getText().toString(), 1, colorPicker.getSelectedColor(), emotionText);
                                reportCapture(5);
                                // Clears the subtitle after handing it to the editor.
                                subtitleEditText.setText("");
                            }
                        } else {
                            // In photo mode a clip under one second counts as a tap: its files are
                            // deleted and a photo is taken instead; a longer clip opens the editor
                            // and marks that a video was recorded.
                            if (clipDuration < 1000) {
                                recordParameter.deleteFiles();
                                startCapture();
                            } else {
                                EmotionEditorActivity.launch(ActivityCamera3.this, recordParameter, previewRotation, "", 1, colorPicker.getSelectedColor(), "");
                                AppConfig.setHasRecordedVideo(true);
                                reportCapture(2);
                            }
                        }
                    }
                }, 1);
            }

            @Override
            public void onCancelled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelRecordingUi();
                    }
                });
            }

            @Override
            public void onError(int code, String info, String detail) {
                // Sends the error details to the crash reporter, noting whether the screen was in
                // the background.
                Crasheye.sendScriptException("MediaException", detail + "\r\n" + info + ":" + "   isBackgroundRun = " + !isActivityResumed(), "cn");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelRecordingUi();
                    }
                });
                // Shows a failure toast through message 819 after the UI has been reset.
                Message failMsg = Message.obtain();
                failMsg.what = 819;
                Bundle data = new Bundle();
                data.putString(CONTENT_MSG, "录制视频失败");
                failMsg.setData(data);
                uiHandler.sendMessage(failMsg);
            }
        });
        String videoFilePath = FilePaths.newRecordPath();
        String audioFilePath = FilePaths.newRecordPath();
        if (TextUtils.isEmpty(videoFilePath) || TextUtils.isEmpty(audioFilePath)) {
            return false;
        }
        RecordParameter recordParameter = new RecordParameter(width, height, 268435456, videoFilePath, null, audioFilePath);
        if (!mediaRecorder.prepare(recordParameter)) {
            mediaRecorder = null;
            return false;
        }
        // Forwards the preview's GL events to the recorder's encoder.
        cameraListener = new GPUImageRenderer.RenderListener() {
            @Override
            public void onRenderStart(EGLContext context) {
                // Every GL callback checks the recorder and its encoder for null. This is needed
                // because the recorder can be released and nulled in finishRecording while the
                // GL thread is still delivering frames.
                if (mediaRecorder != null && mediaRecorder.getEncoder() != null)
                    mediaRecorder.getEncoder().setEglContext(context);
            }

            @Override
            public void onFrameRendered(int textureId, FloatBuffer vertexBuffer, FloatBuffer texBuffer, jp.co.cyberagent.android.gpuimage.MatrixStack frameInfo) {
                if (mediaRecorder != null && mediaRecorder.getEncoder() != null)
                    mediaRecorder.getEncoder().drawFrame(textureId, vertexBuffer, texBuffer, frameInfo);
            }

            @Override
            public void onRenderStop() {
                if (mediaRecorder != null && mediaRecorder.getEncoder() != null)
                    mediaRecorder.getEncoder().releaseEglContext();
            }
        };
        return true;
    }

    /**
     * bottomHidden guards against starting twice. It is set before the asynchronous frame
     * callback. It is cleared if recording cannot start, and in finishRecording.
     */
    private void startRecording() {
        if (bottomHidden)
            return ;
        bottomHidden = true;
        // With reset false and a callback, applyFilterFrame reports the frame size, which becomes
        // the video size; the rest runs on uiHandler.
        applyFilterFrame(false, new GPUImageRenderer.FrameSizeCallback() {
            @Override
            public void onFrameSize(final int width, final int height) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops if the recording was already finished before the size arrived.
                        if (!bottomHidden) {
                            return ;
                        }
                        if (!prepareRecorder(width, height)) {
                            bottomHidden = false;
                        } else {
                            if (lightOn) {
                                cameraLoader.setTorch(true);
                            }
                            // With the filter panel open, the panel slides away first and the ring
                            // and scale animators start 200 ms after it is gone.
                            if (bottomPanel.getVisibility() == View.VISIBLE) {
                                if (bottomPanelTop <= 0) {
                                    int location[] = new int[2];
                                    bottomPanel.getLocationOnScreen(location);
                                    bottomPanelTop = location[1];
                                }
                                if (bottomPanelTop > 0) {
                                    AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            bottomPanel.clearAnimation();
                                            bottomPanel.setVisibility(View.GONE);
                                            categoryChanged = false;
                                            currentFilterName = "";
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressAnimator.start();
                                                    shutterScaleAnimator.start();
                                                }
                                            }, 200);
                                        }
                                    }, 100, bottomPanel , "translationY", bottomPanel.getHeight());
                                    
                                    ActionState.filterName = FilterRegistry.getFilterName(currentFilterIndex);
                                    // categoryChanged was just set to false in the animation's end
                                    // listener only. At this point it still holds the value from
                                    // before, because that listener has not run yet.
                                    ActionState.report(categoryChanged ? 1 : 2, currentFilterName);
                                    BeautyReporter.report();
                                    BeautyLevelReporter.report();
                                }
                            } else {
                                progressAnimator.start();
                                shutterScaleAnimator.start();
                            }
                            // An open mapping or emotion panel is closed, and the shutter grows
                            // from 0.71 back to full size over 100 ms.
                            if (mappingPanelLayout.getVisibility() == View.VISIBLE) {
                                hideMappingPanel();
                                AnimatorSet animatorSet = new AnimatorSet();
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.71f, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.71f, 1f);
                                ObjectAnimator translationY = ObjectAnimator.ofFloat(shutterButton, "translationY", -DimenUtils.dpToPx(0.0F));
                                animatorSet.setDuration(100);
                                animatorSet.play(scaleX).with(scaleY).with(translationY);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                    }
                                });
                                animatorSet.start();
                            }
                            if (emotionContainer.getVisibility() == View.VISIBLE) {
                                hideEmotionInput();
                                AnimatorSet animatorSet = new AnimatorSet();
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.71f, 1f);
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.71f, 1f);
                                ObjectAnimator translationY = ObjectAnimator.ofFloat(shutterButton, "translationY", -DimenUtils.dpToPx(0.0F));
                                animatorSet.setDuration(100);
                                animatorSet.play(scaleX).with(scaleY).with(translationY);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                    }
                                });
                                animatorSet.start();
                            }
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * cancel false stops the recorder and keeps the output. true cancels it. Both paths
     * release and null the recorder. Does nothing unless a recording was started (bottomHidden).
     */
    private void finishRecording(boolean cancel) {
        if (!bottomHidden) {
            return ;
        }
        // Encoding stops and the render listener is dropped before the recorder is stopped and
        // released.
        cameraEngine.stopEncoding();
        cameraListener = null;
        if (mediaRecorder != null) {
            if (!cancel) {
                mediaRecorder.stop();
            } else {
                mediaRecorder.cancel();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        shutterButton.setProgress(0F);
        bottomHidden = false;
        if (lightOn) {
            cameraLoader.setTorch(false);
        }
        // Reselects the frame buffer used outside recording.
        applyFilterFrame(isFilterListEmpty(), null, true);
    }

    /**
     * Picks the frame buffer the renderer draws into and hands it over with an optional size
     * callback. It does nothing without camera permission or without a frame buffer helper. reset
     * true uses the overload with the image texture, offsets and switchFilters; reset false passes
     * only the texture.
     */
    private void applyFilterFrame(boolean reset, GPUImageRenderer.FrameSizeCallback callback, boolean switchFilters) {
        if (!cameraLoader.hasCameraPermission()) {
            return ;
        }
        jp.co.cyberagent.android.gpuimage.FrameBufferHelper filter = cameraLoader.getFrameBufferHelper();
        if (filter != null) {
            int frameBuffer = reset ? filter.getFrameBuffer(renderHandler.getImageTextureId(), renderHandler.getOffsetX(), renderHandler.getOffsetY(), switchFilters) : filter.getFrameBuffer(renderHandler.getImageTextureId());
            renderHandler.setFrameBuffer(frameBuffer, callback);
        }
    }

    /**
     * The filter index that belongs on screen: the mapping index while a mapping is active,
     * otherwise the index for the open camera's facing.
     */
    private int getActiveFilterIndex() {
        return mappingFilter != null ? mappingFilterIndex : (cameraLoader.isFrontCamera() ? frontFilterIndex : backFilterIndex);
    }

    /**
     * Natural width and height in px, measured with unconstrained specs; used for slide distances
     * of views that may not be laid out yet.
     */
    private int[] measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    /**
     * A saved index past the registry's last filter falls back to 0. Example: with getArtEnd() 40,
     * a stored 45 becomes 0.
     */
    private void loadFrontFilterIndex() {
        frontFilterIndex = AppConfig.getFrontFilterId();
        if (frontFilterIndex >= FilterRegistry.getArtEnd()) {
            frontFilterIndex = 0;
        }
    }

    private void reportPermissionStatus(int requestSource, boolean hasCamera, boolean hasAudio, boolean hasStorage) {
        ActionLog.report(requestSource, hasCamera, hasAudio, hasStorage);
    }

    private void pauseMappingFilter() {
        if (mappingFilter != null)        mappingFilter.setPaused(true);
        
    }

    private void resumeMappingFilter() {
        if (mappingFilter != null)          mappingFilter.setPaused(false);
     
    }

    /**
     * Pauses the engine only when a registry filter is loaded; onPreviewFrameReady resumes it on
     * the next frame.
     */
    private void pauseEngineUntilFrame() {
        if (!filterList.isEmpty()) {
            enginePaused = true;
            cameraEngine.pause();
        }
    }

    private void stopEngine() {
        cameraEngine.stop();
    }

    private void resumePausedEngine() {
        if (enginePaused) {
            enginePaused = false;
            cameraEngine.resume();
        }
    }

    /**
     * Shades the top and bottom id groups as asked, switches the pager and mapping panel
     * backgrounds between gray and translucent black, and the content container between white and
     * its usual background, before the base class handles the state.
     */
    @Override
    protected void onStateChanged(boolean shadeTopControls, boolean shadeBottomControls) {
        //根据打开的情况，向上或者向下滑动来设置其他ui控制空间是否渐隐是否渐现
        if (shadeTopControls) {
            ViewVisibilityUtil.applyShadow(getWindow().getDecorView(), topControlIds, true);
        } else {
            ViewVisibilityUtil.applyShadow(getWindow().getDecorView(), topControlIds, false);
        }
        if (shadeBottomControls) {
            ViewVisibilityUtil.applyShadow(getWindow().getDecorView(), bottomControlIds, true);
        } else {
            ViewVisibilityUtil.applyShadow(getWindow().getDecorView(), bottomControlIds, false);
        }

        int color ;
        if (shadeBottomControls) {
            color = getResources().getColor(R.color.bottom_bar_background_gray);
        } else {
            color = getResources().getColor(R.color.black_translucence);
        }
        if (contentPager != null) {
            contentPager.setBackgroundColor(color);
        }

        if (mappingPanel != null) {
            mappingPanel.setBackgroundColor(color);
        }

        if (shadeTopControls || shadeBottomControls) {
            findViewById(R.id.content_container).setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            findViewById(R.id.content_container).setBackgroundColor(getResources().getColor(R.color.main_page_background));
        }

        // With the mapping panel open over shaded bottom controls, the shutter takes its dark
        // style.
        if (mappingPanelLayout.getVisibility() == View.VISIBLE &&shadeBottomControls) {
            shutterButton.setLightStyle(false);
        }
        super.onStateChanged(shadeTopControls, shadeBottomControls);
    }

    /**
     * The first call only records the height. Later calls update it when it changes and set
     * keyboardUp when the visible frame is below two thirds of screenHeight. Example: screenHeight
     * 1920 gives a threshold of 1280, so a 1100 px frame counts as keyboard up.
     */
    private void updateKeyboardState() {
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int windowHeight = rect.height();
        if (visibleWindowHeight == 0) {
            visibleWindowHeight = windowHeight;
        } else if(visibleWindowHeight != windowHeight){
            visibleWindowHeight = windowHeight;
            keyboardUp = visibleWindowHeight < (screenHeight / 3 * 2);
        }
    }

    /**
     * Reacts to keyboard changes seen as layout changes of the content container; ignored while
     * the text-mapping overlay is up.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateKeyboardState();
        // 键盘隐藏的情况，需要三个step的动画：键盘消失，moji panel消失，cursor消失；键盘出现相对简单：键盘出现，emoji Colorpicker出现
        if (textInputLayout != null && textInputLayout.getVisibility() == View.VISIBLE) return;
        // Keyboard up with the subtitle showing: cursor, dim cover and color picker appear, and in
        // GIF mode the emotion panel button is added 10 ms later. After 300 ms the floating
        // keyboard button is removed if the keyboard is still up.
        if (keyboardUp) {
            if (subtitleEditText != null && subtitleEditText.getVisibility() == View.VISIBLE) {
                subtitleEditText.setCursorVisible(true);
                if (shadowCover.getVisibility() != View.VISIBLE) {
                    shadowCover.setVisibility(View.VISIBLE);
                    shadowCover.animate().alpha(1.0f).setDuration(200).start();
                }

                if (colorPicker.getVisibility() != View.VISIBLE) {
                    colorPicker.setVisibility(View.VISIBLE);
                }

                // A short delay lets the color picker finish its layout before the selection is
                // re-applied to it. The confirm button is only added once per keyboard session,
                // because emotionPanelButton is null only until it is created.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (colorPicker.getSelectedColor() != null) {
                            colorPicker.setSelectedColor(colorPicker.getSelectedColor());
                        }
                        if (captureMode == 1 && emotionPanelButton == null) {
                            addEmotionPanelButton();
                        }
                    }
                }, 10);
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (keyboardUp) {
                        removeKeyboardButton();
                    }
                }
            }, 300);
        } else {
            // Keyboard down matters only in GIF mode: the panel button is removed, the cursor
            // hidden, and the dim cover dropped if the emotion panel is closed; if the panel is
            // open, the keyboard button appears 300 ms later.
            if (captureMode == 1) {
                if (emotionPanelButton != null) {
                    contentContainer.removeView(emotionPanelButton);
                    emotionPanelButton = null;
                }
                if (subtitleEditText != null && subtitleEditText.getVisibility() == View.VISIBLE) {
                    subtitleEditText.setCursorVisible(false);
                    subtitleEditText.clearFocus();
                }
                // An empty subtitle with the emotion panel closed leaves the input disabled.
                // subtitleEditText is dereferenced here without the null check used just above.
                if (subtitleEditText.getText() != null && subtitleEditText.getText().length() == 0) {
                    if (emotionContainer != null && emotionContainer.getVisibility() != View.VISIBLE) {
                        disableInput();
                    }
                }
                if (emotionContainer.getVisibility() != View.VISIBLE) {
                    if(shadowCover != null && shadowCover.getVisibility() == View.VISIBLE) {
                        // Brings back the hot-text row that addEmotionPanelButton hid.
                        hotTextLayout.setVisibility(View.VISIBLE);
                        shadowCover.setVisibility(View.GONE);
                        colorPicker.setVisibility(View.GONE);
                    }
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!keyboardUp) {
                            if(emotionContainer.getVisibility() == View.VISIBLE) {
                                showKeyboardButton();
                            }
                        }
                    }
                }, 300);

            }
        }
    }

    /**
     * Adds a 32 dp button just above the keyboard, whose bottom margin is the height the visible
     * frame lost plus 10 dp. Example: a 1920 px screen with a 1100 px visible frame gives 820 px
     * plus 10 dp. Tapping it switches from the keyboard to the emotion panel; the hot-text row is
     * hidden meanwhile.
     */
    private void addEmotionPanelButton() {
        hotTextLayout.setVisibility(View.GONE);
        emotionPanelButton = new AlphaBtn(this);
        emotionPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emotionInputSource 2 is recorded before the keyboard is hidden, so the layout pass
                // that follows sees the switch to the emotion panel.
                emotionInputSource = 2;
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(subtitleEditText.getWindowToken(), 0); //强制隐藏键盘
                contentContainer.removeView(emotionPanelButton);
                showEmotionInput();
                showKeyboardButton();
            }
        });
        emotionPanelButton.setImageResource(R.drawable.ic_emotion_hottext_with_keyboard);
        updateKeyboardState();
        int bottomMargin = screenHeight - visibleWindowHeight;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(32.0F), DimenUtils.dpToPx(32.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = DimenUtils.dpToPx(10.0F);
        layoutParams.bottomMargin = bottomMargin + DimenUtils.dpToPx(10.0F);
        emotionPanelButton.setLayoutParams(layoutParams);
        contentContainer.addView(emotionPanelButton);
    }

    /**
     * Adds a 32 dp keyboard button above the emotion panel unless one is already showing; tapping
     * it removes the button, opens the keyboard and puts the cursor at the end of the subtitle.
     */
    private void showKeyboardButton() {
        if (keyboardBtn != null && keyboardBtn.getVisibility() == View.VISIBLE) {
            return;
        }
        keyboardBtn = new AlphaBtn(this);
        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboardButton();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                subtitleEditText.requestFocus();
                subtitleEditText.setSelection(subtitleEditText.getText().length());
            }
        });
        keyboardBtn.setImageResource(R.drawable.ic_keyboard);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(32.0F), DimenUtils.dpToPx(32.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.mainpage_emotionText_tab_layout);
        layoutParams.rightMargin = DimenUtils.dpToPx(10.0F);
        layoutParams.bottomMargin = DimenUtils.dpToPx(10.0F);
        keyboardBtn.setLayoutParams(layoutParams);
        cameraContainer.addView(keyboardBtn);
    }

    private void removeKeyboardButton() {
        if (keyboardBtn != null) {
            cameraContainer.removeView(keyboardBtn);
            keyboardBtn = null;
        }
    }

    /**
     * Passes the picture path, delete flag, source type and extras to a new editor fragment and
     * adds it over the camera; the editor's listener then hides the camera views.
     */
    public void showPictureEditor(String path, boolean del, int from, PictureExtras info) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_picture_path", path);
        bundle.putBoolean("extra_delete_picture", del);
        bundle.putInt("extra_from_type", from);
        bundle.putParcelable("extra_picture_info", info);
        editFragment = new PictureEditFragment();
        editFragment.setArguments(bundle);
        editFragment.setEditActionListener(editActionListener);
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.add(R.id.pictureEditorFragment, editFragment);
        beginTransaction.commitAllowingStateLoss();
        // This may be called off the UI thread, so the editor frame is shown from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editorFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks the editor to exit; its onExit brings the preview back through showCameraPreview.
     */
    public void closeEditor() {
        if (editFragment != null) {
            editFragment.exitEditor();
        }
    }

    /**
     * Forgets the editor, shows the camera views, reopens the camera and applies any filters
     * queued on the engine on the next frame.
     */
    private void showCameraPreview() {
        editFragment = null;
        showCameraViews();
        restartCamera(true);
        if (cameraEngine != null) {
            renderHandler.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    cameraEngine.applyPendingFilters();
                }
            });
            glSurfaceView.requestRender();
        }
    }

    private void showCameraViews() {
        cameraContainer.setVisibility(View.VISIBLE);
        glSurfaceView.setVisibility(View.VISIBLE);
        editorFrame.setVisibility(View.GONE);
    }

    /**
     * Returns true whenever an editor is open: if the editor does not consume back itself, it is
     * closed.
     */
    private boolean handleEditorBack() {
        if (editFragment == null) return false;
        boolean handled = editFragment.handleBack();
        if (!handled) {
            closeEditor();
            return true;
        }
        return handled;
    }

    /**
     * 显示提升眉毛的动画引导
     */
    @SuppressLint("InflateParams")
    private void showRaiseBrowLead() {
        // Cleared first, so one onEffectAdded request shows the lead once.
        browLeadPending = false;
        leadDialogView = (LinearLayout) LayoutInflater.from(jp.co.cyberagent.android.gpuimage.AppContext.context).inflate(R.layout.dialog_cam3_raise_brow_layout, null);
        GifView gifView = leadDialogView.findViewById(R.id.lead_dialog_gifView);
        gifView.setMovieResource(R.raw.gif_test);
        gifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Button tryBtn = leadDialogView.findViewById(R.id.lead_dialog_try_btn);
        tryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideRaiseBrowLead();
                // 主页->特效引导界面->点击按钮
                new ClickReporter().report(2, 1);
                Intent intent = new Intent(ActivityCamera3.this, ActivityGallery.class);
                intent.putExtra("OPEN_FROM_LEAD", true);
                intent.putExtra("MAPPING_SELECT_ITEM", mappingPanel.getSelectedItem());
                startActivity(intent);
            }
        });
        ImageView close = leadDialogView.findViewById(R.id.lead_dialog_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRaiseBrowLead();
                new ClickReporter().report(3, 1);
            }
        });
        // Fills the content container, covering the camera page until it is closed.
        contentContainer.addView(leadDialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        AnalyticsTracker.flush();
        new ClickReporter().report(1, 1);
    }

    private void hideRaiseBrowLead() {
        if (leadDialogView != null && leadDialogView.getVisibility() == View.VISIBLE) {
            leadDialogView.setVisibility(View.GONE);
            contentContainer.removeView(leadDialogView);
        }
    }

    private void reportShot(boolean faceFound) {
        // The shot timing is reported only once for each shotReported reset. The elapsed milliseconds
        // are cast to int.
        if(!shotReported) {
            // Example: a mapping applied at time t and a face found 2.5 s later reports 2500.
            int time = (int) (System.currentTimeMillis() - startTime);
            (new ShotReporter()).report(time, (byte) (faceFound ? 1 : 2), AppConfig.getSmallFaceLevel() != 0 ? (byte) 1 : (byte) 2);
            shotReported = true;
        }
    }

    /**
     * Dispatches the screen's numbered messages on the main thread: 1 no-face tip, 2 face tips
     * ready, 3 filter name, 4 tab sync, 9 cache clear, 819 toast, 820 and 821 photo or GIF mode,
     * 822 shutter unlock, 1092 record time, 1365 cancel recording visuals. Messages that arrive
     * after the activity was collected are dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<ActivityCamera3> cameraRef;

        MyHandler(ActivityCamera3 camera) {
            cameraRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityCamera3 camera = cameraRef.get();
            if (camera == null) return;
            switch (msg.what) {
                case 1:
                    camera.updateNoFaceTip(msg.arg1);
                    break;
                case 2:
                    camera.faceTipReady = true;
                    break;
                case 3:
                    camera.showFilterName(msg.arg1);
                    break;
                case 4:
                    camera.updateBottomTab();
                    break;
                case 9:
                    EffectCache.getInstance().clear();
                    break;
                case 819:
                    camera.showToastText(msg.getData().getString(CONTENT_MSG));
                    break;
                case 820:
                    // Mode messages are dropped, not retried, when they find the settings panel
                    // open.
                    if (!camera.closeSettingsIfOpen()) {
                        camera.exitGifMode();
                        ActionStats.state = 1;
                    }
                    break;
                case 821:
                    if (!camera.closeSettingsIfOpen()) {
                        camera.enterGifMode();
                        ActionStats.state = 2;
                    }
                    break;
                case 822:
                    camera.shutterBusy = false;
                    break;
                case 1092:
                    camera.updateRecordTime(((Long) msg.obj).longValue());
                    break;
                case 1365:
                    camera.cancelShutterAnimators();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shutter callbacks: a click takes a photo, possibly after the timer, in photo mode or shows
     * the long-press tip in GIF mode; a long press records; release and cancel end the recording
     * visuals.
     */
    private class ShutterClickListener implements TakeImageBtn.ClickListener {

        @Override
        public void onClick() {
            // Clicks within a second of the last accepted one are ignored until message 822 clears
            // shutterBusy.
            if (shutterBusy) return;
            if (delayedCapture) return;
            shutterBusy = true;
            uiHandler.removeMessages(822);
            uiHandler.sendEmptyMessageDelayed(822, 1000);
            if (settingsPanelLayout.getVisibility() == View.VISIBLE) {
                settingsPanelLayout.setVisibility(View.GONE);
            }
            if (captureMode == 1) {
                if (captureEmojiTipText != null && captureEmojiTipText.getVisibility() == View.VISIBLE) {
                    AppConfig.setHasShowCaptureEmojiTip(true);
                }

                // In GIF mode a click never takes a photo; it only advances the guide tips or
                // shows the long-press tip.
                if (!interceptEmojiGuide()) {
                    showEmojiTip(getString(R.string.emoji_long_click_tip), true);
                }
            } else {
                int delayCount = AppConfig.getTakePhotoDelaySecond();
                if (delayCount > 0) {
                    startCountdown();
                    horizonScroll.setDisableAction(true);
                    // The delay is in seconds, so 3 gives 3000 ms. delayedCaptureRunnable re-enables
                    // scrolling and then captures.
                    uiHandler.postDelayed(delayedCaptureRunnable, delayCount * 1000);
                    delayedCapture = true;
                } else {
                    checkPermissionsAndStart();
                    CaptureReporter.report(captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 8);
                }
            }
        }

        @Override
        public void onLongPress() {
            // Same start path as a long press on the preview, but it works without touch capture.
            if (delayedCapture) return;
            isTouchActive = true;
            if(!checkCapturePermissions()) return;
            if (bottomHidden) return;
            shutterButton.setAlpha(1.0F);
            if (settingsPanelLayout.getVisibility() == View.VISIBLE) {
                settingsPanelLayout.setVisibility(View.GONE);
            }
            if (captureMode == 1 && captureEmojiTipText != null && captureEmojiTipText.getVisibility() == View.VISIBLE) {
                if (captureEmojiTipText.getVisibility() == View.VISIBLE) {
                    AppConfig.setHasShowCaptureEmojiTip(true);
                }
                hideEmojiTip();
                if (!AppConfig.isHasShowMakePicEmojiTip()) {
                    if (emojiLeadText == null || emojiLeadText.getVisibility() != View.VISIBLE) {
                        showEmojiLeadTip(getResources().getString(R.string.pic_emoji_lead_text), false);
                        return;
                    }
                    hideEmojiLeadTip();
                    AppConfig.setHasShowMakePicEmojiTip(true);
                }
            }
            if (emojiLeadText != null && emojiLeadText.getVisibility() == View.VISIBLE) {
                hideEmojiLeadTip();
                AppConfig.setHasShowMakePicEmojiTip(true);
                return;
            }
            hideTopButtons();
            startRecording();
            AppConfig.setHasRecordedVideo(true);
            showRecordingUi();
            recordTimeText.setVisibility(View.GONE);
            CaptureReporter.report(captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 9);
        }

        /**
         * Restores the top buttons, with the ratio button only in photo mode and the switch button
         * only with two cameras, then ends the recording visuals; ending the progress animator
         * stops the recorder and keeps the clip.
         */
        @Override
        public void onRelease() {
            isTouchActive = false;
            settingsToggleButton.setVisibility(View.VISIBLE);
            if (captureMode == 0) {
                ratioButton.setVisibility(View.VISIBLE);
            }
            if (ConfigHolder.getInstance().hasFrontCamera() && ConfigHolder.getInstance().hasBackCamera()) {
                switchCameraButton.setVisibility(View.VISIBLE);
            } else {
                switchCameraButton.setVisibility(View.GONE);
            }
            cancelRecordingUi();
        }

        /**
         * A cancelled press also ends the recording visuals, without restoring the top buttons.
         */
        @Override
        public void onCancel() {
            isTouchActive = false;
            cancelRecordingUi();
        }
    }
}
