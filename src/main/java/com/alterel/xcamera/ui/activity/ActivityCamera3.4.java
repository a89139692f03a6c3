package com.alterel.xcamera.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.alterel.xcamera.engine.cache.EffectCache;
import com.alterel.xcamera.engine.config.EmojiData;
import com.alterel.xcamera.engine.filter.MappingFilter;
import com.alterel.xcamera.engine.request.EmojiRequest;
import com.alterel.xcamera.engine.store.RecordStore;
import com.alterel.xcamera.preview.PreviewConfig;
import com.alterel.xcamera.report.event.ActionReporter2;
import com.alterel.xcamera.report.event.ActionState;
import com.alterel.xcamera.report.event.CaptureReporter;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.report.event.TextEventLogger;
import com.alterel.xcamera.ui.emotion.GroupChangeListener;
import com.alterel.xcamera.ui.sticker.panel.EmotionSelectCallback;
import com.alterel.xcamera.ui.sticker.panel.EmotionTextCallback;
import com.alterel.xcamera.ui.sticker.panel.MappingPanel;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.AlphaTextView;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.ResourcePreloader;
import com.alterel.xcamera.util.StartupHelper;
import com.cmcm.support.base.StringUtil;
import com.xsj.crasheye.Crasheye;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

/**
 * Camera screen activity: wires the GL preview, filter strip, mapping stickers, GIF text mode and
 * text-mapping input together; most UI changes are funneled through mHandlerMain messages so they
 * run on the main thread.
 */
public class ActivityCamera3 extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener, GroupChangeListener,
        EmotionTextCallback, EmotionSelectCallback, l.a, l.d {
    private TextView modeTipText;
    private TextView titleText;
    private AlphaBtn optionButton;
    private LinearLayout lightSettingLayout;
    private AlphaBtn lightSettingButton;
    private LinearLayout settingLayout;
    private TextView settingText;
    private AlphaBtn settingButton;
    private LinearLayout filterLayout;
    private AlphaBtn filterButton;
    private TextView filterText;
    private LinearLayout stickerLayout;
    private AlphaBtn stickerButton;
    private TextView stickerText;
    private TextView emotionText;
    private RelativeLayout topBarLayout;
    private ImageView previewImage;
    private RelativeLayout bottomBarLayout;
    private ImageView galleryImage;
    private LinearLayout subBottomLayout;
    private FilterHorizontalScrollView filterScrollView;
    private LinearLayout mFilterContainer2;
    private TextView hintText;
    private TextView hintSubText;
    private int mScreenWidth;
    private int screenHeight;
    private ViewStub blackOverlayStub;
    private int currentMode;
    private MappingNameText mappingNameText;
    private PreviewConfig previewConfig;
    private RelativeLayout mMainContainerLayout;
    private TextView mainActionNotice;
    private View gifTextPanel;
    private AlphaBtn emotionButton;
    private EmotionSubtitleEditText mSubtitleEditText;
    private ColorPicker colorPicker;
    private RelativeLayout mMappingInputMask;
    private AlphaTextView mTextCancelButton;
    private AlphaTextView mTextDoneButton;
    private EditText mTextMappingInputView;
    private boolean isInputting;
    private String lastContent;
    private String emptyStr;
    private MappingFilter cameraHolder;
    private MappingPanel emojiStatusHolder;
    private ModeClickListener modeClickListener;
    private TextView emojiActionNotice;
    private HorizonScrollView modeScrollView;
    private ImageView modeIndicator;
    private int modeBeforeGif;
    private long startTime;
    private CameraStartHelper cameraStartHelper;
    private l renderHandler;
    private CameraEventListener cameraState2;
    private CameraController cameraEngine;
    private GLSurfaceView glSurfaceView;
    private RelativeLayout mMainPage;
    private TextView statusText;
    private TakeImageBtn mCaptureImageBtn;
    private List<jp.co.cyberagent.android.gpuimage.d> mFilterList = new ArrayList<>();
    private int modeTab = 0;
    boolean lightOn = false;
    private int tabIndex = 0;
    private int frontModeIndex = 0;
    private int backModeIndex = 0;
    private int count = 0;
    private boolean cameraReady = false;
    private boolean hasSavedMode = false;
    private String mCurrentMappingConfigName = null;
    private int beautyLevel = 0;
    private boolean cameraReady2 = false;
    private boolean isFirstResume = true;
    MainHandler mHandlerMain = new MainHandler(this);
    private boolean guideAllowed = true;
    private int captureMode = 0;
    private boolean mappingTipShown = false;
    private boolean hintHidden = false;
    private boolean mappingFirstLoad = false;
    private int filterIndex2 = 8;
    private boolean notifyFocusLoss = false;

    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            // The init callback can arrive off the main thread, so hiding the overlay is posted to
            // the main handler; touching the view directly from here would break.
            ActivityCamera3.this.mHandlerMain.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    // 8 is View.GONE; the black overlay stays until the engine reports it is
                    // ready.
                    ActivityCamera3.this.findViewById(R.id.black_overlay)
                            .setVisibility(8);
                }
            });
        }
    }

    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            CaptureState.filterSource = 2;
            ActionState.clickSource = 1;
            // needsRefresh is set only after the filter lead has been shown and only when the
            // tapped item differs from both the front and back camera's current choice.
            if (!AppConfig.isFirstShowFilterLead()
                    && (id != ActivityCamera3.this.frontModeIndex && id != ActivityCamera3.this.backModeIndex)) {
                ActivityCamera3.this.needsRefresh = true;
            }
            ActionReporter2.reportFilterSelect(1, FilterRegistry.getFilterName(id));
            ActivityCamera3.this.selectFilterItem(id, true);
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the pager shows no pages rather than failing.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, which is why instantiateItem returns
            // the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            group.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {
            group.removeView(views.get(position));
        }
    }

    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState scrollState) {
            if (scrollState == FilterHorizontalScrollView.ScrollState.IDLE) {
                // Message 4 is sent only once scrolling settles at IDLE, so work tied to it runs
                // once per fling, not on every scroll step.
                ActivityCamera3.this.mHandlerMain.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Replaces the main page with an inflated input overlay for a text mapping; emojiName is both
     * the initial text and the value restored on cancel, while lastContent is the fallback when
     * the user clears the field.
     */
    private void showTextInput(String emojiName, String lastContent, int maxLength, int maxLines) {
        this.lastContent = lastContent;
        this.emptyStr = emojiName;
        // 4 is View.INVISIBLE, so the main page keeps its layout while hidden behind the input
        // mask.
        mMainPage.setVisibility(4);
        mMappingInputMask = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.textmapping_input_layout, null);
        mTextCancelButton = (AlphaTextView) mMappingInputMask.findViewById(R.id.text_mapping_cancel_btn);
        mTextDoneButton = (AlphaTextView) mMappingInputMask.findViewById(R.id.text_mapping_finish_btn);
        mTextMappingInputView = (EditText) mMappingInputMask.findViewById(R.id.text_mapping_edittext);
        // Reset so the first edit of this session triggers reportInputStart exactly once.
        isInputting = false;
        if (mTextMappingInputView != null) {
            mTextMappingInputView.setText(emojiName);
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
                    // Excess characters are cut back to the limit; with no limit given, pasting
                    // "HELLO!" keeps "HELL". setText calls this watcher again, but the second pass
                    // finds the length within the limit and stops.
                    if (ActivityCamera3.this.mTextMappingInputView.getText().length() > limit) {
                        ActivityCamera3.this.mTextMappingInputView.setText(
                                ActivityCamera3.this.mTextMappingInputView.getText().subSequence(0, limit));
                        // The cursor is moved to the end because setText otherwise puts it at the
                        // start.
                        ActivityCamera3.this.mTextMappingInputView.setSelection(
                                ActivityCamera3.this.mTextMappingInputView.getText().length());
                    }
                    if (!ActivityCamera3.this.isInputting) {
                        TextEventLogger.reportInputStart(ActivityCamera3.this.mCurrentMappingConfigName);
                    }
                    ActivityCamera3.this.isInputting = true;
                }
            });
            // A maxLines of zero or less means a single line; this overrides the earlier
            // setMaxLines with the same non-positive value.
            if (maxLines > 0) {
                mTextMappingInputView.setMaxLines(maxLines);
            } else {
                mTextMappingInputView.setMaxLines(1);
            }
            ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, 2);
            mTextMappingInputView.requestFocus();
            mTextMappingInputView.selectAll();
        }
        if (mTextCancelButton != null) {
            mTextCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel always hands back the original emojiName, whatever was typed.
                    ActivityCamera3.this.emojiStatusHolder.setInputText(emojiName, ActivityCamera3.this.isInputting);
                    ActivityCamera3.this.hideInputText();
                    TextEventLogger.reportCancel(ActivityCamera3.this.mCurrentMappingConfigName, emojiName,
                            StringUtil.equals(emojiName, ActivityCamera3.this.lastContent));
                }
            });
        }
        if (mTextDoneButton != null) {
            mTextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = String.valueOf(ActivityCamera3.this.mTextMappingInputView.getText());
                    // An empty field after the user typed falls back to lastContent, so clearing
                    // all text never yields an empty mapping; if nothing was typed, the preset
                    // text passes through unchanged.
                    if (ActivityCamera3.this.isInputting && TextUtils.isEmpty(content)) {
                        content = ActivityCamera3.this.lastContent;
                    }
                    ActivityCamera3.this.emojiStatusHolder.setInputText(content, ActivityCamera3.this.isInputting);
                    ActivityCamera3.this.hideInputText();
                    TextEventLogger.reportFinish(ActivityCamera3.this.mCurrentMappingConfigName, content,
                            StringUtil.equals(content, ActivityCamera3.this.lastContent));
                }
            });
        }
        // A tap outside the field on the mask commits like Done, but is reported separately.
        mMappingInputMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = String.valueOf(ActivityCamera3.this.mTextMappingInputView.getText());
                if (ActivityCamera3.this.isInputting && TextUtils.isEmpty(content)) {
                    content = ActivityCamera3.this.lastContent;
                }
                ActivityCamera3.this.emojiStatusHolder.setInputText(content, ActivityCamera3.this.isInputting);
                ActivityCamera3.this.hideInputText();
                TextEventLogger.reportOutsideClick(ActivityCamera3.this.mCurrentMappingConfigName, content,
                        StringUtil.equals(content, ActivityCamera3.this.lastContent));
            }
        });
        // The overlay is added last, so all listeners are in place before it can be seen.
        mMainContainerLayout.addView(mMappingInputMask);
    }

    // X position in the window of the filter item at the given index
    private int toModeIndex(int index) {
        int[] location = new int[2];
        // Needs the filter strip to be laid out; before layout the child's window position is not
        // meaningful.
        mFilterContainer2.getChildAt(index).getLocationInWindow(location);
        return location[0];
    }

    // Highlights the tab of the filter group that lies under the screen's center
    private void updateBottomTab() {
        int beautyX = toModeIndex(FilterRegistry.beautyEnd);
        int landscapeX = toModeIndex(FilterRegistry.landscapeEnd);
        int foodX = toModeIndex(FilterRegistry.foodEnd);
        int artX = toModeIndex(FilterRegistry.artEnd);
        int center = mScreenWidth / 2;
        if (beautyX < center && landscapeX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_landscape);
        } else if (landscapeX < center && foodX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_food);
        } else if (foodX < center && artX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_video);
        } else if (artX < center) {
            updateTabColors(R.id.sub_bottom_tab_layout_art);
        } else if (beautyX > center) {
            updateTabColors(R.id.sub_bottom_tab_layout_portrait);
        }
    }

    private void resetMapping(EffectInfo effectInfo) {
        // Only effects in state 1 are reset, to state 0 with a zero update time, and then
        // persisted; other states and null are left alone.
        if (effectInfo != null && 1 == effectInfo.getState().intValue()) {
            effectInfo.setState(Integer.valueOf(0));
            effectInfo.setUpdateTime(Long.valueOf(0L));
            RecordStore.getInstance().update(effectInfo);
            if (emojiStatusHolder != null) {
                emojiStatusHolder.refresh();
            }
        }
    }

    /**
     * A null config is treated as a broken effect: it is logged and the effect's stored state is
     * reset rather than applied.
     */
    private void applyMappingConfig(EffectInfo effectInfo, EmojiData config) {
        if (config == null) {
            Log.e("activityCamera3 -> ", "config is null." + effectInfo);
            resetMapping(effectInfo);
        } else {
            AppLog.debug("activityCamera3 -> ", "setMappingConfig:" + effectInfo.getName());
            Crasheye.addExtraData("MappingSticker", effectInfo.getName());
            // One MappingFilter is created lazily and reused; a later effect of a different type
            // still goes through the filter built for the first type until releaseMapping drops
            // it.
            if (cameraHolder == null) {
                cameraHolder = new MappingFilter(config.getType());
                cameraHolder.setController(cameraEngine);
                cameraEngine.addMappingFilter(cameraHolder);
                mappingFirstLoad = false;
                startTime = System.currentTimeMillis();
            }
            // Extra filters from the previous effect are removed before the new ones are added so
            // they do not pile up.
            clearFilters();
            // Type -6 is the text mapping path: pending message 2 is cancelled and notices are
            // cleared, and no trigger tip, title or callback is set up.
            if (-6 == config.getType()) {
                mHandlerMain.removeMessages(2);
                cameraReady2 = false;
                mainActionNotice.setText("");
                mappingNameText.setText("");
                cameraHolder.reset();
                applyFilters(effectInfo, config);
                EmojiRequest request = new EmojiRequest(config, effectInfo.getLocalPath(), effectInfo.getMappingKey());
                cameraHolder.loadTextMapping(config, request, effectInfo.getMappingKey());
                blackOverlayStub.setVisibility(8);
                filterIndex2 = 8;
            } else {
                EmojiRequest request = new EmojiRequest(config, effectInfo.getLocalPath(), effectInfo.getMappingKey());
                cameraHolder.loadMapping(config, request, effectInfo.getMappingKey());
                cameraHolder.addCallback(mappingCallback);
                if (config.getTrigger() != null) {
                    mappingTipShown = false;
                    hintHidden = false;
                    mainActionNotice.setVisibility(8);
                    // Both branches choose the same string, so the trigger action does not change
                    // the tip text.
                    String tip = "a".equalsIgnoreCase(config.getTrigger().getAction())
                            ? getString(R.string.mapping_tips_open_mouse)
                            : getString(R.string.mapping_tips_open_mouse);
                    mainActionNotice.setText(tip);
                } else {
                    hintHidden = true;
                    if (!TextUtils.isEmpty(config.getTitle())) {
                        mappingNameText.showName(config.getTitle());
                        if (emojiActionNotice.getVisibility() == 0) {
                            emojiActionNotice.setVisibility(8);
                        }
                        if (config.getGuide() != null) {
                            // filterIndex2 becomes -1 only for titled effects that have a guide;
                            // every other path sets it back to 8.
                            filterIndex2 = -1;
                        }
                    }
                }
                // Message 2 fires one second later; the text mapping path cancels it instead.
                mHandlerMain.sendEmptyMessageDelayed(2, 1000L);
                guideAllowed = true;
                applyFilters(effectInfo, config);
            }
        }
    }

    private void applyFilters(EffectInfo effectInfo, EmojiData config) {
        int filterIndex = FilterRegistry.indexOfFilter(config.getFilterName());
        AppLog.print("filterName:" + config.getFilterName() + " id=" + filterIndex);
        // An unknown filter name (index -1) falls back to item 4.
        selectFilterItem(-1 == filterIndex ? 4 : filterIndex, false);
        // The config null check comes after config was already used above, so a null config has
        // failed before reaching it.
        if (config != null && !TextUtils.isEmpty(config.getFilterList())) {
            List<jp.co.cyberagent.android.gpuimage.d> filterList = FilterRegistry.getFiltersByName(getApplicationContext(),
                    config.getFilterList());
            // mFilterList holds exactly the extra filters that are on the engine, so clearFilters
            // can remove the same set later.
            mFilterList.clear();
            mFilterList.addAll(filterList);
            cameraEngine.addFilters(mFilterList);
        }
    }

    private void clearFilters() {
        if (mFilterList != null && mFilterList.size() != 0) {
            cameraEngine.removeFilters(mFilterList);
            mFilterList.clear();
        }
    }

    /**
     * Drops the mapping filter and its callback, restores the slim-face level, and sets the
     * per-camera filter index back to a plain filter.
     */
    private void releaseMapping() {
        clearFilters();
        if (cameraHolder != null) {
            cameraEngine.clearMappingFilter();
            cameraHolder.removeCallback(mappingCallback);
            cameraHolder = null;
        }
        cameraEngine.setSmallFaceLevel(AppConfig.getSmallFaceLevel());
        cameraReady2 = false;
        mHandlerMain.removeMessages(1);
        blackOverlayStub.setVisibility(8);
        filterIndex2 = 8;
        // This condition reduces to cameraReady alone.
        if (!hasSavedMode && cameraReady || hasSavedMode && cameraReady) {
            if (cameraState2.isFrontCamera()) {
                frontModeIndex = count;
            } else {
                backModeIndex = count;
            }
            currentMode = count;
        } else {
            applyFilter(getActiveModeIndex());
            if (cameraState2.isFrontCamera()) {
                frontModeIndex = currentMode;
            } else {
                backModeIndex = currentMode;
            }
        }
        mainActionNotice.setVisibility(8);
        hintHidden = false;
        // The effect cache is cleared on each release, so the next mapping loads from scratch.
        EffectCache.getInstance().clear();
        CaptureState.mappingType = 0;
    }

    @Override
    protected void onResume() {
        AppLog.debug("activityCamera3 -> ", "onResume");
        super.onResume();
        if (AppConfig.isEmotionBadgeEnabled()) {
            emotionButton.showBadge();
        }
        // Removes any pending message 9 so it cannot fire after the screen has come back.
        mHandlerMain.removeMessages(9);
        // The camera is restarted only when no start helper exists; the engine is resumed on every
        // resume.
        if (cameraStartHelper == null) {
            restartCamera(false);
        }
        resumeEngine();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus && notifyFocusLoss) {
            mHandlerMain.sendEmptyMessage(1365);
        }
    }

    private void resumeEngine() {
        if (cameraEngine != null) {
            // The engine is resumed on the GL thread through the render handler, and requestRender
            // wakes that thread so the queued task runs.
            renderHandler.a(new Runnable() {
                @Override
                public void run() {
                    ActivityCamera3.this.cameraEngine.resume();
                }
            });
            glSurfaceView.requestRender();
        }
    }

    private void pauseEngine() {
        // The pause is skipped while finishing, so a closing activity queues no GL work.
        if (cameraEngine != null && !isFinishing()) {
            renderHandler.a(new Runnable() {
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
        // Only request 1 with data, and only while in GIF mode (captureMode 1), applies returned
        // GIF text.
        if (requestCode == 1 && intent != null && captureMode == 1) {
            applyGifText(intent.getExtras());
        }
    }

    private void applyGifText(Bundle bundle) {
        // String.valueOf turns a missing extra into the text "null", so gifText is never null here
        // and Color.parseColor throws on a missing color.
        String textColor = String.valueOf(bundle.get("para_text_color"));
        String gifText = String.valueOf(bundle.get("para_gif_text"));
        CaptureState.textColor = textColor;
        mSubtitleEditText.setTextColor(Color.parseColor(textColor));
        mSubtitleEditText.setText(gifText);
        colorPicker.setSelectedColor(textColor);
        // Black text gets a white stroke, any other color a black one
        if (textColor.contains("000000")) {
            mSubtitleEditText.setStrokeColor(getResources().getColor(R.color.white));
        } else {
            mSubtitleEditText.setStrokeColor(getResources().getColor(R.color.black));
        }
        if (gifText != null && gifText.length() > 0) {
            showSubtitleText();
        }
    }

    private void restartCamera(boolean reopen) {
        // Skipped on the first resume; after that, a camera that is closed is restarted with the
        // saved facing and flash state, and only otherwise does reopen force a reopen.
        if (!isFirstResume && !cameraState2.isCameraOpened()) {
            AppConfig.setCameraFacing(cameraState2.getCameraFacing());
            updateLightSetting();
            startPreview(1, cameraState2.isCameraOpened(), false, previewConfig.getRatio());
        } else if (reopen) {
            cameraState2.reopenCamera();
            applyFilterFrame(isFlashEnabled(), null, true);
        }
        // Cleared after the first call, so later resumes can take the restart path.
        isFirstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideDetailTip();
    }

    private void initBeauty() {
        beautyLevel = AppConfig.getBeautyLevel();
        cameraEngine.setBeautyLevel(beautyLevel);
        updateBeautyUi();
        cameraEngine.setSmallFaceLevel(AppConfig.getSmallFaceLevel());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initModeScroll();
        showFirstModeIndicator();
        initFilterItems();
        setupViews();
        // Posted so the picker is reset after setup finishes; 8 hides it until GIF mode shows it.
        mHandlerMain.post(new Runnable() {
            @Override
            public void run() {
                ActivityCamera3.this.colorPicker.setSelectedColor("#FFFFFF");
                ActivityCamera3.this.colorPicker.setVisibility(8);
            }
        });
        initFirstLaunchTime();
        Bundle extras = getIntent().getExtras();
        // With EXTRA_AUTO_SELECT_STICK, the sticker panel opens 400 ms later so the views are
        // ready first.
        if (extras != null && extras.getBoolean("EXTRA_AUTO_SELECT_STICK")) {
            mHandlerMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCamera3.this.selectCategory("cat2");
                    ActivityCamera3.this.openStickerPanel();
                }
            }, 400L);
        }
        StartupHelper.markReady();
    }

    private void initFirstLaunchTime() {
        // A stored value of 0 means no first launch time yet; it is written once and never
        // overwritten.
        if (AppConfig.getFirstLaunchTime() == 0L) {
            AppConfig.setFirstLaunchTime(System.currentTimeMillis());
        }
    }

    private void initModeScroll() {
        modeIndicator = (ImageView) findViewById(R.id.mainpage_model_indicator);
        modeScrollView = (HorizonScrollView) findViewById(R.id.mainpage_model_scroll);
        modeScrollView.setOnModelChangedListener(new HorizonScrollView.OnModelChangedListener() {
            @Override
            public void onModelChanged(int mode) {
                // Mode 2 maps to the first indicator; any other mode maps to the second.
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
                return ActivityCamera3.this.isDetailTipLayoutOpen();
            }
        });
        if (modeScrollView.getCurMode() == 2) {
            showFirstModeIndicator();
        } else {
            showSecondModeIndicator();
        }
    }

    private void showFirstModeIndicator() {
        // Both indicator messages are removed before one is queued, so rapid switches leave only
        // the latest update, 50 ms later.
        mHandlerMain.removeMessages(821);
        mHandlerMain.removeMessages(820);
        mHandlerMain.sendEmptyMessageDelayed(820, 50L);
    }

    private void showSecondModeIndicator() {
        mHandlerMain.removeMessages(821);
        mHandlerMain.removeMessages(820);
        mHandlerMain.sendEmptyMessageDelayed(821, 50L);
    }

    /**
     * Leaves GIF mode: clears the subtitle, restores the option button and mode tip, and goes back
     * to the tab used before GIF only when the current tab is 2.
     */
    private void exitGifMode() {
        mSubtitleEditText.setText("");
        mCaptureImageBtn.setGifMode(false);
        mCaptureImageBtn.invalidate();
        captureMode = 0;
        gifTextPanel.setVisibility(8);
        mSubtitleEditText.setVisibility(8);
        optionButton.setVisibility(0);
        hideTopTip();
        hideBottomTip();
        // Shows the mode tip unless the user closed it; the check after updateBottomBar puts it
        // back if that call hid it.
        if (AppConfig.isModeTipClosed()) {
            modeTipText.setVisibility(8);
        } else {
            modeTipText.setVisibility(0);
        }
        updateBottomBar();
        if (!AppConfig.isModeTipClosed() && modeTipText.getVisibility() != 0) {
            modeTipText.setVisibility(0);
        }
        if (modeTab == 2) {
            switchToMode(modeBeforeGif);
        }
    }

    private void enterGifMode() {
        mCaptureImageBtn.setGifMode(true);
        mCaptureImageBtn.invalidate();
        // Saved so exitGifMode can restore the previous tab.
        modeBeforeGif = modeTab;
        captureMode = 1;
        if (!AppConfig.hasShownLongClickTip()) {
            showTopTip(getString(R.string.emoji_long_click_tip), false);
        } else if (!AppConfig.hasShownEmojiLeadTip()) {
            showBottomTip(getResources().getString(R.string.pic_emoji_lead_text), false);
        }
        optionButton.setVisibility(8);
        updateBottomBar();
        if (!AppConfig.isModeTipClosed() && modeTipText.getVisibility() == 0) {
            modeTipText.setVisibility(8);
        }
        setCaptureMode(2, true);
        gifTextPanel.setVisibility(0);
        colorPicker.setSelectedColor("#FFFFFF");
        mSubtitleEditText.setVisibility(0);
        mSubtitleEditText.setTextColor(getResources().getColor(R.color.white));
        mSubtitleEditText.setStrokeColor(getResources().getColor(R.color.black));
        // Loads the preloaded resources on the first entry into GIF mode only.
        if (!ResourcePreloader.isLoaded()) {
            ResourcePreloader.load();
        }
    }

    private void initFilterItems() {
        // Items are built once; a second attach finds the container filled and adds nothing.
        if (mFilterContainer2.getChildCount() <= 0) {
            modeClickListener = new ModeClickListener();
            int filterCount = FilterRegistry.getFilterCount();
            for (int i = 0; i < filterCount; i++) {
                addFilterItem(i, FilterRegistry.getFilterConfig(i));
            }
        }
    }

    private void updateLightSetting() {
        cameraState2.setFlashEnabled(isFlashEnabled());
        // Without flash support the light control is hidden instead of showing an on/off state.
        if (cameraState2.isFlashSupported()) {
            if (lightOn) {
                lightSettingButton.setImageResource(R.drawable.mainpage_setting_light_on);
            } else {
                lightSettingButton.setImageResource(R.drawable.mainpage_setting_light_off);
            }
        } else {
            lightSettingLayout.setVisibility(8);
        }
    }
}
