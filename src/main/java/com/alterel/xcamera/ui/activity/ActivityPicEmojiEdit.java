/*
 * Turns one photo or a series of photos into a small animated emoji. The pictures are decoded and
 * center-cropped to even-sided squares, then played through a PreviewRenderer into a GPUImageView.
 * The view's CameraController filter chain carries a preset, a face sticker or text mapping, and a
 * special effect, while a caption and a watermark are drawn on top. Caption, sticker, effect, clip
 * and watermark panels slide up from the bottom and hide the mid buttons or bottom tools while
 * open. Saving hands frames, caption snapshot, watermark and effect settings to a
 * FilterPipelineThread, then re-encodes its output to a 240 by 240 file on another thread. Sharing
 * reuses that file when nothing changed since the last save and otherwise saves first, keeping the
 * chosen channel in a static pending value.
 */
package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.face.EventItem;
import com.alterel.xcamera.detect.ListenerRegistry;
import com.alterel.xcamera.face.FaceDetector;
import com.alterel.xcamera.effects.BlinkFilter;
import com.alterel.xcamera.effects.BlinkFilter2;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.MouthFilter;
import com.alterel.xcamera.effects.ShakeBrowFilter;
import com.alterel.xcamera.share.ExternalShareHelper;
import com.alterel.xcamera.share.GalleryShareHelper;
import com.alterel.xcamera.share.MediaRepository;
import com.alterel.xcamera.share.ShareToChat;
import com.alterel.xcamera.stat.report.ActionStats;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.stat.report.StickerPanelReporter;
import com.alterel.xcamera.stat.report.ClickStatReport;
import com.alterel.xcamera.stat.report.EditStatReport;
import com.alterel.xcamera.report.event.ShareReporter;
import com.alterel.xcamera.report.event.TextEventLogger;
import com.alterel.xcamera.sticker.cache.EffectCache;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.effect.core.EffectListener;
import com.alterel.xcamera.effect.core.EffectNode;
import com.alterel.xcamera.effect.core.FaceEffect;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.sticker.store.RecordStore;
import com.alterel.xcamera.sticker.util.EmojiStats;
import com.alterel.xcamera.sticker.util.RecordChecker;
import com.alterel.xcamera.media.FilePaths;
import com.alterel.xcamera.media.ImageEncoder;
import com.alterel.xcamera.ui.FilterParams;
import com.alterel.xcamera.ui.FilterPipelineThread;
import com.alterel.xcamera.ui.StyleTextView;
import com.alterel.xcamera.ui.dialog.ImagePickerDialog;
import com.alterel.xcamera.ui.fragment.WatermarkFragment;
import com.alterel.xcamera.ui.fragment.clip.ClipFragment;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.panel.MappingPanel;
import com.alterel.xcamera.ui.model.GalleryPicture;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.model.WatermarkItem;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.AlphaTextView;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.WatermarkView;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.SpecialEffectItemView;
import com.alterel.xcamera.ui.widget.SpecialEffects;
import com.alterel.xcamera.util.AnimatorUtils;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.util.GuideOverlayHelper;
import com.alterel.xcamera.util.PreviewRenderer;
import com.alterel.xcamera.util.ScreenUtil;
import com.alterel.xcamera.util.StickerLeadPrefs;
import com.alterel.xcamera.util.ViewUtil;
import com.cmcm.support.base.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as its own click, layout-change and emotion-group listener. onKeySelected and onRefresh
 * below are the group callbacks, and EmotionTextListener forwards to them. State is spread over
 * many fields that the panels, the save pipeline and the face-detection path read and write on the
 * main thread.
 */
public class ActivityPicEmojiEdit extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        EmotionGroupFragment.GroupChangeListener {
    // share channel picked before saving; -1 when nothing is pending
    private static int sPendingShareType = -1;
    /**
     * Caption input. The container around it is captured into a bitmap at save time and laid over
     * every frame of the output.
     */
    private EmotionSubtitleEditText mEditText;
    private RelativeLayout hotTextInputContainer;
    private View shadow;
    private ColorPicker mEmotionColorPickerView;
    private EmotionGroupFragment mGroupFragment;
    /**
     * Records how the caption panel was opened: 1 from the hot-text button, 2 from the button
     * shown beside the soft keyboard. reportEmotionText sends it with the text event.
     */
    private byte hotTextSource;
    /**
     * Button added at run time just above the soft keyboard. It stays null whenever it is not
     * attached to rootLayout, so null checks decide whether it must be removed.
     */
    private AlphaBtn hotTextKeyboardBtn;
    private WatermarkView watermarkView;
    private WatermarkFragment watermarkFragment;
    private RelativeLayout watermarkController;
    private ViewStub noFaceStub;
    /**
     * Set together with currentEmojiData in applySticker and cleared together when the sticker is
     * removed. Save only passes sticker parameters when both are non-null.
     */
    private EffectInfo currentRecord;
    private EmojiData currentEmojiData;
    private MappingPanel stickerFragment;
    private RelativeLayout stickerLayout;
    private MappingNameText stickerNameText;
    private TextView stickerTriggerTips;
    private TextView stickerLeadText;
    /**
     * Set by the first edit in the mapping-text input and reset each time that input opens. It
     * decides whether an emptied field falls back to mappingOriginal.
     */
    private boolean mappingTextEdited;
    /**
     * Default text of the mapping sticker. An edited field that ends up empty is replaced by it,
     * and every text event reports whether the result still equals it.
     */
    private String mappingOriginal;
    /**
     * Latest mapping text, used as the sticker text parameter at save time and restored on back
     * press.
     */
    private String mappingText;
    private RelativeLayout mappingInputLayout;
    /**
     * Height of the visible window frame at the last measure, in pixels. It stays 0 until
     * updateKeyboardState runs the first time.
     */
    int visibleHeight;
    private ImageView saveTipIcon;
    private TextView saveTipText;
    private LinearLayout savingLayout;
    /**
     * Output file of the current or last save. It gets a fresh path for each save, and for a share
     * only when hasChanges reports edits; otherwise the previous file is shared again.
     */
    private String savedPath;
    /**
     * The caption field's own key listener, kept so that enableTextInput can put it back after
     * disableTextInput sets the listener to null.
     */
    private KeyListener editKeyListener;
    private GuideOverlayHelper guideHelper;
    private boolean isMultiPic;
    private ObjectAnimator leadFadeInAnimator;
    private ObjectAnimator leadFadeOutAnimator;
    private SpecialEffects.SpecialEffectInfo currentEffect;
    /**
     * True after the clip panel replaced the picture(s); cleared when startSaveThread takes its
     * snapshot, so hasChanges sees a new crop as an edit.
     */
    private boolean imageChanged;
    private AlphaBtn keyboardToggleBtn;
    private AlphaTextView mappingCancelBtn;
    private AlphaTextView mappingFinishBtn;
    private EditText mappingEditText;
    private MappingFilter mappingFilter;
    private FilterHorizontalScrollView specialScrollView;
    private LinearLayout specialContainer;
    private jp.co.cyberagent.android.gpuimage.GPUImageFilter specialEffectFilter;
    private int screenHeight;
    /**
     * Snapshot of the caption container for the running save. Each export callback recycles it
     * once the pipeline reports back.
     */
    private Bitmap textBitmap;
    private TextView middleLeadText;
    private ClipFragment clipFragment;
    private RelativeLayout clipFragLayout;
    private ImagePickerDialog shareDialog;
    /**
     * Derived in updateKeyboardState from the shrinking visible frame. onLayoutChange reads it to
     * switch between keyboard and panel layouts.
     */
    boolean keyboardShown;
    private String picturePath;
    /**
     * Decoded single picture. It is used only when isMultiPic is false; multiBitmaps holds the
     * frames otherwise.
     */
    private Bitmap sourceBitmap;
    private jp.co.cyberagent.android.gpuimage.GPUImageRenderer renderer;
    private GPUImageView gpuImageView;
    private CameraController filterGroup;
    private RelativeLayout rootLayout;
    private LinearLayout midBtnLayout;
    private LinearLayout hotTextBtnLayout;
    private AlphaBtn hotTextBtn;
    private StyleTextView hotTextLabel;
    private AlphaBtn stickerBtn;
    private StyleTextView stickerLabel;
    private AlphaBtn specialEffectBtn;
    private StyleTextView specialEffectLabel;
    private AlphaBtn clippingBtn;
    private StyleTextView clippingLabel;
    private RelativeLayout bottomToolsLayout;
    private AlphaBtn closeBtn;
    private AlphaBtn saveBtn;
    private AlphaBtn shareBtn;
    private RelativeLayout emotionTextSelectLayout;
    /**
     * Frames of a multi-picture emoji, all the same size as the first decoded frame. The list is
     * replaced as a whole, never edited in place.
     */
    private List<Bitmap> multiBitmaps = new ArrayList<>();
    private PreviewRenderer previewRenderer = null;
    /**
     * Carries message 1 (face result), 2 (arm face detection), 3 (clear the effect cache) and 819
     * (show the share guide), plus the delayed runnables posted below.
     */
    private EmojiEditHandler mHandler = new EmojiEditHandler(this);
    private boolean emotionFragmentAdded = false;
    private String selectedHotText = "";
    private String currentStickerId = null;
    private boolean staticSticker = false;
    /**
     * Lets the no-face tip appear once per arming. onFaceDetected clears it after showing the tip,
     * and arming, a found face or sticker removal set it again.
     */
    private boolean canShowNoFaceTip = true;
    /**
     * Filters of the colour preset applied with the current sticker. They are removed from
     * filterGroup as a group when the sticker changes or goes away.
     */
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> effectFilters = new ArrayList<>();
    /**
     * False while a face sticker with a trigger waits for its trigger event. stickerEventListener
     * sets it on the first event 1, and stickers without a trigger start as triggered.
     */
    private boolean stickerTriggered = false;
    /**
     * Extra filters listed by the current sticker's data. They are cleared before a new sticker is
     * applied so that lists never stack.
     */
    private List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> stickerFilters = new ArrayList<>();
    /**
     * True while a face result is wanted. The first result handled in onFaceDetected clears it, so
     * each arming yields at most one tip decision.
     */
    private boolean awaitingFace = false;
    private boolean showStickerHint = false;
    private boolean textEditedByEmotion = false;
    /**
     * Together with saveFinished this forms the save state: idle is false/true, running is
     * true/false, and finished while paused is true/true, which onResume turns into a result
     * message.
     */
    private boolean savingInProgress = false;
    private boolean saveFinished = true;
    /**
     * Sticker playback length in milliseconds as reported by EmojiStats. The saved animation lasts
     * at least 2000 ms whatever this value is.
     */
    private int stickerDuration = 0;
    private boolean stickerFragmentAdded = false;
    private boolean clipFragmentAdded = false;
    /**
     * Hides the no-face tip. It is posted 1500 ms after the tip appears and also right away when
     * the clip panel opens.
     */
    private Runnable hideNoFaceTipTask = new Runnable() {
        @Override
        public void run() {
            if (noFaceStub.getVisibility() == View.VISIBLE) {
                noFaceStub.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Arms face detection and allows the no-face tip again. It is posted 1000 ms after the picture
     * changes or a shake-brow or blink effect is chosen, and each post cancels a pending one
     * first.
     */
    private Runnable enableFaceDetectTask = new Runnable() {
        @Override
        public void run() {
            awaitingFace = true;
            canShowNoFaceTip = true;
        }
    };
    /**
     * Marks the sticker as triggered on the first event of value 1 from a face effect node. Later
     * events are ignored until stickerTriggered is reset by a new sticker or removal.
     */
    private EffectListener stickerEventListener = new EffectListener() {
        @Override
        public void onEffectEvent(EffectNode node, int[] events) {
            if (node instanceof FaceEffect && !stickerTriggered) {
                for (int event : events) {
                    if (event == 1) {
                        stickerTriggered = true;
                        return;
                    }
                }
            }
        }
    };
    /**
     * Registered only between onResume and onPause. While detection is armed, a result with a
     * non-null first item just disarms it. A null array or null first item is posted as message 1
     * with a face count of 0, so onFaceDetected runs on the handler's thread.
     */
    private FaceDetector.ResultListener faceResultListener = new FaceDetector.ResultListener() {
        @Override
        public void onResult(int code, EventItem[] items) {
            if (awaitingFace) {
                if (items != null && items[0] != null) {
                    awaitingFace = false;
                } else {
                    mHandler.obtainMessage(1, 0, 0).sendToTarget();
                }
            }
        }
    };
    /**
     * Paths of the multi-picture input, in intent order. The first one is also the clip fragment's
     * source path.
     */
    private List<String> multiPicPaths = new ArrayList<>();
    /**
     * lastText, lastColor, lastMarkResId, savedEffectType and savedStickerKey are the snapshot
     * taken by startSaveThread. hasChanges compares the live values with them.
     */
    private String lastText = "";
    private String lastColor = "";
    private int lastMarkResId = 0;
    /**
     * Type of the selected special effect, UNKNOWN when none is selected. It is compared against
     * savedEffectType to spot unsaved changes.
     */
    private SpecialEffects.SpecialEffectType currentEffectType = SpecialEffects.SpecialEffectType.UNKNOWN;
    private SpecialEffects.SpecialEffectType savedEffectType = SpecialEffects.SpecialEffectType.UNKNOWN;
    /**
     * Key of the selected sticker record, or an empty string when no sticker is set.
     */
    private String stickerKey = "";
    private String savedStickerKey = "";

    /**
     * Replaces the multi-picture frames, for example after clipping. The preview is stopped first.
     * With a non-empty list, the old frames are recycled, the first new frame is shown, the
     * preview is rebuilt, the clip panel closes, the change is marked for hasChanges and face
     * detection is re-armed after one second. An empty list leaves the preview stopped and nothing
     * else changes.
     */
    public void updateBitmaps(List<Bitmap> bitmaps) {
        previewRenderer.stop();
        if (bitmaps.size() > 0) {
            for (Bitmap bitmap : multiBitmaps) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                renderer.deleteImage();
            }
            // The first frame is shown at once so the view has an image before the rebuilt preview
            // starts delivering frames.
            gpuImageView.setImage(bitmaps.get(0), false);
            multiBitmaps = bitmaps;
            startPreview();
            hideClipPanel();
            imageChanged = true;
            // Removing before posting keeps only one pending arming, so quick successive changes
            // arm detection once, one second after the last change.
            mHandler.removeCallbacks(enableFaceDetectTask);
            mHandler.postDelayed(enableFaceDetectTask, 1000L);
        }
    }

    /**
     * Single-picture counterpart of updateBitmaps. It acts only when the new bitmap is non-null
     * and the GPU view exists and is visible; otherwise the call is ignored and the caller keeps
     * the bitmap.
     */
    public void updateBitmap(Bitmap bitmap) {
        if (bitmap != null && gpuImageView != null && gpuImageView.getVisibility() == View.VISIBLE) {
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            if (sourceBitmap != null && (sourceBitmap.getWidth() != bitmap.getWidth()
                    || sourceBitmap.getHeight() != bitmap.getHeight())) {
                renderer.deleteImage();
            }
            // The new bitmap becomes sourceBitmap, and startPreview then hands it to a fresh
            // PreviewRenderer.
            gpuImageView.setImage(bitmap, false);
            sourceBitmap = bitmap;
            startPreview();
            hideClipPanel();
            imageChanged = true;
            mHandler.removeCallbacks(enableFaceDetectTask);
            mHandler.postDelayed(enableFaceDetectTask, 1000L);
        }
    }

    /**
     * Detects the soft keyboard from the height of the visible window frame. The first call only
     * records a baseline; later calls update keyboardShown only when the height changed. With
     * screenHeight 1920 the threshold is 1920 / 3 * 2 = 1280, so a frame of 1100 means shown and a
     * frame of 1920 means hidden.
     */
    private void updateKeyboardState() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        if (visibleHeight == 0) {
            visibleHeight = height;
        } else if (visibleHeight != height) {
            visibleHeight = height;
            // the keyboard counts as shown once less than two thirds of the screen stay visible
            keyboardShown = visibleHeight < screenHeight / 3 * 2;
        }
    }

    /**
     * An intent that fails parseIntent finishes the activity before any view is looked up. Later
     * lifecycle methods still run in that case; they only null-check previewRenderer and
     * filterGroup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_emoji_edit);
        if (!parseIntent()) {
            finish();
        } else {
            // Order matters here. initViews creates the views and fragments, setListeners attaches
            // to them, and initGuide must exist before onResume calls showGuide.
            initViews();
            setListeners();
            initGuide();
            reportClick((byte) 1);
        }
    }

    /**
     * The helper is created here and queried in onResume, onBackPressed and the save result path.
     */
    private void initGuide() {
        guideHelper = new GuideOverlayHelper();
    }

    /**
     * Stops and releases the preview renderer and recycles the single picture. The handler's face
     * messages are dropped so no face result reaches the destroyed activity. Multi-picture frames
     * are not recycled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewRenderer != null) {
            previewRenderer.stop();
            previewRenderer.release();
            previewRenderer = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        // Clears the app-wide saved-or-shared flag that a successful export sets.
        resetSavedFlag();
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
    }

    private void resetSavedFlag() {
        AppConfig.setHasSaveShare(false);
    }

    /**
     * Re-registers the face listener and resumes the preview. A save that finished while paused
     * leaves savingInProgress and saveFinished both true, and that pair is turned into a success
     * or failure message here. Removing message 3 cancels the cache clear queued by onPause when
     * the pause lasted under 1500 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ListenerRegistry.getInstance().register(faceResultListener);
        if (previewRenderer != null) {
            previewRenderer.resume();
        }
        initScreenSize();
        // The saved file's existence decides between the success and the failure message, since
        // the background encode may have failed after the pipeline reported success.
        if (savingInProgress && saveFinished) {
            if (savedPath != null && new File(savedPath).exists()) {
                showSaveResult(R.drawable.editpage_save_succ, getString(R.string.saving_emoji_to_gallery_success));
                if (!isGuideShowing()) {
                    showGuide();
                }
            } else {
                showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
            }
        }
        if (!isGuideShowing()) {
            showGuide();
        }
        mHandler.removeMessages(3);
        resumeFilters();
    }

    /**
     * Shows the guide overlay 200 ms later when the helper says it is due, attaching it to the
     * first child of the content view, and records the lead-to-score flag at that moment.
     */
    private void showGuide() {
        if (guideHelper.shouldShow()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideHelper.show((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
                    AppConfig.setHasLeadToScore(true);
                }
            }, 200L);
        }
    }

    private void hideGuide() {
        guideHelper.hide((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    private boolean isGuideShowing() {
        return guideHelper.isShowing();
    }

    /**
     * Queues filterGroup.resume on the GL thread and requests a render so the queued task actually
     * runs. pauseFilters mirrors it.
     */
    private void resumeFilters() {
        if (filterGroup != null) {
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    filterGroup.resume();
                }
            });
            gpuImageView.requestRender();
        }
    }

    /**
     * Unregisters the face listener, pauses preview and filters, hides the no-face tip and drops
     * pending face messages. The effect cache is cleared only if the activity stays paused for
     * 1500 ms.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ListenerRegistry.getInstance().unregister(faceResultListener);
        if (previewRenderer != null) {
            previewRenderer.pause();
        }
        pauseFilters();
        noFaceStub.setVisibility(View.GONE);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(3, 1500L);
    }

    private void pauseFilters() {
        if (filterGroup != null) {
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    filterGroup.pause();
                }
            });
            gpuImageView.requestRender();
        }
    }

    /**
     * Restores caption typing and shows the first-visit hint once the window is attached, so the
     * hint's fade-in starts on a laid-out view.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        enableTextInput();
        showMiddleLead();
    }

    /**
     * Hides the caption cursor and caches the display height. updateKeyboardState and the keyboard
     * button position depend on that value.
     */
    private void initScreenSize() {
        mEditText.setCursorVisible(false);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenHeight = point.y;
    }

    /**
     * Validates the intent. For a multi-picture emoji the list must be non-empty and every file
     * must exist; the first missing file rejects the whole intent. For a single picture, the extra
     * path must be non-null and exist. A null intent passes and leaves isMultiPic false.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("EXTRA_IS_MULTI_PIC_EMOJI", false)) {
                ArrayList<GalleryPicture> pictures = intent.getParcelableArrayListExtra("EXTRA_PICTURE_LIST");
                if (pictures.size() == 0) {
                    return false;
                }
                for (GalleryPicture picture : pictures) {
                    if (!new File(picture.path).exists()) {
                        return false;
                    }
                    multiPicPaths.add(picture.path);
                }
                isMultiPic = true;
                return true;
            }
            isMultiPic = false;
            picturePath = intent.getStringExtra("extra_picture_path");
            if (picturePath == null || !new File(picturePath).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order matters. The GPU view is set up first because layoutWatermark copies its margins, and
     * the sticker fragment must exist before applyIntentSticker selects a record on it.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.pic_emoji_root_layout);
        rootLayout.addOnLayoutChangeListener(this);
        rootLayout.setOnTouchListener(new RootTouchListener());
        initGpuImage();
        initStickerFragment();
        initStickerViews();
        applyIntentSticker();
        initEmotionFragment();
        initEmotionText();
        initSpecialEffects();
        initClipFragment();
        initMidButtons();
        initBottomTools();
        initSaveTip();
        initWatermark();
    }

    /**
     * Preselects a sticker passed in the picture-info extra, so the editor opens with that sticker
     * chosen in the panel.
     */
    private void applyIntentSticker() {
        Intent intent = getIntent();
        if (intent != null) {
            PictureExtras extras = intent.getExtras().getParcelable("extra_picture_info");
            if (extras != null) {
                EffectInfo record = extras.getStickerRecord();
                if (record != null) {
                    stickerFragment.selectRecord(record);
                }
            }
        }
    }

    /**
     * Shows the middle hint only on the first visit to this page, clearing the first-visit flag at
     * once so later visits skip it. The hint fades in over 500 ms.
     */
    private void showMiddleLead() {
        if (AppConfig.isFirstEnterPicEmojiEditPage()) {
            AppConfig.setIsFirstEnterPicEmojiEditPage(false);
            middleLeadText = (TextView) findViewById(R.id.pic_emoji_middle_lead_tv);
            middleLeadText.setVisibility(View.VISIBLE);
            leadFadeInAnimator = ObjectAnimator.ofFloat(middleLeadText, "alpha", 0.0F, 1.0F);
            leadFadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationCancel(animator);
                    middleLeadText.clearAnimation();
                    leadFadeInAnimator = null;
                    // 2500 ms after the fade-in ends the hint fades out, unless a click already
                    // hid it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (middleLeadText.getVisibility() == View.VISIBLE) {
                                hideMiddleLead();
                            }
                        }
                    }, 2500L);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                }
            });
            leadFadeInAnimator.setDuration(500L);
            leadFadeInAnimator.start();
        }
    }

    /**
     * Fades the middle hint out over 500 ms and then marks it GONE. A running fade-in is cancelled
     * first so the two animators do not fight over alpha. Every click in onClick goes through
     * here.
     */
    private void hideMiddleLead() {
        if (middleLeadText != null && middleLeadText.getVisibility() == View.VISIBLE) {
            if (leadFadeInAnimator != null) {
                leadFadeInAnimator.cancel();
                middleLeadText.animate().cancel();
            }
            leadFadeOutAnimator = ObjectAnimator.ofFloat(middleLeadText, "alpha", 1.0F, 0.0F);
            leadFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationCancel(animator);
                    middleLeadText.clearAnimation();
                    middleLeadText.setVisibility(View.GONE);
                }
            });
            leadFadeOutAnimator.setDuration(500L);
            leadFadeOutAnimator.start();
        }
    }

    private void initSpecialEffects() {
        specialScrollView = (FilterHorizontalScrollView) findViewById(R.id.pic_emoji_special_scroll_view);
        specialContainer = (LinearLayout) findViewById(R.id.pic_emoji_special_container);
        addSpecialEffectItems();
    }

    /**
     * Builds one item view per special effect. A click first removes any active special filter,
     * then either deselects the tapped item or selects it and installs a fresh filter. Shake-brow
     * and blink go into the CameraController's special slot and arm face detection; every other
     * effect is added to the normal chain.
     */
    private void addSpecialEffectItems() {
        List<SpecialEffects.SpecialEffectInfo> items = SpecialEffects.getEffects();
        for (final SpecialEffects.SpecialEffectInfo item : items) {
            SpecialEffectItemView itemView = new SpecialEffectItemView(this);
            itemView.setName(item.name);
            itemView.setImage(item.imageRes);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (specialEffectFilter != null) {
                        if (currentEffect.type != SpecialEffects.SpecialEffectType.SHAKE_BROW
                                && currentEffect.type != SpecialEffects.SpecialEffectType.BLINK) {
                            // Removal uses the same route as installation: ordinary effects leave
                            // the chain, while shake-brow and blink leave the special slot.
                            filterGroup.removeFilter(specialEffectFilter);
                        } else {
                            filterGroup.clearSpecialFilter();
                        }
                        specialEffectFilter = null;
                    }
                    if (view.isSelected()) {
                        view.setSelected(false);
                        currentEffect = null;
                        currentEffectType = SpecialEffects.SpecialEffectType.UNKNOWN;
                    } else {
                        view.setSelected(true);
                        // Other items are deselected in a posted task. The tapped view is already
                        // selected, so it is skipped by reference.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int childCount = specialContainer.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    View otherItem = specialContainer.getChildAt(i);
                                    if (otherItem != view) {
                                        otherItem.setSelected(false);
                                    }
                                }
                            }
                        });
                        currentEffect = item;
                        specialEffectFilter = SpecialEffects.createFilter(item.type);
                        currentEffectType = item.type;
                        if (currentEffect.type != SpecialEffects.SpecialEffectType.SHAKE_BROW
                                && currentEffect.type != SpecialEffects.SpecialEffectType.BLINK) {
                            filterGroup.addFilter(specialEffectFilter);
                        } else {
                            mHandler.removeCallbacks(enableFaceDetectTask);
                            mHandler.postDelayed(enableFaceDetectTask, 1000L);
                            filterGroup.setSpecialFilter(specialEffectFilter);
                        }
                    }
                    // Reporting runs after the new filter is set, so the click code matches the
                    // selected filter, and nothing is reported when an effect was just deselected.
                    // updatePreviewAnimation then switches continuous rendering on or off.
                    reportSpecialEffect();
                    updatePreviewAnimation();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // Margins depend on enum ordinal: ordinal 0 gets a 36 dp left margin, the ordinal
            // equal to items.size() - 1 gets a 36 dp right margin, and all others 12 dp each side.
            if (item.type.ordinal() == 0) {
                params.leftMargin = DimenUtils.dpToPx(36.0F);
                params.rightMargin = DimenUtils.dpToPx(12.0F);
            } else if (item.type.ordinal() == items.size() - 1) {
                params.leftMargin = DimenUtils.dpToPx(12.0F);
                params.rightMargin = DimenUtils.dpToPx(36.0F);
            } else {
                params.leftMargin = DimenUtils.dpToPx(12.0F);
                params.rightMargin = DimenUtils.dpToPx(12.0F);
            }
            itemView.setLayoutParams(params);
            specialContainer.addView(itemView);
        }
    }

    /**
     * Hides the watermark when the app setting disables it, then places it relative to the GPU
     * view, which must already have its layout params.
     */
    private void initWatermark() {
        watermarkView = (WatermarkView) findViewById(R.id.watermark);
        if (ViewUtil.isWatermarkDisabled(getBaseContext())) {
            watermarkView.setVisibility(View.GONE);
        }
        watermarkController = (RelativeLayout) findViewById(R.id.rl_watermark_controller);
        layoutWatermark();
    }

    private void initSaveTip() {
        savingLayout = (LinearLayout) findViewById(R.id.pic_emoji_top_saving_layout);
        saveTipIcon = (ImageView) findViewById(R.id.pic_emoji_top_save_tip_icon);
        saveTipText = (TextView) findViewById(R.id.pic_emoji_top_tip_tv);
    }

    /**
     * Sizes the GPU view as a square of screen width minus 120 dp, 120 dp from the top with 60 dp
     * side margins. On a 1080 px wide screen at density 3 that is 1080 - 360 = 720 px. Single
     * pictures are decoded on the calling thread; multiple pictures are decoded on a new thread.
     */
    private void initGpuImage() {
        gpuImageView = (GPUImageView) findViewById(R.id.pic_emoji_gpu_image_view);
        filterGroup = new CameraController(1);
        renderer = gpuImageView.getGPUImage().getRenderer();
        gpuImageView.setFilter(filterGroup);
        int size = ScreenUtil.getScreenWidth(getApplicationContext()) - DimenUtils.dpToPx(120.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = DimenUtils.dpToPx(120.0F);
        params.leftMargin = DimenUtils.dpToPx(60.0F);
        params.rightMargin = DimenUtils.dpToPx(60.0F);
        gpuImageView.setLayoutParams(params);
        gpuImageView.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
        if (isMultiPic) {
            // The frames are decoded off the main thread. Until the thread hands them over,
            // multiBitmaps stays empty.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Handed to the main thread whole, which alone sets multiBitmaps and builds
                    // the preview.
                    final List<Bitmap> frames = new ArrayList<>();
                    int height = 0;
                    int width = 0;
                    for (String path : multiPicPaths) {
                        Bitmap bitmap = loadSquareBitmap(path);
                        if (bitmap != null) {
                            // The first decoded frame fixes width and height. Any later frame with
                            // another size is skipped, so an 800 by 800 frame after a 640 by 640
                            // one is dropped.
                            if (width != 0 && height != 0) {
                                // frames that differ in size from the first one are skipped
                                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                                    continue;
                                }
                            } else {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                            frames.add(bitmap);
                        } else {
                            // A failed decode only logs a stack trace and moves on, so the
                            // animation has fewer frames.
                            try {
                                throw new Exception("centerSquareScaleBitmap return null bitmap");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            multiBitmaps = frames;
                            startPreview();
                        }
                    });
                }
            }).start();
        } else {
            // A single picture that cannot be decoded closes the activity right away.
            sourceBitmap = loadSquareBitmap(picturePath);
            if (sourceBitmap != null) {
                gpuImageView.setImage(sourceBitmap, false);
                startPreview();
            } else {
                try {
                    throw new Exception("centerSquareScaleBitmap return null bitmap");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    }

    /**
     * Replaces any running preview renderer with a new one fed by multiBitmaps or sourceBitmap,
     * set to loop. Each frame is pushed to the GPU view and a render is requested.
     */
    private void startPreview() {
        if (previewRenderer != null) {
            previewRenderer.stop();
            previewRenderer.release();
            previewRenderer = null;
        }
        previewRenderer = new PreviewRenderer();
        if (isMultiPic) {
            previewRenderer.setBitmaps(multiBitmaps);
        } else {
            previewRenderer.setBitmap(sourceBitmap);
        }
        previewRenderer.setLoop(true);
        previewRenderer.setFrameCallback(new PreviewRenderer.FrameCallback() {
            // A weak reference keeps the last shown frame for comparison without holding it alive.
            private WeakReference<Bitmap> lastFrame = null;

            @Override
            public void onFrame(Bitmap bitmap) {
                // setImage is called only when a different bitmap instance arrives. A repeated
                // frame just re-renders, which keeps animated filters moving on a still picture.
                if (lastFrame == null || lastFrame.get() != bitmap) {
                    lastFrame = new WeakReference<>(bitmap);
                    gpuImageView.setImage(bitmap, false);
                }
                gpuImageView.requestRender();
            }
        });
        updatePreviewAnimation();
        previewRenderer.start();
    }

    /**
     * Creates the preview if it does not exist. Rendering runs continuously while a mapping
     * sticker or a shake-brow or blink effect is active, since those animate on their own;
     * otherwise frames render only when delivered.
     */
    private void updatePreviewAnimation() {
        if (previewRenderer == null) {
            startPreview();
        }
        if (mappingFilter == null && (currentEffect == null || currentEffect.type != SpecialEffects.SpecialEffectType.SHAKE_BROW
                && currentEffect.type != SpecialEffects.SpecialEffectType.BLINK)) {
            previewRenderer.setRenderContinuously(false);
        } else {
            previewRenderer.setRenderContinuously(true);
        }
    }

    /**
     * Keeps the caption field's key listener before any panel can null it.
     */
    private void initEmotionText() {
        emotionTextSelectLayout = (RelativeLayout) findViewById(R.id.pic_emoji_emotionText_select_layout);
        hotTextInputContainer = (RelativeLayout) findViewById(R.id.pic_emoji_hottext_input_container);
        mEditText = (EmotionSubtitleEditText) findViewById(R.id.pic_emoji_hottext_input_edit);
        editKeyListener = mEditText.getKeyListener();
        shadow = findViewById(R.id.pic_emoji_shadow_cover);
        mEmotionColorPickerView = (ColorPicker) findViewById(R.id.pic_emoji_color_picker);
    }

    private void initMidButtons() {
        midBtnLayout = (LinearLayout) findViewById(R.id.pic_emoji_mid_btn_layout);
        hotTextBtnLayout = (LinearLayout) findViewById(R.id.pic_emoji_hottext_btn_layout);
        hotTextBtn = (AlphaBtn) findViewById(R.id.pic_emoji_hottext_iv);
        // The red badge stays on the hot-text button until the caption panel is opened once;
        // showEmotionTextPanel sets the flag that removes it.
        if (!AppConfig.isHasClickHotTextIcon()) {
            hotTextBtn.showBadge();
            hotTextBtn.getBadgeViewHelper()
                    .setBackgroundColor(getResources().getColor(R.color.badge_color_red));
            hotTextBtn.getBadgeViewHelper().setMarginTop(0);
            hotTextBtn.getBadgeViewHelper().setMarginRight(0);
        } else {
            hotTextBtn.hideBadge();
        }
        hotTextLabel = (StyleTextView) findViewById(R.id.pic_emoji_hottext_tv);
        stickerBtn = (AlphaBtn) findViewById(R.id.pic_emoji_sticker_iv);
        stickerLabel = (StyleTextView) findViewById(R.id.pic_emoji_sticker_tv);
        specialEffectBtn = (AlphaBtn) findViewById(R.id.pic_emoji_special_effect_iv);
        specialEffectLabel = (StyleTextView) findViewById(R.id.pic_emoji_special_effect_tv);
        clippingBtn = (AlphaBtn) findViewById(R.id.pic_emoji_clipping_iv);
        clippingLabel = (StyleTextView) findViewById(R.id.pic_emoji_clipping_tv);
    }

    private void initBottomTools() {
        bottomToolsLayout = (RelativeLayout) findViewById(R.id.pic_emoji_bottom_tools_layout);
        closeBtn = (AlphaBtn) findViewById(R.id.pic_emoji_iv_close);
        saveBtn = (AlphaBtn) findViewById(R.id.pic_emoji_iv_save);
        shareBtn = (AlphaBtn) findViewById(R.id.pic_emoji_iv_share_iv);
    }

    /**
     * Wires the watermark, caption text, caption touch and colour picker listeners. Buttons with
     * their own click handlers are bound elsewhere; this method does not call setOnClickListener
     * for them.
     */
    private void setListeners() {
        watermarkView.setOnClickListener(this);
        // A touch above the open watermark controller closes it and consumes the event; any other
        // touch passes on to the click listener.
        watermarkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled;
                if (watermarkController.getVisibility() == View.VISIBLE
                        && event.getY() < watermarkController.getTop()) {
                    hideWatermarkPanel();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the edit text's size flag and invalidates it on every change, so it is
                // sized again for the new text. The group fragment's highlighted key follows the
                // typed text.
                mEditText.setHasSetSize(false);
                mEditText.invalidate();
                if (mGroupFragment != null) {
                    mGroupFragment.setSelectedKey(editable.toString());
                }
            }
        });
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On finger lift a click is reported only if the keyboard is not up yet. An open
                // sticker or effect panel is closed, and returning false lets the field still take
                // focus.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!keyboardShown) {
                        reportClick((byte) 11);
                    }
                    if (stickerLayout.getVisibility() == View.VISIBLE) {
                        hideStickerPanel();
                    } else if (specialScrollView.getVisibility() == View.VISIBLE) {
                        hideSpecialPanel();
                    }
                }
                return false;
            }
        });
        mEmotionColorPickerView.setColorSelectCallback(new ColorPicker.ColorSelectCallback() {
            @Override
            public void onColorSelected(String color) {
                if (mEditText != null && color != null) {
                    // A colour string containing "#000000" gets a white outline and every other
                    // colour a black one, so the text stays readable against the stroke.
                    if (color.contains("#000000")) {
                        mEditText.setStrokeColor(getResources().getColor(R.color.white));
                    } else {
                        mEditText.setStrokeColor(getResources().getColor(R.color.black));
                    }
                    mEditText.setTextColor(Color.parseColor(color));
                    mEditText.setTextColor(Color.parseColor(color));
                }
            }
        });
    }

    /**
     * Called when a hot text is picked from the group fragment. It marks the caption as picked
     * rather than typed and remembers the pick so isHotTextUnchanged can compare later edits
     * against it.
     */
    @Override
    public void onKeySelected(String text) {
        textEditedByEmotion = true;
        selectedHotText = text;
        mEditText.setText(text);
    }

    @Override
    public void onRefresh() {
        hideEmotionTextPanel();
    }

    /**
     * Removing the key listener stops the caption field from taking typed input while a sticker or
     * effect panel is open; enableTextInput restores it.
     */
    private void disableTextInput() {
        mEditText.setKeyListener(null);
        mEditText.setCursorVisible(false);
    }

    private void enableTextInput() {
        mEditText.setKeyListener(editKeyListener);
        mEditText.clearFocus();
    }

    /**
     * Every click first hides the middle hint. For the hot-text, sticker, clip and watermark
     * buttons an open effect panel is closed instead of acting, so one tap closes the effect panel
     * and a second opens the other.
     */
    @Override
    public void onClick(View view) {
        hideMiddleLead();
        switch (view.getId()) {
            case R.id.pic_emoji_shadow_cover:
                hideEmotionTextPanel();
                break;
            case R.id.pic_emoji_hottext_iv:
            case R.id.pic_emoji_hottext_tv:
                if (!hideSpecialPanelIfShown()) {
                    showEmotionTextPanel();
                    hotTextSource = 1;
                    reportClick((byte) 6);
                }
                break;
            case R.id.pic_emoji_sticker_iv:
            case R.id.pic_emoji_sticker_tv:
                if (!hideSpecialPanelIfShown()) {
                    showStickerPanel();
                    reportClick((byte) 12);
                }
                break;
            case R.id.pic_emoji_special_effect_iv:
            case R.id.pic_emoji_special_effect_tv:
                if (specialScrollView.getVisibility() == View.VISIBLE) {
                    hideSpecialPanel();
                    break;
                }
                showSpecialPanel();
                reportClick((byte) 13);
                break;
            case R.id.pic_emoji_clipping_iv:
            case R.id.pic_emoji_clipping_tv:
                // Opening the clip panel cancels pending face-detection arming and hides the
                // no-face tip at once.
                mHandler.removeCallbacks(enableFaceDetectTask);
                mHandler.post(hideNoFaceTipTask);
                if (!hideSpecialPanelIfShown()) {
                    showClipPanel();
                    reportClick((byte) 14);
                }
                break;
            case R.id.pic_emoji_iv_close:
                reportClick((byte) 4);
                finish();
                break;
            case R.id.pic_emoji_iv_save:
                // Each save gets a new output path, so earlier saved files are never overwritten.
                savedPath = FilePaths.newEmojiPath();
                save();
                enableTextInput();
                reportClick((byte) 2);
                reportSave(2);
                break;
            case R.id.pic_emoji_iv_share_iv:
                share();
                reportSave(3);
                reportClick((byte) 3);
                break;
            case R.id.iv_decorate_watermark:
                if (!hideSpecialPanelIfShown()) {
                    // Watermark clicks are ignored while a save is still running. An open sticker
                    // panel is closed instead of toggling the watermark panel.
                    if (!savingInProgress || saveFinished) {
                        if (stickerLayout.getVisibility() == View.VISIBLE) {
                            hideStickerPanel();
                            break;
                        }
                        if (watermarkController.getVisibility() == View.VISIBLE) {
                            hideWatermarkPanel();
                        } else {
                            showWatermarkPanel();
                        }
                    }
                    reportClick((byte) 7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the special-effect panel when it is visible and reports whether it did, so callers
     * can treat that tap as consumed.
     */
    private boolean hideSpecialPanelIfShown() {
        boolean hidden;
        if (specialScrollView.getVisibility() == View.VISIBLE) {
            hideSpecialPanel();
            hidden = true;
        } else {
            hidden = false;
        }
        return hidden;
    }

    /**
     * Enters the running state and shows the spinning tip before the pipeline starts, so a fast
     * callback always finds the flags already set.
     */
    private void save() {
        savingInProgress = true;
        saveFinished = false;
        showSavingTip(R.drawable.editpage_saving, getResources().getString(R.string.is_saving));
        startSaveThread();
    }

    /**
     * Reports true when caption text, colour, watermark, special effect or sticker differ from the
     * last save's snapshot, or the picture was re-clipped. Before any save the snapshot holds
     * empty strings, 0 and UNKNOWN, so an untouched picture counts as unchanged.
     */
    private boolean hasChanges() {
        return !lastText.equals(mEditText.getText().toString()) || watermarkView.getMarkResId() != lastMarkResId
                || imageChanged || !lastColor.equals(mEmotionColorPickerView.getSelectedColor())
                || savedEffectType != currentEffectType || !savedStickerKey.equals(stickerKey);
    }

    /**
     * Takes the hasChanges snapshot, then configures one FilterPipelineThread: caption overlay,
     * duration, frames, watermark, result callback, special effect and sticker parameters. It
     * starts the thread last. Each callback recycles the caption snapshot and passes its result to
     * onSaveResult.
     */
    private void startSaveThread() {
        int defaultDuration = 2000;
        lastText = mEditText.getText().toString();
        imageChanged = false;
        lastColor = mEmotionColorPickerView.getSelectedColor();
        lastMarkResId = watermarkView.getMarkResId();
        savedEffectType = currentEffectType;
        savedStickerKey = stickerKey;
        FilterPipelineThread saveThread = new FilterPipelineThread(getApplicationContext());
        // Only non-blank captions are rendered. The container's drawing cache is copied into its
        // own bitmap before the cache is switched off.
        if (mEditText != null && mEditText.getText().toString().trim().length() > 0) {
            hotTextInputContainer.setDrawingCacheEnabled(true);
            textBitmap = Bitmap.createBitmap(hotTextInputContainer.getDrawingCache());
            hotTextInputContainer.setDrawingCacheEnabled(false);
            saveThread.setOverlayBitmap(textBitmap);
        }
        // stickers shorter than two seconds still play for two seconds
        saveThread.setDuration(stickerDuration >= 2000 ? stickerDuration : defaultDuration);
        if (isMultiPic) {
            if (multiBitmaps.size() > 0) {
                saveThread.setBitmaps(multiBitmaps);
            }
        } else if (sourceBitmap != null) {
            saveThread.setBitmap(sourceBitmap);
        }
        // Only a visible watermark's resource id is sent to the pipeline.
        if (watermarkView.isWatermarkVisible()) {
            saveThread.setStickerId(watermarkView.getMarkResId());
        }
        saveThread.setCallback(new FilterPipelineThread.ExportCallback() {
            @Override
            public void onError() {
                if (textBitmap != null) {
                    textBitmap.recycle();
                }
                onSaveResult(null, false);
            }

            @Override
            public void onCancelled() {
                if (textBitmap != null) {
                    textBitmap.recycle();
                }
                onSaveResult(null, false);
            }

            @Override
            public void onSuccess(String path, int width, int height) {
                AppConfig.setHasSaveShare(true);
                if (textBitmap != null) {
                    textBitmap.recycle();
                }
                onSaveResult(path, true);
            }
        });
        if (currentEffect != null) {
            saveThread.setEffectType(currentEffect.type);
        }
        // Sticker intensity and alpha come from the live mapping filter, so both settings reach
        // the export as currently shown.
        if (currentRecord != null && currentEmojiData != null) {
            FilterParams params = new FilterParams();
            params.setIntensity(mappingFilter.getProgress());
            params.setRotationDegrees(mappingFilter.getAlpha());
            saveThread.setEffectParams(currentRecord, currentEmojiData, mappingText, params);
        }
        saveThread.start();
    }

    /**
     * Failure clears the running flag and, when resumed, shows the failure tip. Success spawns a
     * thread that encodes the pipeline output into savedPath, registers it with the media scanner
     * and deletes the intermediate file. When the activity is resumed, the thread then posts the
     * result tip and runs any pending share.
     */
    private void onSaveResult(final String path, boolean success) {
        if (!success) {
            savingInProgress = false;
            if (isActivityResumed()) {
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The encode runs only for the save this state describes. When the activity is
                    // not resumed, the flags are left at running/finished, which is exactly the
                    // pair onResume checks.
                    if (savingInProgress && !saveFinished) {
                        encodeEmoji(path, savedPath);
                        scanFile(savedPath);
                        saveFinished = true;
                    }
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (isActivityResumed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (savedPath != null && new File(savedPath).exists()) {
                                    scanFile(savedPath);
                                    showSaveResult(R.drawable.editpage_save_succ,
                                            getString(R.string.saving_emoji_to_gallery_success));
                                    // A pending value of 0 means no channel list, so the system
                                    // chooser opens; ids 1 to 5 go to shareToChannel. Without a
                                    // pending share the guide may be shown instead.
                                    if (sPendingShareType != -1) {
                                        if (MediaRepository.getItems().size() > 0) {
                                            shareToChannel();
                                        } else {
                                            shareImage(savedPath);
                                        }
                                    } else if (!isGuideShowing()) {
                                        showGuide();
                                    }
                                } else {
                                    showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
                                }
                            }
                        });
                        saveFinished = true;
                        savingInProgress = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the file through the system chooser as an image stream with a file URI, then clears
     * the pending share.
     */
    public void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Master\u76f8\u673a");
        startActivity(Intent.createChooser(intent, "\u6765\u81eaMaster\u76f8\u673a"));
        sPendingShareType = -1;
    }

    private void reportShare(int channel) {
        new ShareReporter().report(3, channel, 2);
    }

    /**
     * Routes the saved file to the pending channel id and reports it. Ids 2 and 5 open a helper
     * screen and, when their guide flag is set, keep the pending id and queue message 819 for 600
     * ms later. showShareGuide then reports again and clears the id. Unknown ids leave the pending
     * value as it is.
     */
    private void shareToChannel() {
        String uri = "file://" + savedPath;
        switch (sPendingShareType) {
            case 1:
                reportShare(2);
                ShareToChat.share(this, uri);
                sPendingShareType = -1;
                break;
            case 2:
                reportShare(6);
                GalleryShareHelper.launch(this);
                if (AppConfig.isShowGuideVideoSinaWeibo()) {
                    mHandler.sendEmptyMessageDelayed(819, 600L);
                    break;
                }
                sPendingShareType = -1;
                break;
            case 3:
                reportShare(4);
                ExternalShareHelper.share(this, uri);
                sPendingShareType = -1;
                break;
            case 4:
                reportShare(3);
                ExternalShareHelper.shareToOtherApp(this, uri);
                sPendingShareType = -1;
                break;
            case 5:
                reportShare(5);
                ExternalShareHelper.launch(this);
                if (AppConfig.isShowGuideVideoQqZone()) {
                    mHandler.sendEmptyMessageDelayed(819, 600L);
                    break;
                }
                sPendingShareType = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts a media-scanner request for the file URI, so the gallery picks up the new emoji.
     */
    private void scanFile(String path) {
        getApplicationContext()
                .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    /**
     * Re-encodes the pipeline output to a 240 by 240 file at the target path.
     */
    public void encodeEmoji(String source, String target) {
        ImageEncoder.encode(source, 240, 240, target, 1.0F, 32);
    }

    private void showClipPanel() {
        clipFragLayout.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().show(clipFragment).commit();
    }

    private void hideClipPanel() {
        clipFragLayout.setVisibility(View.GONE);
        getFragmentManager().beginTransaction().hide(clipFragment).commit();
    }

    /**
     * Adds the sticker panel fragment only once per activity instance; commitAllowingStateLoss
     * lets the commit go through even after state was saved.
     */
    private void initStickerFragment() {
        if (!stickerFragmentAdded) {
            stickerFragmentAdded = true;
            stickerFragment = new MappingPanel();
            stickerFragment.setCallback(new StickerCallback());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.pic_emoji_sticker_container, stickerFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void initStickerViews() {
        stickerLayout = (RelativeLayout) findViewById(R.id.pic_emoji_sticker_layout);
        stickerTriggerTips = (TextView) findViewById(R.id.pic_emoji_sticker_trigger_tips);
        stickerNameText = (MappingNameText) findViewById(R.id.pic_emoji_sticker_name);
        stickerLeadText = (TextView) findViewById(R.id.pic_emoji_sticker_lead_text);
        stickerLeadText.setVisibility(View.GONE);
        noFaceStub = (ViewStub) findViewById(R.id.pic_emoji_facedetect_noFace);
    }

    /**
     * Opens a full-screen text input for a mapping sticker, hiding the mid buttons and bottom
     * tools and asking for the soft keyboard. Cancel restores the text it opened with. Finish and
     * a tap outside commit the typed text. Each exit reports a text event, including whether the
     * result equals the original.
     */
    private void showMappingInput(final String text, String original, int maxLength, int maxLines) {
        mappingOriginal = original;
        mappingText = text;
        hideMidButtons();
        hideBottomTools();
        mappingInputLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.textmapping_input_layout, null);
        mappingCancelBtn = (AlphaTextView) mappingInputLayout.findViewById(R.id.text_mapping_cancel_btn);
        mappingFinishBtn = (AlphaTextView) mappingInputLayout.findViewById(R.id.text_mapping_finish_btn);
        mappingEditText = (EditText) mappingInputLayout.findViewById(R.id.text_mapping_edittext);
        mappingTextEdited = false;
        if (mappingEditText != null) {
            mappingEditText.setText(text);
            mappingEditText.setMaxLines(maxLines);
            // A non-positive maxLength falls back to 4 characters. Pasting "abcdef" with limit 4
            // leaves "abcd" with the cursor at the end. The setText call runs this watcher again,
            // but the second pass is within the limit.
            final int limit = maxLength <= 0 ? 4 : maxLength;
            mappingEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if (mappingEditText.getText().length() > limit) {
                        mappingEditText.setText(mappingEditText.getText().subSequence(0, limit));
                        mappingEditText.setSelection(mappingEditText.getText().length());
                    }
                    // Only the first edit after opening is reported, because mappingTextEdited
                    // stays true until the input opens again.
                    if (!mappingTextEdited) {
                        StickerPanelReporter.onTextEdited(currentStickerId);
                    }
                    mappingTextEdited = true;
                }
            });
            if (maxLines > 0) {
                mappingEditText.setMaxLines(maxLines);
            } else {
                mappingEditText.setMaxLines(1);
            }
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            mappingEditText.requestFocus();
            mappingEditText.selectAll();
        }
        if (mappingCancelBtn != null) {
            mappingCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stickerFragment.setMappingText(text, mappingTextEdited);
                    hideMappingInput();
                    TextEventLogger.onCancel(currentStickerId, text, StringUtil.equals(text, mappingOriginal));
                }
            });
        }
        if (mappingFinishBtn != null) {
            mappingFinishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String input = String.valueOf(mappingEditText.getText());
                    // An emptied field after editing reverts to the sticker's default text. An
                    // untouched empty field is committed as it is.
                    if (mappingTextEdited && TextUtils.isEmpty(input)) {
                        input = mappingOriginal;
                    }
                    stickerFragment.setMappingText(input, mappingTextEdited);
                    hideMappingInput();
                    TextEventLogger.onFinish(currentStickerId, input, StringUtil.equals(input, mappingOriginal));
                }
            });
        }
        mappingInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = String.valueOf(mappingEditText.getText());
                if (mappingTextEdited && TextUtils.isEmpty(input)) {
                    input = mappingOriginal;
                }
                stickerFragment.setMappingText(input, mappingTextEdited);
                hideMappingInput();
                TextEventLogger.onOutsideClick(currentStickerId, input, StringUtil.equals(input, mappingOriginal));
            }
        });
        rootLayout.addView(mappingInputLayout);
    }

    /**
     * Hides the keyboard first, then removes the input layout 100 ms later if it is still visible.
     */
    private void hideMappingInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mappingEditText.getWindowToken(), 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mappingInputLayout != null && mappingInputLayout.getVisibility() == View.VISIBLE) {
                    mappingInputLayout.setVisibility(View.GONE);
                    rootLayout.removeView(mappingInputLayout);
                }
            }
        }, 100L);
    }

    /**
     * Shows the sticker lead text on the first panel tab for 2500 ms, hiding the sticker name so
     * the two do not overlap, and counts the showing in StickerLeadPrefs.
     */
    private void showStickerLeadText() {
        if (stickerFragment.getSelectedTab() == 0) {
            if (stickerNameText.getVisibility() == View.VISIBLE) {
                stickerNameText.setVisibility(View.GONE);
            }
            stickerLeadText.setVisibility(View.VISIBLE);
            StickerLeadPrefs.setShowCount(StickerLeadPrefs.getShowCount() + 1);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickerLeadText.getVisibility() == View.VISIBLE) {
                        stickerLeadText.setVisibility(View.GONE);
                    }
                }
            }, 2500L);
        }
    }

    /**
     * A null data object means the sticker cannot be shown, so its record is reset. Otherwise the
     * mapping filter is created on first use and earlier sticker filters are removed. A type -6
     * sticker is a static text mapping that needs no face. Every other type is prepared as a face
     * sticker with trigger tracking and, for a single picture, face detection armed after one
     * second.
     */
    private void applySticker(EffectInfo record, EmojiData data) {
        if (data == null) {
            resetStickerRecord(record);
        } else {
            currentEmojiData = data;
            currentRecord = record;
            // The mapping filter is built once from the first sticker's type and reused for later
            // stickers, until removeSticker discards it.
            if (mappingFilter == null) {
                mappingFilter = new MappingFilter(data.getType());
                mappingFilter.attach(filterGroup);
                filterGroup.setMappingFilter(mappingFilter);
            }
            clearStickerFilters();
            // Static text stickers skip trigger tracking and face detection, and the no-face tip
            // is hidden at once.
            if (-6 == data.getType()) {
                staticSticker = true;
                mappingFilter.reset();
                applyStickerEffects(data);
                EmojiRequest request = new EmojiRequest(data, record.getLocalPath(), record.getFilterConfig());
                mappingFilter.loadTextMapping(data, request, record.getFilterConfig());
                noFaceStub.setVisibility(View.GONE);
            } else {
                EmojiRequest request = new EmojiRequest(data, record.getLocalPath(), record.getFilterConfig());
                mappingFilter.prepare(data, request, record.getFilterConfig());
                mappingFilter.addEffectListener(stickerEventListener);
                // A sticker with a trigger starts untriggered and hides the trigger tips. One
                // without a trigger counts as triggered at once and shows its name, which replaces
                // the lead text.
                if (data.getTrigger() != null) {
                    stickerTriggered = false;
                    stickerTriggerTips.setVisibility(View.GONE);
                } else {
                    stickerTriggered = true;
                    if (!TextUtils.isEmpty(data.getName())) {
                        stickerNameText.showName(data.getName());
                        if (stickerLeadText.getVisibility() == View.VISIBLE) {
                            stickerLeadText.setVisibility(View.GONE);
                        }
                    }
                }
                staticSticker = false;
                if (!isMultiPic) {
                    mHandler.sendEmptyMessageDelayed(2, 1000L);
                }
                applyStickerEffects(data);
                updatePreviewAnimation();
            }
        }
    }

    /**
     * Only a record in state 1 is touched: it goes back to state 0 with update time 0, is stored,
     * and the sticker panel refreshes to show it.
     */
    private void resetStickerRecord(EffectInfo record) {
        if (record != null && 1 == record.getState().intValue()) {
            record.setState(Integer.valueOf(0));
            record.setUpdateTime(Long.valueOf(0L));
            RecordStore.getInstance().update(record);
            if (stickerFragment != null) {
                stickerFragment.refresh();
            }
        }
    }

    /**
     * Looks up the sticker's preset filter by name, falling back to preset 4 when the name is
     * unknown. Then it adds any extra filters the sticker lists to the chain.
     */
    private void applyStickerEffects(EmojiData data) {
        int presetId = FilterRegistry.indexOfFilter(data.getFilterName());
        applyEffectPreset(-1 == presetId ? 4 : presetId);
        if (!TextUtils.isEmpty(data.getFilterList())) {
            List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> filters = FilterRegistry.getFiltersByName(getApplicationContext(),
                    data.getFilterList());
            stickerFilters.clear();
            if (filters != null) {
                stickerFilters.addAll(filters);
            }
            filterGroup.addStickerFilters(stickerFilters);
        }
    }

    /**
     * Replaces the preset list contents and adds them to the chain only when the preset has
     * filters. Removal happens elsewhere through effectFilters.
     */
    private void applyEffectPreset(int presetId) {
        effectFilters.clear();
        effectFilters.addAll(FilterRegistry.getFiltersByIndex(getApplicationContext(), presetId));
        if (!effectFilters.isEmpty()) {
            filterGroup.addFilters(effectFilters);
        }
    }

    /**
     * The list is cleared after removal, so a second call is a no-op.
     */
    private void clearStickerFilters() {
        if (stickerFilters != null && stickerFilters.size() != 0) {
            filterGroup.removeStickerFilters(stickerFilters);
            stickerFilters.clear();
        }
    }

    /**
     * Takes the sticker fully off: filters, preset, mapping filter and its trigger listener. It
     * restores the beauty level, disarms face detection, hides the no-face tip, clears the effect
     * cache and resets the reported sticker position. Rendering then falls back to frame-driven
     * unless a shake-brow or blink effect still animates.
     */
    private void removeSticker() {
        canShowNoFaceTip = true;
        mHandler.removeCallbacks(hideNoFaceTipTask);
        clearStickerFilters();
        filterGroup.removeFilters(effectFilters);
        if (mappingFilter != null) {
            filterGroup.clearMappingFilter();
            mappingFilter.removeEffectListener(stickerEventListener);
            mappingFilter = null;
        }
        filterGroup.setBeautyLevel(AppConfig.getBeautifyLevel());
        awaitingFace = false;
        mHandler.removeMessages(1);
        noFaceStub.setVisibility(View.GONE);
        stickerTriggered = false;
        EffectCache.getInstance().clear();
        EditStatReport.stickerPosition = 0;
        updatePreviewAnimation();
    }

    /**
     * Adds the caption group fragment only once; its listener is an EmotionTextListener that
     * forwards to this activity.
     */
    private void initEmotionFragment() {
        if (!emotionFragmentAdded) {
            emotionFragmentAdded = true;
            mGroupFragment = new EmotionGroupFragment();
            mGroupFragment.setListener(new EmotionTextListener());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.pic_emoji_emotionText_container, mGroupFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Marks the capture source as 3 and blocks caption typing. The lead tip appears when it has
     * been shown fewer than 3 times and the panel asked for a hint. The panel then slides up from
     * its measured height over 100 ms, with the other controls hidden at animation start.
     */
    private void showStickerPanel() {
        CaptureState.source = 3;
        disableTextInput();
        if (StickerLeadPrefs.getShowCount() < 3 && showStickerHint) {
            showStickerLeadTip();
        }
        int height = measureView(stickerLayout)[1];
        initStickerFragment();
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                hideBottomTools();
                hideMidButtons();
                stickerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                stickerLayout.clearAnimation();
            }
        }, 100, stickerLayout, "translationY", height, 0.0F);
    }

    /**
     * The show and hide helpers for bottom tools and mid buttons only toggle visibility; the panel
     * animations call them at start or end.
     */
    private void hideBottomTools() {
        bottomToolsLayout.setVisibility(View.GONE);
    }

    private void showBottomTools() {
        bottomToolsLayout.setVisibility(View.VISIBLE);
    }

    private void hideMidButtons() {
        midBtnLayout.setVisibility(View.GONE);
    }

    private void showMidButtons() {
        midBtnLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the sticker panel down over 200 ms. At the end it restores the other controls, tells
     * the fragment the panel closed and re-enables typing. The action stats are reported and reset
     * right away, without waiting for the animation.
     */
    private void hideStickerPanel() {
        stickerLeadText.setVisibility(View.GONE);
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                stickerLayout.clearAnimation();
                stickerLayout.setVisibility(View.GONE);
                showBottomTools();
                showMidButtons();
                if (stickerFragment != null) {
                    stickerFragment.onPanelHidden();
                }
                enableTextInput();
            }
        }, 200, stickerLayout, "translationY", stickerLayout.getHeight());
        ActionStats.source = 4;
        ActionStats.report();
        ActionStats.reset();
    }

    /**
     * Same steps as showStickerLeadText: shown only on the first tab, counted, and hidden after
     * 2500 ms.
     */
    private void showStickerLeadTip() {
        if (stickerFragment.getSelectedTab() == 0) {
            if (stickerNameText.getVisibility() == View.VISIBLE) {
                stickerNameText.setVisibility(View.GONE);
            }
            stickerLeadText.setVisibility(View.VISIBLE);
            StickerLeadPrefs.setShowCount(StickerLeadPrefs.getShowCount() + 1);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickerLeadText.getVisibility() == View.VISIBLE) {
                        stickerLeadText.setVisibility(View.GONE);
                    }
                }
            }, 2500L);
        }
    }

    /**
     * Does nothing while the caption panel is already visible. Otherwise it clears the hot-text
     * badge for good, syncs the highlighted key with the current text, slides the panel up and
     * fades the shadow in over 200 ms. The colour picker's stored selection is applied again after
     * 10 ms.
     */
    private void showEmotionTextPanel() {
        if (emotionTextSelectLayout == null || emotionTextSelectLayout.getVisibility() != View.VISIBLE) {
            if (!AppConfig.isHasClickHotTextIcon()) {
                AppConfig.setHasClickHotTextIcon(true);
            }
            hotTextBtn.hideBadge();
            enableTextInput();
            // The measured height, in pixels, is the slide-in start offset.
            int offset = measureView(emotionTextSelectLayout)[1];
            mEditText.setHint(getResources().getString(R.string.emotion_input_tips));
            mGroupFragment.setSelectedKey(mEditText.getText().toString());
            hideBottomTools();
            hideMidButtons();
            AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    emotionTextSelectLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    emotionTextSelectLayout.clearAnimation();
                    enableTextInput();
                }
            }, 100, emotionTextSelectLayout, "translationY", offset, 0.0F);
            shadow.setAlpha(0.0F);
            shadow.setVisibility(View.VISIBLE);
            shadow.animate().alpha(1.0F).setDuration(200L).start();
            mEmotionColorPickerView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEmotionColorPickerView.getSelectedColor() != null) {
                        mEmotionColorPickerView.setSelectedColor(mEmotionColorPickerView.getSelectedColor());
                    }
                }
            }, 10L);
            mEditText.setCursorVisible(false);
        }
    }

    /**
     * Always asks to hide the keyboard, catching any failure. When the panel is visible it also
     * removes the keyboard-side button and slides the panel down. At the end it restores the
     * controls, removes the keyboard toggle and reports the caption event.
     */
    private void hideEmotionTextPanel() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emotionTextSelectLayout.getVisibility() == View.VISIBLE) {
            if (hotTextKeyboardBtn != null) {
                rootLayout.removeView(hotTextKeyboardBtn);
                hotTextKeyboardBtn = null;
            }
            AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    emotionTextSelectLayout.setVisibility(View.GONE);
                    showBottomTools();
                    showMidButtons();
                    removeKeyboardToggleBtn();
                    reportEmotionText();
                }
            }, 100, emotionTextSelectLayout, "translationY", emotionTextSelectLayout.getHeight());
        }
    }

    /**
     * Text state is 1 when the caption still equals the picked hot text and 2 otherwise. The
     * second value is 1 for a caption set by a pick and 2 for a typed one, and the pick flag is
     * cleared after each report.
     */
    private void reportEmotionText() {
        int textState = isHotTextUnchanged() ? 1 : 2;
        new TextEventLogger()
                .report((byte) 2, !textEditedByEmotion ? (byte) 2 : (byte) 1, (byte) textState, mEditText.getText().toString(),
                        mEmotionColorPickerView.getSelectedColor(), hotTextSource, (byte) 3);
        textEditedByEmotion = false;
    }

    /**
     * Passes the picture path(s) to the clip fragment, with the first multi-picture path doubling
     * as the source path. The fragment is added only once.
     */
    private void initClipFragment() {
        if (!clipFragmentAdded) {
            clipFragmentAdded = true;
            Bundle bundle = new Bundle();
            if (isMultiPic) {
                bundle.putBoolean("IS_MULTI_IMAGE", true);
                bundle.putString("SOUTH_PATH", multiPicPaths.get(0));
                bundle.putStringArrayList("MULTI_IMAGE_PATHS", (ArrayList<String>) multiPicPaths);
            } else {
                bundle.putBoolean("IS_MULTI_IMAGE", false);
                bundle.putString("SOUTH_PATH", picturePath);
            }
            clipFragment = ClipFragment.newInstance(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.pic_emoji_clipping_container, clipFragment);
            transaction.commitAllowingStateLoss();
            clipFragLayout = (RelativeLayout) findViewById(R.id.pic_emoji_clipping_layout);
        }
    }

    /**
     * Blocks caption typing, switches the effect button to its selected icon and slides the effect
     * list up from its measured height over 100 ms.
     */
    private void showSpecialPanel() {
        disableTextInput();
        int height = measureView(specialScrollView)[1];
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                hideBottomTools();
                specialEffectBtn.setImageResource(R.drawable.ic_pic_emoji_special_selected);
                specialScrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                specialScrollView.clearAnimation();
            }
        }, 100, specialScrollView, "translationY", height, 0.0F);
    }

    /**
     * Slides the effect list down over 200 ms, then restores the icon and bottom tools and
     * re-enables typing.
     */
    private void hideSpecialPanel() {
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                specialScrollView.clearAnimation();
                specialScrollView.setVisibility(View.GONE);
                specialEffectBtn.setImageResource(R.drawable.ic_pic_emoji_special_unselected);
                showBottomTools();
                enableTextInput();
            }
        }, 200, specialScrollView, "translationY", specialScrollView.getHeight());
    }

    /**
     * With no share channels the pending value 0 selects the system chooser at once. Otherwise a
     * channel dialog, built on first use and reused afterwards, sets the pending id from the
     * tapped channel before preparing the share.
     */
    private void share() {
        if (MediaRepository.getItems().size() == 0) {
            sPendingShareType = 0;
            prepareShare();
        } else {
            if (shareDialog == null) {
                shareDialog = new ImagePickerDialog(this);
                shareDialog.setItems(MediaRepository.getItems());
                shareDialog.setListener(new ImagePickerDialog.ShareChooserListener() {
                    @Override
                    public void onClick(MediaRepository.MediaItem channel) {
                        if (channel != null) {
                            sPendingShareType = channel.platformId;
                            prepareShare();
                        }
                    }
                });
            }
            shareDialog.show();
        }
    }

    /**
     * Unsaved edits start a new save under a "preparing" tip, and the pending share then runs from
     * the save result. Without edits the previous savedPath is shared directly.
     */
    private void prepareShare() {
        if (hasChanges()) {
            showSavingTip(R.drawable.editpage_saving, getString(R.string.share_prepare));
            savedPath = FilePaths.newEmojiPath();
            savingInProgress = true;
            saveFinished = false;
            startSaveThread();
        } else if (MediaRepository.getItems().size() == 0) {
            shareImage(savedPath);
        } else {
            shareToChannel();
        }
    }

    /**
     * Disables all buttons, spins the icon every 1500 ms with no end, and slides the tip in after
     * 10 ms. showSaveResult undoes all of this.
     */
    private void showSavingTip(int iconRes, String text) {
        saveTipIcon.setBackgroundResource(iconRes);
        saveTipText.setText(text);
        disableButtons();
        RotateAnimation rotation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(1500L);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setFillAfter(false);
        saveTipIcon.setAnimation(rotation);
        final Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_in_from_top_anim);
        savingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                savingLayout.clearAnimation();
                savingLayout.setVisibility(View.VISIBLE);
                savingLayout.setAnimation(slideIn);
                slideIn.start();
            }
        }, 10L);
    }

    /**
     * Dims all caption, sticker, effect, clip, close, save and share controls to 60 % and makes
     * them unclickable while a save runs; enableButtons reverses each step.
     */
    private void disableButtons() {
        hotTextLabel.setAlpha(0.6F);
        hotTextLabel.setEnabled(false);
        hotTextLabel.setClickable(false);
        hotTextBtn.setAlpha(0.6F);
        hotTextBtn.setEnabled(false);
        hotTextBtn.setClickable(false);
        stickerLabel.setAlpha(0.6F);
        stickerLabel.setEnabled(false);
        stickerLabel.setClickable(false);
        stickerBtn.setAlpha(0.6F);
        stickerBtn.setEnabled(false);
        stickerBtn.setClickable(false);
        specialEffectLabel.setAlpha(0.6F);
        specialEffectLabel.setEnabled(false);
        specialEffectLabel.setClickable(false);
        specialEffectBtn.setAlpha(0.6F);
        specialEffectBtn.setEnabled(false);
        specialEffectBtn.setClickable(false);
        clippingLabel.setAlpha(0.6F);
        clippingLabel.setEnabled(false);
        clippingLabel.setClickable(false);
        clippingBtn.setAlpha(0.6F);
        clippingBtn.setEnabled(false);
        clippingBtn.setClickable(false);
        closeBtn.setAlpha(0.6F);
        closeBtn.setEnabled(false);
        closeBtn.setClickable(false);
        saveBtn.setAlpha(0.6F);
        saveBtn.setEnabled(false);
        saveBtn.setClickable(false);
        shareBtn.setAlpha(0.6F);
        shareBtn.setEnabled(false);
        shareBtn.setClickable(false);
    }

    private void enableButtons() {
        hotTextLabel.setAlpha(1.0F);
        hotTextLabel.setEnabled(true);
        hotTextLabel.setClickable(true);
        hotTextBtn.setAlpha(1.0F);
        hotTextBtn.setEnabled(true);
        hotTextBtn.setClickable(true);
        stickerLabel.setAlpha(1.0F);
        stickerLabel.setEnabled(true);
        stickerLabel.setClickable(true);
        stickerBtn.setAlpha(1.0F);
        stickerBtn.setEnabled(true);
        stickerBtn.setClickable(true);
        specialEffectLabel.setAlpha(1.0F);
        specialEffectLabel.setEnabled(true);
        specialEffectLabel.setClickable(true);
        specialEffectBtn.setAlpha(1.0F);
        specialEffectBtn.setEnabled(true);
        specialEffectBtn.setClickable(true);
        clippingLabel.setAlpha(1.0F);
        clippingLabel.setEnabled(true);
        clippingLabel.setClickable(true);
        clippingBtn.setAlpha(1.0F);
        clippingBtn.setEnabled(true);
        clippingBtn.setClickable(true);
        closeBtn.setAlpha(1.0F);
        closeBtn.setEnabled(true);
        closeBtn.setClickable(true);
        saveBtn.setAlpha(1.0F);
        saveBtn.setEnabled(true);
        saveBtn.setClickable(true);
        shareBtn.setAlpha(1.0F);
        shareBtn.setEnabled(true);
        shareBtn.setClickable(true);
    }

    /**
     * Replaces the spinner with a result icon and text, then slides the tip out after a 1000 ms
     * pause. Only when that animation ends are the save flags reset to idle and the buttons and
     * typing re-enabled, so input stays blocked while the result shows.
     */
    public void showSaveResult(int iconRes, String text) {
        saveTipIcon.clearAnimation();
        savingLayout.clearAnimation();
        saveTipIcon.setBackgroundResource(iconRes);
        saveTipText.setText(text);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_out_to_top_anim);
        animation.setStartOffset(1000L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                savingLayout.clearAnimation();
                savingLayout.setVisibility(View.GONE);
                savingInProgress = false;
                saveFinished = true;
                enableTextInput();
                enableButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        animation.startNow();
        savingLayout.setAnimation(animation);
    }

    /**
     * Measures with UNSPECIFIED specs to get the view's natural size before it is laid out. Panels
     * use the height as their slide-in start offset.
     */
    private int[] measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Decodes the picture and center-crops it to a square with an even side. An 800 by 600 image
     * gives size 600 and longSide 800, so the crop starts at x 100, y 0. A 641 by 1001 image crops
     * at y 180 to 640 by 640. A square odd side such as 641 is drawn onto a transparent 642 by 642
     * bitmap instead. Null comes back when decoding or cropping fails.
     */
    public Bitmap loadSquareBitmap(String path) {
        Bitmap bitmap = decodeBitmap(path);
        Bitmap square;
        if (bitmap == null) {
            square = null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = Math.min(width, height);
            if (width != height) {
                int longSide = Math.max(width, height) * size / Math.min(width, height);
                int cropHeight = width > height ? size : longSide;
                int x = ((width > height ? longSide : size) - size) / 2;
                int y = (cropHeight - size) / 2;
                // the side length is kept even
                if (size % 2 == 1) {
                    size--;
                }
                try {
                    square = Bitmap.createBitmap(bitmap, x, y, size, size);
                    bitmap.recycle();
                } catch (Exception e) {
                    square = null;
                }
            } else if (size % 2 == 1) {
                int evenSize = size + 1;
                square = Bitmap.createBitmap(evenSize, evenSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(square);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                bitmap.recycle();
            } else {
                square = bitmap;
            }
        }
        return square;
    }

    /**
     * Queues the filter group's release as the last GL task and requests a render so it runs, then
     * finishes normally.
     */
    @Override
    public void finish() {
        if (renderer != null) {
            renderer.runOnDrawEnd(new Runnable() {
                @Override
                public void run() {
                    filterGroup.release();
                }
            });
        }
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
        super.finish();
    }

    /**
     * Ignored while a save runs. Otherwise the back press closes the topmost layer in this order:
     * guide, clip panel, caption shadow, mapping input, sticker panel, caption panel, effect
     * panel, watermark panel. Only when none is open does it report a close click and leave.
     */
    @Override
    public void onBackPressed() {
        if (!savingInProgress) {
            if (isGuideShowing()) {
                hideGuide();
            } else if (clipFragLayout.getVisibility() == View.VISIBLE) {
                hideClipPanel();
            } else if (shadow.getVisibility() == View.VISIBLE) {
                mEditText.clearFocus();
                if (emotionTextSelectLayout.getVisibility() == View.VISIBLE) {
                    hideEmotionTextPanel();
                    showMidButtons();
                    showBottomTools();
                }
            } else if (mappingInputLayout != null && mappingInputLayout.getVisibility() == View.VISIBLE) {
                // Back on the mapping input keeps the latest live mapping text, like cancel, and
                // logs a back event.
                hideMappingInput();
                stickerFragment.setMappingText(mappingText, mappingTextEdited);
                TextEventLogger.onBack(currentStickerId, mappingText, StringUtil.equals(mappingText, mappingOriginal));
            } else if (stickerLayout.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
            } else if (emotionTextSelectLayout.getVisibility() == View.VISIBLE) {
                hideEmotionTextPanel();
                shadow.setVisibility(View.GONE);
                mEmotionColorPickerView.setVisibility(View.GONE);
                mEditText.clearFocus();
                showMidButtons();
                showBottomTools();
            } else if (specialScrollView.getVisibility() == View.VISIBLE) {
                hideSpecialPanel();
            } else if (emotionTextSelectLayout.getVisibility() == View.VISIBLE) {
                hideEmotionTextPanel();
                showMidButtons();
                showBottomTools();
            } else if (watermarkController.getVisibility() == View.VISIBLE) {
                hideWatermarkPanel();
            } else {
                reportClick((byte) 4);
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs from message 819. It reports the pending channel again, opens the matching guide screen
     * for ids 2, 4 and 5, and always clears the pending share.
     */
    public void showShareGuide() {
        switch (sPendingShareType) {
            case 2:
                reportShare(6);
                GuideShareActivity.startGuideShare(getApplicationContext(), 4, true);
                break;
            case 4:
                reportShare(3);
                GuideShareActivity.startGuideShare(getApplicationContext(), 1, true);
                break;
            case 5:
                reportShare(5);
                GuideShareActivity.startGuideShare(getApplicationContext(), 2, true);
                break;
            default:
                break;
        }
        sPendingShareType = -1;
    }

    /**
     * Handles one face result while detection is armed, for a non-static sticker, on a live
     * activity, and disarms it. With neither sticker nor special effect the tip is only hidden. A
     * face hides it and allows it again. No face shows the tip for 1500 ms, only if the sticker
     * name is not showing and the tip is still allowed this round.
     */
    private void onFaceDetected(int faceCount) {
        if (!isFinishing() && !isDestroyed() && !staticSticker && awaitingFace) {
            awaitingFace = false;
            if (mappingFilter == null && specialEffectFilter == null) {
                if (noFaceStub.getVisibility() == View.VISIBLE) {
                    noFaceStub.setVisibility(View.GONE);
                }
            } else if (faceCount > 0) {
                noFaceStub.setVisibility(View.GONE);
                canShowNoFaceTip = true;
            } else if (stickerNameText.getVisibility() != View.VISIBLE && canShowNoFaceTip) {
                noFaceStub.setVisibility(View.VISIBLE);
                mHandler.postDelayed(hideNoFaceTipTask, 1500L);
                canShowNoFaceTip = false;
            }
        }
    }

    /**
     * Swaps the hot-text button for a 32 dp button placed 10 dp above the keyboard. With
     * screenHeight 1920 and a visible frame of 1100, its bottom margin is 820 px plus 10 dp.
     * Tapping it hides the keyboard, opens the caption panel with source 2 and shows the keyboard
     * toggle.
     */
    private void showHotTextKeyboardBtn() {
        if (hotTextKeyboardBtn == null || hotTextKeyboardBtn.getVisibility() != View.VISIBLE) {
            hotTextBtnLayout.setVisibility(View.GONE);
            hotTextKeyboardBtn = new AlphaBtn(this);
            hotTextKeyboardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    rootLayout.removeView(hotTextKeyboardBtn);
                    showEmotionTextPanel();
                    hotTextSource = 2;
                    showKeyboardToggleBtn();
                    new ClickStatReport().report((byte) 2, (byte) 16);
                }
            });
            hotTextKeyboardBtn.setImageResource(R.drawable.ic_emotion_hottext_with_keyboard);
            updateKeyboardState();
            int keyboardHeight = screenHeight - visibleHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(32.0F),
                    DimenUtils.dpToPx(32.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = DimenUtils.dpToPx(10.0F);
            params.bottomMargin = keyboardHeight + DimenUtils.dpToPx(10.0F);
            hotTextKeyboardBtn.setLayoutParams(params);
            rootLayout.addView(hotTextKeyboardBtn);
        }
    }

    /**
     * Adds a 32 dp keyboard toggle right above the caption panel. Tapping it removes the toggle,
     * brings the keyboard back and puts the cursor at the end of the caption.
     */
    private void showKeyboardToggleBtn() {
        if (keyboardToggleBtn == null || keyboardToggleBtn.getVisibility() != View.VISIBLE) {
            keyboardToggleBtn = new AlphaBtn(this);
            keyboardToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeKeyboardToggleBtn();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mEditText.requestFocus();
                    mEditText.setSelection(mEditText.getText().length());
                    new ClickStatReport().report((byte) 2, (byte) 17);
                }
            });
            keyboardToggleBtn.setImageResource(R.drawable.ic_keyboard);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(32.0F),
                    DimenUtils.dpToPx(32.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ABOVE, R.id.pic_emoji_emotionText_select_layout);
            params.rightMargin = DimenUtils.dpToPx(10.0F);
            params.bottomMargin = DimenUtils.dpToPx(10.0F);
            keyboardToggleBtn.setLayoutParams(params);
            rootLayout.addView(keyboardToggleBtn);
        }
    }

    private void removeKeyboardToggleBtn() {
        if (keyboardToggleBtn != null) {
            rootLayout.removeView(keyboardToggleBtn);
            keyboardToggleBtn = null;
        }
    }

    /**
     * Runs on every root layout change and re-derives keyboardShown first. When the keyboard opens
     * for the caption field, the shadow, colour picker and keyboard-side button appear, and the
     * keyboard toggle goes away 300 ms later. When it closes, the keyboard-side button and cursor
     * go away. If the caption panel is open, the toggle comes back after 300 ms.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        updateKeyboardState();
        if (keyboardShown) {
            // These steps apply only when the mapping input is not the field being typed into.
            if (mappingEditText == null || mappingEditText.getVisibility() != View.VISIBLE) {
                if (mEditText != null && mEditText.getVisibility() == View.VISIBLE) {
                    mEditText.setCursorVisible(true);
                    shadow.setVisibility(View.VISIBLE);
                    shadow.animate().alpha(1.0F).setDuration(200L).start();
                    mEmotionColorPickerView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mEmotionColorPickerView.getSelectedColor() != null) {
                                mEmotionColorPickerView.setSelectedColor(mEmotionColorPickerView.getSelectedColor());
                            }
                            if (hotTextKeyboardBtn == null) {
                                showHotTextKeyboardBtn();
                            }
                        }
                    }, 10L);
                    mEditText.setCursorVisible(true);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 300 ms re-checks read keyboardShown again, so a keyboard that
                        // toggled in the meantime does not leave the wrong button behind.
                        if (keyboardShown) {
                            removeKeyboardToggleBtn();
                        }
                    }
                }, 300L);
            }
        } else {
            if (hotTextKeyboardBtn != null) {
                rootLayout.removeView(hotTextKeyboardBtn);
                hotTextKeyboardBtn = null;
            }
            if (mEditText != null && mEditText.getVisibility() == View.VISIBLE) {
                mEditText.setCursorVisible(false);
                mEditText.clearFocus();
            }
            // The shadow and colour picker are hidden only when the caption panel is closed, since
            // the open panel still uses them.
            if (emotionTextSelectLayout.getVisibility() != View.VISIBLE && shadow != null
                    && shadow.getVisibility() == View.VISIBLE) {
                hotTextBtnLayout.setVisibility(View.VISIBLE);
                shadow.setVisibility(View.GONE);
                mEmotionColorPickerView.setVisibility(View.GONE);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!keyboardShown && emotionTextSelectLayout.getVisibility() == View.VISIBLE) {
                        showKeyboardToggleBtn();
                    }
                }
            }, 300L);
        }
    }

    /**
     * Reads bounds first, swapping width for height when EXIF says 90 or 270 degrees. It finds the
     * first sample size that brings the width to 640 or below and then uses one less, so the
     * result stays above 640. For a width of 3000 the loop stops at 5 and decodes with 4, about
     * 750 wide. The decoder rounds other values down to a power of two. The bitmap is rotated
     * upright and scaled up if any side is below 640.
     */
    private Bitmap decodeBitmap(String path) {
        int scaledWidth = 640;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeFile(path, bounds);
        int sourceWidth = bounds.outWidth;
        int degree;
        try {
            degree = readOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable EXIF block makes the whole decode return null, so the picture is
            // rejected.
            return null;
        }
        int sampleSize = 1;
        if (90 == degree || 270 == degree) {
            sourceWidth = bounds.outHeight;
        }
        for (; sourceWidth / sampleSize > 640; sampleSize++) {}
        int smallerSample = sampleSize - 1;
        int inSampleSize = smallerSample < 1 ? 1 : smallerSample;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inTempStorage = new byte[32768];
        Bitmap decoded = decodeFile(path, options);
        Bitmap result;
        if (decoded == null) {
            result = null;
        } else {
            result = rotateBitmap(decoded, path);
            int width = result.getWidth();
            int height = result.getHeight();
            // small pictures are scaled up so that the shorter side is 640
            if (width < 640 || height < 640) {
                int scaledHeight;
                if (width < height) {
                    scaledHeight = (int) (height * (640 * 1.0F) / width);
                } else {
                    scaledWidth = (int) (width * (640 * 1.0F) / height);
                    scaledHeight = 640;
                }
                result = Bitmap.createScaledBitmap(result, scaledWidth, scaledHeight, false);
            }
        }
        return result;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored orientations are not
     * among the handled cases.
     */
    protected int readOrientation(String path) throws IOException {
        int degree = 0;
        // Every other value, including a missing tag, counts as upright.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        return degree;
    }

    protected Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Rotates by the EXIF angle into a new bitmap and recycles the input. An upright picture or an
     * EXIF read error returns the input unchanged.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        try {
            int degree = readOrientation(path);
            if (degree == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotated;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Gives the watermark the GPU view's top and right margins and scales it by the view's share
     * of the screen width. A 1080 px screen with two 180 px margins gives (1080 - 360) / 1080,
     * about 0.67.
     */
    private void layoutWatermark() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        int rightMargin = layoutParams.rightMargin;
        watermarkView.setMargins(0, topMargin, rightMargin, 0);
        watermarkView.setScale((float) (point.x - layoutParams.rightMargin - layoutParams.leftMargin) / point.x);
        watermarkView.updateWatermark();
    }

    /**
     * Measures the controller's height, shifts the watermark by it and creates the fragment on
     * first use. The controller slides up over 100 ms while the other controls are hidden.
     */
    private void showWatermarkPanel() {
        int height = ViewUtil.measureSize(watermarkController)[1];
        watermarkView.animateShift(height, true);
        initWatermarkFragment();
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                watermarkController.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                watermarkController.clearAnimation();
            }
        }, 100, watermarkController, "translationY", height, 0.0F);
        hideBottomTools();
        hideMidButtons();
    }

    /**
     * Slides the controller down and restores the other controls when the animation ends. The
     * fragment is told to hide right away.
     */
    private void hideWatermarkPanel() {
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                watermarkController.clearAnimation();
                watermarkController.setVisibility(View.GONE);
                showBottomTools();
                showMidButtons();
            }
        }, 100, watermarkController, "translationY", watermarkController.getHeight());
        watermarkFragment.hide();
    }

    /**
     * Created once and then reused. A selected watermark item goes straight to the watermark view,
     * and the fragment's close action runs hideWatermarkPanel.
     */
    private void initWatermarkFragment() {
        if (watermarkFragment == null) {
            watermarkFragment = new WatermarkFragment();
            watermarkFragment.setBgColor(getResources().getColor(R.color.bottom_bar_background_gray));
            watermarkFragment.setListener(new WatermarkFragment.WatermarkListener() {
                @Override
                public void onClose() {
                    hideWatermarkPanel();
                }

                @Override
                public void onWatermarkSelected(View view, WatermarkItem item, int position) {
                    watermarkView.setWatermarkInfo(item, true);
                }
            });
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_watermark_controller, watermarkFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private boolean isTextEmpty() {
        return TextUtils.isEmpty(mEditText.getText().toString());
    }

    /**
     * True only when a hot text was picked and the caption still matches it exactly, so typing
     * over a pick counts as custom text.
     */
    private boolean isHotTextUnchanged() {
        String text = mEditText.getText().toString();
        return !TextUtils.isEmpty(selectedHotText) && selectedHotText.equals(text);
    }

    /**
     * Fills the static edit report for page 6 and sends it. Text state is 0 for an empty caption,
     * 1 for an unchanged hot text and 2 for custom text. Sticker category and position are
     * refreshed only while a mapping sticker is active, and the effect name only while an effect
     * is selected.
     */
    private void reportSave(int action) {
        EditStatReport.page = 6;
        EditStatReport.action = action;
        EditStatReport.source = 0;
        EditStatReport.watermarkName = ViewUtil.isWatermarkDisabled(getBaseContext()) ? "" : watermarkView.getWatermarkName();
        EditStatReport.textState = isTextEmpty() ? 0 : isHotTextUnchanged() ? 1 : 2;
        EditStatReport.text = mEditText.getText().toString();
        EditStatReport.textColor = mEmotionColorPickerView.getSelectedColor();
        if (mappingFilter != null && stickerFragment != null) {
            EditStatReport.stickerCategory = stickerFragment.getStickerCategory();
            EditStatReport.stickerPosition = stickerFragment.getStickerPosition();
        }
        if (currentEffect != null) {
            EditStatReport.effectName = currentEffect.name;
        }
        EditStatReport.report();
    }

    /**
     * Tags clicks as page 3 for multi-picture emoji and page 2 for a single picture.
     */
    private void reportClick(byte action) {
        new ClickStatReport().report(isMultiPic ? (byte) 3 : (byte) 2, action);
    }

    /**
     * Sends one click code per special filter class: 20 for mouth, 18 for shake-brow, 19 and 21
     * for the two blink filters. Other effects send nothing.
     */
    private void reportSpecialEffect() {
        if (specialEffectFilter != null) {
            if (specialEffectFilter instanceof MouthFilter) {
                reportClick((byte) 20);
            } else if (specialEffectFilter instanceof ShakeBrowFilter) {
                reportClick((byte) 18);
            } else if (specialEffectFilter instanceof BlinkFilter) {
                reportClick((byte) 19);
            } else if (specialEffectFilter instanceof BlinkFilter2) {
                reportClick((byte) 21);
            }
        }
    }

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone is
     * dropped instead of reaching it. Message 1 passes arg1 as the face count, and message 2 arms
     * detection like enableFaceDetectTask does.
     */
    static class EmojiEditHandler extends Handler {
        WeakReference<ActivityPicEmojiEdit> activityRef;

        EmojiEditHandler(ActivityPicEmojiEdit activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            ActivityPicEmojiEdit activity = activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 1:
                        activity.onFaceDetected(message.arg1);
                        break;
                    case 2:
                        activity.awaitingFace = true;
                        activity.canShowNoFaceTip = true;
                        break;
                    case 3:
                        EffectCache.getInstance().clear();
                        break;
                    case 819:
                        activity.showShareGuide();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Forwards the caption group fragment's callbacks to the activity's own implementations.
     */
    private class EmotionTextListener implements EmotionGroupFragment.GroupChangeListener {
        @Override
        public void onKeySelected(String text) {
            ActivityPicEmojiEdit.this.onKeySelected(text);
        }

        @Override
        public void onRefresh() {
            hideEmotionTextPanel();
        }
    }

    /**
     * Receives sticker panel events. A valid record swaps out the preset filters and applies the
     * sticker, records its key, and computes the playback length that the save uses. A null or
     * invalid record removes the sticker and clears the record and data pair.
     */
    private class StickerCallback implements EmotionTextCallback {
        @Override
        public void onStickerSelected(EffectInfo record, EmojiData data) {
            if (record != null && !RecordChecker.isInvalid(record)) {
                stickerKey = record.getKey();
                filterGroup.removeFilters(effectFilters);
                applySticker(record, data);
                currentStickerId = record.getKey();
                // The length is read for "1_1" with the flag true and cast to int milliseconds;
                // startSaveThread raises anything under 2000.
                stickerDuration = (int) EmojiStats.getDuration(data, "1_1", true);
            } else {
                stickerKey = "";
                removeSticker();
                staticSticker = false;
                currentEmojiData = null;
                currentRecord = null;
            }
        }

        @Override
        public void onProgressChanged(float progress) {
            if (mappingFilter != null) {
                mappingFilter.setProgress(progress);
            }
        }

        @Override
        public void onClose() {
            hideStickerPanel();
        }

        /**
         * Remembers whether the panel wants a hint. The lead text shows while it has been shown
         * fewer than 3 times, a hint is wanted and nothing is selected, and it hides as soon as no
         * hint is wanted.
         */
        @Override
        public void onPanelStateChanged(boolean showHint, boolean hasSelection) {
            showStickerHint = showHint;
            if (StickerLeadPrefs.getShowCount() < 3 && showHint && !hasSelection) {
                showStickerLeadText();
            } else if (!showHint) {
                stickerLeadText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAlphaChanged(EffectInfo record, int alpha) {
            if (mappingFilter != null) {
                mappingFilter.setAlpha(alpha);
            }
        }

        @Override
        public void onEditMappingText(String text, String original, int maxLength, int maxLines) {
            showMappingInput(text, original, maxLength, maxLines);
        }

        @Override
        public void onMappingTextChanged(String text) {
            // Live text changes reach the filter only when the panel reports the mapping as
            // editable; mappingText follows the same rule.
            if (mappingFilter != null && stickerFragment.isMappingEditable()) {
                mappingFilter.setText(text);
                mappingText = text;
            }
        }
    }

    /**
     * Any touch on the root closes an open sticker panel, or else an open effect panel. Returning
     * false leaves the touch to other handlers.
     */
    private class RootTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
            } else if (specialScrollView.getVisibility() == View.VISIBLE) {
                hideSpecialPanel();
            }
            return false;
        }
    }
}
