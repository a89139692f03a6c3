/*
 * Drives a screen that previews a recorded .mp4 clip and lets the user add a caption, text color,
 * watermark, playback speed and reverse playback, then saves or shares the result as a GIF. Two
 * SurfaceViews each own a VideoPlayer: one plays the source clip, the other a reversed copy built
 * on a background thread. uiHandler swaps which surface is shown. A plain clip is encoded straight
 * to GIF, while a caption or watermark first goes through VideoPlayThread and then
 * onExportFinished. The exporting, exportFinished and last* fields carry export state across
 * background threads and onResume.
 */
package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.media.FilePaths;
import com.alterel.xcamera.media.ImageEncoder;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.media.VideoPlayer;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.stat.report.ClickStatReport;
import com.alterel.xcamera.stat.report.EditStatReport;
import com.alterel.xcamera.report.event.ShareReporter;
import com.alterel.xcamera.share.ExternalShareHelper;
import com.alterel.xcamera.share.GalleryShareHelper;
import com.alterel.xcamera.share.MediaRepository;
import com.alterel.xcamera.share.ShareToChat;
import com.alterel.xcamera.ui.StyleTextView;
import com.alterel.xcamera.ui.VideoPlayThread;
import com.alterel.xcamera.ui.dialog.ImagePickerDialog;
import com.alterel.xcamera.ui.fragment.WatermarkFragment;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.model.WatermarkItem;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.WatermarkView;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.util.AnimatorUtils;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.util.GuideOverlayHelper;
import com.alterel.xcamera.util.ViewUtil;
import com.cmcm.support.base.KFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class EmotionEditorActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, EmotionGroupFragment.GroupChangeListener {
    /**
     * Passed to setResult when the screen closes through the close button or back, together with
     * the chosen text color and caption as extras.
     */
    public static final int RESULT_CODE = 0x00000001;

    private static final String EXTRA_ROTATION = "para_rotation";
    private static final String EXTRA_RECORD_PARAMETER = "para_recordParameter";
    private static final String EXTRA_FROM = "para_from";
    private static final String EXTRA_GIF_TEXT = "para_gif_text";
    private static final String EXTRA_USER_SELECT_TEXT = "para_user_select_text";
    private static final String EXTRA_TEXT_COLOR = "para_text_color";

    private static final int HANDLER_MSG_SWAP_SURFACES = 1;
    private static final int HANDLER_MSG_SHOW_SHARE_GUIDE = 2;


    /**
     * Static, so it is shared by every instance of this activity; onCreate sets it from the record
     * parameter, and both the plain GIF save and the reverse encoding read it.
     */
    private static String sourceVideoPath;
    /**
     * Destination GIF of the current save or share, assigned from FilePaths.newEmojiPath before an
     * export; success is judged by whether this file exists afterwards.
     */
    private String outputPath;
    private RecordParameter recordParams;
    private int fromSource;
    private String gifText;
    private String userSelectText = "";
    private Rotation rotationFilter;

    private VideoPlayer playerForward;
    private VideoPlayer playerReverse;

    /**
     * Temporary file holding the reversed clip; stays null until the first switch to reverse, is
     * reused by later toggles, and is deleted in onDestroy.
     */
    private String reverseVideoPath = null;
    /**
     * Intermediate file reported by VideoPlayThread's onStarted; onResume hands it back to
     * onExportFinished.
     */
    private String exportedPath;

    /**
     * True while the reverse surface is the one shown; only the players' onPrepared callbacks
     * change it, after the swap has happened, not when the toggle is tapped.
     */
    private boolean reverseMode = false;

    private boolean templateSelected = false;

    /**
     * exporting is true from the start of a save or share export until its result has been shown,
     * and exportFinished turns true once the GIF step has ended. Both being true means the work
     * ended while the activity was not resumed, so onResume must still show the result.
     */
    private boolean exporting = false;
    /**
     * Outcome of the last VideoPlayThread run, kept with exportedPath so onResume can replay
     * onExportFinished.
     */
    private boolean exportSuccess = true;

    private boolean exportFinished = true;
    private VideoPlayThread videoExporter;

    /**
     * Snapshot of the settings behind the last exported GIF, which needsReexport compares with the
     * current state so that a share can reuse outputPath. lastSpeed starts at 0 and currentSpeed
     * returns at least 0.5, so the first share always exports.
     */
    private String lastText = "";
    private float lastSpeed;
    private int lastMarkId = 0;
    private boolean lastReverse = false;

    private Bitmap textBitmap;

    /**
     * Set when the caption gains focus while the mask is hidden; while it is false, a layout
     * change with the keyboard hidden clears the caption's focus.
     */
    private boolean inputFocusRequested;
    /**
     * Derived by updateKeyboardState from the visible window height, not reported by the input
     * method.
     */
    private boolean keyboardVisible;
    /**
     * Cleared when the user dismisses the keyboard through the floating button, which stops
     * onLayoutChange from adding that button again; set again when the caption gains focus or back
     * is pressed.
     */
    private boolean textInputActive = true;
    /**
     * Records how the text panel was opened, for the edit report: 1 from the hot text icon or
     * label, 2 from the keyboard dismiss button.
     */
    private byte inputMode;

    private View maskView;
    private EmotionSubtitleEditText subtitleInput;
    private ColorPicker colorPicker;

    private RelativeLayout mediaContainer;
    private SurfaceView mediaSurface;
    private SurfaceView mediaSurfaceReverse;

    private LinearLayout bottomToolsLayout;

    private AlphaBtn saveBtn;
    private AlphaBtn closeBtn;
    private LinearLayout shareLayout;
    private AlphaBtn shareBtn;
    private WatermarkView watermarkView;
    private LinearLayout hotTextLayout;
    private AlphaBtn hotTextBtn;
    private StyleTextView hotTextView;
    private LinearLayout topSavingLayout;
    private ImageView saveTipIcon;
    private TextView saveTipText;

    private RelativeLayout rootLayout;

    private Button reversePlayBtn;
    private RadioGroup speedGroup;
    private RadioButton speedFastRadio;
    private RadioButton speedNormalRadio;
    private RadioButton speedLowRadio;

    private ImagePickerDialog shareDialog;
    /**
     * Share target picked in the dialog, 0 when no targets are listed, and -1 when no share is
     * pending; onExportFinished shares only when it is not -1.
     */
    private int pendingShareTarget = -1;

    private EmotionGroupFragment hotTextFragment;
    private boolean fragmentAdded = false;

    private View textPanel;

    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;

    private RotateAnimation loadingAnim;
    private GuideOverlayHelper guideOverlay;
    private TextView hotTextLeadTip;

    private RelativeLayout watermarkControllerLayout;
    private WatermarkFragment watermarkFragment;

    private RelativeLayout inputContainer;
    private View lowNormalDivider;
    private View normalFastDivider;

    /*keyboard status*/
    int visibleFrameHeight;
    /**
     * Display height read in onCreate. updateKeyboardState treats a visible frame under two-thirds
     * of it as an open keyboard, and while it is 0 no frame can qualify.
     */
    private int screenHeightPx = 0;
    /**
     * Floating buttons added to rootLayout at runtime; each is set back to null when removed, so
     * the matching show method builds a new one next time.
     */
    private AlphaBtn keyboardDismissBtn;
    private AlphaBtn keyboardShowBtn;

    /**
     * HANDLER_MSG_SWAP_SURFACES makes the hidden surface visible again. Its surface callbacks then
     * reopen the player on that surface, and the player's onPrepared hides the other surface and
     * sets reverseMode.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_SWAP_SURFACES:
                    // Reaching here after the first reverse encoding ends the loading state that
                    // toggleReversePlay started.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        hideLoading();
                        enableControls();
                    }
                    // Skipped while neither player exists, so no surface is revealed before
                    // playback has been set up.
                    if (playerForward != null || playerReverse != null) {
                        if (mediaSurfaceReverse.getVisibility() == View.VISIBLE) {
                            mediaSurface.setVisibility(View.VISIBLE);

                        } else {
                            mediaSurfaceReverse.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // dispatchShare posts this with a 600 ms delay after launching a share helper.
                case HANDLER_MSG_SHOW_SHARE_GUIDE :
                    showShareGuide(pendingShareTarget);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Compares the display's app rectangle with its real height. They differ when part of the
     * screen is reserved, such as by a navigation bar. In that case the hot text row moves up 12
     * dp, the bottom button row moves down 10 dp, and both lose their padding.
     */
    private void setupButtonLayout() {
        LinearLayout bottomButtonLayout = (LinearLayout) findViewById(R.id.emotion_btn_layout);
        int realHeight, displayHeight;

        Rect rect = new Rect();
        getWindowManager().getDefaultDisplay().getRectSize(rect);
        displayHeight = rect.bottom;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        realHeight = displayMetrics.heightPixels;

        if (displayHeight != realHeight){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotTextLayout.getLayoutParams();
            layoutParams.topMargin = layoutParams.topMargin - DimenUtils.dpToPx(getApplicationContext(), 12.0f);
            hotTextLayout.setPadding(0, 0, 0, 0);

            layoutParams = (RelativeLayout.LayoutParams) bottomButtonLayout.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.bottomMargin - DimenUtils.dpToPx(getApplicationContext(), 10.0f);
            bottomButtonLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Packs every setting into extras, which parseIntent and onAttachedToWindow read back; the
     * result comes back to the caller under request code 1.
     */
    public static void launch(Activity activity, RecordParameter recordParameter, int rotation, String gifText, int from, String textColor, String userSelectText) {
        Intent intent = new Intent(activity, EmotionEditorActivity.class);
        intent.putExtra(EXTRA_ROTATION, rotation);
        intent.putExtra(EXTRA_RECORD_PARAMETER, recordParameter);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_GIF_TEXT, gifText);
        intent.putExtra(EXTRA_TEXT_COLOR, textColor);
        intent.putExtra(EXTRA_USER_SELECT_TEXT, userSelectText);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_editor);
        final Intent intent = getIntent();
        // The clip must be an existing .mp4 before any view is bound; otherwise the activity
        // finishes at once.
        RecordParameter rec = intent.getParcelableExtra(EXTRA_RECORD_PARAMETER);
        sourceVideoPath = rec.getPath();
        if (sourceVideoPath == null || sourceVideoPath.endsWith(".mp4") == false || new File(sourceVideoPath).exists() == false) {
            finish();
            return;
        }

        // bindViews must run before parseIntent, because parseIntent writes to colorPicker.
        bindViews();
        bindListeners();

        // parseIntent returns true on every path, so validity here rests on isRecordValid.
        // bindSurfaces also creates guideOverlay, which onResume needs.
        if (parseIntent(intent) && isRecordValid(recordParams)) {
            sizeSurfaces();
            bindSurfaces();
            ensureHotTextFragment();

            rootLayout = (RelativeLayout) findViewById(R.id.emotionRootView);
            // Captured here because updateKeyboardState compares against it on every layout
            // change.
            screenHeightPx = getWindowManager().getDefaultDisplay().getHeight();
            rootLayout.addOnLayoutChangeListener(this);

            setupButtonLayout();
            new ClickStatReport().report((byte) 1, (byte) 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the record and attaches surface callbacks again, then reapplies the
        // checked speed to any live player.
        if(parseIntent(intent)) {
            setIntent(intent);
            bindSurfaces();
            setPlaybackSpeed(recordParams.getPath(), currentSpeed());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing and re-adding the surface puts it back as the last child of the container.
        if (mediaSurface != null) {
            mediaContainer.removeView(mediaSurface);
            mediaContainer.addView(mediaSurface);
        } else {
            mediaContainer.removeView(mediaSurfaceReverse);
            mediaContainer.addView(mediaSurfaceReverse);
        }
        // This state means an export ended while the activity was paused, so its result was never
        // shown. A plain GIF save is judged by its output file, while a caption or watermark
        // export replays onExportFinished with the stored path and outcome.
        if (exporting && exportFinished) {
            if (subtitleInput.getText().toString().trim().length() <= 0 && !watermarkView.isWatermarkVisible()) {
                if (outputPath != null && new File(outputPath).exists()) {
                    showSaveResult(R.drawable.editpage_save_succ, getString(R.string.saving_emoji_to_gallery_success));
                } else {
                    showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
                }
                subtitleInput.setEnabled(true);
                exporting = false;
                enableControls();
            } else {
                onExportFinished(exportedPath, exportSuccess);
            }
        }

        if (!isGuideShowing()) {
            showGuideOverlay();

        }
    }

    private void showGuideOverlay() {
        // The overlay appears 200 ms later on the first child of the content view, and the shown
        // flag is stored in AppConfig.
        if (guideOverlay.shouldShow()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup content = (ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
                    guideOverlay.show(content);
                    AppConfig.setHasLeadToScore(true);
                }
            }, 200);
        }
    }

    private void dismissGuideOverlay() {
        ViewGroup content = (ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        guideOverlay.hide(content);

    }

    private boolean isGuideShowing() {
        return guideOverlay.isShowing();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted with no delay so it runs after the current message. A color containing 000000
        // gets a white outline and any other color a black one; the picker starts hidden either
        // way.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String textColor = getIntent().getStringExtra(EXTRA_TEXT_COLOR);
                if (textColor != null) {
                    subtitleInput.setTextColor(Color.parseColor(textColor));
                    colorPicker.setSelectedColor(textColor);
                    if(textColor.contains("000000")){
                        subtitleInput.setStrokeColor(getResources().getColor(R.color.white));
                    }else{
                        subtitleInput.setStrokeColor(getResources().getColor(R.color.black));
                    }
                }
                colorPicker.setVisibility(View.GONE);
            }
        }, 0);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {

        // Every layout pass refreshes keyboardVisible first, since both branches below depend on
        // it.
        updateKeyboardState();

        if (keyboardVisible) {
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
            if (colorPicker != null) {
                colorPicker.setVisibility(View.VISIBLE);
                // The 10 ms delay lets the picker become visible before its selection is reapplied
                // and the dismiss button is placed.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(colorPicker.getSelectedColor()!=null){
                            colorPicker.setSelectedColor(colorPicker.getSelectedColor());
                        }
                        if (textInputActive) {
                            showKeyboardToggle();
                        }
                    }
                }, 10);

            }
            // Once the keyboard is up, the pending focus request is spent and the show-keyboard
            // button is no longer needed.
            inputFocusRequested = false;
            if (keyboardVisible) {
                hideKeyboardButton();
            }

        } else {
            if (maskView != null) {
                // With the text panel closed, a hidden keyboard ends editing: the mask and picker
                // go, and the editor controls come back.
                if (textPanel.getVisibility() != View.VISIBLE) {
                    maskView.setVisibility(View.GONE);
                    colorPicker.setVisibility(View.GONE);
                    showEditorControls();
                    hideKeyboardToggle();
                }
                // Focus is kept only while a focus request is still pending.
                if(inputFocusRequested == false){
                    subtitleInput.clearFocus();
                }
            }

            // If after 300 ms the keyboard is still hidden and the text panel is open, a button to
            // reopen the keyboard is offered.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!keyboardVisible && textPanel.getVisibility() == View.VISIBLE) {
                        showKeyboardButton();
                    }
                }
            }, 300);

        }
    }

    private void updateKeyboardState() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int frameHeight = frame.height();
        // The first call only records a baseline. Later, a changed height is compared with
        // two-thirds of screenHeightPx using integer division: 1920 / 3 * 2 = 1280, so a visible
        // height of 1100 counts as an open keyboard. An unchanged height leaves keyboardVisible as
        // it was.
        if (visibleFrameHeight == 0) {
            visibleFrameHeight = frameHeight;
        } else if (visibleFrameHeight != frameHeight) {
            visibleFrameHeight = frameHeight;
            keyboardVisible = visibleFrameHeight < screenHeightPx / 3 * 2;
        }
    }

    private void showKeyboardToggle() {
        // Builds the dismiss button only when none is showing, and hides the editor controls while
        // it is up.
        if (keyboardDismissBtn == null || keyboardDismissBtn.getVisibility() != View.VISIBLE) {

            hideEditorControls();
            keyboardDismissBtn = new AlphaBtn(this);
            keyboardDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing clears textInputActive so the next layout change does not add
                    // this button again. It also opens the text panel with inputMode 2 if the
                    // panel is closed.
                    textInputActive = false;
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(subtitleInput.getWindowToken(), 0);
                    hideKeyboardToggle();
                    if (textPanel.getVisibility() != View.VISIBLE) {
                        showTextPanel();
                        inputMode = (byte) 2;
                    }
                    showKeyboardButton();

                    new ClickStatReport().report((byte) 1, (byte) 16);


                }
            });
            keyboardDismissBtn.setImageResource(R.drawable.ic_emotion_hottext_with_keyboard);
            // The button sits 10 dp above the keyboard: its bottom margin is the screen height
            // minus the visible frame height, for example 1920 - 1100 = 820 px, plus 10 dp.
            updateKeyboardState();
            Point realScreenResolution = new Point();
            getWindowManager().getDefaultDisplay().getSize(realScreenResolution);
            int screenHeight = realScreenResolution.y;
            int inputArea = screenHeight - visibleFrameHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(32.0f), DimenUtils.dpToPx(32.0f));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.rightMargin = DimenUtils.dpToPx(10.0f);
            layoutParams.bottomMargin = inputArea + DimenUtils.dpToPx(10.0f);
            keyboardDismissBtn.setLayoutParams(layoutParams);
            rootLayout.addView(keyboardDismissBtn);
        }
    }

    private void hideKeyboardToggle() {
        if (keyboardDismissBtn != null && keyboardDismissBtn.getVisibility() == View.VISIBLE) {
            rootLayout.removeView(keyboardDismissBtn);
            keyboardDismissBtn = null;
        }
    }

    private void showKeyboardButton() {
        // Anchored above the text panel container on the right. Tapping it toggles the keyboard,
        // focuses the caption and puts the cursor at the end of the text.
        if (keyboardShowBtn == null || keyboardShowBtn.getVisibility() != View.VISIBLE) {
            keyboardShowBtn = new AlphaBtn(this);
            keyboardShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ClickStatReport().report((byte) 1, (byte) 17);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    subtitleInput.requestFocus();
                    subtitleInput.setSelection(subtitleInput.getText().length());
                }
            });
            keyboardShowBtn.setImageResource(R.drawable.ic_keyboard);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(32.0f), DimenUtils.dpToPx(32.0f));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.emotion_text_container);
            layoutParams.rightMargin = DimenUtils.dpToPx(10.0f);
            layoutParams.bottomMargin = DimenUtils.dpToPx(10.0f);
            keyboardShowBtn.setLayoutParams(layoutParams);
            rootLayout.addView(keyboardShowBtn);
        }
    }

    private void hideKeyboardButton() {
        if (keyboardShowBtn != null) {
            rootLayout.removeView(keyboardShowBtn);
            keyboardShowBtn = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The reversed clip is a temporary file that belongs to this screen, so it is removed
        // here; the save-share flag in AppConfig is also cleared.
        if (reverseVideoPath != null && new File(reverseVideoPath).exists()) {
            new File(reverseVideoPath).delete();
        }
        resetExportFlag();
        super.onDestroy();
    }

    private void resetExportFlag() {
        AppConfig.setHasSaveShare(false);
    }



    private boolean isRecordValid(RecordParameter rec) {
        // Rejects a null record, an empty or missing file, and a width or height of zero or less.
        if(rec == null || TextUtils.isEmpty(rec.getPath()) || KFileUtil.isFileExist(rec.getPath()) == false || rec.getHeight() <= 0 || rec.getWidth() <= 0)
            return false;
        return true;
    }

    private void bindSurfaces() {
        // Each surface owns one player. Creation builds it and its listeners once, a size change
        // lays out the watermark and opens and prepares the player, and destruction releases it
        // and nulls the field so the next creation builds a fresh one.
        mediaSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (playerForward == null) {
                    playerForward = new VideoPlayer();
                    playerForward.setPrepareListener(new VideoPlayer.PlayerPrepareListener() {
                        @Override
                        public void onPrepared(VideoPlayer player) {
                            // Starts at the speed checked in the radio group, so a swap keeps the
                            // chosen speed.
                            player.setPlaybackSpeed(currentSpeed());
                            player.start();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mediaSurfaceReverse.setVisibility(View.GONE);
                                    reverseMode = false;
                                }
                            }, 100);

                        }
                    });
                    playerForward.setCompletionListener(new VideoPlayer.PlayerCompletionListener() {
                        @Override
                        public void onCompletion(VideoPlayer player, boolean eof) {
                            // A completion that is not end of stream stops the player; at end of
                            // stream nothing is done here.
                            if (!eof) {
                                player.stop();
                            }
                        }
                    });
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (playerForward != null) {
                    // The watermark is laid out again on every surface size change, because
                    // layoutWatermark reads the surface bounds.
                    layoutWatermark();
                    playerForward.open(holder.getSurface(), recordParams.getPath(), true);
                    playerForward.prepare();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (playerForward != null) {
                    playerForward.release();
                    playerForward = null;
                }
            }
        });

        mediaSurfaceReverse.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (playerReverse == null) {
                    playerReverse = new VideoPlayer();
                    playerReverse.setPrepareListener(new VideoPlayer.PlayerPrepareListener() {
                        @Override
                        public void onPrepared(VideoPlayer player) {
                            player.setPlaybackSpeed(currentSpeed());
                            player.start();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mediaSurface.setVisibility(View.GONE);
                                    reverseMode = true;
                                }
                            }, 100);

                        }
                    });
                    playerReverse.setCompletionListener(new VideoPlayer.PlayerCompletionListener() {
                        @Override
                        public void onCompletion(VideoPlayer player, boolean eof) {
                            if (!eof) {
                                player.stop();
                            }
                        }
                    });
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (playerReverse != null) {
                    layoutWatermark();
                    // The reversed file is opened only once it exists; before the encoding is
                    // done, prepare runs without opening a source.
                    if (reverseVideoPath != null && new File(reverseVideoPath).exists()) {
                        playerReverse.open(holder.getSurface(), reverseVideoPath, true);
                    }
                    playerReverse.prepare();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (playerReverse != null) {
                    playerReverse.release();
                    playerReverse = null;
                }
            }
        });

        // The caption is filled from gifText with its cursor hidden until editing starts, and
        // focus moves to the media container. guideOverlay is created here, before onResume first
        // uses it.
        subtitleInput.setText(gifText);
        subtitleInput.setCursorVisible(false);
        mediaContainer.requestFocus();
        guideOverlay = new GuideOverlayHelper();
    }

    private boolean parseIntent(Intent intent) {
        
        // Both the record and rotation extras are required, and the record must pass
        // isRecordValid; otherwise no field changes, yet true is still returned. A missing caption
        // or preset falls back to an empty string and a missing color to white.
        if(intent != null && intent.hasExtra(EXTRA_RECORD_PARAMETER) && intent.hasExtra(EXTRA_ROTATION)) {
            RecordParameter rec = intent.getParcelableExtra(EXTRA_RECORD_PARAMETER);
            if(isRecordValid(rec)) {

                recordParams = rec;
                rotationFilter = Rotation.fromInt(intent.getIntExtra(EXTRA_ROTATION, 0));
                fromSource = intent.getIntExtra(EXTRA_FROM, 0);
                if (intent.hasExtra(EXTRA_GIF_TEXT)) {
                    gifText = intent.getStringExtra(EXTRA_GIF_TEXT);
                } else {
                    gifText = "";
                }
                if (intent.hasExtra(EXTRA_USER_SELECT_TEXT)) {
                    userSelectText = intent.getStringExtra(EXTRA_USER_SELECT_TEXT);
                } else {
                    userSelectText = "";
                }
                if (intent.hasExtra(EXTRA_TEXT_COLOR)) {
                    colorPicker.setSelectedColor(intent.getStringExtra(EXTRA_TEXT_COLOR));
                } else {
                    colorPicker.setSelectedColor("#FFFFFF");
                }
            }
        }

        return true;
    }

    private void sizeSurfaces() {
        // Sets the surface height to the screen width minus the container's left and right
        // padding, for example 1080 - 20 - 20 = 1040 px. Both surfaces receive the same
        // LayoutParams object.
        ViewGroup.LayoutParams params = mediaSurface.getLayoutParams();
        params.height = DimenUtils.getScreenWidth() - mediaContainer.getPaddingLeft() - mediaContainer.getPaddingRight();
        mediaSurface.setLayoutParams(params);

        mediaSurfaceReverse.setLayoutParams(params);
    }

    private void bindViews() {
        maskView = findViewById(R.id.mask);

        saveBtn = (AlphaBtn) findViewById(R.id.iv_save);
        shareLayout = (LinearLayout) findViewById(R.id.iv_share_layout);
        shareBtn = (AlphaBtn) findViewById(R.id.emotionShareBtn);

        mediaSurface = (SurfaceView) findViewById(R.id.emotionMediaSurface);
        mediaSurfaceReverse = (SurfaceView) findViewById(R.id.emotionMediaSurfaceReverse);
        mediaContainer = (RelativeLayout) findViewById(R.id.mediaSurfaceContainer);
        subtitleInput = (EmotionSubtitleEditText) findViewById(R.id.emotionInputText);
        colorPicker = (ColorPicker) findViewById(R.id.emotion_color_picker);
        hotTextLayout = (LinearLayout)findViewById(R.id.emotion_hottext_ll);

        hotTextBtn = (AlphaBtn)findViewById(R.id.emotion_hottext_iv);

        // If the icon has never been clicked and the tip never shown, the lead tip is shown. If
        // the tip was shown but the icon never clicked, a red badge is placed at zero margins.
        // After a click, no badge is shown.
        if(!AppConfig.isHasClickHotTextIcon() && (!AppConfig.isHasShowEditpageHottextTip())){
            showLeadTip();
        } else {
            if (!AppConfig.isHasClickHotTextIcon()) {
                hotTextBtn.showBadge();
                hotTextBtn.getBadgeViewHelper().setBackgroundColor(getResources().getColor(R.color.badge_color_red));
                hotTextBtn.getBadgeViewHelper().setMarginRight(0);
                hotTextBtn.getBadgeViewHelper().setMarginTop(0);
            } else {
                hotTextBtn.hideBadge();
            }
        }

        hotTextView = (StyleTextView)findViewById(R.id.emotion_hottext_tv);

        // Same reserved-area check as setupButtonLayout; here the hot text row moves down 10 dp
        // and its label loses its padding.
        Rect rect = new Rect();
        getWindowManager().getDefaultDisplay().getRectSize(rect);
        int displayHeight = rect.bottom;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;

        if (displayHeight != realHeight){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotTextLayout.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.bottomMargin - DimenUtils.dpToPx(getApplicationContext(), 10.0f);

            hotTextView.setPadding(0, 0, 0, 0);
        }

        closeBtn = (AlphaBtn) findViewById(R.id.iv_close);
        textPanel = findViewById(R.id.emotion_text_container);
        speedGroup = (RadioGroup) findViewById(R.id.raddioGroupSpeed);

        lowNormalDivider = findViewById(R.id.radioSep1);
        normalFastDivider = findViewById(R.id.radioSep2);

        bottomToolsLayout = (LinearLayout) findViewById(R.id.editpage_bottom_tools_layout);
        inputContainer = (RelativeLayout) findViewById(R.id.emotionEmotionInputTextContainer);

        speedFastRadio = (RadioButton) findViewById(R.id.emotionSpeedFast);
        speedNormalRadio = (RadioButton) findViewById(R.id.emotionSpeedNormal);
        speedLowRadio = (RadioButton) findViewById(R.id.emotionSpeedLow);
        topSavingLayout = (LinearLayout) findViewById(R.id.emotion_top_saving_layout);
        saveTipIcon = (ImageView) findViewById(R.id.emotion_top_save_tip_icon);
        saveTipText = (TextView) findViewById(R.id.emotion_top_tip_tv);

        watermarkView = (WatermarkView) findViewById(R.id.watermark);
        // With watermarks disabled the view is hidden, and reportEditStat then reports an empty
        // watermark name.
        if (ViewUtil.isWatermarkDisabled(getBaseContext())) {
            watermarkView.setVisibility(View.GONE);
        }

        watermarkControllerLayout = (RelativeLayout) findViewById(R.id.rl_watermark_controller);
        reversePlayBtn = (Button) findViewById(R.id.emotion_reverse_play);

        loadingLayout = (RelativeLayout) findViewById(R.id.emotion_loading_layout);
        loadingIcon = (ImageView) findViewById(R.id.emotion_loading_iv);
        loadingLayout.setVisibility(View.GONE);

    }

    private void hideLeadTip() {
        if (hotTextLeadTip != null && hotTextLeadTip.getVisibility() == View.VISIBLE) {
            hotTextLeadTip.clearAnimation();
            hotTextLeadTip.setVisibility(View.GONE);
        }
    }

    private void showLeadTip() {
        hotTextLeadTip = (TextView) findViewById(R.id.hottext_lead_tip_tv);
        // The shown flag is stored before the tip appears, so bindViews does not show it again.
        // The tip fades in over 200 ms and fades out 2500 ms later if still visible, staying
        // VISIBLE at alpha 0 until hideLeadTip sets it GONE.
        AppConfig.setHasShowEditpageHottextTip(true);
        hotTextLeadTip.setVisibility(View.VISIBLE);
        hotTextLeadTip.animate().alpha(1.0f)
                .setDuration(200).start();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hotTextLeadTip.getVisibility() == View.VISIBLE) {
                    hotTextLeadTip.animate().alpha(1).alpha(0.0f)
                            .setDuration(200).start();
                }
            }
        }, 2500);
    }


    private void ensureHotTextFragment() {
        // fragmentAdded limits this to one fragment per activity; the fragment reports back
        // through onKeySelected and onRefresh. commitAllowingStateLoss lets the commit proceed
        // even after the state has been saved.
        if (!fragmentAdded) {
            fragmentAdded = true;
            hotTextFragment = new EmotionGroupFragment();
            hotTextFragment.setListener(this);

            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.emotion_text_container, hotTextFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void bindListeners() {
        saveBtn.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        watermarkView.setOnClickListener(this);

        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ClickStatReport clickStatReport = new ClickStatReport();
                // Each choice turns its button's text white, hides the divider next to it and sets
                // 0.5, 1.0 or 2.0 on both players; each choice sends its own report code.
                switch (checkedId) {
                    case R.id.emotionSpeedLow:
                        speedLowRadio.setTextColor(Color.parseColor("#ffffff"));
                        speedNormalRadio.setTextColor(Color.parseColor("#3F3F3F"));
                        speedFastRadio.setTextColor(Color.parseColor("#3F3F3F"));
                        lowNormalDivider.setVisibility(View.GONE);
                        normalFastDivider.setVisibility(View.VISIBLE);
                        setPlaybackSpeed(recordParams.getPath(), 0.5f);
                        clickStatReport.report((byte) 1, (byte) 10);
                        break;
                    case R.id.emotionSpeedNormal:
                        speedLowRadio.setTextColor(Color.parseColor("#3F3F3F"));
                        speedNormalRadio.setTextColor(Color.parseColor("#ffffff"));
                        speedFastRadio.setTextColor(Color.parseColor("#3F3F3F"));
                        lowNormalDivider.setVisibility(View.GONE);
                        normalFastDivider.setVisibility(View.GONE);
                        setPlaybackSpeed(recordParams.getPath(), 1.0f);
                        clickStatReport.report((byte) 1, (byte) 8);
                        break;
                    case R.id.emotionSpeedFast:
                        speedLowRadio.setTextColor(Color.parseColor("#3F3F3F"));
                        speedNormalRadio.setTextColor(Color.parseColor("#3F3F3F"));
                        speedFastRadio.setTextColor(Color.parseColor("#ffffff"));
                        lowNormalDivider.setVisibility(View.VISIBLE);
                        normalFastDivider.setVisibility(View.GONE);
                        setPlaybackSpeed(recordParams.getPath(), 2.0f);
                        clickStatReport.report((byte) 1, (byte) 9);
                        break;
                }
            }
        });
        subtitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The size flag is cleared so the caption view sizes its text again. gifText
                // mirrors the text, and the hot text fragment receives it as its selected key.
                subtitleInput.setHasSetSize(false);
                subtitleInput.invalidate();

                gifText = s.toString();
                if (hotTextFragment != null) {
                    hotTextFragment.setSelectedKey(gifText);
                }

            }
        });
        subtitleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens text editing unless the mask is already up. Losing focus
                // always hides the keyboard, and also removes the mask and picker when the text
                // panel is closed.
                if (hasFocus) {
                    if (maskView.getVisibility() != View.VISIBLE) {
                        inputFocusRequested = true;
                        showTextInput();
                    }
                    textInputActive = true;
                    new ClickStatReport().report((byte) 1, (byte) 11);
                } else {
                    inputFocusRequested = false;
                    if (textPanel.getVisibility() != View.VISIBLE) {
                        maskView.setVisibility(View.GONE);
                        hideKeyboardToggle();
                        colorPicker.setVisibility(View.GONE);
                        watermarkView.bringToFront();
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(subtitleInput.getWindowToken(), 0);
                    hideKeyboardToggle();
                }
            }
        });
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift outside the caption's on-screen rectangle ends editing,
                // closing the text panel if it is open. The listener returns true, so the mask
                // takes every touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Rect inputRect = new Rect();
                        subtitleInput.getGlobalVisibleRect(inputRect);
                        if (!inputRect.contains((int) event.getX(), (int) event.getY())) {
                            showEditorControls();
                            subtitleInput.clearFocus();
                            maskView.setVisibility(View.GONE);
                            hideKeyboardToggle();
                            colorPicker.setVisibility(View.GONE);
                            if (textPanel.getVisibility() == View.VISIBLE) {
                                hideTextPanel();
                                showEditorControls();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        watermarkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch above the open watermark panel closes it and is consumed; any other
                // touch returns false, so the click listener still runs.
                if (watermarkControllerLayout.getVisibility() == View.VISIBLE && motionEvent.getY() < watermarkControllerLayout.getTop()) {
                    hideWatermarkPanel();
                    return true;
                }
                return false;
            }
        });

        colorPicker.setColorSelectCallback(new ColorPicker.ColorSelectCallback() {
            @Override
            public void onColorSelected(String color) {
                // Black text gets a white outline and any other color a black one, as in
                // onAttachedToWindow, but here the test looks for the full #000000 string.
                if(subtitleInput != null && color != null) {
                    if(color!=null){
                        if(color.contains("#000000")){
                            subtitleInput.setStrokeColor(getResources().getColor(R.color.white));
                        } else{
                            subtitleInput.setStrokeColor(getResources().getColor(R.color.black));
                        }
                        subtitleInput.setTextColor(Color.parseColor(color));
                    }
                    subtitleInput.setTextColor(Color.parseColor(color));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: guide overlay, then watermark panel, then ignored while
        // exporting, then caption focus, then an open text panel. Only when none of these applies
        // does it return the color and caption to the caller and close.
        if (isGuideShowing()) {
            dismissGuideOverlay();
        } else if (watermarkControllerLayout.getVisibility() == View.VISIBLE) {
            hideWatermarkPanel();
        } else if (exporting) {
            // pressing is disabled when saving
            return;
        } else if (subtitleInput.hasFocus()) {
            subtitleInput.clearFocus();
            textInputActive = true;
        } else if (textPanel.getVisibility() == View.VISIBLE) {
            textInputActive = true;
            hideTextPanel();
            maskView.setVisibility(View.GONE);
            hideKeyboardToggle();
            if (textPanel.getVisibility() != View.VISIBLE) {
                showTextPanel();
            }
            colorPicker.setVisibility(View.GONE);
            subtitleInput.clearFocus();

            showEditorControls();
        } else {
            new ClickStatReport().report((byte) 1, (byte) 4);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_TEXT_COLOR, colorPicker.getSelectedColor());
            // The caption is stored as a CharSequence extra, as the close button also does.
            intent.putExtra(EXTRA_GIF_TEXT, subtitleInput.getText());
            setResult(RESULT_CODE, intent);
            super.onBackPressed();
        }

    }

    @Override
    public void onKeySelected(String key) {
        // Setting the text runs the TextWatcher, which copies it into gifText. templateSelected
        // and userSelectText feed the edit report and isTextUnchanged.
        templateSelected = true;
        userSelectText = key;
        subtitleInput.setText(userSelectText);


    }

    @Override
    public void onRefresh() {
        // The fragment's refresh callback closes the text panel.
        hideTextPanel();
    }


    private void hideTextPanel() {
        if (textPanel != null && textPanel.getVisibility() == View.VISIBLE) {
            // Slides the panel down by its own height over 100 ms. At the end the panel is hidden
            // and the edit report is sent, and the editor controls return unless the keyboard
            // dismiss button is showing.
            AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    textPanel.setVisibility(View.GONE);
                    reportTextEdit();
                    if (keyboardDismissBtn == null || keyboardDismissBtn.getVisibility() != View.VISIBLE) {
                        showEditorControls();
                    }
                    hideKeyboardButton();
                }
            }, 100, textPanel, "translationY", textPanel.getHeight());
        }

    }

    private boolean isTextEmpty() {
        return TextUtils.isEmpty(subtitleInput.getText().toString());
    }

    private boolean isTextUnchanged() {
        String text = subtitleInput.getText().toString();
        // True only when a preset was given or picked and the caption still equals it exactly; an
        // empty preset always gives false.
        return !TextUtils.isEmpty(userSelectText) && userSelectText.equals(text);
    }

    private void reportTextEdit() {
        // Text state 1 means the preset is untouched and 2 means anything else. templateSelected
        // is reset after each report, so a pick counts only in the next report.
        byte textState = 2;
        if (isTextUnchanged()) {
            textState = 1;
        }
        new EditStatReport().report((byte) 2,
                !templateSelected ? (byte) 2 : (byte) 1,
                textState, subtitleInput.getText().toString(), colorPicker.getSelectedColor(), inputMode, (byte) 2);
        templateSelected = false;
    }


    @Override
    public void onClick(View clickView) {
        // Dispatches by view id, so one switch serves every view registered with this listener.
        onClick(clickView.getId());

    }

    private void onClick(int id) {

        // No button acts while an export is running.
        if (!exporting) {
            ClickStatReport clickStatReport = new ClickStatReport();
            switch (id) {
                case R.id.watermark:
                case R.id.iv_decorate_watermark:
                    if (exporting && !exportFinished) {
                        break;
                    }
                    if (watermarkControllerLayout.getVisibility() == View.VISIBLE) {
                        hideWatermarkPanel();
                    } else {
                        showWatermarkPanel();
                    }

                    clickStatReport.report((byte) 1, (byte) 7);
                    break;

                case R.id.iv_save:
                    // A new output path is chosen before startSave, which writes the GIF there;
                    // the caption stays disabled until the result is shown.
                    outputPath = FilePaths.newEmojiPath();
                    startSave();
                    subtitleInput.setEnabled(false);
                    clickStatReport.report((byte) 1, (byte) 2);
                    reportEditStat(2);
                    break;

                case R.id.iv_close:
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TEXT_COLOR, colorPicker.getSelectedColor());
                    intent.putExtra(EXTRA_GIF_TEXT, subtitleInput.getText());
                    setResult(RESULT_CODE, intent);

                    clickStatReport.report((byte) 1, (byte) 5);
                    clickStatReport.report((byte) 1, (byte) 4);
                    finish();
                    break;
                case R.id.iv_share_layout:
                case R.id.emotionShareBtn:

                    startShare();
                    clickStatReport.report((byte) 1, (byte) 3);
                    reportEditStat(3);

                    break;
                case R.id.emotion_hottext_iv:
                case R.id.emotion_hottext_tv:
                    hideLeadTip();
                    showTextPanel();
                    inputMode = (byte) 1;
                    break;
                case R.id.emotion_reverse_play:
                    toggleReversePlay();
                    break;
                default:
                    break;
            }
        }
    }

    private void showTextPanel(){
        // Marks the hot text icon as clicked so bindViews stops showing its badge, then slides the
        // panel up from 230 dp to 0 over 100 ms and opens text input.
        if (!AppConfig.isHasClickHotTextIcon()) {
            AppConfig.setHasClickHotTextIcon(true);
        }
        hotTextBtn.hideBadge();
        hideEditorControls();
        ensureHotTextFragment();
        hotTextFragment.setSelectedKey(gifText);
        textPanel.setVisibility(View.VISIBLE);
        AnimatorUtils.animateTranslation(null, 100, textPanel, "translationY", DimenUtils.dpToPx(getApplicationContext(), 230.0f), 0.0f);
        showTextInput();
        new ClickStatReport().report((byte) 1, (byte) 6);
    }

    private void toggleReversePlay() {
        // Any pending swap is dropped first, so repeated taps do not queue several swaps.
        uiHandler.removeMessages(HANDLER_MSG_SWAP_SURFACES);
        if (reverseMode) {      // reverse -> positive

            reversePlayBtn.setBackgroundColor(Color.parseColor("#1A000000"));
            reversePlayBtn.setTextColor(Color.parseColor("#3F3F3F"));
            uiHandler.sendEmptyMessage(HANDLER_MSG_SWAP_SURFACES);
        } else {      // positive -> reverse
            reversePlayBtn.setBackgroundColor(Color.parseColor("#FF4AD492"));
            reversePlayBtn.setTextColor(getResources().getColor(R.color.white));
            // The reversed clip is built only once. The first switch shows the spinner, disables
            // controls and encodes on a new thread; the swap message sent afterwards hides the
            // spinner and enables controls again. Later switches reuse the file and swap at once.
            if (reverseVideoPath == null) {
                showLoading();
                // The path is assigned before the thread starts, so this branch runs only on the
                // first switch.
                reverseVideoPath = FilePaths.getTempVideoPath();
                disableControls();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        encodeToFile(sourceVideoPath);
                        uiHandler.sendEmptyMessage(HANDLER_MSG_SWAP_SURFACES);
                    }
                }).start();
            } else {
                uiHandler.sendEmptyMessage(HANDLER_MSG_SWAP_SURFACES);
            }
            new ClickStatReport().report((byte) 1, (byte) 15);
        }
    }

    private void showLoading() {
        // The guard keeps a second call from restarting the spinner, which turns once per second
        // without end until hideLoading cancels it.
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            loadingAnim.setInterpolator(new LinearInterpolator());
            loadingAnim.setRepeatCount(Animation.INFINITE);
            loadingAnim.setDuration(1000);
            loadingAnim.setFillAfter(false);
            loadingIcon.setAnimation(loadingAnim);
            loadingAnim.start();
        }
    }

    private void hideLoading() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (loadingAnim != null) {
                loadingAnim.cancel();

            }
            loadingIcon.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void encodeToFile(String srcVideoPath) {
        // Writes into reverseVideoPath, which the reverse surface plays once the file exists.
        ImageEncoder.encode(srcVideoPath, reverseVideoPath);
    }


    private void showTextInput() {

        // Shows the mask and color picker, reapplies the selected color after 10 ms, and brings
        // the caption container to the front with its cursor shown.
        maskView.setVisibility(View.VISIBLE);
        colorPicker.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(colorPicker.getSelectedColor()!=null){
                    colorPicker.setSelectedColor(colorPicker.getSelectedColor());
                }
            }
        }, 10);

        inputContainer.bringToFront();
        subtitleInput.setCursorVisible(true);



    }
    private void setPlaybackSpeed(String path, float speed) {
        // Applies the speed to whichever players exist, so the hidden player keeps the same speed.
        if (playerForward != null) {
            playerForward.setPlaybackSpeed(speed);
        }
        if (playerReverse != null) {
            playerReverse.setPlaybackSpeed(speed);
        }
    }

    private float currentSpeed() {
        // Reads the radio group only when a player exists; otherwise 1.0 is returned whatever is
        // checked. For example, with a player and the fast button checked, the result is 2.0.
        float playbackSpeed = 1.0f;
        if (playerForward != null || playerReverse != null) {
            final int checkedId = speedGroup.getCheckedRadioButtonId();
            playbackSpeed = checkedId == R.id.emotionSpeedLow ? 0.5f : (checkedId == R.id.emotionSpeedFast ? 2.0f : 1.0f);
        }
        return playbackSpeed;
    }

    private int speedModeIndex() {
        // Maps the speed to report codes: 0 with no player, 3 for low, 1 for fast, and 2 for
        // normal or anything else.
        if (playerForward == null && playerReverse == null) {
            return 0;
        }
        return speedGroup.getCheckedRadioButtonId() == R.id.emotionSpeedLow ? 3 : (speedGroup.getCheckedRadioButtonId()
                == R.id.emotionSpeedFast ? 1 : 2);
    }

    public void startShare() {
        // With no share targets listed, pendingShareTarget becomes 0 and the saved GIF goes to the
        // system chooser through shareFile. Otherwise the dialog is built once and reused, and a
        // pick stores the target id before saving.
        if (MediaRepository.getItems().size() == 0) {
            pendingShareTarget = 0;
            saveForShare();

        } else {
            if (shareDialog == null) {
                shareDialog = new ImagePickerDialog(this);
                shareDialog.setItems(MediaRepository.getItems());
                shareDialog.setListener(new ImagePickerDialog.ShareChooserListener() {
                    @Override
                    public void onClick(MediaRepository.MediaItem item) {
                        if (item != null) {
                            pendingShareTarget = item.platformId;
                            saveForShare();
                        }
                    }
                });
            }
            shareDialog.show();
        }
    }

    private boolean needsReexport() {
        // True when the speed, caption, watermark id or play direction differs from the last
        // export.
        return currentSpeed() != lastSpeed || !lastText.equals(gifText)
                || lastMarkId != watermarkView.getMarkResId() || reverseMode != lastReverse;
    }

    private void saveForShare() {
        // A caption or watermark needs the VideoPlayThread path, whose onExportFinished shares
        // once the GIF exists because pendingShareTarget is set. A plain clip is converted
        // straight to GIF on a new thread. Either way, when nothing has changed since the last
        // export, the existing outputPath is shared without encoding.
        if (subtitleInput.getText().toString().trim().length() > 0 || watermarkView.isWatermarkVisible()) {
            if (needsReexport()) {
                lastMarkId = watermarkView.getMarkResId();
                lastSpeed = currentSpeed();
                lastText = gifText;

                showSaveTip(R.drawable.editpage_saving, getString(R.string.share_prepare));
                outputPath = FilePaths.newEmojiPath();
                exporting = true;
                exportFinished = false;
                startExport();


            } else {
                if (MediaRepository.getItems().size() == 0) {
                    shareFile(outputPath);
                } else {
                    dispatchShare();
                }
            }
        } else {
            if (needsReexport()) {
                lastMarkId = watermarkView.getMarkResId();
                lastSpeed = currentSpeed();
                lastText = gifText;
                outputPath = FilePaths.newEmojiPath();
                showSaveTip(R.drawable.editpage_saving, getString(R.string.share_prepare));
                // Runs off the UI thread, reading from the reversed clip when reverse mode is
                // showing; the result, the share and the flag reset go back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (reverseMode) {
                            exportGif(reverseVideoPath, outputPath);
                        } else {
                            exportGif(recordParams.getPath(), outputPath);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!new File(outputPath).exists()) {
                                    showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
                                } else {
                                    showSaveResult(R.drawable.editpage_save_succ, "\u4fdd\u5b58\u6210\u529f");
                                    // Shares through the chosen target when targets are listed,
                                    // otherwise through the system chooser.
                                    if (MediaRepository.getItems().size() > 0) {
                                        dispatchShare();
                                    } else {
                                        shareFile(outputPath);
                                    }
                                }
                                enableControls();
                                exporting = false;
                                exportFinished = true;
                            }
                        });

                    }
                }).start();

            } else {


                if (MediaRepository.getItems().size() == 0) {
                    shareFile(outputPath);
                } else {
                    dispatchShare();
                }
            }

        }
    }

    private void startSave() {
        // The snapshot taken here lets a later share skip encoding when nothing has changed.
        lastSpeed = currentSpeed();
        lastText = subtitleInput.getText().toString();
        lastMarkId = watermarkView.getMarkResId();
        lastReverse = reverseMode;
        exporting = true;
        exportFinished = false;

        // add text
        if (subtitleInput.getText().toString().trim().length() > 0 || watermarkView.isWatermarkVisible()) {

            // With a caption or watermark, startExport renders the clip with overlays, and
            // onExportFinished turns the result into a GIF.
            showSaveTip(R.drawable.editpage_saving, getResources().getString(R.string.is_saving));
            lastSpeed = currentSpeed();
            lastText = gifText;
            lastMarkId = watermarkView.getMarkResId();
            startExport();
        } else {
            showSaveTip(R.drawable.editpage_saving, getResources().getString(R.string.is_saving));
            // Plain clip: the GIF is written on a new thread and registered with the gallery. If
            // the activity is not resumed when this ends, exporting stays true while
            // exportFinished is true, and onResume shows the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (reverseMode) {
                        exportGif(reverseVideoPath, outputPath);
                    } else {
                        exportGif(sourceVideoPath, outputPath);
                    }
                    exportFinished = true;
                    AppConfig.setHasSaveShare(true);
                    notifyGallery(outputPath);
                    if (isActivityResumed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (new File(outputPath).exists()) {
                                    showSaveResult(R.drawable.editpage_save_succ, getString(R.string.saving_emoji_to_gallery_success));
                                    // A successful save offers the guide overlay.
                                    if (!isGuideShowing()) {
                                        showGuideOverlay();
                                    }
                                } else {
                                    showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
                                }
                                enableControls();
                                subtitleInput.setEnabled(true);
                                exporting = false;
                                exportFinished = true;
                            }
                        });
                    }
                }
            }).start();

        }

    }

    /**
     * Always encodes at a 240 by 240 size and uses the playback speed recorded when the save or
     * share started (lastSpeed), so a speed change alters the GIF timing.
     */
    public void exportGif(final String videoPath, final String path) {
        ImageEncoder.encodeScaled(videoPath, 240, 240, path, lastSpeed);
    }

    private void startExport() {

        // The exporter renders the reversed clip when reverse mode is on, with the recorded width
        // and height and the stored rotation.
        RecordParameter recParams = new RecordParameter(recordParams.getWidth(), recordParams.getHeight(), 0, null, null,
                reverseMode ? reverseVideoPath : recordParams.getPath());
        videoExporter = new VideoPlayThread(getApplicationContext(), rotationFilter, recParams, true);
        
            // Only non-blank text is captured: the whole input container is copied into a bitmap
            // and handed over through setFrameBitmap.
            if (subtitleInput != null && subtitleInput.getText().toString().trim().length() > 0) {
                inputContainer.setDrawingCacheEnabled(true);
                textBitmap = Bitmap.createBitmap(inputContainer.getDrawingCache());
                inputContainer.setDrawingCacheEnabled(false);
                videoExporter.setFrameBitmap(textBitmap);
            }

            // When a watermark is shown, its resource id is passed through setVolume.
            if (watermarkView.isWatermarkVisible()) {
                videoExporter.setVolume(watermarkView.getMarkResId());
            }

        // Every outcome recycles the caption bitmap. Only onStarted brings an output path, which
        // is stored with the outcome so onResume can replay it.
        videoExporter.setCallback(new VideoPlayThread.PlaybackCallback() {
            @Override
            public void onCancelled() {

                if(textBitmap != null) {
                    textBitmap.recycle();
                }
                exportSuccess = false;
                onExportFinished(null, false);

            }

            @Override
            public void onError() {

                if(textBitmap != null) {
                    textBitmap.recycle();
                }
                exportSuccess = false;
                onExportFinished(null, false);

            }

            @Override
            public void onStarted(String output, int outputWidth, int outputHeight) {
                AppConfig.setHasSaveShare(true);
                if(textBitmap != null) {
                    textBitmap.recycle();
                }
                exportSuccess = true;
                exportedPath = output;
                onExportFinished(output, true);
            }
        });

        videoExporter.start();
    }

    private void onExportFinished(final String path, final boolean success) {

        // A failed export that ends while paused leaves exporting set, so onResume replays it.
        if (!success) {
            exportFinished = true;
            enableControls();
            // Only a resumed activity removes the partial file, ends exporting and shows the
            // failure.
            if (isActivityResumed()) {
                if(path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                exporting = false;
                showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
                subtitleInput.setEnabled(true);
            }
        } else {
            // On success a new thread converts the intermediate video at path into the GIF at
            // outputPath. The conversion is skipped when exportFinished is already true, which is
            // the case when onResume replays this call. The intermediate file is deleted
            // afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (exporting && !exportFinished) {
                        exportGif(path, outputPath);
                        exportFinished = true;
                    }
                    if(path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // The gallery entry, result and pending share or guide run only if the
                    // activity is resumed; otherwise the flags stay set and onResume calls this
                    // again.
                    if (isActivityResumed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (outputPath != null && new File(outputPath).exists()) {

                                    notifyGallery(outputPath);
                                    showSaveResult(R.drawable.editpage_save_succ, getString(R.string.saving_emoji_to_gallery_success));
                                    if (pendingShareTarget != -1) {
                                        if (MediaRepository.getItems().size() > 0) {
                                            dispatchShare();
                                        } else {
                                            shareFile(outputPath);
                                        }
                                    } else {
                                        if (!isGuideShowing()) {
                                            showGuideOverlay();
                                        }

                                    }
                                } else {
                                    showSaveResult(R.drawable.editpage_save_fail, getString(R.string.emoji_save_failed));
                                }
                                subtitleInput.setEnabled(true);
                                enableControls();
                            }

                        });
                        exportFinished = true;
                        exporting = false;
                    }
                }
            }).start();
        }
    }

    private void notifyGallery(String path) {
        broadcastToGallery(path);
    }

    /**
     * Scans one file once the connection is up and disconnects when the scan completes. mScanner
     * must be assigned before connect, since onMediaScannerConnected uses it.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        MediaScanClient(final String filePath, final String mimeType) {
            mFilePath = filePath;
            mMimeType = mimeType;
        }

        @Override
        public void onMediaScannerConnected() {
            mScanner.scanFile(mFilePath, mMimeType);

        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            mScanner.disconnect();
        }

        private MediaScannerConnection mScanner;
        private String mFilePath;
        private String mMimeType;
    }

    private void broadcastToGallery(String path) {
        // Registers the GIF in three ways: a MediaStore row, a scan-file broadcast and a
        // MediaScannerConnection scan. A missing file makes insertImageFile throw, and then
        // neither scan starts.
        try {
            insertImageFile(getApplication().getContentResolver(), path, new File(path).getName(), new File(path).getName());


            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(path)));
            getApplication().sendBroadcast(scanIntent);

            MediaScanClient client = new MediaScanClient(path, "image/gif");
            MediaScannerConnection scanner = new MediaScannerConnection(getApplication(), client);
            client.mScanner = scanner;
            scanner.connect();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void insertImageFile(ContentResolver resolver, String imagePath, String title, String desc) throws
            FileNotFoundException {
        // The stream is opened only to confirm the file exists, which throws FileNotFoundException
        // otherwise; no bytes are read, and the stream is closed in finally.
        final FileInputStream imageFileStream = new FileInputStream(imagePath);
        try {
            insertMediaRecord(resolver, title, imagePath);
        } finally {
            try {
                imageFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String insertMediaRecord(ContentResolver resolver, String title, String imagePath) {
        // Inserts a row with the title, file path and GIF MIME type into the external images
        // table. Returns its URI as a string, or null when the insert fails or throws.
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DATA, imagePath);
        values.put(Images.Media.MIME_TYPE, "image/gif");

        Uri uri = null;
        String stringUri = null;
        try {
            uri = resolver.insert(Uri.parse("content://media/" + "external/images/media"),
                    values);
        } catch (Exception e) {
            uri = null;
        }

        if (uri != null) {
            stringUri = uri.toString();

        }
        return stringUri;
    }

    private void showSaveTip(int resId, String msg) {
        // Disables controls while the tip shows; the icon spins once every 1.5 s, and the tip bar
        // slides in from the top after 10 ms.
        saveTipIcon.setBackgroundResource(resId);
        saveTipText.setText(msg);
        disableControls();

        RotateAnimation rotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1500);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setFillAfter(false);
        saveTipIcon.setAnimation(rotateAnim);

        final Animation slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.translate_in_from_top_anim);

        topSavingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                topSavingLayout.clearAnimation();
                topSavingLayout.setVisibility(View.VISIBLE);
                topSavingLayout.setAnimation(slideInAnimation);
                slideInAnimation.start();
            }
        }, 10);
    }

    public void showSaveResult(int resId, String msg) {
        // Stops the spin and replaces the icon and message, then slides the bar out after a 1000
        // ms offset and hides it when done. Controls are not enabled here; callers do that.
        saveTipIcon.clearAnimation();

        topSavingLayout.clearAnimation();
        saveTipIcon.setBackgroundResource(resId);
        saveTipText.setText(msg);
        final Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.translate_out_to_top_anim);
        slideOut.setStartOffset(1000);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topSavingLayout.clearAnimation();
                topSavingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideOut.startNow();
        topSavingLayout.setAnimation(slideOut);
    }

    private void disableControls() {
        // Dims the hot text, speed, reverse, close, save and share controls to 0.6 alpha and
        // disables them. Each radio button is disabled separately, because disabling the group
        // does not reach its children.
        hotTextView.setAlpha(0.6f);
        hotTextView.setEnabled(false);
        hotTextView.setClickable(false);
        hotTextBtn.setAlpha(0.6f);
        hotTextBtn.setEnabled(false);
        hotTextBtn.setClickable(false);

        speedGroup.setAlpha(0.6f);
        speedGroup.setEnabled(false);
        speedGroup.setClickable(false);

        reversePlayBtn.setAlpha(0.6f);
        reversePlayBtn.setEnabled(false);
        reversePlayBtn.setClickable(false);

        speedFastRadio.setEnabled(false);
        speedFastRadio.setClickable(false);
        speedNormalRadio.setEnabled(false);
        speedNormalRadio.setClickable(false);
        speedLowRadio.setEnabled(false);
        speedLowRadio.setClickable(false);


        closeBtn.setAlpha(0.6f);
        closeBtn.setEnabled(false);
        closeBtn.setClickable(false);
        saveBtn.setAlpha(0.6f);
        saveBtn.setEnabled(false);
        saveBtn.setClickable(false);

        shareBtn.setAlpha(0.6f);
        shareBtn.setEnabled(false);
        shareBtn.setClickable(false);
    }

    private void enableControls(){
        // Reverses every change made by disableControls.
        hotTextView.setAlpha(1.0f);
        hotTextView.setEnabled(true);
        hotTextView.setClickable(true);

        hotTextBtn.setAlpha(1.0f);
        hotTextBtn.setEnabled(true);
        hotTextBtn.setClickable(true);

        speedGroup.setAlpha(1.0f);
        speedGroup.setEnabled(true);
        speedGroup.setClickable(true);

        speedFastRadio.setEnabled(true);
        speedFastRadio.setClickable(true);
        speedNormalRadio.setEnabled(true);
        speedNormalRadio.setClickable(true);
        speedLowRadio.setEnabled(true);
        speedLowRadio.setClickable(true);
        closeBtn.setAlpha(1.0f);
        closeBtn.setEnabled(true);
        closeBtn.setClickable(true);
        saveBtn.setAlpha(1.0f);
        saveBtn.setEnabled(true);
        saveBtn.setClickable(true);

        shareBtn.setAlpha(1.0f);
        shareBtn.setEnabled(true);
        shareBtn.setClickable(true);

        reversePlayBtn.setAlpha(1.0f);
        reversePlayBtn.setEnabled(true);
        reversePlayBtn.setClickable(true);
    }

    private void hideEditorControls() {

        // Hides the hot text row, reverse button, speed group and bottom tools while a panel or
        // the keyboard is up; showEditorControls brings the same four back.
        hotTextLayout.setVisibility(View.GONE);
        reversePlayBtn.setVisibility(View.GONE);
        speedGroup.setVisibility(View.GONE);
        bottomToolsLayout.setVisibility(View.GONE);
    }

    private void showEditorControls() {

        hotTextLayout.setVisibility(View.VISIBLE);
        reversePlayBtn.setVisibility(View.VISIBLE);
        speedGroup.setVisibility(View.VISIBLE);

        bottomToolsLayout.setVisibility(View.VISIBLE);
    }

    private void layoutWatermark() {
        // Fits the watermark to the preview. The top margin is the surface top, the right margin
        // is the gap between the surface and the screen edge, and the scale is surface width over
        // screen width, for example 1040 / 1080 ≈ 0.96.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int mediaSurfaceTop = mediaSurface.getTop();
        int mediaSurfaceRight = mediaSurface.getRight();

        int left = 0;
        int top = mediaSurfaceTop;
        int right = screenSize.x - mediaSurfaceRight;
        int bottom = 0;
        watermarkView.setMargins(left, top, right, bottom);
        float scale = (float) mediaSurface.getWidth() / screenSize.x;
        watermarkView.setScale(scale);
        watermarkView.updateWatermark();

    }

    private void showWatermarkPanel() {
        int[] panelSize = ViewUtil.measureSize(watermarkControllerLayout);

        // The watermark moves up by the panel's height so that it stays visible above the panel.
        watermarkView.animateShift(panelSize[1], true);
        ensureWatermarkFragment();
        // The panel slides up from its measured height to 0 over 100 ms, becoming visible when the
        // animation starts, and the editor controls are hidden.
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                watermarkControllerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                watermarkControllerLayout.clearAnimation();
            }
        }, 100, watermarkControllerLayout, "translationY", panelSize[1], 0.0f);

        hideEditorControls();
    }

    private void hideWatermarkPanel() {
        // Animate things out
        AnimatorUtils.animateTranslation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                watermarkControllerLayout.clearAnimation();
                watermarkControllerLayout.setVisibility(View.GONE);
                showEditorControls();
            }
        }, 100, watermarkControllerLayout, "translationY", watermarkControllerLayout.getHeight());

        // watermarkFragment is created by ensureWatermarkFragment inside showWatermarkPanel, so
        // this relies on the panel having been shown before.
        watermarkFragment.hide();
    }

    private void ensureWatermarkFragment() {
        // Built once, on first use. Closing from the fragment hides the panel, and a pick updates
        // watermarkView at once.
        if (watermarkFragment == null) {
            watermarkFragment = new WatermarkFragment();
            watermarkFragment.setBgColor(getResources().getColor(R.color.bottom_bar_background_gray));
            watermarkFragment.setListener(new WatermarkFragment.WatermarkListener() {
                @Override
                public void onClose() {
                    hideWatermarkPanel();
                }

                @Override
                public void onWatermarkSelected(View selectedView, WatermarkItem selection, int position) {
                    watermarkView.setWatermarkInfo(selection, true);
                }
            });

            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_watermark_controller, watermarkFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Share target codes: 5 and 2 may also schedule the guide after 600 ms, 1 shares to chat, 3
     * uses the external helper with the file URI, and 4 lets the user pick any app. Unless a guide
     * is due, pendingShareTarget is reset to -1, so a later save shows the guide overlay.
     */
    private void dispatchShare() {
        // Share helpers receive a file URI string built from outputPath.
        String path = "file://" + outputPath;
        switch (pendingShareTarget) {
            case 5:
                reportShareEvent(5);
                ExternalShareHelper.launch(this);
                if (AppConfig.isShowGuideVideoQqZone()) {
                    uiHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_SHARE_GUIDE, 600);
                }
                break;
            case 1:
                ShareToChat.share(this, path);
                reportShareEvent(3);
                break;
            case 3:
                reportShareEvent(4);
                ExternalShareHelper.share(this, path);
                break;
            case 4:
                reportShareEvent(3);
                ExternalShareHelper.shareToOtherApp(this, path);
                break;

            case 2:
                reportShareEvent(6);
                GalleryShareHelper.launch(this);
                if (AppConfig.isShowGuideVideoSinaWeibo()) {
                    uiHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_SHARE_GUIDE, 600);
                }
                break;

        }
        if (!uiHandler.hasMessages(HANDLER_MSG_SHOW_SHARE_GUIDE)) {
            pendingShareTarget = -1;
        }
    }

    private void reportShareEvent(int shareType) {
        new ShareReporter().report(3, shareType, 1);
    }

    public void showShareGuide(int shareTarget) {
        // Reports the share and opens the guide screen, with a separate mode for each of targets
        // 4, 5 and 2; any other target only clears pendingShareTarget.
        switch (shareTarget) {
            case 4:
                reportShareEvent(3);
                GuideShareActivity.startGuideShare(getApplicationContext(), 1, true);
                break;

            case 5:
                reportShareEvent(5);
                GuideShareActivity.startGuideShare(getApplicationContext(), 2, true);
                break;

            case 2:
                reportShareEvent(6);
                GuideShareActivity.startGuideShare(getApplicationContext(), 4, true);
                break;

        }
        this.pendingShareTarget = -1;



    }

    public void shareFile(String filepath){

        // Sends the file through the system chooser as an ACTION_SEND stream in a new task, then
        // clears the pending share target.
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Master相机" );
        startActivity(Intent.createChooser(intent, "来自Master相机"));
        pendingShareTarget = -1;

    }

    private void reportEditStat(int actionType){
        // Fills the static CaptureState fields before reporting. textState is 0 when empty, 1 for
        // an unchanged preset and 2 when edited. playMode is 1 for reverse and 2 for forward. The
        // watermark name is empty when watermarks are disabled.
        CaptureState.actionType = actionType;
        CaptureState.speedMode = speedModeIndex();
        CaptureState.watermarkName = ViewUtil.isWatermarkDisabled(getBaseContext()) ? "" : watermarkView.getWatermarkName();
        CaptureState.textState = isTextEmpty() ? 0 :
                isTextUnchanged() ? 1 : 2;
        CaptureState.text = subtitleInput.getText().toString();
        CaptureState.textColor = colorPicker.getSelectedColor();
        CaptureState.playMode = reverseMode ? 1 : 2;
        CaptureState.report();
    }


}
