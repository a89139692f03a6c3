/*
 * Edits one picture that comes from a file path (fromType 2) or from bitmaps held by PictureHolder
 * (fromType 1 and 3), rendering it through a GPUImageView whose filter is a single
 * CameraController (filterRenderer). The user picks filter groups, beauty and face-shape levels,
 * black or blurred corners, text and pasters, a watermark and, for file pictures only, animated
 * stickers. Each choice adds or swaps filters on filterRenderer. Saving snapshots the decoration
 * views, blends them over a captured frame, writes a JPEG through SaveImageTask and can then open
 * a share target. onCreateView reads the arguments and onViewCreated builds the views in a fixed
 * order, because later steps read views found by earlier ones. EditHandler, the volatile
 * pictureReady flag and autoSaveThread coordinate the face-check messages and the optional
 * automatic save.
 */
package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.detect.ListenerRegistry;
import com.alterel.xcamera.effects.BlackCornerFilter;
import com.alterel.xcamera.effects.BlurCornerFilter;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.effect.core.EffectListener;
import com.alterel.xcamera.effect.core.EffectNode;
import com.alterel.xcamera.effect.core.FaceEffect;
import com.alterel.xcamera.face.EventItem;
import com.alterel.xcamera.face.FaceDetector;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.paster.PasterRepository;
import com.alterel.xcamera.report.event.ActionLogger;
import com.alterel.xcamera.report.event.ActionState;
import com.alterel.xcamera.report.event.BeautyLevelReporter;
import com.alterel.xcamera.report.event.BeautyReporter;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.report.event.ShareReporter;
import com.alterel.xcamera.report.event.StickerReporter;
import com.alterel.xcamera.report.event.TextEventLogger;
import com.alterel.xcamera.stat.report.StickerPanelReporter;
import com.alterel.xcamera.stats.report.FilterPickReporter;
import com.alterel.xcamera.sticker.cache.EffectCache;
import com.alterel.xcamera.sticker.store.RecordStore;
import com.alterel.xcamera.sticker.util.EmojiStats;
import com.alterel.xcamera.sticker.util.RecordChecker;
import com.alterel.xcamera.share.ExternalShareHelper;
import com.alterel.xcamera.share.GalleryShareHelper;
import com.alterel.xcamera.share.MediaRepository;
import com.alterel.xcamera.share.ShareToChat;
import com.alterel.xcamera.ui.dialog.ImagePickerDialog;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.panel.MappingPanel;
import com.alterel.xcamera.ui.fragment.BaseFragment;
import com.alterel.xcamera.ui.fragment.WatermarkFragment;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.model.WatermarkItem;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.AlphaTextView;
import com.alterel.xcamera.ui.view.DecorateTextView;
import com.alterel.xcamera.ui.view.NoScrollViewPager;
import com.alterel.xcamera.ui.view.SimpleTouchView;
import com.alterel.xcamera.ui.view.WatermarkView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterLevelItemView;
import com.alterel.xcamera.ui.widget.FilterNameText;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.MatrixImageView;
import com.alterel.xcamera.ui.widget.PicEditSaveButton;
import com.alterel.xcamera.ui.widget.SquareFilterItemView;
import com.alterel.xcamera.util.AnalyticsTracker;
import com.alterel.xcamera.util.AnimatorUtils;
import com.alterel.xcamera.util.BitmapUtils;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.util.GuideOverlayHelper;
import com.alterel.xcamera.util.PreviewRenderer;
import com.alterel.xcamera.util.ScreenUtil;
import com.alterel.xcamera.util.StorageUtils;
import com.alterel.xcamera.util.ViewUtil;
import com.alterel.xcamera.util.ViewVisibilityUtil;
import com.cmcm.support.base.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * 图片编辑
 */
public class PictureEditFragment extends BaseFragment implements View.OnClickListener,
        GPUImageRenderer.ImageUploadedListener {

    /**
     * Effect record of the sticker now applied, or null when none is. While it is null, the
     * preview frame callback and autoFaceRunnable drive how the face-shape level is re-applied.
     */
    private EffectInfo currentSticker;
    /**
     * EmojiData of the applied sticker. On save, its filter name, not currentFilterId, decides
     * CaptureState.filterName. It is cleared together with currentSticker when the sticker is
     * removed.
     */
    private EmojiData currentStickerInfo;
    //当前是否检测到人脸
    private boolean faceDetected = false;
    /**
     * True from the moment the frame callback re-applies the shape level until autoFaceRunnable
     * fires 3000 ms later. The callback does not re-apply again in that window unless the level
     * changes.
     */
    private boolean autoFaceRunning = false;
    /**
     * Time at which autoFaceRunnable last paused the preview. Frames that arrive within 1000 ms
     * after it skip the shape re-application, so a pause is not undone at once.
     */
    private long lastFaceTime = 0L;
    /**
     * Ids that applyLayoutMode passes to ViewVisibilityUtil.applyShadow as the close-button group.
     */
    private static int[] closeViewIds = {
            R.id.iv_pic_edit_close,
    };

    /**
     * Image and label ids of the bottom bar. applyLayoutMode gives every one of them the same
     * shadow setting.
     */
    private static int[] bottomBarViewIds = {
            R.id.iv_pic_edit_text, R.id.iv_pic_edit_tiezhi, R.id.iv_pic_edit_filter, R.id.iv_pic_edit_share,R.id.iv_pic_edit_sticker,
            R.id.tv_pic_edit_text, R.id.tv_pic_edit_tiezhi, R.id.tv_pic_edit_filter, R.id.tv_pic_edit_share,R.id.tv_pic_edit_sticker,
    };

    /**
     * Assigned only in initEmojiSticker, which runs for file pictures. Code that shows or hides
     * the no-face tip therefore runs on the sticker path.
     */
    private ViewStub noFaceStub;

    private RelativeLayout emojiStickerLayout;
    private TextView pasterText;
    private AlphaBtn stickerBtn;
    private TextView stickerText;
    private LinearLayout stickerLayout;
    private TextView stickerTriggerTips;
    private MappingNameText stickerNameText;
    private TextView stickerLeadText;
    /**
     * Key of the selected sticker, passed to every TextEventLogger call made from the text input.
     */
    private String stickerId = null;
    /**
     * When true, handleFaceCount drops each face result. applyEffect sets it for type -6 effects
     * and for any picture not loaded from a file. Clearing the sticker sets it back to false.
     */
    private boolean skipFaceCheck = false;
    /**
     * MappingPanel created once by ensureStickerFragment. Its EditCallbacks drive applyEffect, the
     * text input and alpha and progress changes.
     */
    private MappingPanel stickerFragment;
    /**
     * Sticker renderer created on the first applyEffect and attached to filterRenderer. resetState
     * detaches it and sets it to null, so null means no sticker effect is live.
     */
    private MappingFilter stickerPlayer;
    /**
     * Extra filters named by the sticker's filter list. They are added with addStickerFilters,
     * kept here so clearAppliedFilters can remove exactly them, and the list is reused rather than
     * replaced.
     */
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> pendingFilters = new ArrayList<>();
    /**
     * Last showGuide value from onPanelStateChanged. showStickerPanel shows the lead tip only
     * while it is true.
     */
    private boolean leadAllowed = false;
    /**
     * Key of the last valid sticker picked, and an empty string after the sticker is cleared.
     */
    private String lastStickerId = "";
    private String lastEffectName = "";

    /**
     * Created in onCreateView, so it runs on the thread that builds the view. Every delayed
     * runnable and face message in this class goes through it.
     */
    private EditHandler handler;
    /**
     * Carries a face count in arg1 to handleFaceCount.
     */
    private static final int MSG_CHECK_FACE = 1;
    /**
     * Re-arms the face check after a sticker is applied.
     */
    private static final int MSG_AUTO_FACE = 2;
    /**
     * Posted from onPause and cancelled in onResume, so the effect cache is cleared only when the
     * pause lasts 1500 ms.
     */
    private static final int MSG_CLEAR_EFFECT_CACHE = 3;
    /**
     * True while one face result should be consumed. MSG_AUTO_FACE and enableNoFaceRunnable set
     * it. handleFaceCount, resultListener on a face, and resetState clear it.
     */
    private boolean waitingFace = false;
    /**
     * Lets the no-face tip appear once. It is set back to true when a face is seen, when the check
     * is re-armed or when the sticker state is reset.
     */
    private boolean canShowNoFaceTip = true;
    private String placeholderText = "";
    /**
     * Looping frame source for file pictures, built in setupPreview after the image loads. Each
     * frame asks gpuImageView to render again, which animates stickers and shape changes.
     */
    private PreviewRenderer previewRenderer = null;
    /**
     * Length of one sticker play, read from EmojiStats when a sticker is selected.
     */
    private int stickerPlayDuration = 0;

    /**
     * Sticker's default text. An edit cleared to empty falls back to it, and the loggers compare
     * the final text against it.
     */
    private String originalText;
    /**
     * Text before the input opened. handleBack restores it, and onMappingTextChanged keeps it in
     * step with live edits.
     */
    private String currentText;
    /**
     * Becomes true on the first change in the input and stays true until the next showTextInput.
     * TextEventLogger.onEditStart fires only on that first change.
     */
    private boolean textEdited;
    /**
     * Inflated anew by each showTextInput and removed by hideTextInput. Non-null alone does not
     * mean it is on screen, so isTextInputShowing also checks visibility.
     */
    private RelativeLayout textInputLayout;
    private AlphaTextView textCancelBtn;
    private EditText textEditText;
    private AlphaTextView textFinishBtn;

    /**
     * Made once in setupFilterItems from the thumbnail and picture rotation. It renders the small
     * preview of each filter item and is released in onDestroy.
     */
    private FilterImageAdapter filterImageAdapter;

    /**
     * Display size captured in initGpu. Half of screenWidth is the dividing line that
     * syncTabWithScroll tests category separators against.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Filter chain that gpuImageView renders through. The filter groups, beauty level, corners,
     * sticker player, decoration overlay and capture all go through this one object.
     */
    private CameraController filterRenderer;
    private GPUImageView gpuImageView;
    /**
     * Renderer behind gpuImageView. Tasks given to runOnDraw and runOnDrawEnd run on the GL thread
     * at the next render, which is why callers follow them with requestRender.
     */
    private GPUImageRenderer gpuImage;

    ////////图片保存需要的参数
    private Bitmap thumbnail;
    /**
     * Path written by the last finished save. A share with no edits since then reuses it instead
     * of capturing again.
     */
    private String savedPath;
    /**
     * Source file for file pictures. deleteTempFile removes it after a save or on close when
     * deleteSource is set.
     */
    private String picturePath;
    private boolean deleteSource = false;
    private int fromType;// 1, camera; 2, gallery; 3, movie frame
    /**
     * Picture metadata from the arguments or saved state. validateInput rejects a null value, so
     * later code reads it without checks.
     */
    private PictureExtras pictureInfo;

    /////////控件
    private View rootView;
    /**
     * Panel that hosts WatermarkFragment. Its visibility is the test every watermark show, hide
     * and touch path uses.
     */
    private RelativeLayout watermarkController;
    private ImageView filterTabIcon;
    private ImageView beautifyTabIcon;
    private ImageView shapeTabIcon;
    private SimpleTouchView touchView;
    private FilterNameText filterNameText;
    private FilterHorizontalScrollView filterScroller;
    private DecorateTextView decorateTextView;
    /**
     * Blend filter holding the decoration snapshot during a save. onSaved removes it, so later
     * previews are not drawn with the text twice.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImageFilter decorationFilter;
    private TextView topTipText;
    private ImageView savingIcon;
    private LinearLayout savingLayout;

    private RelativeLayout filterNameParent;

    private LinearLayout beautyScroller;
    private AlphaBtn saveAlphaBtn;
    private PicEditSaveButton saveBtn;
    private AlphaBtn closeBtn;
    private AlphaBtn shareBtn;
    private AlphaBtn textBtn;

    private AlphaBtn pasterBtn;

    private AlphaBtn filterBtn;


    private LinearLayout shareLayout;
    private LinearLayout textLayout;
    private LinearLayout pasterLayout;
    private LinearLayout filterLayout;

    private TextView shareText;
    private TextView textLabel;
    private TextView filterText;
    private LinearLayout bottomBtnGroup;
    private RelativeLayout topBarLayout;
    private LinearLayout bottomLayout;

    private NoScrollViewPager filterViewPager;
    private  TextView tabPortrait;
    private  TextView tabLandscape;
    private  TextView tabFood;
    private  TextView tabVideo;
    private  TextView tabArt;

    private ImageView blackCornerBtn;
    private ImageView blurBtn;

    private LinearLayout filterLayoutContainer;
    /**
     * Filters of the selected filter group. applyFilterGroup and FilterItemClickListener remove
     * the old entries from filterRenderer before adding new ones, so at most one group is live.
     */
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> appliedFilters = new ArrayList<>();
    private WatermarkView watermarkView;
    private LinearLayout beautyTabLayout;
    private WatermarkFragment watermarkFragment;
    private ImagePickerDialog shareDialog;
    /**
     * platformId chosen in the share dialog, -1 until then. openSharePlatform does nothing for a
     * value it has no case for.
     */
    private int selectedSharePlatform = -1;
    /**
     * True once a save has finished or been requested. Together with edited false it lets a share
     * skip a new capture and reuse savedPath.
     */
    private boolean needSave = false;
    /**
     * Set by any change to text, pasters, watermark or filter, and cleared after each save. A true
     * value forces a share to capture again.
     */
    private boolean edited = false;
    /**
     * True from the start of a capture until onSaved. saveEdited refuses to start another save in
     * that window, and handleBack neither exits nor hides the text editor.
     */
    private boolean saving = false;
    private boolean pendingSave = false;
    private int loadAttempts = 0;

    /**
     * Shows the preview bitmap while the full picture is uploaded to GL. onImageUploaded clears
     * and hides it.
     */
    private ImageView tmpImageView;
    private MatrixImageView tmpMatrixImageView;
    /**
     * Frame animation shown while a camera picture loads. playResultAnim stops it and swaps in
     * loadedImageView for a scale and fade.
     */
    private ImageView loadingImageView;
    private ImageView loadedImageView;
    /**
     * 黑色边框
     */
    private BlackCornerFilter blackCornerFilter;
    /**
     * 模糊边框
     */
    private BlurCornerFilter blurAcrossFilter;
    /**
     * Paired with blurAcrossFilter. Both are created, added, removed and set to null together, so
     * a null blurAcrossFilter alone means the blur is off.
     */
    private BlurCornerFilter blurDownFilter;
    private LinearLayout shapeLevelContainer;
    /**
     * Created once by initGuide. checkGuide and handleBack ask it whether the guide overlay shows.
     */
    private GuideOverlayHelper guideHelper;

    /**
     * Selected bottom page: 0 filters, 1 beauty, 2 face shape, where page 2 exists only for file
     * pictures. It matches the ViewPager item switchBottomTab selects.
     */
    private int currentTabIndex = 0;
    //当前滤镜ID
    private int currentFilterId = 0;
    /**
     * Child index of the selected filter inside filterLayoutContainer. Separators count as
     * children, so it can exceed currentFilterId.
     */
    private int currentFilterPos = 0;
    //当前美颜选项ID
    private int currentBeautyId = 0;


    /**
     * Looked up and positioned on the first showBlackCornerToast. It is reused for every corner
     * toggle after that.
     */
    private TextView blackCornerToast;
    /**
     * Fade animator created once and restarted for each toast.
     */
    private ObjectAnimator toastAnimator;

    private TextView filterGroupText;

    private EditActionListener editActionListener;

    //上一次选择的滤镜名字
    private String lastFilterName = "";
    /**
     * Category name that reportFilterState sends. hideFilterPanel resets it to an empty string.
     */
    private String currentFilterName = "";
    /**
     * Set when a category tab scroll lands in a different category from lastFilterName.
     * hideFilterPanel reports it and clears it.
     */
    private boolean filterChanged = false;
    private boolean filterSwitched = false;
    /**
     * Written by onImageUploaded or a runnable it posts, and polled by autoSaveThread. volatile
     * makes the write visible to that polling thread.
     */
    private volatile boolean pictureReady = false;

    /**
     * Counts extra waitForReady rounds. autoSaveWhenReady gives up after three, and nothing resets
     * the count.
     */
    private int retryCount = 0;
    /**
     * Makes ensureStickerFragment add the panel only once, even though both initEmojiSticker and
     * showStickerPanel call it.
     */
    private boolean stickerInited = false;
    /**
     * Loading state handed to onImageUploaded: 3 means the camera loading animation runs, so the
     * result animation should play. onImageUploaded reads it once and then sets it to 4.
     */
    private int loadMode = 1;
    /**
     * Resource id of the highlighted category tab. It starts at 0, matching no tab, so the first
     * updateTabColor always repaints.
     */
    private int currentTab = 0;

    /**
     * Posted 3000 ms after the frame callback re-applies the shape level. With no sticker it
     * pauses the preview loop and records lastFaceTime, which blocks re-application for the next
     * second.
     */
    private Runnable autoFaceRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentSticker == null) {
                lastFaceTime = System.currentTimeMillis();
                autoFaceRunning = false;
                previewRenderer.pause();
            }
        }
    };

    /**
     * Hides the no-face tip 1500 ms after handleFaceCount shows it.
     */
    private Runnable hideNoFaceRunnable = new Runnable() {
        @Override
        public void run() {
            if (noFaceStub.getVisibility() == View.VISIBLE) {
                noFaceStub.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted 3000 ms after updatePreviewRendering while a sticker plays. It arms one more face
     * check and allows the tip again.
     */
    private Runnable enableNoFaceRunnable = new Runnable() {
        @Override
        public void run() {
            waitingFace = true;
            canShowNoFaceTip = true;
        }
    };
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> allAppliedFilters = new ArrayList<>();

    /**
     * Sets faceDetected on the first FaceEffect event whose types include 1. Other events, and
     * every event after that, change nothing.
     */
    private EffectListener effectListener = new EffectListener() {
        @Override
        public void onEffectEvent(EffectNode event, int[] types) {
            if (event instanceof FaceEffect && !faceDetected) {
                for (int type : types) {
                    if (type == 1) {
                        faceDetected = true;
                        return;
                    }
                }
                return;
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause. While a check is armed, a first result that
     * is non-null ends the wait. Otherwise it posts MSG_CHECK_FACE with arg1 0, which
     * handleFaceCount treats as zero faces. The count argument is not read.
     */
    private FaceDetector.ResultListener resultListener = new FaceDetector.ResultListener() {
        @Override
        public void onResult(int count, EventItem[] results) {
            if (waitingFace) {
                if (results != null && results[0] != null) {
                    waitingFace = false;
                } else {
                    handler.obtainMessage(MSG_CHECK_FACE, 0, 0).sendToTarget();
                }
            }
        }
    };

    /**
     * Started once from onViewCreated when auto-save is on and the picture is from camera or movie
     * frame. It runs autoSaveWhenReady off the main thread, and onDestroy interrupts it while
     * alive.
     */
    private Thread autoSaveThread = new Thread() {
        @Override
        public void run() {
            super.run();
            autoSaveWhenReady();
        }
    };

    /**
     * Arguments are read first. Saved state then overwrites the same four values, so a restored
     * fragment keeps what it had. The picture source picks one of two layouts, and the rest of the
     * class finds gallery-only views such as saveBtn, the sticker views and the shape page only in
     * the file-picture layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new EditHandler(this);
        readArguments();
        if (savedInstanceState != null) {
            picturePath = savedInstanceState.getString("extra_picture_path");
            deleteSource = savedInstanceState.getBoolean("extra_delete_picture", false);
            fromType = savedInstanceState.getInt("extra_from_type", 1);
            pictureInfo = savedInstanceState.getParcelable("extra_picture_info");
        }
        if (isFromGallery()) {
            rootView = inflater.inflate(R.layout.fragment_picture_editor_from_gallery, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_picture_editor, null);
        }
        return rootView;
    }

    /**
     * Checks for fromType 2, the case that loads the picture from picturePath and enables stickers
     * and face-shape levels.
     */
    private boolean isFromGallery() {
        return fromType == 2;
    }

    /**
     * Returns GPUImage's static application context rather than the host activity. Every
     * getContext() call in this class, including toasts, inflation of item views and resources,
     * uses it.
     */
    @Override
    public Context getContext() {
        return jp.co.cyberagent.android.gpuimage.AppContext.context;
    }

    /**
     * Every view lookup goes through rootView, so it works only after onCreateView has inflated
     * it.
     */
    private View findViewInRoot(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * The init calls must keep this order. initBottomTabs finds filterScroller, the corner buttons
     * and beautyTabLayout, which initTopViews, applyCorners and initBeautyLevel use. initTopBar
     * finds topBarLayout, which the layout code in initGpu measures. When validation fails, the
     * fragment exits before any of them run, so many fields stay null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!validateInput()) {
            exitEditor();
            return;
        }
        initTopBar();
        initBottomTabs();
        if (isFromGallery()) {
            initEmojiSticker();
        }
        initDecorateText();
        initTopViews();
        bindClicks();
        initGpu();
        applyCorners();
        initGuide();
        if (AppConfig.isAutoSave() && (fromType == 1 || fromType == 3)) {
            autoSaveThread.start();
        }

        // support 3:4
        if (isFromGallery()) {
            // Decodes only the bounds, so the file is not loaded here. For example, 3000x4000
            // gives 75 and moves the save button, while 1080x1920 gives 56.25 and leaves it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            if (Math.abs((options.outWidth * 100.0f / options.outHeight) - 75) < 10) {
                adjustSaveButtonMargin();
            }
        }
    }


    /**
     * Gives the save button 28 dp below and 12 dp above.
     */
    private void adjustSaveButtonMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) saveBtn.getLayoutParams();
        lp.bottomMargin = DimenUtils.dpToPx(28.0f);
        lp.topMargin = DimenUtils.dpToPx(12.0f);
        saveBtn.setLayoutParams(lp);
    }
    /**
     * Runs only for file pictures. It adds the sticker panel and finds the sticker tip views that
     * the sticker callbacks later show and hide.
     */
    private void initEmojiSticker() {
        ensureStickerFragment();

        emojiStickerLayout = (RelativeLayout) findViewInRoot(R.id.pic_emoji_sticker_layout);
        stickerTriggerTips = (TextView) findViewInRoot(R.id.pic_emoji_sticker_trigger_tips);
        stickerNameText = (MappingNameText) findViewInRoot(R.id.pic_emoji_sticker_name);
        stickerLeadText = (TextView) findViewInRoot(R.id.pic_emoji_sticker_lead_text);
        stickerLeadText.setVisibility(View.GONE);
        noFaceStub = (ViewStub) findViewInRoot(R.id.pic_emoji_facedetect_noFace);

    }

    /**
     * Adds the panel once into its container. commitAllowingStateLoss lets the commit go through
     * even after the activity has saved its state, at the cost of losing it on restore.
     */
    private void ensureStickerFragment() {
        if (!stickerInited) {
            stickerInited = true;
            stickerFragment = new MappingPanel();
            stickerFragment.setCallback(new EditCallbacks());
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.pic_emoji_sticker_container, stickerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Any previous renderer is paused and released before the new one replaces it, so only one
     * loop feeds gpuImageView. The loop runs over the given bitmap and calls the frame callback on
     * each frame.
     */
    private void setupPreview(Bitmap bitmap) {
        if(previewRenderer != null) {
            previewRenderer.pause();
            previewRenderer.release();
            previewRenderer = null;
        }

        previewRenderer = new PreviewRenderer();
        previewRenderer.setBitmap(bitmap);
        previewRenderer.setLoop(true);
        previewRenderer.setFrameCallback(new PreviewRenderer.FrameCallback() {
            @Override
            public void onFrame(Bitmap frameBitmap) {
                // Re-applies the shape level only when no sticker is set and either no
                // re-application is pending or the level has changed. For example, if
                // lastShapeLevel is 1 and the user picks 2, the next frame applies 2 even while
                // autoFaceRunning is true.
                if (currentSticker == null && (!autoFaceRunning || lastShapeLevel != currentShapeLevel)) {
                    long interval = System.currentTimeMillis() - lastFaceTime;
                    if (interval < 1000) {
                        return;
                    }
                    autoFaceRunning = true;
                    applyShapeLevel(currentShapeLevel);
                    handler.removeCallbacks(autoFaceRunnable);
                    handler.postDelayed(autoFaceRunnable, 3000);
                }

                // Each frame re-renders whether or not the shape level was applied, which keeps
                // stickers animating.
                gpuImageView.requestRender();
            }
        });
        previewRenderer.start();
    }



    //显示贴纸面板
    private void showStickerPanel() {
        // Ensures the panel exists, then slides emojiStickerLayout up from its measured height to
        // 0 in 100 ms. The bottom bar is hidden at the start of the slide, and the save button
        // shrinks away at the same time.
        StickerReporter.source = 3;
        //初始化加载贴纸引导
        if (AnalyticsTracker.getLeadCount() < 3 && leadAllowed) {
            showStickerLeadTip();
        }
        int[] panelSize = measureSize(emojiStickerLayout);
        int height = panelSize[1];
        //加载贴纸面板
        ensureStickerFragment();
        animateSaveButtonOut();
        AnimatorUtils.animateTranslation(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hideBottomBarLayout();
                        emojiStickerLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        emojiStickerLayout.clearAnimation();
                    }
                },
                100,
                emojiStickerLayout, "translationY", height, 0);
    }

    //显示贴纸引导
    private void showStickerLeadTip() {
        // Shows the tip only on the panel's first tab. It counts the showing, and callers check
        // that count is below 3, so the tip stops after three showings. It hides itself after 2500
        // ms unless something hid it first.
        if (stickerFragment.getSelectedTab() == 0) {
            if (stickerNameText.getVisibility() == View.VISIBLE) {
                stickerNameText.setVisibility(View.GONE);
            }
            stickerLeadText.setVisibility(View.VISIBLE);
            AnalyticsTracker.setLeadCount(AnalyticsTracker.getLeadCount() + 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickerLeadText.getVisibility() == View.VISIBLE) {
                        stickerLeadText.setVisibility(View.GONE);
                    }
                }
            }, 2500);
        }
    }

    private void handleFaceCount(int detectedFaces) {
        // Ignored once the activity is finishing or destroyed, for static effects and camera or
        // movie-frame pictures (skipFaceCheck), or when no check is pending. Each check consumes
        // waitingFace.
        if (!getActivity().isFinishing() && !getActivity().isDestroyed() && !skipFaceCheck && waitingFace) {
            waitingFace = false;

            // With no sticker renderer there is nothing to warn about, so the tip is only hidden.
            if (stickerPlayer == null) {
                if (noFaceStub.getVisibility() == View.VISIBLE) {
                    noFaceStub.setVisibility(View.GONE);
                }
            } else if (detectedFaces > 0) {
                noFaceStub.setVisibility(View.GONE);
                canShowNoFaceTip = true;
            } else if (stickerNameText.getVisibility() != View.VISIBLE && canShowNoFaceTip) {
                noFaceStub.setVisibility(View.VISIBLE);
                handler.postDelayed(hideNoFaceRunnable, 1500);
                canShowNoFaceTip = false;
            }
        }
    }

    /**
     * A null info marks the record back to its default state and leaves the live effect as it is.
     * Otherwise it stores the record and data, creates the sticker renderer on first use with the
     * first effect type, unpauses both renderers and drops the filters of the previous sticker. It
     * then takes one of two paths for loading.
     */
    private void applyEffect(EffectInfo stickerRecord, EmojiData info) {
        if (info == null) {
            resetEffectFlag(stickerRecord);
            return;
        }

        // 应用特效
        currentStickerInfo = info;
        currentSticker = stickerRecord;
        if (stickerPlayer == null) {
            stickerPlayer = new MappingFilter(info.getType());
            stickerPlayer.attach(filterRenderer);
            filterRenderer.setMappingFilter(stickerPlayer);
        }

        filterRenderer.setPaused(false);
        stickerPlayer.setPaused(false);

        //重置上一个effect 与 filter
        clearAppliedFilters();

        // Type -6 loads a text mapping and never checks for faces, so the no-face tip is hidden
        // for file pictures.
        if (-6 == info.getType()) {
            skipFaceCheck = true;
            stickerPlayer.reset();
            applyEmojiFilters(info);
            EmojiRequest request = new EmojiRequest(info, stickerRecord.getLocalPath(), stickerRecord.getRequestConfig());
            stickerPlayer.loadTextMapping(info, request, stickerRecord.getFilterConfig());
            if (isFromGallery()) {
                noFaceStub.setVisibility(View.GONE);
            }
        } else {
            // Other types prepare the effect and listen for face events that set faceDetected.
            EmojiRequest request = new EmojiRequest(info, stickerRecord.getLocalPath(), stickerRecord.getRequestConfig());
            stickerPlayer.prepare(info, request, stickerRecord.getFilterConfig());
            stickerPlayer.addEffectListener(effectListener);

            // The sticker views, the no-face tip and the preview exist only for gallery pictures;
            // camera and movie-frame pictures get the effect without face checks.
            if (info.getTrigger() != null) {
                faceDetected = false;
                if (isFromGallery()) {
                    stickerTriggerTips.setVisibility(View.GONE);
                }
            } else {
                faceDetected = true;
                if (isFromGallery() && !TextUtils.isEmpty(info.getName())) {
                    stickerNameText.showName(info.getName());
                    if (stickerLeadText.getVisibility() == View.VISIBLE) {
                        stickerLeadText.setVisibility(View.GONE);
                    }
                }
            }
            skipFaceCheck = !isFromGallery();
            // Arms the face check 1000 ms later through MSG_AUTO_FACE. The check is still skipped
            // for non-file pictures because skipFaceCheck is true for them.
            handler.sendEmptyMessageDelayed(MSG_AUTO_FACE, 1000);
            applyEmojiFilters(info);
            if (isFromGallery()) {
                updatePreviewRendering();
            }
        }
    }

    /**
     * Applies the filter group named by the sticker, using group 4 when indexOfFilter finds no
     * match and returns -1. Extra filters listed by the sticker replace pendingFilters and are
     * added as sticker filters.
     */
    private void applyEmojiFilters(EmojiData info) {
        int id = FilterRegistry.indexOfFilter(info.getFilterName());
        applyFilterGroup(-1 == id ? 4 : id);

        if (!TextUtils.isEmpty(info.getFilterList())) {
            List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filters = FilterRegistry.getFiltersByName(getActivity(), info.getFilterList());
            pendingFilters.clear();
            if (filters != null) {
                pendingFilters.addAll(filters);
            }
            filterRenderer.addStickerFilters(pendingFilters);
        }
    }

    /**
     * Only a record in state 1 changes. It goes to state 0 with update time 0 and is saved through
     * RecordStore, and the panel is refreshed to show the change.
     */
    private void resetEffectFlag(EffectInfo stickerRecord) {
        //将当前effect刷新为默认状态
        if (stickerRecord != null && 1 == stickerRecord.getState().intValue()) {
            stickerRecord.setState(Integer.valueOf(0));
            stickerRecord.setUpdateTime(Long.valueOf(0L));
            RecordStore.getInstance().update(stickerRecord);
            if (stickerFragment != null) {
                stickerFragment.refresh();
            }
        }
    }

    /**
     * Same steps as showStickerLeadTip. onPanelStateChanged calls it when the panel reports that
     * the guide may show and nothing is selected.
     */
    private void showStickerLeadTipOnce() {
        if (stickerFragment.getSelectedTab() == 0) {
            if (stickerNameText.getVisibility() == View.VISIBLE) stickerNameText.setVisibility(View.GONE);
            stickerLeadText.setVisibility(View.VISIBLE);
            AnalyticsTracker.setLeadCount(AnalyticsTracker.getLeadCount() + 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickerLeadText.getVisibility() == View.VISIBLE) stickerLeadText.setVisibility(View.GONE);
                }
            }, 2500);
        }
    }

    /**
     * Slides the panel down by its own height over 200 ms. At the end it is hidden, the bottom bar
     * is restored and the panel is told. The panel report is sent and reset at once, before the
     * slide ends.
     */
    private void hideStickerPanel() {
        stickerLeadText.setVisibility(View.GONE);
        animateSaveButtonIn();
        AnimatorUtils.animateTranslation(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        emojiStickerLayout.clearAnimation();
                        emojiStickerLayout.setVisibility(View.GONE);
                        showBottomBar();
                        if(stickerFragment != null) {
                            stickerFragment.onPanelHidden();
                        }
                    }
                }, 200,
                emojiStickerLayout, "translationY", emojiStickerLayout.getHeight());
        StickerPanelReporter.source = 3;
        StickerPanelReporter.report();
        StickerPanelReporter.reset();
    }

    /**
     * Shrinks the active save button to 0.81 and moves it 40 dp down over 100 ms. At the end the
     * scale is pinned to 0.81. The file-picture button in status 1 is hidden entirely, because
     * there is nothing to save.
     */
    private void animateSaveButtonOut() {
        View saveButton = isFromGallery() ? saveBtn : saveAlphaBtn;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(saveButton, "scaleX", 1.0f, .81f);
        ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(saveButton, "scaleY", 1.0f, .81f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(saveButton, "translationY", DimenUtils.dpToPx(40.0f));
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // reset status
                saveButton.setScaleX(.81f);
                saveButton.setScaleY(.81f);
                if (isFromGallery() && ((PicEditSaveButton)saveButton).getButtonStatus() == 1) {
                    saveButton.setVisibility(View.GONE);
                }
            }
        });
        animatorSet.setDuration(100);
        animatorSet.play(xScaleAnimator).with(yScaleAnimator).with(translationAnimator);
        animatorSet.start();
    }

    /**
     * Reverses animateSaveButtonOut. The button is made visible before the animation so it can be
     * seen growing back, and the scale is pinned to 1.0 at the end.
     */
    private void animateSaveButtonIn() {
        View saveButton = isFromGallery() ? saveBtn : saveAlphaBtn;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(saveButton, "scaleX", .81f, 1.0f);
        ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(saveButton, "scaleY", .81f, 1.0f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(saveButton, "translationY", -DimenUtils.dpToPx(0.0f));
        animatorSet.setDuration(100);
        animatorSet.play(xScaleAnimator).with(yScaleAnimator).with(translationAnimator);
        saveButton.setVisibility(View.VISIBLE);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                saveButton.setScaleX(1.0f);
                saveButton.setScaleY(1.0f);
            }
        });
        animatorSet.start();
    }

    //显示输入框
    private void showTextInput(final String content, String defaultText, final int length, int lines) {
        // Builds a fresh input overlay for the sticker text and adds it on top of rootView.
        // Cancel, Finish and a tap outside the field each hand text back to the panel, close the
        // overlay and log the result.
        originalText = defaultText;
        currentText = content;
        hideBottomBar();
        textInputLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.textmapping_input_layout, null);
        textCancelBtn = (AlphaTextView) textInputLayout.findViewById(R.id.text_mapping_cancel_btn);
        textFinishBtn = (AlphaTextView) textInputLayout.findViewById(R.id.text_mapping_finish_btn);
        textEditText = (EditText) textInputLayout.findViewById(R.id.text_mapping_edittext);

        textEdited = false;

        if (textEditText != null) {
            textEditText.setText(content);
            textEditText.setMaxLines(lines);

            // A length of 0 or less allows 4 characters.
            final int maxAllowed = length <= 0 ? 4 : length;
            textEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Text over the limit is cut back and the cursor moved to the end. For
                    // example, with 4 allowed, typing "abcde" leaves "abcd". The inner setText
                    // runs the watcher once more, and that pass finds the length within limit.
                    if (textEditText.getText().length() > maxAllowed) {
                        textEditText.setText(textEditText.getText().subSequence(0, maxAllowed));
                        textEditText.setSelection(textEditText.getText().length());
                    }
                    if (!textEdited) {
                        TextEventLogger.onEditStart(stickerId);
                    }
                    textEdited = true;
                }
            });

            // This setting replaces the earlier setMaxLines(lines), so lines of 0 or less become a
            // single line.
            if (lines > 0) {
                textEditText.setMaxLines(lines);
            } else {
                textEditText.setMaxLines(1);
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Brings up the keyboard, then focuses the field and selects all so typing replaces
            // the old text.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            textEditText.requestFocus();
            textEditText.selectAll();
        }

        if (textCancelBtn != null) {
            textCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel gives back the text from before the input opened, with the current
                    // edited flag.
                    stickerFragment.setMappingText(content, textEdited);
                    hideTextInput();
                    TextEventLogger.onCancel(stickerId, content, StringUtil.equals(content, originalText));
                }
            });
        }

        if (textFinishBtn != null) {
            textFinishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = String.valueOf(textEditText.getText());
                    // An input cleared to empty after editing falls back to the sticker's default
                    // text instead of an empty string.
                    if (textEdited && TextUtils.isEmpty(text)) {
                        text = originalText;
                    }
                    stickerFragment.setMappingText(text, textEdited);
                    hideTextInput();
                    TextEventLogger.onFinish(stickerId, text, StringUtil.equals(text, originalText));
                }
            });
        }

        // A tap on the overlay outside the field acts like Finish, including the fallback to the
        // default text.
        textInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = String.valueOf(textEditText.getText());
                if (textEdited && TextUtils.isEmpty(text)) {
                    text = originalText;
                }
                stickerFragment.setMappingText(text, textEdited);
                hideTextInput();
                TextEventLogger.onOutsideClick(stickerId, text, StringUtil.equals(text, originalText));
            }
        });
        ((ViewGroup) rootView).addView(textInputLayout);
    }

    /**
     * Hides the keyboard first, then removes the overlay 100 ms later. The visibility check makes
     * a second call do nothing.
     */
    private void hideTextInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEditText.getWindowToken(), 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textInputLayout != null && textInputLayout.getVisibility() == View.VISIBLE) {
                    textInputLayout.setVisibility(View.GONE);
                    ((ViewGroup) rootView).removeView(textInputLayout);
                }
            }
        }, 100);
    }

    /**
     * Static, with only a weak reference to the fragment, so queued messages do not keep a
     * destroyed fragment alive. Messages that arrive after it is collected are dropped.
     */
    static class EditHandler extends Handler {
        WeakReference<PictureEditFragment> fragmentRef;

        EditHandler(PictureEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureEditFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_CHECK_FACE:
                        fragment.handleFaceCount(msg.arg1);
                        break;
                    case MSG_AUTO_FACE:
                        fragment.waitingFace = true;
                        fragment.canShowNoFaceTip = true;
                        break;
                    case MSG_CLEAR_EFFECT_CACHE:
                        EffectCache.getInstance().clear();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Undoes the sticker state: sticker filters, every group filter added for file pictures, and
     * the sticker renderer with its listener. It restores the saved small-face level, cancels
     * pending face checks and hides the tip. It clears the effect cache, then re-applies
     * currentFilterId so the user's own filter comes back.
     */
    private void resetState() {
        canShowNoFaceTip = true;
        handler.removeCallbacks(hideNoFaceRunnable);

        clearAppliedFilters();

        filterRenderer.removeFilters(allAppliedFilters);

        if (null != stickerPlayer) {
            filterRenderer.clearMappingFilter();
            stickerPlayer.removeEffectListener(effectListener);
            stickerPlayer = null;
        }

        filterRenderer.setSmallFaceLevel(AppConfig.getSmallFaceLevel());

        waitingFace = false;
        handler.removeMessages(MSG_CHECK_FACE);
        noFaceStub.setVisibility(View.GONE);
        filterRenderer.removeFilters(allAppliedFilters);
        faceDetected = false;

        EffectCache.getInstance().clear();
        applyFilterGroup(currentFilterId);
        CaptureState.stickerCount = 0;
    }

    /**
     * Keeps the preview rendering continuously while a sticker plays, or while a shape level of 0
     * or more is set. With a sticker it also re-arms the face check 3000 ms from now, replacing
     * any earlier arming.
     */
    private void updatePreviewRendering() {
        if (stickerPlayer != null) {
            handler.removeCallbacks(enableNoFaceRunnable);
            handler.postDelayed(enableNoFaceRunnable, 3000);
            previewRenderer.setRenderContinuously(true);
        } else {
            if (currentShapeLevel >= 0) {
                previewRenderer.setRenderContinuously(true);
            } else {
                previewRenderer.setRenderContinuously(false);
            }
        }
    }

    /**
     * Removes only the sticker's extra filters and empties the list, and does nothing when there
     * are none.
     */
    private void clearAppliedFilters() {
        if (pendingFilters != null && pendingFilters.size() != 0) {
            // reset filters
            filterRenderer.removeStickerFilters(pendingFilters);
            pendingFilters.clear();
        }
    }

    /**
     * Creates the guide helper once.
     */
    private void initGuide() {
        if (guideHelper == null) {
            guideHelper = new GuideOverlayHelper();
        }
    }

    /**
     * 初始化Gpu
     */
    private void initGpu() {
        // Takes the starting filter id from the picture info, then reads the display size, creates
        // the filter chain and applies the beauty level before the image is loaded.
        currentFilterId = pictureInfo.getFilterId();
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        //初始化屏幕大小
        screenWidth = size.x;
        screenHeight = size.y;

        filterRenderer = new CameraController(1);
        //初始化美颜参数
        initBeautyLevel();
        gpuImageView = (GPUImageView) findViewInRoot(R.id.gpuimage);
        gpuImageView.setFilter(filterRenderer);
        gpuImage = gpuImageView.getGPUImage().getRenderer();
        gpuImage.setBackgroundColor(255, 255, 255);
        gpuImage.setImageUploadedListener(this);

        // File pictures are decoded in the background and capped at the smaller of the file width
        // and the screen's maximum image size. For example, a 4000-pixel-wide file with a 2048
        // limit loads at 2048. A null bitmap closes the editor. Otherwise, as long as the fragment
        // is still valid, the thumbnail, layout and looping preview are built from it.
        if (fromType == 2 && !TextUtils.isEmpty(picturePath)) {
            gpuImageView.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            int maxSize = Math.min(options.outWidth, ScreenUtil.getMaxImageSize(getContext()));
            gpuImage.setMaxImageSize(maxSize);
            gpuImageView.loadImage(new File(picturePath), false, new GPUImageView.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap == null){
                        exitEditor();
                    } else if (!isInvalid()) {
                        createThumbnail(bitmap);
                        applyPreviewLayout(bitmap.getWidth(), bitmap.getHeight());
                        setupPreview(gpuImageView.getGPUImage().getBitmapWithFilterApplied());
                    }
                }
            });
        } else if (fromType == 1) {
            //将图片设置到GPUImge中
            Bitmap bitmap = PictureHolder.getPreviewBitmap();
            if (bitmap == null) {
                exitEditor();
            } else {
                showTmpBitmap(bitmap);
                applyInitialFilterTick();
                loadMode = 3;
                startLoadingAnim();
                PictureHolder.setCallback(new PictureHolder.PictureCallback() {
                    @Override
                    public void onPictureReady(Bitmap bitmap) {
                        gpuImageView.setImage(bitmap, false);
                    }
                });
                createThumbnail(bitmap);
            }

            // Applies the effect carried over from the capture screen, so the saved picture keeps
            // it.
            applyEffect(ActivityStateHelper.getEffect(), ActivityStateHelper.getEmojiData());
        } else {
            // Movie-frame pictures have their final bitmap already. It is rendered directly, with
            // the preview bitmap as the placeholder.
            Bitmap bitmap = PictureHolder.getFrameBitmap();
            if (bitmap == null) {
                exitEditor();
            } else {
                showTmpBitmap(PictureHolder.getPreviewBitmap());
                renderBitmap(bitmap);
                createThumbnail(bitmap);
            }

            applyEffect(ActivityStateHelper.getEffect(), ActivityStateHelper.getEmojiData());
        }
    }

    /**
     * Saves the same four keys that onCreateView reads back, so a re-created fragment reopens the
     * same picture.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_picture_path", picturePath);
        outState.putBoolean("extra_delete_picture", deleteSource);
        outState.putInt("extra_from_type", fromType);
        outState.putParcelable("extra_picture_info", pictureInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the corner effects that were on when the picture was taken, and marks the matching
     * buttons as selected. As in toggleBlurCorner, the blur filters get false as third argument
     * only for movie-frame pictures.
     */
    private void applyCorners() {
        if (pictureInfo != null) {
            if (pictureInfo.hasBlackCorner()) {
                blackCornerFilter = new BlackCornerFilter();
                filterRenderer.addFilter(blackCornerFilter);
                blackCornerBtn.setImageResource(R.drawable.ic_black_corner_selected);
            }
            if (pictureInfo.hasBlurCorner()) {
                if (fromType == 3) {
                    blurAcrossFilter = new BlurCornerFilter(getContext(), 1, false);
                    blurDownFilter = new BlurCornerFilter(getContext(), 2, false);
                } else {
                    blurAcrossFilter = new BlurCornerFilter(getContext(), 1, true);
                    blurDownFilter = new BlurCornerFilter(getContext(), 2, true);
                }
                filterRenderer.addFilter(blurAcrossFilter);
                filterRenderer.addFilter(blurDownFilter);
                blurBtn.setImageResource(R.drawable.ic_corner_blur_selector);
            }
        }
    }

    /**
     * A null bitmap hides the placeholder. A square bitmap is pushed below the top bar by its
     * measured height, the same placement setupPictureRender gives the GL view, so the swap does
     * not jump.
     */
    private void showTmpBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            tmpImageView.setVisibility(View.GONE);
        } else {
            tmpImageView.setVisibility(View.VISIBLE);
            tmpImageView.setScaleType(ImageView.ScaleType.FIT_START);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (bitmap.getWidth() == bitmap.getHeight()) {
                int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                topBarLayout.measure(specWidth, specHeight);
                int topMargin = topBarLayout.getMeasuredHeight();
                lp.setMargins(0, topMargin, 0, 0);
            }
            tmpImageView.setLayoutParams(lp);
            tmpImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Scales to a 70 dp square for the filter previews. A null bitmap keeps the previous
     * thumbnail.
     */
    private void createThumbnail(Bitmap bitmap) {
        if (bitmap != null) {
            int dp = DimenUtils.dpToPx(getContext(), 70.0f);
            thumbnail = BitmapUtils.scale(bitmap, dp, dp);
        }
    }

    /**
     * Sets rotation and size before anything is drawn. Back-camera pictures then get a
     * StrengthFilter at 0.25, and front-camera pictures get none.
     */
    private void applyInitialFilterTick() {
        setupPictureRender();

        if (!pictureInfo.isFrontCamera()) {
            jp.co.cyberagent.android.gpuimage.StrengthFilter filter = new jp.co.cyberagent.android.gpuimage.StrengthFilter();
            filter.setStrength(0.25f);
            filterRenderer.addFilter(filter);
        }
    }

    /**
     * Registers the face listener, restarts the preview loop and cancels a cache clear that
     * onPause scheduled, so a short pause keeps the cache. It then resumes the GL filter chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (decorateTextView != null) {
            decorateTextView.onResume();
        }

        checkGuide();

        ListenerRegistry.getInstance().register(resultListener);
        if (null != previewRenderer) {
            previewRenderer.resume();
        }

        handler.removeMessages(MSG_CLEAR_EFFECT_CACHE);

        resumeGpu();
    }

    /**
     * The resume runs on the GL thread through runOnDraw, and requestRender makes that queued task
     * run.
     */
    private void resumeGpu() {
        if (filterRenderer != null) {
            gpuImage.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    filterRenderer.resume();
                }
            });
            gpuImageView.requestRender();
        }
    }

    /**
     * Shows the guide 200 ms later when it is not already showing and the helper says it should,
     * and records that it was shown.
     */
    private void checkGuide() {
        if (!guideHelper.isShowing() && guideHelper.shouldShow()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideHelper.show((ViewGroup) rootView);
                    AppConfig.setHasLeadToScore(true);
                }
            }, 200);
        }
    }

    /**
     * Mirrors onResume. For file pictures it also stops the preview, hides the no-face tip, drops
     * pending face messages and schedules the cache clear in 1500 ms, which onResume cancels if it
     * comes first.
     */
    @Override
    public void onPause() {
        pauseGpu();
        ListenerRegistry.getInstance().unregister(resultListener);
        if (isFromGallery()) {
            if (null != previewRenderer) {
                previewRenderer.pause();
            }
            noFaceStub.setVisibility(View.GONE);
            handler.removeMessages(MSG_CHECK_FACE);
            handler.removeMessages(MSG_AUTO_FACE);
            handler.sendEmptyMessageDelayed(MSG_CLEAR_EFFECT_CACHE, 1500);
        }

        if (decorateTextView != null) {
            decorateTextView.onPause();
        }
        if (filterNameText != null) {
            filterNameText.clearAnimation();
        }
        super.onPause();
    }

    /**
     * Pauses the filter chain on the GL thread, the counterpart of resumeGpu.
     */
    private void pauseGpu( ) {
        if (filterRenderer != null) {
            gpuImage.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    filterRenderer.pause();
                }
            });
            gpuImageView.requestRender();
        }
    }

    /**
     * Fades in the controls, then waits for the first global layout. onLayoutReady is posted so it
     * runs after that layout pass, and the listener removes itself so it fires only once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fadeInViews();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editActionListener != null) {
                            editActionListener.onLayoutReady();
                        }
                    }
                });
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Builds the filter strip only when the container is empty. Each category boundary index gets
     * a separator just before its item, and prefix counts the separators so far. For example, with
     * a boundary at index 5, items 0 to 4 take children 0 to 4, the separator takes 5, item 5
     * takes 6, and currentFilterPos for filter 5 is 5 + 1 = 6.
     */
    private void setupFilterItems(Bitmap thumbnail) {
        int prefix = 0;
        if(filterImageAdapter == null) {
            Rotation pictureRotation = Rotation.fromInt(pictureInfo.getOrientation());
            filterImageAdapter = new FilterImageAdapter(getContext(), thumbnail, pictureRotation);
        }
        if(filterLayoutContainer.getChildCount() <= 0) {
            int filterTotal = FilterRegistry.getArtEnd();
            filterImageAdapter.setCount(filterTotal);

            int position = 0;
            for (int i = 0; i < filterTotal; i++) {
                FilterRegistry.FilterInfo filter = FilterRegistry.getFilterInfo(i);
                if (i != FilterRegistry.beautyEnd && i != FilterRegistry.filmEnd
                        && i != FilterRegistry.landscapeEnd && i != FilterRegistry.foodEnd) {
                    addFilterItem(position, i, filter);
                    position++;
                } else {
                    // 分类起始处先插入分隔线
                    prefix++;
                    addFilterSeparator(FilterRegistry.getCategoryName(filter.category));
                    position++;
                    addFilterItem(position, i, filter);
                    position++;
                }

                if (i == currentFilterId) {
                    currentFilterPos = i + prefix;
                }
            }
        }
    }

    /**
     * Adds a 1 dp by 75 dp white line tagged with the category name. scrollToCategory finds it by
     * that tag.
     */
    private void addFilterSeparator(String category) {
        LinearLayout item = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DimenUtils.dpToPx(1.0f),
                DimenUtils.dpToPx(75.0f));
        params.leftMargin = DimenUtils.dpToPx(6.0f);
        params.topMargin = DimenUtils.dpToPx(2.5f);
        params.rightMargin = DimenUtils.dpToPx(6.0f);
        params.gravity = Gravity.TOP;
        item.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        item.setLayoutParams(params);
        item.setTag(category);
        filterLayoutContainer.addView(item);
    }

    /**
     * userRotation is 0, so both branches reduce the sensor rotation into 0 to 359. For example,
     * 270 stays 270 for either camera. The texture limit comes from the preview and picture sizes.
     * The view is forced to the display size of the picture and, when square, placed below the top
     * bar.
     */
    private void setupPictureRender() {
        int rotation = pictureInfo.getSensorRotation();
        int userRotation = 0;
        if (pictureInfo.isFrontCamera()) {
            rotation = (rotation - userRotation + 360) % 360;
        } else {
            rotation = (rotation + userRotation) % 360;
        }
        gpuImage.setRotation(Rotation.fromInt(rotation), pictureInfo.isFlipHorizontal(), pictureInfo.isFlipVertical());

        int maxTextureSize = ScreenUtil.calcTextureSize(pictureInfo.getPreviewWidth(),
                pictureInfo.getPreviewHeight(), pictureInfo.getPictureWidth(), pictureInfo.getPictureHeight(), Rotation.fromInt(rotation));
        gpuImage.setMaxImageSize(maxTextureSize);

        ScreenUtil.ScreenSize size = ScreenUtil.getDisplaySize(getContext(), pictureInfo.getPictureWidth(), pictureInfo.getPictureHeight());
        int width = size.width;
        int height = size.height;

        gpuImageView.forceSize(width, height);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (width == height) {
            // 1:1
            int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            topBarLayout.measure(specWidth, specHeight);
            int topMargin = topBarLayout.getMeasuredHeight();
            lp.setMargins(0, topMargin, 0, 0);
        }
        gpuImageView.setLayoutParams(lp);
    }

    /**
     * 绑定图片
     * @param bitmap
     */
    private void renderBitmap(Bitmap bitmap) {
        // Uses the same rotation and layout steps as setupPictureRender, but caps the texture at
        // the bitmap's own width and then sets the image.
        int rotation = pictureInfo.getSensorRotation();
        int userRotation = 0;
        if (pictureInfo.isFrontCamera()) {
            rotation = (rotation - userRotation + 360) % 360;
        } else {
            rotation = (rotation + userRotation) % 360;
        }
        gpuImage.setRotation(Rotation.fromInt(rotation), pictureInfo.isFlipHorizontal(), pictureInfo.isFlipVertical());

        int maxTextureSize = bitmap.getWidth();
        gpuImage.setMaxImageSize(maxTextureSize);

        ScreenUtil.ScreenSize size = ScreenUtil.getDisplaySize(getContext(), pictureInfo.getPictureWidth(), pictureInfo.getPictureHeight());
        int width = size.width;
        int height = size.height;

        gpuImageView.forceSize(width, height);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (width == height) {
            // 1:1
            int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            topBarLayout.measure(specWidth, specHeight);
            int topMargin = topBarLayout.getMeasuredHeight();
            lp.setMargins(0, topMargin, 0, 0);
        }
        gpuImageView.setLayoutParams(lp);

        gpuImageView.setImage(bitmap);
    }

    /**
     * Picks the layout from the decoded size. Square pictures sit below the top bar. Wider than
     * tall fills the screen. A ratio within 10 of 75, such as 1200x1600 giving 75, aligns to the
     * top. Narrower, such as 1080x1920 giving 56.25, keeps the default. Only the square and 3:4
     * cases change the layout params, and they are posted so the change follows the current layout
     * pass.
     */
    private void applyPreviewLayout(int width, int height) {
        boolean setLayout = true;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (width == height) {
            // 1:1
            lp.setMargins(0, getTopBarHeight(), 0, 0);
            applyLayoutMode(true, true);
        } else if (width > height) {
            // > 1:1, full screen
            applyLayoutMode(true, true);
            setLayout = false;
        } else if ((Math.abs(width * 100.0f / height - 75) < 10)) {
            // 3:4
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            applyLayoutMode(false, true);
        } else {
            // < 3:4
            applyLayoutMode(false, false);
            setLayout = false;
        }

        if (setLayout) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    gpuImageView.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Measuring with unspecified specs gives the bar's natural height even before the first
     * layout.
     */
    private int getTopBarHeight() {
        int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        topBarLayout.measure(specWidth, specHeight);
        return topBarLayout.getMeasuredHeight();
    }

    /**
     * File pictures use the stored beauty level and update currentBeautyId. Other pictures use the
     * level and filter group recorded in the picture info, and currentBeautyId was set from that
     * info in readArguments. The highlight needs beautyTabLayout, found in initBottomTabs.
     */
    private void initBeautyLevel() {
        if (fromType == 2) {
            currentBeautyId = AppConfig.getBeautifyLevel();
            filterRenderer.setBeautyLevel(currentBeautyId);
        } else {
            filterRenderer.setBeautyLevel(pictureInfo.getBeautyId());
            applyFilterGroup(pictureInfo.getFilterId());
        }
        //美颜界面参数回显，高亮值
        highlightBeautyItem(currentBeautyId);
    }

    /**
     * filterScroller must already be set by initBottomTabs. The watermark is hidden when it is
     * turned off in settings or the picture info has none.
     */
    private void initTopViews() {
        touchView = (SimpleTouchView) findViewInRoot(R.id.touch_view);
        touchView.setTouchCallback(touchDownCallback);
        filterNameText = (FilterNameText) findViewInRoot(R.id.filter_name);
        filterGroupText = (TextView) findViewInRoot(R.id.filter_group);
        filterNameParent = (RelativeLayout) findViewInRoot(R.id.filter_name_parent_layout);
        filterScroller.setScrollViewListener(new FilterScrollListener());

        tmpImageView = (ImageView) findViewInRoot(R.id.tmpImageView);
        tmpMatrixImageView = (MatrixImageView) findViewInRoot(R.id.tmpMatrixImageView);
        loadingImageView = (ImageView) findViewInRoot(R.id.loadingImageView);
        loadedImageView = (ImageView) findViewInRoot(R.id.loadedImageView);

        watermarkView = (WatermarkView) findViewInRoot(R.id.wmv_decorate_mark);
        if (!shouldShowWatermark()) {
            watermarkView.setVisibility(View.GONE);
        }
        watermarkController = (RelativeLayout) findViewInRoot(R.id.rl_watermark_controller);
    }

    /**
     * Shows the watermark only when it is not turned off in settings and the picture info asks for
     * one.
     */
    private boolean shouldShowWatermark() {
        return !ViewUtil.isWatermarkDisabled(getContext()) && pictureInfo.hasWatermark();
    }

    /**
     * Hides both bars while text is being edited and brings them back after. Any change reported
     * by the text view marks the picture as edited.
     */
    private void initDecorateText() {
        decorateTextView = (DecorateTextView)findViewInRoot(R.id.rl_decorate_text);
        decorateTextView.setOnStateChangeListener(new DecorateTextView.OnStateChangeListener() {
            @Override
            public void onEditStart() {
                bottomBtnGroup.setVisibility(View.GONE);
                topBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onEditEnd() {
                bottomBtnGroup.setVisibility(View.VISIBLE);
                topBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChanged() {
                edited = true;
            }
        });
        decorateTextView.setCallback(new DecorateTextView.Callback() {
            @Override
            public void onChanged() {
                edited = true;
            }
        });
    }

    /**
     * Builds the pager pages: filters, beauty and, for file pictures, face shape. An offscreen
     * limit of 2 keeps all three pages attached, so views found inside them stay live.
     */
    private void initBottomTabs() {
        filterTabIcon = (ImageView) findViewInRoot(R.id.picture_editpage_bottom_tab_filter);
        filterTabIcon.setOnClickListener(this);
        beautifyTabIcon = (ImageView) findViewInRoot(R.id.picture_editpage_bottom_tab_beautify);
        beautifyTabIcon.setOnClickListener(this);
        if (isFromGallery()) {
            shapeTabIcon = (ImageView) findViewInRoot(R.id.picture_editpage_bottom_tab_mking);
            shapeTabIcon.setOnClickListener(this);
        }
        bottomLayout = (LinearLayout) findViewInRoot(R.id.picture_editpage_bottom_layout);
        filterViewPager = (NoScrollViewPager) findViewInRoot(R.id.picture_editpage_filter_viewpager);

        List<View> pageviews = new ArrayList<View>();
        RelativeLayout filterPageLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.main_lvjing_editpage_layout, null);
        filterScroller = (FilterHorizontalScrollView) filterPageLayout.findViewById(R.id.mainpage_bottom_lvjing_scroller);
        filterLayoutContainer = (LinearLayout) filterPageLayout.findViewById(R.id.mainpage_bottom_lvjing_container);
        tabPortrait = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_portrait);
        tabLandscape = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_landscape);
        tabFood = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_food);
        tabVideo = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_video);
        tabArt = (TextView) filterPageLayout.findViewById(R.id.sub_bottom_tab_layout_art);
        blackCornerBtn = (ImageView) filterPageLayout.findViewById(R.id.mainpage_bottom_left_bar_black_corner);
        blackCornerBtn.setOnClickListener(this);
        blurBtn = (ImageView) filterPageLayout.findViewById(R.id.mainpage_bottom_left_bar_blur);
        blurBtn.setOnClickListener(this);

        tabFood.setOnClickListener(this);
        tabPortrait.setOnClickListener(this);
        tabLandscape.setOnClickListener(this);
        tabVideo.setOnClickListener(this);
        tabArt.setOnClickListener(this);



        LinearLayout beautyPageLayout = (LinearLayout) View.inflate(getActivity(), R.layout.main_meiyan_editpage_layout, null);
        beautyTabLayout = (LinearLayout) beautyPageLayout.findViewById(R.id.mainpage_bottom_tab_meiyan);
        beautyScroller = (LinearLayout) beautyPageLayout.findViewById(R.id.mainpage_bottom_meiyan_scroller);

        pageviews.add(filterPageLayout);
        pageviews.add(beautyPageLayout);
        if (isFromGallery()) {
            LinearLayout shapePageLayout = (LinearLayout) View.inflate(getActivity(), R.layout.main_meixing_editpage_layout, null);
            shapeLevelContainer = (LinearLayout) shapePageLayout.findViewById(R.id.mainpage_bottom_meixing_scroller);
            pageviews.add(shapePageLayout);
        }
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(pageviews);
        filterViewPager.setAdapter(tabPagerAdapter);
        filterViewPager.setOffscreenPageLimit(2);
    }

    /**
     * Finds the top and bottom controls. The save id is read as PicEditSaveButton in the
     * file-picture layout and as AlphaBtn otherwise. The close button and bottom group start
     * invisible until fadeInViews.
     */
    private void initTopBar() {
        topBarLayout = (RelativeLayout) findViewInRoot(R.id.topBarLayout);
        topTipText = (TextView) findViewInRoot(R.id.top_tip_tv);
        savingIcon = (ImageView) findViewInRoot(R.id.top_save_tip_icon);
        savingLayout = (LinearLayout) findViewInRoot(R.id.top_saving_layout);
        if (isFromGallery()) {
            saveBtn = (PicEditSaveButton) findViewInRoot(R.id.iv_pic_edit_save);
        } else {
            saveAlphaBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_save);
        }
        closeBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_close);
        shareBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_share);
        shareText = (TextView) findViewInRoot(R.id.tv_pic_edit_share);
        shareLayout = (LinearLayout) findViewInRoot(R.id.pic_edit_share_layout);

        textBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_text);
        textLabel = (TextView) findViewInRoot(R.id.tv_pic_edit_text);
        textLayout = (LinearLayout) findViewInRoot(R.id.pic_edit_text_layout);

        pasterBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_tiezhi);
        pasterText = (TextView) findViewInRoot(R.id.tv_pic_edit_tiezhi);
        pasterLayout = (LinearLayout) findViewInRoot(R.id.pic_edit_tiezhi_layout);

        filterBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_filter);
        filterText = (TextView) findViewInRoot(R.id.tv_pic_edit_filter);
        filterLayout = (LinearLayout) findViewInRoot(R.id.pic_edit_filter_layout);

        stickerBtn = (AlphaBtn) findViewInRoot(R.id.iv_pic_edit_sticker);
        stickerText = (TextView) findViewInRoot(R.id.tv_pic_edit_sticker);
        stickerLayout = (LinearLayout) findViewInRoot(R.id.pic_edit_sticker_layout);

        bottomBtnGroup = (LinearLayout) findViewInRoot(R.id.rl_pic_edit_bottom_btn_group);
        bottomBtnGroup.setVisibility(View.INVISIBLE);
        closeBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds clicks. The sticker buttons and saveBtn exist only in the file-picture layout.
     */
    private void bindClicks() {
        closeBtn.setOnClickListener(this);
        if (isFromGallery()) {
            stickerBtn.setOnClickListener(this);
            stickerText.setOnClickListener(this);
            stickerLayout.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
        } else {
            saveAlphaBtn.setOnClickListener(this);
        }
        shareBtn.setOnClickListener(this);
        shareText.setOnClickListener(this);
        textBtn.setOnClickListener(this);
        textLabel.setOnClickListener(this);
        pasterBtn.setOnClickListener(this);
        pasterText.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        filterText.setOnClickListener(this);

        watermarkView.setOnClickListener(this);
        //水印控制器显示时，点击其上方区域隐藏控制器
        watermarkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (watermarkController.getVisibility() == View.VISIBLE &&
                        (event.getY() < watermarkController.getTop())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hideWatermarkController();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns the child's x position in window coordinates, the same space as screenWidth.
     */
    private int getChildLeft(int index) {
        final int[] childViewLocation = new int[2];
        filterLayoutContainer.getChildAt(index).getLocationInWindow(childViewLocation);
        return childViewLocation[0];
    }

    /**
     * The offsets 0, 1, 2 and 3 add the separators that setupFilterItems inserts before earlier
     * boundaries, so each index points at a category separator. The tab whose range spans the
     * screen's middle is highlighted. For example, on a 1080-wide screen the split is 540, so
     * separators at 300 and 900 select landscape.
     */
    private void syncTabWithScroll() {
        int left = 0;
        int leftStart = getChildLeft(left + FilterRegistry.beautyEnd);
        int leftEnd = getChildLeft(FilterRegistry.landscapeEnd + 1);
        int rightStart = getChildLeft(FilterRegistry.foodEnd + 2);
        int rightEnd = getChildLeft(FilterRegistry.filmEnd + 3);
        int splitLine = screenWidth / 2;
        if (leftStart < splitLine && leftEnd > splitLine) {
            updateTabColor(R.id.sub_bottom_tab_layout_landscape);
            return;
        }
        if (leftEnd < splitLine && rightStart > splitLine) {
            updateTabColor(R.id.sub_bottom_tab_layout_food);
            return;
        }
        if (rightStart < splitLine && rightEnd > splitLine) {
            updateTabColor(R.id.sub_bottom_tab_layout_video);
            return;
        }
        if (rightEnd < splitLine) {
            updateTabColor(R.id.sub_bottom_tab_layout_art);
        }else if(leftStart > splitLine){
            updateTabColor(R.id.sub_bottom_tab_layout_portrait);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs when the GL image upload ends. mode keeps the loading state before it is set to 4.
     * Posting to gpuImageView moves the view work to the UI thread. Camera pictures wait 150 ms
     * and set pictureReady only after the filter strip exists. File and movie-frame pictures set
     * it at once.
     */
    @Override
    public void onImageUploaded() {
        final int mode = loadMode;
        loadMode = 4;

        if (fromType == 2) {
            gpuImageView.post(new Runnable() {
                @Override
                public void run() {
                    setupFilterItems(thumbnail);
                    watermarkView.updateOrientation(pictureInfo);
                }
            });
            // pictureReady releases the auto-save wait in autoSaveWhenReady.
            pictureReady = true;
        } else if (fromType == 3) {
            gpuImageView.post(new Runnable() {
                @Override
                public void run() {
                    setupFilterItems(thumbnail);
                    watermarkView.updateOrientation(pictureInfo);
                }
            });
            gpuImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tmpImageView != null) {
                        tmpImageView.setImageBitmap(null);
                        tmpImageView.setVisibility(View.GONE);
                    }
                }
            }, 150);
            pictureReady = true;
        } else if (fromType == 1) {
            gpuImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Mode 3 means the loading animation is running, so it plays the result
                    // animation, which updates the watermark when it ends. Otherwise the watermark
                    // is updated directly.
                    if (mode == 3) {
                        playResultAnim();
                    } else {
                        watermarkView.updateOrientation(pictureInfo);
                    }
                    if (tmpImageView != null) {
                        tmpImageView.setImageBitmap(null);
                        tmpImageView.setVisibility(View.GONE);
                    }
                    setupFilterItems(thumbnail);
                    pictureReady = true;
                }
            }, 150);
        }
    }

    /**
     * Blocks the calling thread until onImageUploaded() sets pictureReady. Returns false on
     * timeout. It must never run on the main thread, because onImageUploaded() posts its work
     * there.
     */
    private boolean waitForReady() throws InterruptedException {
        // 等待图片就绪，最多约1s
        int count = 0;
        // The limit check runs before each 10 ms sleep, so a timeout comes after 101 sleeps, about
        // 1.01 s.
        boolean ready = true;

        while(!pictureReady) {
            if (count > 100) {
                ready = false;
                break;
            }

            Thread.sleep(10);
            ++count;
        }

        return ready;
    }

    /**
     * Runs on autoSaveThread. After the wait it posts a click on the save button, 500 ms later,
     * through the main-thread handler. The click is posted this way because views may only be
     * touched from the main thread.
     */
    private void autoSaveWhenReady() {
        // A timeout starts another full wait, up to three extra rounds, so about 4 s in all. An
        // interrupt from onDestroy ends the wait through the catch below.
        try {
            boolean ready = waitForReady();

            if (!ready) {
                if (retryCount >= 3) {
                    return;
                }
                ++retryCount;
                autoSaveWhenReady();
                return;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isFromGallery()) {
                            saveBtn.performClick();
                        } else {
                            saveAlphaBtn.performClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes every touch while the filter panel, sticker panel or watermark controller shows, so
     * the picture beneath gets none. Only one closes per ACTION_UP, in that order. With nothing
     * open it returns false and lets the touch pass.
     */
    private SimpleTouchView.TouchCallback touchDownCallback = new SimpleTouchView.TouchCallback() {
        @Override
        public boolean onTouch(MotionEvent event) {
            boolean handled = false;
            if (isFilterPanelShown() || isWatermarkControllerShown() || isStickerPanelShown()) {
                handled = true;
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                //ACTION_UP的时候执行隐藏动画
                if (action == MotionEvent.ACTION_UP) {
                    if (isFilterPanelShown()) {
                        hideFilterPanel();
                    } else if(isStickerPanelShown()) {
                        hideStickerPanel();
                    } else if (isWatermarkControllerShown()) {
                        hideWatermarkController();
                    }
                }
            }
            return handled;
        }
    };

    /**
     * True only when the overlay exists and is visible.
     */
    private boolean isTextInputShowing() {
        return textInputLayout != null && textInputLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * False until initEmojiSticker has found the layout, so it is false for pictures not loaded
     * from a file.
     */
    private boolean isStickerPanelShown() {
        return emojiStickerLayout != null && emojiStickerLayout.getVisibility() == View.VISIBLE;
    }


    private void hideGuide() {
        guideHelper.hide((ViewGroup) rootView);
    }

    private boolean isGuideShowing() {
        return guideHelper.isShowing();
    }

    /**
     * Returns true when back was consumed. It closes, in order, the guide, the text input
     * (restoring the text it started with), the sticker panel and the filter panel. Only when not
     * saving does it then try the text editor and watermark controller. With nothing left to
     * close, it logs and returns false so the caller can leave. During a save, back is consumed
     * and nothing happens.
     */
    public boolean handleBack() {
        boolean hidden = true;
        if (isGuideShowing()) {
            hideGuide();
        } else if (isTextInputShowing()) {
            hideTextInput();
            stickerFragment.setMappingText(currentText, textEdited);
            TextEventLogger.onBack(stickerId, currentText, StringUtil.equals(currentText, originalText));
        } else if (isStickerPanelShown()) {
            hideStickerPanel();
        } else if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            hideFilterPanel();
        } else if (!saving) {
            if (decorateTextView != null && !decorateTextView.isCollapsed()) {
                // 编辑框展开
                decorateTextView.finishEditing();
            } else if (watermarkController != null && watermarkController.getVisibility() == View.VISIBLE) {
                // watermark panel
                hideWatermarkController();
            } else {
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 4);
                hidden = false;
            }
        }

        return hidden;
    }

    private boolean isWatermarkControllerShown() {
        return watermarkController != null && watermarkController.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends the filter name, whether the category changed, and the beauty and shape reports.
     */
    private void reportFilterState() {
        ActionState.filterName = FilterRegistry.getFilterName(currentFilterId);
        ActionState.report(filterChanged ? 1 : 2, currentFilterName);
        BeautyReporter.report();
        BeautyLevelReporter.report();
    }

    /**
     * bottomLayout is set in initBottomTabs, so this assumes the views were built.
     */
    private boolean isFilterPanelShown() {
        return bottomLayout.getVisibility() == View.VISIBLE;
    }



    /**
     * Deactivates the filter chain, queues its release to run on the GL thread after the next
     * draw, and requests that draw. It then removes the fragment and tells the listener. gpuImage
     * is null when validation failed before initGpu.
     */
    public void exitEditor() {
        if (gpuImage != null) {
            filterRenderer.setActive(false);
            gpuImage.runOnDrawEnd(new Runnable() {
                @Override
                public void run() {
                    filterRenderer.release();
                }
            });
        }

        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();
        if (editActionListener != null) {
            editActionListener.onExit();
        }
    }

    /**
     * Interrupting wakes the auto-save thread from its sleep. For file pictures, the preview loop
     * is paused if needed and released, and the GL image is deleted. A garbage collection is
     * requested 1000 ms later, on the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (autoSaveThread.isAlive()) {
            autoSaveThread.interrupt();
        }

        if (filterImageAdapter != null) {
            filterImageAdapter.release();
        }

        // 清空保存状态
        clearSaveShare();

        if (isFromGallery()) {
            if (null != previewRenderer) {
                if (!previewRenderer.isPaused()) {
                    previewRenderer.pause();
                }

                previewRenderer.release();
            }
            // A picture that was missing closed the editor before its GL view was set up.
            if (gpuImageView != null) {
                gpuImageView.getGPUImage().deleteImage();
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.gc();
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Clears the flag that onSaved sets after a save or share.
     */
    private void clearSaveShare() {
        AppConfig.setHasSaveShare(false);
    }

    /**
     * The view id is the level itself, so highlightBeautyItem and beautyClickListener read the
     * level from it. Screens with density 1.5 get 40 dp items at 16 sp, others 45 dp at 20 sp.
     * Level 0 has a wider left margin. Zero width with weight 1 spreads the items evenly across
     * the row.
     */
    private void addBeautyItem(int beautyId) {
        TextView tv = new TextView(getContext());
        tv.setId(beautyId);
        tv.setText(String.valueOf(beautyId));
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.mainpage_beautify_item_bg);
        tv.setOnClickListener(beautyClickListener);
        float screenDensity = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams;
        if (screenDensity == 1.5) {
            layoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(40.0f), DimenUtils.dpToPx(40.0f));
            tv.setTextSize(16);
        } else {
            layoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(45.0f), DimenUtils.dpToPx(45.0f));
            tv.setTextSize(20);
        }
        tv.setLayoutParams(layoutParams);

        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(DimenUtils.dpToPx(0.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        para.gravity = Gravity.CENTER;

        if (screenDensity == 1.5) {
            if (beautyId == 0) {
                para.setMargins(DimenUtils.dpToPx(10.0f), 0, DimenUtils.dpToPx(2.0f), 0);
            } else {
                para.setMargins(DimenUtils.dpToPx(2.0f), 0, DimenUtils.dpToPx(2.0f), 0);
            }
        } else {
            if (beautyId == 0) {
                para.setMargins(DimenUtils.dpToPx(15.0f), 0, DimenUtils.dpToPx(6.0f), 0);
            } else {
                para.setMargins(DimenUtils.dpToPx(6.0f), 0, DimenUtils.dpToPx(6.0f), 0);
            }
        }
        para.weight = 1.0f;

        layout.setLayoutParams(para);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tv);
        beautyScroller.addView(layout);
    }

    /**
     * Reads the second child of beautyTabLayout and expects each of its children to be a wrapper
     * holding the item TextView first. Only the item whose id equals the level gets the selected
     * background. Before any items are added the loop finds nothing.
     */
    private void highlightBeautyItem(int beautyLevel) {
        LinearLayout container = (LinearLayout) beautyTabLayout.getChildAt(1);
        int itemCount = container.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            LinearLayout layout = (LinearLayout) container.getChildAt(i);
            TextView tv = (TextView) layout.getChildAt(0);
            if (tv.getId() == beautyLevel) {
                tv.setBackgroundResource(R.drawable.mainpage_beautify_item_bg_selected);
            } else {
                tv.setBackgroundResource(R.drawable.mainpage_beautify_item_bg);
            }
        }
    }

    /**
     * The view id is the filter id, and the listener keeps the child position for this item. A
     * thumbnail loads only once filterImageAdapter exists.
     */
    private void addFilterItem(int position, int filterId, FilterRegistry.FilterInfo filter) {
        SquareFilterItemView item = new SquareFilterItemView(getContext());
        item.setId(filterId);
        item.setText(filter.name);
        item.setImg(filter.thumbnailRes);
        item.setOnClickListener(new FilterItemClickListener(filterId, position));
        item.setFilterInfo(filter);
        if (filterImageAdapter != null) {
            filterImageAdapter.loadThumbnail(filterId, item.iconView);
        }
        if (filterId == currentFilterId) {
            item.select();
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(param);
        filterLayoutContainer.addView(item);
    }

    /**
     * Centres the item with the 51 dp offset taken out. For example, left 1000 and width 150 on a
     * 1080-pixel screen where 51 dp is 153 px give 1000 + 150 - 463 = 687. The category tab and
     * the selection of every filter item are then synced, and separators are skipped by the
     * instanceof check.
     */
    private void scrollToFilter(int index, int filterId, boolean smoothScroll) {
        LinearLayout container = (LinearLayout) filterScroller.getChildAt(0);
        View child = container.getChildAt(index);
        if (child != null) {
            int scrollX = child.getLeft();
            int childWidth = child.getMeasuredWidth();
            int adjust = getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(51.0f);
            scrollX = scrollX + childWidth - (adjust / 2);
            if (smoothScroll) {
                filterScroller.smoothScrollTo(scrollX, 0);
            } else {
                filterScroller.scrollTo(scrollX, 0);
            }
        }

        selectFilterCategory(filterId);

        int childCount = filterLayoutContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (filterLayoutContainer.getChildAt(i) instanceof SquareFilterItemView) {
                SquareFilterItemView itemView = (SquareFilterItemView) filterLayoutContainer.getChildAt(i);
                if (itemView.getId() == filterId) {
                    itemView.select();
                } else {
                    itemView.deselect();
                }
            }
        }
    }

    /**
     * Categories 1 to 5 map to the five tabs. Both last and current names are set to the category,
     * so a later tab scroll can tell that it moved elsewhere.
     */
    private void selectFilterCategory(int filterId) {
        int group = FilterRegistry.getFilterInfo(filterId).category;
        if (group == 1) {
            updateTabColor(R.id.sub_bottom_tab_layout_portrait);
        } else if (group == 2) {
            updateTabColor(R.id.sub_bottom_tab_layout_landscape);
        } else if (group == 3) {
            updateTabColor(R.id.sub_bottom_tab_layout_food);
        } else if (group == 4) {
            updateTabColor(R.id.sub_bottom_tab_layout_video);
        } else if (group == 5) {
            updateTabColor(R.id.sub_bottom_tab_layout_art);
        }
        lastFilterName = FilterRegistry.getCategoryName(group);
        currentFilterName = lastFilterName;
    }

    /**
     * Scrolls only when the tab actually changed.
     */
    private void onTabClicked(int tabId) {
        boolean scrolled = updateTabColor(tabId);
        if (scrolled) {
            scrollToCategory(tabId);
        }
    }

    /**
     * Returns false when the tab is already current. Otherwise the chosen tab turns green at 14 sp
     * and the other four turn translucent white at 12 sp. An unknown id still becomes currentTab
     * and returns true, but repaints nothing.
     */
    private boolean updateTabColor(int tabId) {
        boolean scrolled = true;

        if (currentTab == tabId) {
            scrolled = false;
        } else {
            currentTab = tabId;
            switch (tabId) {
                case R.id.sub_bottom_tab_layout_portrait:
                    tabPortrait.setTextColor(Color.rgb(75, 214, 147));
                    tabPortrait.setTextSize(14);

                    tabLandscape.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabLandscape.setTextSize(12);
                    tabFood.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabFood.setTextSize(12);
                    tabVideo.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabVideo.setTextSize(12);
                    tabArt.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabArt.setTextSize(12);

                    break;
                case R.id.sub_bottom_tab_layout_landscape:
                    tabLandscape.setTextColor(Color.rgb(75, 214, 147));
                    tabLandscape.setTextSize(14);

                    tabPortrait.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabPortrait.setTextSize(12);
                    tabFood.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabFood.setTextSize(12);
                    tabVideo.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabVideo.setTextSize(12);
                    tabArt.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabArt.setTextSize(12);

                    break;
                case R.id.sub_bottom_tab_layout_food:
                    tabFood.setTextColor(Color.rgb(75, 214, 147));
                    tabFood.setTextSize(14);

                    tabLandscape.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabLandscape.setTextSize(12);
                    tabPortrait.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabPortrait.setTextSize(12);
                    tabVideo.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabVideo.setTextSize(12);
                    tabArt.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabArt.setTextSize(12);
                    break;
                case R.id.sub_bottom_tab_layout_video:
                    tabVideo.setTextColor(Color.rgb(75, 214, 147));
                    tabVideo.setTextSize(14);

                    tabLandscape.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabLandscape.setTextSize(12);
                    tabPortrait.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabPortrait.setTextSize(12);
                    tabFood.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabFood.setTextSize(12);
                    tabArt.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabArt.setTextSize(12);
                    break;
                case R.id.sub_bottom_tab_layout_art:
                    tabArt.setTextColor(Color.rgb(75, 214, 147));
                    tabArt.setTextSize(14);

                    tabLandscape.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabLandscape.setTextSize(12);
                    tabPortrait.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabPortrait.setTextSize(12);
                    tabFood.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabFood.setTextSize(12);
                    tabVideo.setTextColor(getResources().getColor(R.color.white_translucence));
                    tabVideo.setTextSize(12);
                    break;
                default:
                    break;
            }
        }
        return scrolled;
    }

    /**
     * Portrait scrolls to the start. Every other tab finds the separator tagged with its category
     * name and scrolls it to 8.5 dp from the left edge. A name different from lastFilterName marks
     * the filter as changed for the report.
     */
    private void scrollToCategory(int tab) {
        View categoryLabel = null;

        switch (tab) {
            case R.id.sub_bottom_tab_layout_portrait:
                filterScroller.smoothScrollTo(0, 0);
                currentFilterName = FilterRegistry.getCategoryName(1);
                break;
            case R.id.sub_bottom_tab_layout_landscape:
                categoryLabel = filterScroller.findViewWithTag(FilterRegistry.getCategoryName(2));
                currentFilterName = FilterRegistry.getCategoryName(2);
                break;
            case R.id.sub_bottom_tab_layout_food:
                categoryLabel = filterScroller.findViewWithTag(FilterRegistry.getCategoryName(3));
                currentFilterName = FilterRegistry.getCategoryName(3);
                break;
            case R.id.sub_bottom_tab_layout_video:
                categoryLabel = filterScroller.findViewWithTag(FilterRegistry.getCategoryName(4));
                currentFilterName = FilterRegistry.getCategoryName(4);
                break;
            case R.id.sub_bottom_tab_layout_art:
                categoryLabel = filterScroller.findViewWithTag(FilterRegistry.getCategoryName(5));
                currentFilterName = FilterRegistry.getCategoryName(5);
                break;
            default:
                break;
        }

        if(!currentFilterName.equals(lastFilterName)) {
            filterChanged = true;
        }

        if (categoryLabel != null) {
            filterScroller.smoothScrollTo(categoryLabel.getLeft() - DimenUtils.dpToPx(8.5f), 0);
        }
    }

    /**
     * Ends text editing only when the text view has content.
     */
    private void dismissDecorate() {
        if (decorateTextView != null && !decorateTextView.isEmpty()) {
            decorateTextView.finishEditing();
        }
    }

    @Override
    public void onClick(View view) {
        //消除文字框
        dismissDecorate();

        switch (view.getId()) {
            case R.id.iv_pic_edit_text:
            case R.id.tv_pic_edit_text:
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 7);
                decorateTextView.addText();
                break;
            case R.id.wmv_decorate_mark:
            case R.id.iv_decorate_watermark:
                if (watermarkController.getVisibility() == View.VISIBLE) {
                    hideWatermarkController();
                } else {
                    showWatermarkController();
                }
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 12);
                break;
            case R.id.iv_pic_edit_close:
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 9);
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 4);
                deleteTempFile(picturePath);
                hideWatermarkIfShown();
                exitEditor();
                break;
            case R.id.iv_pic_edit_tiezhi:
            case R.id.tv_pic_edit_tiezhi:
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 6);
                // Taps within 1000 ms of the previous one are dropped. The drop also moves
                // lastClickTime, so rapid tapping keeps being dropped. Request code 1 matches
                // onActivityResult.
                long nowTime = System.currentTimeMillis();
                if(nowTime - lastClickTime < 1000){
                    lastClickTime = nowTime;
                    return;
                }
                lastClickTime = nowTime;
                Intent intent = new Intent(getActivity(), ActivityPaster.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_pic_edit_save:
                onSaveClicked();
                break;
            case R.id.iv_pic_edit_filter:
            case R.id.tv_pic_edit_filter:
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 8);
                showFilterPanel();
                break;
            case R.id.iv_pic_edit_share:
            case R.id.tv_pic_edit_share:
                if (shareDialog != null && shareDialog.isShowing()) {
                    break;
                }

                // 切换状态
                if (isFromGallery() && saveBtn.getButtonStatus() == 0) {
                    saveBtn.onTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP,0,0,0));
                }

                reportShare(1);
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 3);
                // With share platforms listed, the chooser decides the target. Otherwise the
                // picture is saved and handed to the system share sheet.
                if (MediaRepository.getItems().size() > 0) {
                    showShareChooser(getActivity());
                } else {
                    if (decorateTextView != null) {
                        decorateTextView.finishEditing();
                    }
                    saveEdited(true);
                }
                break;
            case R.id.picture_editpage_bottom_tab_filter:
                switchBottomTab(0);
                break;
            case R.id.picture_editpage_bottom_tab_beautify:
                switchBottomTab(1);
                break;
            case R.id.pic_edit_sticker_layout:
            case R.id.iv_pic_edit_sticker:
            case R.id.tv_pic_edit_sticker:
                showStickerPanel();
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 14);
                break;
            case R.id.picture_editpage_bottom_tab_mking:
                switchBottomTab(2);
                break;
            case R.id.mainpage_bottom_left_bar_black_corner:
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 11);
                toggleBlackCorner();
                gpuImageView.requestRender();
                break;
            case R.id.mainpage_bottom_left_bar_blur:
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 10);
                toggleBlurCorner();
                gpuImageView.requestRender();
                break;
            case R.id.sub_bottom_tab_layout_portrait:
            case R.id.sub_bottom_tab_layout_landscape:
            case R.id.sub_bottom_tab_layout_food:
            case R.id.sub_bottom_tab_layout_video:
            case R.id.sub_bottom_tab_layout_art:
                onTabClicked(view.getId());
                break;
            default:
                break;
        }
    }

    /**
     * For file pictures, a button in status 0 means a sticker is playing. The first tap closes the
     * panel, freezes the filter chain, sticker and preview loop, and switches the button to status
     * 1 after 200 ms. The next tap saves. Other pictures save on the first tap. Every tap is
     * reported.
     */
    private void onSaveClicked() {
        if (isFromGallery()) {
            if (saveBtn.getButtonStatus() == 0) {
                hideStickerPanel();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveBtn.setButtonStatus(1);
                    }
                }, 200);

                filterRenderer.setPaused(true);
                stickerPlayer.setPaused(true);
                stopPreviewAnim();
                new ActionLogger().report((byte) 1, (byte) fromType, (byte) 16);
            } else {
                saveEdited(false);
                needSave = true;
            }
        } else {
            saveEdited(false);
            needSave = true;
        }
        reportSave();
    }

    /**
     * Pauses only a preview that exists and is running.
     */
    private void stopPreviewAnim() {
        if (null != previewRenderer && !previewRenderer.isPaused()) {
            previewRenderer.pause();
        }
    }

    /**
     * Camera and movie-frame pictures report with the same second code. The last code depends on
     * whether auto-save is on.
     */
    private void reportSave() {
        if (fromType == 1 || fromType == 3) {
            if (AppConfig.isAutoSave()) {
                new ActionLogger().report((byte) 1, (byte) 1, (byte) 13);
            } else {
                new ActionLogger().report((byte) 1, (byte) 1, (byte) 2);
            }
        } else if(fromType == 2) {
            if (AppConfig.isAutoSave()) {
                new ActionLogger().report((byte) 1, (byte) 2, (byte) 13);
            } else {
                new ActionLogger().report((byte) 1, (byte) 2, (byte) 2);
            }
        }
    }

    /**
     * Relies on watermarkFragment existing whenever the controller is visible, which
     * showWatermarkController ensures.
     */
    private void hideWatermarkIfShown() {
        if (watermarkController.getVisibility() == View.VISIBLE) {
            watermarkFragment.hide();
        }
    }

    private void showWatermarkController() {
        // Shifts the watermark up by the panel's measured height and ensures the fragment exists.
        // It then slides the panel up from that height over 100 ms, hiding the bottom bar both now
        // and when the slide ends.
        int[] panelSize = measureSize(watermarkController);
        int height = panelSize[1];
        //把水印控制器移出屏幕外
        watermarkView.animateShift(height, true);

        //显示水印控制器
        ensureWatermarkFragment();

        AnimatorUtils.animateTranslation(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        watermarkController.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bottomBtnGroup.setVisibility(View.GONE);
                        watermarkController.clearAnimation();
                    }
                },
                100,
                watermarkController, "translationY", height, 0);

        bottomBtnGroup.setVisibility(View.GONE);

    }

    //隐藏水印控制器
    private void hideWatermarkController() {
        // Moves the watermark back down, slides the panel out by its height and hides it at the
        // end. The bottom bar returns at once, and the fragment is told to hide.
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                watermarkController.clearAnimation();
                watermarkController.setVisibility(View.GONE);
            }
        };

        watermarkView.animateShift(watermarkController.getHeight(), false);
        AnimatorUtils.animateTranslation(listener, 100, watermarkController, "translationY", watermarkController.getHeight());
        bottomBtnGroup.setVisibility(View.VISIBLE);
        watermarkFragment.hide();
    }

    /**
     * Adds the fragment once with a transparent background. Choosing a watermark updates the mark
     * on the picture and marks the picture as edited.
     */
    private void ensureWatermarkFragment() {
        if (watermarkFragment == null) {
            watermarkFragment = new WatermarkFragment();

            watermarkFragment.setBgColor(getResources().getColor(R.color.transparent));
            watermarkFragment.setListener(new WatermarkFragment.WatermarkListener() {
                @Override
                public void onClose() {
                    hideWatermarkController();
                }

                @Override
                public void onWatermarkSelected(View view, WatermarkItem item, int position) {
                    watermarkView.setWatermarkInfo(item, false);
                    edited = true;
                }
            });

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_watermark_controller, watermarkFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * A null filter means the black corner is off. Turning it on adds a new filter, turning it off
     * removes and drops it. CaptureState records 1 for on and 2 for off.
     */
    private void toggleBlackCorner() {
        if (blackCornerFilter == null) {
            blackCornerBtn.setImageResource(R.drawable.ic_black_corner_selected);
            blackCornerFilter = new BlackCornerFilter();
            filterRenderer.addFilter(blackCornerFilter);

            showBlackCornerToast(getString(R.string.open_black_corner));
            CaptureState.blackCorner = 1;
        } else {
            showBlackCornerToast(getString(R.string.close_black_corner));
            blackCornerBtn.setImageResource(R.drawable.ic_black_corner_normal);
            filterRenderer.removeFilter(blackCornerFilter);
            blackCornerFilter = null;
            CaptureState.blackCorner = 2;
        }
    }

    /**
     * Both blur filters are toggled as a pair, following the same null test and CaptureState
     * values as the black corner.
     */
    private void toggleBlurCorner() {
        if (blurAcrossFilter == null) {
            blurBtn.setImageResource(R.drawable.ic_corner_blur_selector);
            if (fromType == 3) {
                blurAcrossFilter = new BlurCornerFilter(getContext(), 1, false);
                blurDownFilter = new BlurCornerFilter(getContext(), 2, false);
            } else {
                blurAcrossFilter = new BlurCornerFilter(getContext(), 1, true);
                blurDownFilter = new BlurCornerFilter(getContext(), 2, true);
            }
            filterRenderer.addFilter(blurAcrossFilter);
            filterRenderer.addFilter(blurDownFilter);

            showBlackCornerToast(getString(R.string.open_blur_corner));
            CaptureState.blurCorner = 1;
        } else {
            showBlackCornerToast(getString(R.string.close_blur_corner));
            blurBtn.setImageResource(R.drawable.ic_corner_blur_normal);
            filterRenderer.removeFilter(blurAcrossFilter);
            filterRenderer.removeFilter(blurDownFilter);
            blurAcrossFilter = null;
            blurDownFilter = null;
            CaptureState.blurCorner = 2;
        }
    }

    /**
     * Hides the filter name so the two do not overlap, and places the toast 47 dp from the top on
     * its first use. The animator waits 1000 ms and then fades over 500 ms. Cancelling a running
     * fade fires both onAnimationCancel and onAnimationEnd, so the toast is made visible only
     * after cancel, and a quick second toggle restarts at full opacity.
     */
    private void showBlackCornerToast(String text) {
        if (filterNameParent.getVisibility() == View.VISIBLE) {
            filterNameParent.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = DimenUtils.dpToPx(47.0f);

        if (blackCornerToast == null) {
            //初始化画面
            blackCornerToast = (TextView) findViewInRoot(R.id.black_corner_toast_tv);
            blackCornerToast.setLayoutParams(lp);
        }

        blackCornerToast.setText(text);

        //动画
        if (toastAnimator == null) {
            toastAnimator = ObjectAnimator.ofFloat(blackCornerToast, "alpha", 1.0f, 0f);

            toastAnimator.addListener(new AnimatorListenerAdapter() {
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
            toastAnimator.setStartDelay(1000);
            toastAnimator.setDuration(500);
        }

        if (toastAnimator != null) {
            toastAnimator.cancel();
            blackCornerToast.setVisibility(View.VISIBLE);
        }
        toastAnimator.start();
    }

    /**
     * Slides the panel up from its measured height over 100 ms. 150 ms after it starts, the strip
     * jumps to the selected filter without a smooth scroll. At the end the tab icons are updated
     * for the picture source.
     */
    private void showFilterPanel() {
        int size[] = measureSize(bottomLayout);
        int height = size[1];

        bottomLayout.setAnimationCacheEnabled(false);
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                hideBottomBar();
                bottomLayout.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToFilter(currentFilterPos, currentFilterId, false);
                    }
                }, 150);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomLayout.setAnimationCacheEnabled(true);
                bottomLayout.clearAnimation();
                if (isFromGallery()) {
                    updateGalleryTabs();
                } else {
                    updateCameraTabs();
                }
            }
        }, 100, bottomLayout, "translationY", height, 0);
    }

    /**
     * Slides the panel out. At the end it shows the bottom bar, shows the watermark again 100 ms
     * later when one applies, and reports the filter state before resetting the changed flag and
     * name.
     */
    private void hideFilterPanel() {
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomLayout.clearAnimation();
                bottomLayout.setVisibility(View.GONE);
                showBottomBar();

                if (shouldShowWatermark()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            watermarkView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }

                reportFilterState();
                filterChanged = false;
                currentFilterName = "";
            }
        }, 100, bottomLayout, "translationY", bottomLayout.getHeight());
    }

    /**
     * Hides the bottom group and whichever save button this layout has.
     */
    private void hideBottomBar() {
        bottomBtnGroup.setVisibility(View.GONE);
        if (isFromGallery()) {
            saveBtn.setVisibility(View.GONE);
        } else {
            saveAlphaBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bottom group and whichever save button this layout has.
     */
    private void showBottomBar() {
        bottomBtnGroup.setVisibility(View.VISIBLE);
        if (isFromGallery()) {
            saveBtn.setVisibility(View.VISIBLE);
        } else {
            saveAlphaBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the bottom group and keeps the save button, which showStickerPanel animates on
     * its own.
     */
    private void hideBottomBarLayout() {
        bottomBtnGroup.setVisibility(View.GONE);
    }

    /**
     * Paints the three tab icons for the file-picture layout, and records tab value 3 on the
     * reporter of the selected page.
     */
    private void updateGalleryTabs() {
        switch (currentTabIndex) {
            case 0:
                currentTabIndex = 0;
                filterTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_filter_selected);
                beautifyTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                shapeTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_mking_normal);
                ActionState.tab = 3;
                break;
            case 1:
                currentTabIndex = 1;
                filterTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_beautify_selected);
                shapeTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_mking_normal);
                BeautyReporter.tab = 3;
                break;
            case 2:
                currentTabIndex = 2;
                filterTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                shapeTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_mking_selected);
                BeautyLevelReporter.tab = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Two-tab version for camera and movie-frame pictures, which have no shape tab. It records tab
     * value 2.
     */
    private void updateCameraTabs() {
        switch (currentTabIndex) {
            case 0:
                currentTabIndex = 0;
                filterTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_filter_selected);
                beautifyTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                ActionState.tab = 2;
                break;
            case 1:
                currentTabIndex = 1;
                filterTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTabIcon.setImageResource(R.drawable.mainpage_bottom_tab_beautify_selected);
                BeautyReporter.tab = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the tab is already selected. Beauty items for levels 0 to 5 and shape
     * items for levels 0 to 3 are built on first use. The filter tab opens the panel when it is
     * hidden, and otherwise flips the pager.
     */
    private void switchBottomTab(int selected) {
        if (selected != currentTabIndex) {
            currentTabIndex = selected;
            if (isFromGallery()) {
                updateGalleryTabs();
            } else {
                updateCameraTabs();
            }
            switch (selected) {
                case 0:
                    if (bottomLayout.getVisibility() == View.GONE) {
                        showFilterPanel();
                    } else {
                        filterViewPager.setCurrentItem(0);
                    }
                    break;
                case 1:
                    if (beautyScroller.getChildCount() <= 0) {
                        for (int i = 0; i <= 5; i++) {
                            addBeautyItem(i);
                        }
                        highlightBeautyItem(currentBeautyId);
                    }
                    filterViewPager.setCurrentItem(1);
                    break;
                case 2:
                    if (shapeLevelContainer.getChildCount() <= 0) {
                        for (int i = 0; i <= 3; i++) {
                            addLevelItem(i);
                        }
                    }
                    filterViewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The view id is the level, and items are added in level order, so levelClickListener can use
     * the id as the child index.
     */
    private void addLevelItem(int level) {
        boolean selected = (level == currentShapeLevel);

        FilterLevelItemView item = new FilterLevelItemView(getActivity());
        item.setId(level);
        item.setImg(FilterLevelItemView.getLevelIconRes(level, selected));
        item.setText(FilterLevelItemView.getLevelName(level));
        item.setOnClickListener(levelClickListener);
        if (selected) {
            item.setSelectedStyle();
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        param.gravity = Gravity.CENTER;
        item.setLayoutParams(param);
        item.setOrientation(LinearLayout.VERTICAL);
        shapeLevelContainer.addView(item);
    }

    /**
     * lastShapeLevel records the level last applied, which the frame callback compares against
     * currentShapeLevel.
     */
    private void applyShapeLevel(int shapeLevel) {
        // Applies the level to the filter chain and stores it as the default for later pictures.
        lastShapeLevel = shapeLevel;
        filterRenderer.setSmallFaceLevel(shapeLevel);
        AppConfig.setSmallFaceLevel(shapeLevel);
    }

    /**
     * Unspecified specs give the natural size, so panels that are still GONE can be measured for
     * their slide distance.
     */
    private int[] measureSize(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Logs the open and sets CaptureState.from to 1 for camera and movie-frame pictures and to 3
     * for file pictures. The beauty id comes from the picture info when it is present.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            picturePath = arguments.getString("extra_picture_path");
            deleteSource = arguments.getBoolean("extra_delete_picture", false);
            fromType = arguments.getInt("extra_from_type", 1);
            if (fromType == 2) {
                new ActionLogger().report((byte) 1, (byte) 2, (byte) 1);
            } else if (fromType == 1 || fromType == 3) {
                new ActionLogger().report((byte) 1, (byte) 1, (byte) 1);
            }
            switch (fromType) {
                case 1:
                case 3:
                    CaptureState.from = 1;
                    break;
                case 2:
                    CaptureState.from = 3;
                    break;
                default:
                    break;
            }
            pictureInfo = arguments.getParcelable("extra_picture_info");
            if (pictureInfo != null) {
                currentBeautyId = pictureInfo.getBeautyId();
            }
        }
    }

    /**
     * Fails when the picture info is missing, or when a file picture's path no longer exists, in
     * which case a short toast is shown. onViewCreated then closes the editor.
     */
    private boolean validateInput() {
        boolean valid = false;
        if (pictureInfo != null) {
            if (fromType == 2 && !new File(picturePath).exists()) {
                Toast.makeText(getContext(), "\u76ee\u6807\u6587\u4ef6\u4e22\u5931\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9",
                        Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Deletes only when the arguments asked for it and a path exists. The result of delete is not
     * checked.
     */
    private void deleteTempFile(String path) {
        if (deleteSource && !TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    // 截取文字与水印等装饰层，用于叠加到保存的图片上
    private Bitmap captureDecorations() {
        // Returns null when there is neither text nor paster and the watermark is hidden.
        // Otherwise it snapshots the decoration container. A hidden watermark is set to GONE for
        // the capture and made visible again after. The copy is made before the drawing cache is
        // turned off, because turning it off frees the cache.
        Bitmap bitmap;
        if (decorateTextView.isEmpty() && !watermarkView.isWatermarkVisible()) {
            bitmap = null;
        } else {
            ViewGroup group = (ViewGroup) findViewInRoot(R.id.rl_decorate_content);
            if (!watermarkView.isWatermarkVisible()) {
                watermarkView.setVisibility(View.GONE);
            }
            group.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(group.getDrawingCache());
            group.setDrawingCacheEnabled(false);
            if (!watermarkView.isWatermarkVisible()) {
                watermarkView.setVisibility(View.VISIBLE);
            }
        }
        return bitmap;
    }

    /**
     * Runs only when no save is in progress and the saving bar is not up. A share with no edits
     * since the last save reuses savedPath. Any other call blends the decoration snapshot over the
     * frame, captures through filterRenderer and hands the result to savePicture. requestRender
     * makes the capture run.
     */
    private void saveEdited(final boolean share) {
        if (!saving && savingLayout.getVisibility() != View.VISIBLE) {
            if (!share) {
                showSavingTip();
            }
            if (!edited && needSave && share) {
                // 已保存且未修改，直接分享
                if (shareDialog != null && shareDialog.isShowing()) {
                    try {
                        shareDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (MediaRepository.getItems().size() == 0) {
                    shareToSystem(savedPath);
                } else {
                    openSharePlatform();
                }
                edited = false;
                CaptureState.saveType = share ? 3 : 2;
                CaptureState.pasterState = decorateTextView.hasPaster() ? 2 : 1;
                CaptureState.textState = !decorateTextView.hasText() ? 1 : 2;
            } else {
                saving = true;
                Bitmap bitmap = captureDecorations();
                if (bitmap != null) {
                    GPUImageNormalBlendFilter overlay = new GPUImageNormalBlendFilter();
                    overlay.setBitmap(bitmap);
                    filterRenderer.addFilter(overlay);
                    decorationFilter = overlay;
                }
                filterRenderer.capture(new CameraController.CaptureCallback() {
                    @Override
                    public void onCaptured(Bitmap captured, Bitmap thumbnail) {
                        savePicture(captured, share);
                    }

                    @Override
                    public int getRotation() {
                        return pictureInfo.getOrientation();
                    }
                });
                gpuImageView.requestRender();
            }
        }
    }

    /**
     * Names the file with a timestamp down to the millisecond. When the write finishes, the
     * callback frees the bitmap, deletes the source when asked, stores the path and removes the
     * decoration overlay. If the fragment is still valid, it shows the saved tip or opens the
     * share target, then records and reports the capture stats.
     */
    private void savePicture(final Bitmap bitmap, final boolean share) {
        String fileName = "master_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        String dir = StorageUtils.getSaveDir();
        new SaveImageTask(getContext(), bitmap, dir, fileName,
                new SaveImageTask.SaveCallback() {
            @Override
            public void onSaved(String path) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                deleteTempFile(picturePath);
                savedPath = path;
                if (decorationFilter != null && stickerFragment != null) {
                    CaptureState.stickerName = stickerFragment.getStickerCategory();
                    CaptureState.stickerCount = stickerFragment.getStickerPosition();
                }
                if (decorationFilter != null) {
                    filterRenderer.removeFilter((jp.co.cyberagent.android.gpuimage.GPUImageFilter) decorationFilter);
                    decorationFilter = null;
                    gpuImageView.requestRender();
                }
                if (!isInvalid()) {
                    if (!share) {
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                showSavedTip();
                                if (isFromGallery()) {
                                    saveBtn.setClickable(true);
                                } else {
                                    saveAlphaBtn.setClickable(true);
                                }
                                checkGuide();
                            }
                        });
                    } else {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            try {
                                shareDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (MediaRepository.getItems().size() == 0) {
                            shareToSystem(savedPath);
                        } else {
                            openSharePlatform();
                        }
                    }
                }
                saving = false;
                if (currentStickerInfo != null) {
                    int category = FilterRegistry.indexOfFilter(currentStickerInfo.getFilterName());
                    CaptureState.filterName = FilterRegistry.getFilterName(-1 == category ? 4 : category);
                } else {
                    CaptureState.filterName = FilterRegistry.getFilterName(currentFilterId);
                }
                edited = false;
                needSave = true;
                AppConfig.setHasSaveShare(true);
                CaptureState.saveType = share ? 3 : 2;
                CaptureState.pasterState = decorateTextView.hasPaster() ? 2 : 1;
                CaptureState.textState = !decorateTextView.hasText() ? 1 : 2;
                CaptureState.watermarkName = ViewUtil.isWatermarkDisabled(getContext()) ? "" : watermarkView.getWatermarkName();
                CaptureState.report();
            }
        }, true, pictureInfo.getOrientation()).execute();
    }

    /**
     * Hides the top bar, spins the icon once per second without end, and slides the saving bar in
     * 10 ms later.
     */
    private void showSavingTip() {
        if (savingLayout.getVisibility() != View.VISIBLE) {
            topBarLayout.setVisibility(View.INVISIBLE);
            savingIcon.setBackgroundResource(R.drawable.editpage_saving);
            RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setFillAfter(false);
            savingIcon.setAnimation(rotateAnimation);
            topTipText.setText(getString(R.string.is_saving));
            final Animation inAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.translate_in_from_top_anim);
            inAnimation.setFillAfter(true);
            savingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    savingLayout.clearAnimation();
                    savingLayout.setVisibility(View.VISIBLE);
                    savingLayout.setAnimation(inAnimation);
                    inAnimation.start();
                }
            }, 10L);
        }
    }

    /**
     * Stops the spinner and shows the success icon. The slide-out starts 2000 ms later and has its
     * own 1000 ms offset and 200 ms length, so the bar is gone about 3.2 s after this call and the
     * top bar returns.
     */
    private void showSavedTip() {
        savingIcon.clearAnimation();
        savingIcon.setBackgroundResource(R.drawable.editpage_save_succ);
        topTipText.setText(getContext().getString(R.string.saving_pic_to_gallery_success));
        final Animation outAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.translate_out_to_top_anim);
        savingLayout.setAnimation(outAnimation);
        outAnimation.setStartOffset(1000L);
        outAnimation.setDuration(200L);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                savingLayout.clearAnimation();
                savingLayout.setVisibility(View.GONE);
                topBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                outAnimation.start();
            }
        }, 2000L);
    }


    ///////////////////// 美颜等级///////////////////
    private int lastShapeLevel = -1;
    /**
     * The stored level the face-shape page starts from. lastShapeLevel starts at -1, so the first
     * preview frame always sees a difference and applies it.
     */
    private int currentShapeLevel = AppConfig.getSmallFaceLevel();

    private View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int level = v.getId();
            // Children of shapeLevelContainer are added for levels 0..3 in order, so the child
            // index equals the level. Tapping the selected level again falls back to level 0, and
            // does nothing if the selected level is already 0.
            if (level == currentShapeLevel) {
                if(currentShapeLevel != 0) {
                    ((FilterLevelItemView) shapeLevelContainer.getChildAt(currentShapeLevel)).setNormalStyle();
                    currentShapeLevel = 0;
                    ((FilterLevelItemView) shapeLevelContainer.getChildAt(currentShapeLevel)).setSelectedStyle();
                }
            } else {
                ((FilterLevelItemView) shapeLevelContainer.getChildAt(currentShapeLevel)).setNormalStyle();
                currentShapeLevel = level;
                ((FilterLevelItemView) shapeLevelContainer.getChildAt(currentShapeLevel)).setSelectedStyle();
            }

            // With no sticker, rendering mode is refreshed and a paused preview is resumed, so the
            // next frame sees the new level differ from lastShapeLevel and applies it.
            if(stickerPlayer == null) {
                updatePreviewRendering();
                // 如果正在预览状态， 恢复滤镜层滤镜值
                if (previewRenderer.isPaused()) {
                    previewRenderer.resume();
                }
            }

            BeautyLevelReporter.clicked = 1;
            BeautyLevelReporter.value = String.valueOf(currentShapeLevel);
        }
    };

    ///////////////////// 美颜 参数///////////////////
    private long lastClickTime = 0L;

    /**
     * The view id is the level. Tapping the level already selected does nothing. A new level is
     * applied, stored, rendered and highlighted.
     */
    private View.OnClickListener beautyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != currentBeautyId) {
                currentBeautyId = v.getId();
                filterRenderer.setBeautyLevel(currentBeautyId);
                AppConfig.setBeautifyLevel(currentBeautyId);
                gpuImageView.requestRender();
                highlightBeautyItem(currentBeautyId);

                BeautyReporter.clicked = 1;
                BeautyReporter.value = String.valueOf(currentBeautyId);
            }
        }
    };

    /**
     * closeShadow sets the close-button group and bottomBarShadow sets the bottom group. The pager
     * gets gray or translucent black. When the watermark fragment exists, its gray or transparent
     * color replaces bgColor before the sticker panel reads it, so the sticker panel matches the
     * watermark panel.
     */
    private void applyLayoutMode(boolean closeShadow, boolean bottomBarShadow) {

        if (closeShadow) {
            ViewVisibilityUtil.applyShadow(rootView, closeViewIds, true);
        } else {
            ViewVisibilityUtil.applyShadow(rootView, closeViewIds, false);
        }

        if (bottomBarShadow) {
            ViewVisibilityUtil.applyShadow(rootView, bottomBarViewIds, true);
        } else {
            ViewVisibilityUtil.applyShadow(rootView, bottomBarViewIds, false);
        }

        int bgColor;
        if (bottomBarShadow) {
            bgColor = getResources().getColor(R.color.bottom_bar_background_gray);
        } else {
            bgColor = getResources().getColor(R.color.black_translucence);
        }
        if (filterViewPager != null) {
            filterViewPager.setBackgroundColor(bgColor);
        }
        if (watermarkFragment != null) {
            if (bottomBarShadow) {
                bgColor = getResources().getColor(R.color.bottom_bar_background_gray);
            } else {
                bgColor = getResources().getColor(R.color.transparent);
            }
            watermarkFragment.setBgColor(bgColor);
        }
        //更新贴纸底栏
        if (stickerFragment != null) {
            stickerFragment.setBackgroundColor(bgColor);
        }
    }

    /**
     * Request 1 comes from the paster screen. Only a result with both ids present adds the paster
     * and marks the picture as edited.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    int groupId = data.getIntExtra("groupId", -1);
                    int id = data.getIntExtra("id", -1);
                    if (groupId != -1 && id != -1) {
                        CaptureState.pasterName = data.getStringExtra("name");
                        decorateTextView.addPaster(PasterRepository.getInstance().getPaster(getContext(), groupId, id));
                        edited = true;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Builds the dialog once with the current media items. Choosing a target records its platform
     * id, ends text editing and saves with sharing.
     */
    private void showShareChooser(Context context) {
        if (shareDialog == null) {
            shareDialog = new ImagePickerDialog(context);
            shareDialog.setFromType(3);
            shareDialog.setItems(MediaRepository.getItems());
            shareDialog.setListener(new ImagePickerDialog.ShareChooserListener() {
                @Override
                public void onClick(MediaRepository.MediaItem mediaItem) {
                    if (mediaItem != null) {
                        selectedSharePlatform = mediaItem.platformId;
                        if (decorateTextView != null) {
                            decorateTextView.finishEditing();
                        }
                        saveEdited(true);
                    }
                }
            });
        }

        shareDialog.show();
    }

    /**
     * Sends the saved file as a file URL to the chosen target, each with its own report code. Case
     * 5 opens the app and, when the setting is on, shows a guide 600 ms later. Any other id does
     * nothing.
     */
    private void openSharePlatform() {
        String url = "file://" + savedPath;
        switch (selectedSharePlatform) {
            case 1: {
                reportShare(2);
                ExternalShareHelper.share(getActivity(), url);
                break;
            }
            case 2: {
                reportShare(6);
                GalleryShareHelper.share(getActivity(), url);
                break;
            }
            case 3: {
                reportShare(4);
                ShareToChat.share(getActivity(), url);
                break;
            }
            case 4: {
                reportShare(3);
                ExternalShareHelper.shareToOtherApp(getActivity(), url);
                break;
            }
            case 5: {
                reportShare(5);
                ShareToChat.openApp(getActivity());
                if (AppConfig.isShowGuidePictureQqZone()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GuideShareActivity.startGuideShare(getActivity(), 3, false);
                        }
                    }, 600);
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Opens the system chooser with an ACTION_SEND intent of type image/jpg that carries the file
     * URI. NEW_TASK is set on the intent.
     */
    private void shareToSystem(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ filePath));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Master相机");
        startActivity(Intent.createChooser(intent, "来自Master相机"));
    }

    /**
     * Reports the share with the picture source.
     */
    private void reportShare(int shareId) {
        new ShareReporter().report(1, shareId, fromType);
    }

    /**
     * Returns false and leaves the chain as it is when the group has no filters. Otherwise the
     * previous group's filters come off and the new ones go on. For file pictures each applied
     * group is also appended to allAppliedFilters, so resetState can remove every one, and that
     * list only grows.
     */
    private boolean applyFilterGroup(int filterId) {
        List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filters = FilterRegistry.getFiltersByIndex(getContext(), filterId);
        boolean applied;
        if (filters.isEmpty()) {
            applied = false;
        } else {
            if (appliedFilters != null) {
                if (!appliedFilters.isEmpty()) {
                    filterRenderer.removeFilters(appliedFilters);
                    appliedFilters.clear();
                }
                appliedFilters.addAll(filters);
            }
            filterRenderer.addFilters(appliedFilters);
            if (isFromGallery()) {
                allAppliedFilters.addAll(appliedFilters);
            }
            applied = true;
        }
        return applied;
    }

    /**
     * The loading image's drawable must be an AnimationDrawable.
     */
    private void startLoadingAnim() {
        loadingImageView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingImageView.getDrawable()).start();
    }

    /**
     * Stops the loading frames and grows the loaded image from 0.1 to screen width over 50 dp
     * while fading from 0.5 to 0 in 300 ms. For example, 1080 px over 150 px gives a scale of 7.2.
     * At the end the image is hidden and the watermark updated.
     */
    private void playResultAnim() {
        ((AnimationDrawable) loadingImageView.getDrawable()).stop();
        loadingImageView.setVisibility(View.GONE);
        loadedImageView.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(300);
        float scale = ScreenUtil.getScreenWidth(getContext()) * 1.0F / DimenUtils.dpToPx(50.0F);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1F, scale, 0.1F, scale,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(300);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5F, 0.0F);
        alphaAnimation.setInterpolator(new AccelerateInterpolator(0.5F));
        alphaAnimation.setDuration(300);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                loadedImageView.setVisibility(View.GONE);
                watermarkView.updateOrientation(pictureInfo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        loadedImageView.startAnimation(animationSet);
    }

    /**
     * Fades the close button and bottom group in over 200 ms. It is skipped when closeBtn was
     * never found because validation failed.
     */
    private void fadeInViews() {
        if (closeBtn != null) {
            AlphaAnimation closeAnimation = new AlphaAnimation(0.0F, 1.0F);
            AlphaAnimation bottomAnimation = new AlphaAnimation(0.0F, 1.0F);
            closeAnimation.setDuration(200L);
            bottomAnimation.setDuration(200L);
            closeBtn.setVisibility(View.VISIBLE);
            bottomBtnGroup.setVisibility(View.VISIBLE);
            if (isFromGallery()) {
                saveBtn.setVisibility(View.VISIBLE);
            } else {
                saveAlphaBtn.setVisibility(View.VISIBLE);
            }
            closeBtn.startAnimation(closeAnimation);
            bottomBtnGroup.startAnimation(bottomAnimation);
        }
    }

    /**
     * The listener is told about the first layout and about exits.
     */
    public void setEditActionListener(EditActionListener editActionListener) {
        this.editActionListener = editActionListener;
    }

    /**
     * onLayoutReady fires once after the first layout. onExit fires from exitEditor.
     */
    public interface EditActionListener {
        void onLayoutReady();

        void onExit();
    }

    //点击切换滤镜
    class FilterItemClickListener implements View.OnClickListener {

        /**
         * The filter id and the child position of the item this listener belongs to, counting
         * separators.
         */
        private int filterId;
        private int position;

        FilterItemClickListener(int filterId, int position) {
            this.filterId = filterId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int appliedId = 0;
            int id = v.getId();

            if (!AppConfig.isFirstShowFilterLead() && id != currentFilterId) {
                filterSwitched = true;
            }

            if (blackCornerToast != null && blackCornerToast.getVisibility() == View.VISIBLE) {
                blackCornerToast.setVisibility(View.GONE);
            }

            FilterRegistry.FilterInfo filter;
            // Tapping the selected filter shows its name again when it is filter 0. Otherwise it
            // reverts to filter 0 at child 0. appliedId stays 0 in both cases, so filter 0's group
            // is applied.
            if (id == currentFilterId) {
                if (currentFilterId == 0) {
                    filter = ((SquareFilterItemView) filterLayoutContainer.getChildAt(0)).getFilterInfo();
                    filterGroupText.setText(FilterRegistry.getCategoryName(filter.category));
                    filterNameText.showName(filter.name);
                } else {
                    ((SquareFilterItemView) filterLayoutContainer.getChildAt(currentFilterPos)).deselect();
                    SquareFilterItemView itemView = (SquareFilterItemView) filterLayoutContainer.getChildAt(0);
                    itemView.select();
                    currentFilterId = 0;
                    currentFilterPos = 0;
                    edited = true;
                    filter = itemView.getFilterInfo();
                    filterGroupText.setText(FilterRegistry.getCategoryName(filter.category));
                    filterNameText.showName(filter.name);
                    appliedId = currentFilterId;
                }
            } else {
                ((SquareFilterItemView) filterLayoutContainer.getChildAt(currentFilterPos)).deselect();
                SquareFilterItemView selectedItem = (SquareFilterItemView) filterLayoutContainer.getChildAt(position);
                selectedItem.select();
                edited = true;
                scrollToFilter(position, filterId, true);
                currentFilterId = id;
                currentFilterPos = position;
                filter = selectedItem.getFilterInfo();
                filterGroupText.setText(FilterRegistry.getCategoryName(filter.category));
                filterNameText.showName(filter.name);
                appliedId = currentFilterId;
            }

            // An empty group leaves the old filters in place and sends no report.
            List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filters = FilterRegistry.getFiltersByIndex(getContext(), appliedId);
            if (!filters.isEmpty()) {
                if (appliedFilters != null && !appliedFilters.isEmpty()) {
                    filterRenderer.removeFilters(appliedFilters);
                    appliedFilters.clear();
                }
                if (appliedFilters != null) {
                    appliedFilters.addAll(filters);
                }
                filterRenderer.addFilters(appliedFilters);
                gpuImageView.requestRender();

                // report
                int adapterType = fromType == 2 ? 3 : 2;
                FilterPickReporter.report(adapterType, filter.name);
                ActionState.clicked = 1;
            }

        }
    }

    /**
     * Serves a fixed list of page views. The page view itself is the key object.
     */
    class TabPagerAdapter extends PagerAdapter {

        private List<View> pages;

        TabPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    /**
     * Syncs the category tab only when scrolling stops, not on every scroll step.
     */
    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState newState) {
            if (newState == FilterHorizontalScrollView.ScrollState.IDLE) {
                syncTabWithScroll();
            }
        }
    }

    /**
     * Callbacks from the sticker panel, which exists only for file pictures, so saveBtn is the
     * PicEditSaveButton here.
     */
    private class EditCallbacks implements EmotionTextCallback {
        @Override
        public void onStickerSelected(EffectInfo stickerRecord, EmojiData emojiData) {
            // A valid record first strips the group filters added so far, then applies the
            // sticker. It reads the play time and resumes the preview. The save button goes to
            // status 0 and is shown, and its first appearance is logged.
            if (stickerRecord != null && !RecordChecker.isInvalid(stickerRecord)) {
                lastStickerId = stickerRecord.getKey();
                filterRenderer.removeFilters(allAppliedFilters);
                applyEffect(stickerRecord, emojiData);
                stickerId = stickerRecord.getKey();
                // Reads how long one play of the sticker lasts at the 1:1 ratio ("1_1").
                stickerPlayDuration = (int) EmojiStats.getDuration(emojiData, "1_1", true);
                if (previewRenderer != null && previewRenderer.isPaused()) {
                    previewRenderer.resume();
                }
                saveBtn.setButtonStatus(0);
                if(saveBtn.getVisibility() != View.VISIBLE) {
                    new ActionLogger().report((byte) 1, (byte) fromType, (byte) 15);
                    saveBtn.setVisibility(View.VISIBLE);
                    saveBtn.invalidate();
                }
            } else {
                // A null or invalid record clears the sticker: both renderers unpause, then
                // resetState. The stored sticker is dropped and the preview resumed. The save
                // button goes to status 1 and is hidden.
                lastStickerId = "";
                filterRenderer.setPaused(false);
                if (stickerPlayer != null) {
                    stickerPlayer.setPaused(false);
                }
                resetState();
                skipFaceCheck = false;
                currentStickerInfo = null;
                currentSticker = null;

                if(previewRenderer != null) {
                    autoFaceRunning = false;
                    if(previewRenderer.isPaused()) {
                        previewRenderer.resume();
                    }
                }
                saveBtn.setButtonStatus(1);
                saveBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChanged(float value) {
            // Forwarded only while a sticker renderer exists.
            if(stickerPlayer != null) {
                stickerPlayer.setProgress(value);
            }
        }

        @Override
        public void onClose() {
            hideStickerPanel();
        }

        @Override
        public void onPanelStateChanged(boolean showGuide, boolean hasSelection) {
            // Records whether the guide may show. The tip appears when fewer than three have been
            // shown and nothing is selected, and is hidden when the guide is not allowed.
            leadAllowed = showGuide;
            if(AnalyticsTracker.getLeadCount() < 3 && showGuide && !hasSelection) {
                showStickerLeadTipOnce();
            } else if (!showGuide) {
                stickerLeadText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAlphaChanged(EffectInfo stickerRecord, int value) {
            // 调节透明度
            if(stickerPlayer != null) {
                // Forwarded only while a sticker renderer exists.
                stickerPlayer.setAlpha(value);
            }
        }

        @Override
        public void onEditMappingText(String content, String defaultText, int allowedCount, int lines) {
            // 编辑框文字
            showTextInput(content, defaultText, allowedCount, lines);
        }

        @Override
        public void onMappingTextChanged(String content) {
            //获取实时的文字信息
            if (stickerPlayer != null && stickerFragment.isMappingEditable()) {
                // Live text reaches the sticker only when the panel allows editing, and
                // currentText follows it.
                stickerPlayer.setText(content);
                // set text content
                currentText = content;
            }
        }
    }
}
