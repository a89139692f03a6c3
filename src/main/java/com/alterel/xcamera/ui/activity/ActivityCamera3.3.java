package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.engine.emoji.EmojiData;
import com.alterel.xcamera.engine.mapping.MappingFilter;
import com.alterel.xcamera.engine.record.RecordChecker;
import com.alterel.xcamera.stats.report.ActionReporter2;
import com.alterel.xcamera.stats.report.ActionState;
import com.alterel.xcamera.stats.report.CaptureReporter;
import com.alterel.xcamera.stats.report.CaptureState;
import com.alterel.xcamera.stats.report.EditStatReport;
import com.alterel.xcamera.stats.report.FilterGroupReporter;
import com.alterel.xcamera.stats.report.FilterListReporter;
import com.alterel.xcamera.stats.report.TextEventLogger;
import com.alterel.xcamera.ui.StyleTextView;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.panel.mapping.EmotionSelectCallback;
import com.alterel.xcamera.ui.panel.mapping.EmotionTextCallback;
import com.alterel.xcamera.ui.panel.mapping.MappingPanel;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.CameraTouchView;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.alterel.xcamera.util.AnalyticsTracker;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DimenUtils;
import com.cmcm.support.base.StringUtil;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity  implements View.OnClickListener,
        View.OnLayoutChangeListener, CameraEventSource.CameraEventCallback,
        CameraEventListener.CornerFilterListener, EmotionGroupFragment.GroupChangeListener,
        EmotionTextCallback, EmotionSelectCallback, l.a, l.d {

    private static final String TAG = "ccx";
    private static final long DURATION = 200L;

    private TextView topHintText;
    private TextView bottomHintText;
    private AlphaBtn ratioButton;
    private LinearLayout toolbarLayout;
    private LinearLayout actionLayout;
    private AlphaBtn menuButton;
    private LinearLayout menuLayout;
    private TextView menuText;
    private AlphaBtn settingsButton;
    private TextView statusText;
    private ImageView previewImage;
    private LinearLayout filterContainer;
    private TextView firstOptionText;
    private TextView secondOptionText;
    private TextView thirdOptionText;
    private CameraTouchView touchView;
    private int screenWidth;
    private int screenHeight;
    private int cameraState;
    private int currentMode;
    private MappingNameText mappingNameText;
    private View maskView;
    private TextView fourthOptionText;
    private TextView fifthOptionText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private RelativeLayout contentContainer;
    private TextView firstTabText;
    private TextView secondTabText;
    private TextView thirdTabText;
    private View bottomOverlay;
    private AlphaBtn emotionButton;
    private StyleTextView hotText;
    private View emotionContainer;
    private EmotionSubtitleEditText subtitleEditText;
    private View bottomBar3;
    private ColorPicker colorPicker;
    private ExposureView exposureView;
    private RelativeLayout filterPanel2;
    private TextView emojiLeadText;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private RelativeLayout bottomBar4;
    private EditText keyboardEditText;
    private boolean textSubmitted;
    private String originalText;
    private String currentText;
    private MappingFilter cameraHolder;
    private EmotionGroupFragment emotionGroup;
    private MappingPanel emojiStatusHolder;
    private TextView emojiHintText2;
    private HorizonScrollView horizonScroll;
    private RelativeLayout cameraContainer;
    private KeyListener defaultKeyListener;
    private TextView emojiHintText;
    private ObjectAnimator emojiTipHideAnimator;
    private ObjectAnimator emojiTipShowAnimator;
    private byte captureState;
    private LinearLayout leadDialogView;
    private l renderHandler;
    private CameraEventListener cameraState2;
    private CameraController cameraController;
    private GLSurfaceView glSurfaceView;
    private RelativeLayout mainPanel;
    private AlphaBtn effectBtn;
    private AlphaBtn anchorView;
    private TextView countdownText;
    private TextView modeText;
    private AlphaBtn switchCameraButton;
    private TakeImageBtn shutterButton;
    private int selectedTab = 0;
    private int count = 0;
    private boolean cameraReady = false;
    private boolean hasSavedMode = false;
    private String currentEmojiKey = null;
    UiHandler uiHandler = new UiHandler(this);
    private String currentFilterName = "";
    private boolean editorOpened = false;
    private boolean guideShown = false;
    private int captureMode = 0;
    private boolean dirtyFlag = false;
    private String emotionText = "";
    private boolean hintPending = false;

    class InitFinishListener implements CameraController.InitCallback {

        @Override
        public void onInitFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onInitFinish");
                    findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    class FilterClickListener implements View.OnClickListener {

        /**
         * Click statistics are tagged before the filter is applied, so the report and the
         * selection see the same clickType and selectType.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CaptureState.clickType = 2;
            ActionState.selectType = 1;
            // This condition is true for every id, since no id can equal two different mode
            // indexes at once, so once the filter lead has been shown every filter click sets
            // needsRefresh.
            if (!AppConfig.isFirstShowFilterLead() && (id != frontModeIndex || id != backModeIndex)) {
                needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(id));
            selectFilterItem(id, true);
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return this.pageViews != null? this.pageViews.size(): 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.pageViews.get(position));
            return this.pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pageViews.get(position));
        }
    }

    private void initViews2() {
        this.bottomOverlay = findViewById(R.id.mainpage_hottext_ll);
        this.emotionButton = (AlphaBtn) findViewById(R.id.mainpage_hottext_btn);
        if (!AppConfig.isHasClickHotTextIcon()) {
            this.emotionButton.showBadge();
            this.emotionButton.getBadgeViewHelper().setBadgeBgColor(getResources().getColor(R.color.badge_color_red));
            this.emotionButton.getBadgeViewHelper().setBadgeHorizontalMargin(0);
            this.emotionButton.getBadgeViewHelper().setBadgeVerticalMargin(0);
        } else {
            this.emotionButton.hideBadge();
        }
        this.hotText = (StyleTextView) findViewById(R.id.mainpage_hottext_tv);
        this.colorPicker = (ColorPicker) findViewById(R.id.emotion_color_picker);
        Rect mScreenSize = new Rect();
        this.getWindowManager().getDefaultDisplay().getRectSize(mScreenSize);
        DisplayMetrics realSize = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(realSize);
        int realHeight = realSize.heightPixels;
        // With an on-screen navigation bar, place the hot text row right below the preview
        if (mScreenSize.bottom != realHeight) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.surfaceView);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            layoutParams.topMargin = DimenUtils.dp2px(5.0f);
            this.bottomOverlay.setLayoutParams(layoutParams);
            this.hotText.setPadding(0, 0, 0, 0);
        }
        this.emotionContainer = findViewById(R.id.mainpage_emotionText_tab_layout);
        this.subtitleEditText = (EmotionSubtitleEditText) findViewById(R.id.emotionText_input);
        this.bottomBar3 = findViewById(R.id.shadowCover);
        this.bottomBar3.setOnClickListener(this);
        // The original key listener is kept so enableInput can restore it after disableInput has
        // set it to null.
        this.defaultKeyListener = this.subtitleEditText.getKeyListener();
        this.disableInput();
    }

    private void bindListeners() {
        this.firstTabText.setOnClickListener(this);
        this.secondTabText.setOnClickListener(this);
        this.thirdTabText.setOnClickListener(this);
        this.leftIcon.setOnClickListener(this);
        this.rightIcon.setOnClickListener(this);
        this.thirdOptionText.setOnClickListener(this);
        this.firstOptionText.setOnClickListener(this);
        this.secondOptionText.setOnClickListener(this);
        this.fourthOptionText.setOnClickListener(this);
        this.fifthOptionText.setOnClickListener(this);
        this.subtitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (emotionGroup != null) {
                    emotionGroup.onInputTextChanged(editable.toString());
                }
            }
        });
        this.subtitleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // In capture mode 1, touching the subtitle field closes any open mapping or bottom
                // panel; returning false still lets the field handle the touch.
                if (captureMode == 1) {
                    if (filterPanel2.getVisibility() == View.VISIBLE) {
                        hideMappingPanel();
                    }
                    if (filterContainer.getVisibility() == View.VISIBLE) {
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
        this.shutterButton.setCallback(new ShutterCallback());
        this.exposureView.setProgressListener(new ExposureView.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                cameraController.setExposure(progress);
            }
        });
    }

    private void initCameraViews() {
        // The text size is scaled by 240 dp divided by the screen width minus 120 dp; on a 360 dp
        // wide screen that factor is 240 / 240 = 1, so the dimension is used as is.
        float screenWidth = DimenUtils.getScreenWidth() - DimenUtils.dp2px(120.0f);
        float textSize = DimenUtils.dp2px(getApplicationContext(), 240.0f) * 1.0f / screenWidth
                * getResources().getDimensionPixelSize(R.dimen.activity_emotiontext_input_text);
        this.subtitleEditText.setTextSize(0, textSize);
    }

    private void disableInput() {
        this.subtitleEditText.setKeyListener(null);
        this.subtitleEditText.setCursorVisible(false);
    }

    private void enableInput() {
        this.subtitleEditText.setKeyListener(this.defaultKeyListener);
        this.subtitleEditText.clearFocus();
    }

    private boolean isInputEmpty() {
        final String s = this.subtitleEditText.getText().toString();
        return TextUtils.isEmpty(s);
    }

    private boolean isInputUnchanged() {
        final String s = this.subtitleEditText.getText().toString();
        // An empty saved text never counts as unchanged, even when the field is empty too.
        return !TextUtils.isEmpty(this.emotionText) && this.emotionText.equals(s);
    }

    private void reportInputEdit() {
        final boolean unchanged = this.isInputUnchanged();
        // Result type is 1 when the text is unchanged and 2 otherwise; dirty is 1 or 2 in the same
        // way, and dirtyFlag is cleared after each report.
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
        report.report(source, dirty, resultType, this.subtitleEditText.getText().toString(), this.colorPicker.getSelectedColor(), this.captureState, (byte)1);
        this.dirtyFlag = false;
    }

    private void hideBottomButtons() {
        this.effectBtn.setVisibility(View.GONE);
        this.ratioButton.setVisibility(View.GONE);
        this.switchCameraButton.setVisibility(View.GONE);
    }

    /**
     * The tip view is created lazily once and reused; with animation it fades in over 200 ms,
     * stays for 1.5 s, then fades out and is set GONE with alpha reset to 0.9 for the next
     * showing.
     */
    private void showEmojiTip(String text, boolean isAnimation) {
        if (this.emojiHintText == null) {
            this.emojiHintText = new TextView(getApplicationContext());
            this.emojiHintText.setBackground(getResources().getDrawable(R.drawable.bg_emoji_longclick_tip));
            this.emojiHintText.setTextColor(getResources().getColor(R.color.white));
            this.emojiHintText.setTextSize(16.0f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, R.id.rl_mainpage_bottom_btn_group);
            params.bottomMargin = DimenUtils.dp2px(getApplicationContext(), 4.35f);
            this.emojiHintText.setLayoutParams(params);
            this.emojiHintText.setPadding(DimenUtils.dp2px(17.5f), DimenUtils.dp2px(10.0f), DimenUtils.dp2px(17.5f), DimenUtils.dp2px(15.15f));
            this.cameraContainer.addView(this.emojiHintText);
        }
        // The tip follows the shutter button's vertical offset so it stays just above it when the
        // button group is moved.
        this.emojiHintText.setTranslationY(this.shutterButton.getTranslationY());
        this.emojiHintText.setText(text);
        if (!isAnimation) {
            this.emojiHintText.setVisibility(View.VISIBLE);
            this.emojiHintText.setAlpha(0.9f);
        } else {
            // A running fade-in is cancelled first so two show animations never overlap on the
            // same view.
            if (this.emojiTipShowAnimator != null) {
                this.emojiTipShowAnimator.cancel();
                this.emojiTipShowAnimator = null;
                this.emojiHintText.clearAnimation();
            }
            this.emojiTipShowAnimator = ObjectAnimator.ofFloat(this.emojiHintText, "alpha", 0f, 0.9f);
            this.emojiTipShowAnimator.setDuration(DURATION);
            this.emojiTipShowAnimator.setAutoCancel(true);
            this.emojiTipShowAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(final Animator animator) {
                    super.onAnimationStart(animator);
                    emojiHintText.setVisibility(View.VISIBLE);
                    emojiHintText.setAlpha(0.9f);
                }

                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    emojiTipHideAnimator = ObjectAnimator.ofFloat(emojiHintText, "alpha", 0.9f, 0f);
                    emojiTipHideAnimator.setDuration(DURATION);
                    emojiTipHideAnimator.setStartDelay(1500L);
                    emojiTipHideAnimator.setAutoCancel(true);
                    emojiTipHideAnimator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            emojiHintText.setVisibility(View.GONE);
                            emojiHintText.setAlpha(0.9f);
                        }
                    });
                    emojiTipHideAnimator.start();
                }
            });
            this.emojiTipShowAnimator.start();
        }
    }

    private void hideEmojiTip() {
        if (this.emojiHintText != null) {
            // The reference is dropped without cancelling, and alpha is reset to 1 rather than 0.9
            // when the view is hidden here.
            if (this.emojiTipShowAnimator != null) {
                this.emojiTipShowAnimator = null;
            }
            if (this.emojiHintText.getVisibility() == View.VISIBLE) {
                this.emojiHintText.clearAnimation();
                this.emojiHintText.setVisibility(View.GONE);
                this.emojiHintText.setAlpha(1f);
            }
        }
    }

    /**
     * The lead tip is anchored above anchorView: its bottom margin is the screen height minus the
     * anchor's top on screen plus 5.35 dp, measured once when the view is first created.
     */
    private void showHint(String text, boolean isAnimation) {
        if (this.emojiLeadText == null) {
            this.emojiLeadText = new TextView(getApplicationContext());
            this.emojiLeadText.setBackground(getResources().getDrawable(R.drawable.bg_emoji_pic_tip));
            this.emojiLeadText.setTextColor(getResources().getColor(R.color.white));
            this.emojiLeadText.setTextSize(16.0f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int[] outLocation = new int[2];
            this.anchorView.getLocationOnScreen(outLocation);
            params.bottomMargin = this.screenHeight - outLocation[1] + DimenUtils.dp2px(5.35f);
            params.leftMargin = outLocation[0];
            this.emojiLeadText.setLayoutParams(params);
            this.emojiLeadText.setGravity(Gravity.CENTER);
            this.emojiLeadText.setPadding(DimenUtils.dp2px(17.5f), DimenUtils.dp2px(10.0f), DimenUtils.dp2px(13.7f), DimenUtils.dp2px(15.15f));
            this.cameraContainer.addView(this.emojiLeadText);
        }
        this.emojiLeadText.setText(text);
        if (!isAnimation) {
            this.emojiLeadText.setVisibility(View.VISIBLE);
            this.emojiLeadText.setAlpha(0.9f);
        } else {
            // fadeOutAnimator actually plays the fade-in and fadeInAnimator the fade-out; the
            // names are swapped relative to what they animate.
            if (this.fadeOutAnimator != null) {
                this.fadeOutAnimator.cancel();
                this.fadeOutAnimator = null;
                this.emojiLeadText.clearAnimation();
            }
            this.fadeOutAnimator = ObjectAnimator.ofFloat(this.emojiLeadText, "alpha", 0f, 0.9f);
            this.fadeOutAnimator.setDuration(DURATION);
            this.fadeOutAnimator.setAutoCancel(true);
            this.fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(final Animator animator) {
                    super.onAnimationStart(animator);
                    emojiLeadText.setVisibility(View.VISIBLE);
                    emojiLeadText.setAlpha(0.9f);
                }

                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    fadeInAnimator = ObjectAnimator.ofFloat(emojiLeadText, "alpha", 0.9f, 0f);
                    fadeInAnimator.setDuration(DURATION);
                    fadeInAnimator.setStartDelay(1500L);
                    fadeInAnimator.setAutoCancel(true);
                    fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            emojiLeadText.setVisibility(View.GONE);
                            emojiLeadText.setAlpha(0.9f);
                        }
                    });
                    fadeInAnimator.start();
                }
            });
            this.fadeOutAnimator.start();
        }
    }

    private void hideLeadTip() {
        if (this.emojiLeadText != null) {
            if (this.fadeOutAnimator != null) {
                this.fadeOutAnimator = null;
            }
            if (this.emojiLeadText.getVisibility() == View.VISIBLE) {
                this.emojiLeadText.clearAnimation();
                this.emojiLeadText.setVisibility(View.GONE);
                this.emojiLeadText.setAlpha(1f);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.leadDialogView != null && this.leadDialogView.getVisibility() == View.VISIBLE) {
            this.hideRaiseBrowLead();
        } else if (!this.handleEditorBack()) {
            if (this.filterContainer.getVisibility() == View.VISIBLE) {
                this.hideBottomPanel();//隐藏底部面板
                ActionState.filterName = FilterRegistry.getFilterName(currentMode);
                // Mode 1 is reported when the editor has been opened in this session, mode 2 when
                // it has not.
                int mode = 1;
                if (!editorOpened) {
                    mode = 2;
                }
                ActionState.report(mode, this.currentFilterName);
                FilterGroupReporter.flush();
                FilterListReporter.flush();
            } else if (this.bottomBar4 != null && this.bottomBar4.getVisibility() == View.VISIBLE) {
                this.hideKeyboardAndPanel();
                this.emojiStatusHolder.finishInput(this.currentText, this.textSubmitted);
                // The last argument tells the logger whether the text was left as it was when
                // editing began.
                TextEventLogger.reportMappingText(this.currentEmojiKey, this.currentText, StringUtil.equals(this.currentText, this.originalText));
            }
            else if (this.filterPanel2.getVisibility() == View.VISIBLE) {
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
        CaptureReporter.reportShow(captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 1);
    }

    @Override
    public void finish() {
        // Release runs on the GL thread through the render handler because the camera controller's
        // GL resources belong to that thread; requestRender makes the queued runnable execute even
        // when nothing else is drawing.
        if(cameraController != null) {
            renderHandler.b(new Runnable() {
                @Override
                public void run() {
                    cameraController.release();
                }
            });
            glSurfaceView.requestRender();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pending messages 1 and 2 are removed so they cannot reach the activity after it is
        // destroyed.
        this.uiHandler.removeMessages(1);
        this.uiHandler.removeMessages(2);
        AppConfig.setIsFirstOpenApp(false);
        super.onDestroy();
    }

    @Override
    public void onEffectApplied(EffectInfo effect, EmojiData data) {
        if (effect != null && !RecordChecker.isInvalid(effect)) {
            this.applyMappingConfig(effect, data);
            // The camera state is captured only once, when the first effect is applied after a
            // reset, so switching between effects keeps the state from before any effect.
            if (this.cameraState == -1) {
                this.cameraState = this.cameraState2.currentState;
            }
            // hasSavedMode becomes true only when one effect replaces a different one; applying
            // the first effect, or the same key again, leaves it false.
            if (this.currentEmojiKey == null) {
                this.hasSavedMode = false;
            }
            if (this.currentEmojiKey != null && !this.currentEmojiKey.equals(effect.getKey())) {
                this.hasSavedMode = true;
            }
            this.currentEmojiKey = effect.getKey();
            this.cameraReady = false;
        } else {
            this.releaseMapping();
            this.cameraReady = false;
            this.hasSavedMode = false;
            this.count = 0;
            this.cameraState = -1;
        }
        // The filter frame is refreshed on both paths so it reflects whether the filter list is
        // now empty.
        this.applyFilterFrame(this.isFilterListEmpty(), null, true);
    }

    @Override
    public void onEffectRemoved(EffectInfo effectInfo, EmojiData emojiData) {
        AppLog.debug("onEmojiTipsClick");
        this.hideMappingPanel();
        // The scroll is delayed 200 ms so it runs after the mapping panel has finished hiding.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizonScroll.scrollToFirst();
            }
        }, 200L);
    }

    @Override
    public void onEffectAdded(EffectInfo effectInfo, EmojiData emojiData, boolean b) {
        AppLog.debug("onShowShakeBrowTips,needShow = " + b);
        this.hintPending = b;
    }

    @Override
    public void onZoomChanged(float value) {
        if (this.cameraHolder != null) {
            this.cameraHolder.setProgress(value);
        }
    }

    @Override
    public void onItemSelected(EffectInfo effect, int pos) {
        if (this.cameraHolder != null) {
            this.cameraHolder.selectItem(pos);
        }
    }

    @Override
    public void showTipWithParams(String hintText, String keyword, int gravity, int id) {
        this.showTextInput(hintText, keyword, gravity, id);
    }

    @Override
    public void onMappingTextChanged(String s) {
        // Text is forwarded only while the mapping panel is showing, so edits made after it closes
        // do not reach the filter.
        if (this.cameraHolder != null && this.emojiStatusHolder.isShowing()) {
            AppLog.info("onMappingTextChanged: " + s);
            this.cameraHolder.setText(s);
        }
    }

    @Override
    public void onResumeUi() {
        this.hideMappingPanel();
    }

    @Override
    public void onStateChanged(boolean isGuideTextShow, boolean isBackArrowShow) {
        this.guideShown = isGuideTextShow;
        // The guide text is shown at most while the show count is below 3, and only when the back
        // arrow is hidden.
        if (AnalyticsTracker.getShowCount() < 3 && isGuideTextShow && !isBackArrowShow) {
            this.showGuideText();
        } else if (!isGuideTextShow) {
            this.emojiHintText2.setVisibility(View.GONE);
        }
    }

    private void hideKeyboardAndPanel() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.keyboardEditText.getWindowToken(), 0);

        // The panel is restored 100 ms later, giving the soft keyboard time to go away before the
        // layout changes back.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainPanel.setVisibility(View.VISIBLE);
                if (bottomBar4 != null && bottomBar4.getVisibility() == View.VISIBLE) {
                    bottomBar4.setVisibility(View.GONE);
                    // The keyboard bar is removed from its parent, not just hidden, so it is built
                    // again the next time it is needed.
                    contentContainer.removeView(bottomBar4);
                }
            }
        }, 100L);
    }
}
