package com.alterel.xcamera.ui.activity;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.stats.report.ClickReporter;
import com.alterel.xcamera.stats.report.ActionReporter2;
import com.alterel.xcamera.stats.report.ActionStats;
import com.alterel.xcamera.stats.report.ActionState;
import com.alterel.xcamera.stats.report.CaptureReporter;
import com.alterel.xcamera.stats.report.CaptureState;
import com.alterel.xcamera.stats.report.ShotReporter;
import com.alterel.xcamera.util.ViewVisibilityUtil;
import com.alterel.xcamera.util.ConfigHolder;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.AnalyticsTracker;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.emoji.cache.EffectCache;
import com.alterel.xcamera.module.CameraModule;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.emotion.panel.EmotionSelectCallback;
import com.alterel.xcamera.ui.emotion.panel.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.panel.MappingPanel;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.GifView;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.view.NoScrollViewPager;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.MappingNameText;
import com.alterel.xcamera.ui.widget.TakeImageBtn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

/**
 * Main camera screen: hosts the GL preview, the filter/mode pickers, the shutter and the emoji
 * subtitle input. The soft keyboard state is inferred from layout changes rather than from an
 * input-method callback.
 */
public class ActivityCamera3 extends BaseCameraActivity implements View.OnClickListener,View.OnLayoutChangeListener,
        CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener,
        EmotionGroupFragment.GroupChangeListener,EmotionTextCallback,
        EmotionSelectCallback,l.a,l.d{

    private static int[] topControlIds = {R.id.img_setting, R.id.img_ratio, R.id.img_switch_camera};
    private TextView tipText;
    private AlphaBtn photoModeBtn;
    private LinearLayout filterPanel;
    private AlphaBtn filterButton;
    private LinearLayout filterContainer;
    private TextView timerText;
    private LinearLayout delayCaptureLayout;
    private ImageView previewIcon;
    private ImageView switchCameraButton;
    private LinearLayout bottomLayout;
    private TextView modeLabel;
    private int screenHeight;
    private ViewStub blackOverlayStub;
    private int cameraMode;
    private MappingNameText mappingNameText;
    private CameraModule cameraModule;
    private View bottomOverlay;
    private TextView videoTab;
    private TextView artTab;
    private RelativeLayout contentContainer;
    private NoScrollViewPager contentPager;
    private View bottomMask;
    private View emotionContainer;
    private EmotionSubtitleEditText editText;
    private View bottomBar3;
    private ColorPicker colorPicker;
    private RelativeLayout filterPanel2;
    private TextView emojiLeadText;
    private RelativeLayout bottomBar4;
    private AlphaBtn confirmBtn;
    private MappingPanel emojiStatusHolder;
    private HorizonScrollView horizonScroll;
    private RelativeLayout cameraContainer;
    private FrameLayout blackOverlayFrame;
    private long startTime;
    private boolean shutterBusy;
    private boolean delayedCapture;
    private TextView emojiHintText2;
    int screenOrientation;
    private byte captureState;
    private AlphaBtn keyboardBtn;
    private PictureEditorFragment cameraController;
    private LinearLayout leadDialogView;
    boolean isBlackOverlayShown;
    private l filterRenderView;
    private CameraController cameraEngine;
    private GLSurfaceView glSurfaceView;
    private AlphaBtn bottomLeftBtn;
    private AlphaBtn lightButton;
    private TextView countdownText;
    private AlphaBtn guideBtn;
    private TakeImageBtn shutterButton;
    private List<jp.co.cyberagent.android.gpuimage.d> filterList2 = new ArrayList<>();
    private int lastMode = 0;
    private int frontModeIndex = 0;
    private int backModeIndex = 0;
    private int currentMode = 0;
    private int filterIndex = 0;
    private int smallFaceLevel = AppConfig.getSmallFaceLevel();
    private boolean cameraReady2 = false;
    private boolean autoSave = true;
    MyHandler uiHandler = new MyHandler(this);
    private String currentFilterTitle = "";
    private String currentFilterName = "";
    private boolean editorOpened = false;
    private boolean needsRefresh = false;
    private int captureMode = 0;
    private boolean mappingFirstLoad = false;
    private boolean hasReport = false;
    private boolean isTouchActive = false;
    private Runnable resetShutterRunnable = new Runnable() {
        @Override
        public void run() {
            delayedCapture = false;
            horizonScroll.setDisableAction(false);
            checkPermissionsAndStart();
        }
    };
    private boolean bottomHidden = false;
    private boolean enginePaused = false;

    private void pauseCamera2() {
        if (!filterList2.isEmpty()) {
            enginePaused = true;
            cameraEngine.pause();
        }
    }

    private void stopCamera() {
        cameraEngine.stop();
    }

    private void resumeCamera2() {
        if (enginePaused) {
            enginePaused = false;
            cameraEngine.resume();
        }
    }

    @Override
    protected void onStateChanged(boolean bAnimating, boolean bSettingOpening) {
        //根据打开的情况，向上或者向下滑动来设置其他ui控制空间是否渐隐是否渐现
        if (bAnimating) {
            ViewVisibilityUtil.setViewsVisible(this, topControlIds, true);
        } else {
            ViewVisibilityUtil.setViewsVisible(this, topControlIds, false);
        }
        if (bSettingOpening) {
            ViewVisibilityUtil.setViewsVisible(this, bottomControlIds, true);
        } else {
            ViewVisibilityUtil.setViewsVisible(this, bottomControlIds, false);
        }

        int color ;
        if (bSettingOpening) {
            color = getResources().getColor(R.color.bottom_bar_background_gray);
        } else {
            color = getResources().getColor(R.color.black_translucence);
        }
        if (contentPager != null) {
            contentPager.setBackgroundColor(color);
        }

        if (emojiStatusHolder != null) {
            emojiStatusHolder.setBackgroundColor(color);
        }

        if (bAnimating || bSettingOpening) {
            ViewVisibilityUtil.setViewBackground(this, R.id.content_container, getResources().getColor(R.color.white));
        } else {
            ViewVisibilityUtil.setViewBackground(this, R.id.content_container, getResources().getColor(R.color.main_page_background));
        }

        if (filterPanel2.getVisibility() == View.VISIBLE &&bSettingOpening) {
            shutterButton.setLightStyle(false);
        }
        super.onStateChanged(bAnimating, bSettingOpening);
    }
    private void updateKeyboardState() {
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int windowHeight = rect.height();
        // The first measurement only records the baseline height; keyboard visibility is decided
        // only when a later layout reports a different visible height.
        if (screenOrientation == 0) {
            screenOrientation = windowHeight;
        } else if(screenOrientation != windowHeight){
            screenOrientation = windowHeight;
            // The keyboard is treated as shown when the visible frame drops below two thirds of
            // the screen height. With screenHeight 1920, 1920 / 3 * 2 = 1280, so a 1100 px frame
            // counts as keyboard open. Integer division runs first, so the threshold rounds down.
            isBlackOverlayShown = screenOrientation < (screenHeight / 3 * 2);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateKeyboardState();
        // 键盘隐藏的情况，需要三个step的动画：键盘消失，moji panel消失，cursor消失；键盘出现相对简单：键盘出现，emoji Colorpicker出现
        if (bottomBar4 != null && bottomBar4.getVisibility() == View.VISIBLE) return;
        if (isBlackOverlayShown) {
            if (editText != null && editText.getVisibility() == View.VISIBLE) {
                editText.setCursorVisible(true);
                if (bottomBar3.getVisibility() != View.VISIBLE) {
                    bottomBar3.setVisibility(View.VISIBLE);
                    bottomBar3.animate().alpha(1.0f).setDuration(200).start();
                }

                if (colorPicker.getVisibility() != View.VISIBLE) {
                    colorPicker.setVisibility(View.VISIBLE);
                }

                // A short delay lets the color picker finish its layout before the selection is
                // re-applied to it. The confirm button is only added once per keyboard session,
                // because confirmBtn is null only until it is created.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (colorPicker.getSelectedColor() != null) {
                            colorPicker.setSelectedColor(colorPicker.getSelectedColor());
                        }
                        if (captureMode == 1 && confirmBtn == null) {
                            addKeyboardButton();
                        }
                    }
                }, 10);
            }
            // The check runs again after 300 ms so the keyboard button is removed only if the
            // keyboard is still up by then.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isBlackOverlayShown) {
                        removeKeyboardButton();
                    }
                }
            }, 300);
        } else {
            // Keyboard-hidden handling applies only in captureMode 1, the emoji subtitle mode.
            if (captureMode == 1) {
                if (confirmBtn != null) {
                    contentContainer.removeView(confirmBtn);
                    confirmBtn = null;
                }
                if (editText != null && editText.getVisibility() == View.VISIBLE) {
                    editText.setCursorVisible(false);
                    editText.clearFocus();
                }
                // An empty subtitle with the emotion panel closed leaves the input disabled.
                // editText is dereferenced here without the null check used just above.
                if (editText.getText() != null && editText.getText().length() == 0) {
                    if (emotionContainer != null && emotionContainer.getVisibility() != View.VISIBLE) {
                        disableInput();
                    }
                }
                if (emotionContainer.getVisibility() != View.VISIBLE) {
                    if(bottomBar3 != null && bottomBar3.getVisibility() == View.VISIBLE) {
                        bottomMask.setVisibility(View.VISIBLE);
                        bottomBar3.setVisibility(View.GONE);
                        colorPicker.setVisibility(View.GONE);
                    }
                }
                // This check is repeated after the hide animation. The keyboard button only
                // appears if the keyboard stayed hidden and the emotion panel is showing.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isBlackOverlayShown) {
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
     * Places a button just above the soft keyboard. It calls updateKeyboardState first so the
     * margin uses the current visible height.
     */
    private void addKeyboardButton() {
        bottomMask.setVisibility(View.GONE);
        confirmBtn = new AlphaBtn(this);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // captureState 2 is recorded before the keyboard is hidden, so the layout pass
                // that follows sees the switch to the emotion panel.
                captureState = 2;
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
                contentContainer.removeView(confirmBtn);
                showEmotionInput();
                showKeyboardButton();
            }
        });
        confirmBtn.setImageResource(R.drawable.ic_emotion_hottext_with_keyboard);
        updateKeyboardState();
        // This is the keyboard height taken from the visible frame. For example, 1920 - 1100 = 820
        // px, so the button sits 10 dp above the keyboard.
        int bottomMargin = screenHeight - screenOrientation;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dp(32.0F), DimenUtils.dp(32.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = DimenUtils.dp(10.0F);
        layoutParams.bottomMargin = bottomMargin + DimenUtils.dp(10.0F);
        confirmBtn.setLayoutParams(layoutParams);
        contentContainer.addView(confirmBtn);
    }

    private void showKeyboardButton() {
        // This guard keeps the keyboard button from being added twice while it is visible.
        if (keyboardBtn != null && keyboardBtn.getVisibility() == View.VISIBLE) {
            return;
        }
        keyboardBtn = new AlphaBtn(this);
        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboardButton();
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput is used instead of showSoftInput. Calling it while the keyboard
                // is already up would hide it again.
                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                editText.requestFocus();
                // The caret is moved to the end of the existing subtitle text.
                editText.setSelection(editText.getText().length());
            }
        });
        keyboardBtn.setImageResource(R.drawable.ic_keyboard);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dp(32.0F), DimenUtils.dp(32.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.mainpage_emotionText_tab_layout);
        layoutParams.rightMargin = DimenUtils.dp(10.0F);
        layoutParams.bottomMargin = DimenUtils.dp(10.0F);
        keyboardBtn.setLayoutParams(layoutParams);
        cameraContainer.addView(keyboardBtn);
    }

    private void removeKeyboardButton() {
        if (keyboardBtn != null) {
            cameraContainer.removeView(keyboardBtn);
            keyboardBtn = null;
        }
    }

    public void showPictureEditor(String path, boolean del, int from, PictureExtras info) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_picture_path", path);
        bundle.putBoolean("extra_delete_picture", del);
        bundle.putInt("extra_from_type", from);
        bundle.putParcelable("extra_picture_info", info);
        cameraController = new PictureEditorFragment();
        cameraController.setArguments(bundle);
        cameraController.setActionListener(stateListener);
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.add(R.id.pictureEditorFragment, cameraController);
        // commitAllowingStateLoss lets the editor open even after the activity state has been
        // saved. The fragment can then be lost on restore.
        beginTransaction.commitAllowingStateLoss();
        // This may be called off the UI thread, so the overlay change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blackOverlayFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    public void notifyEditor() {
        if (cameraController != null) {
            cameraController.exitEditor();
        }
    }

    private void showCameraPreview() {
        cameraController = null;
        showCameraViews();
        restoreCameraState(true);
        if (cameraEngine != null) {
            // Pending filters are applied on the GL thread through the render view's queue, and a
            // render is then requested to show them.
            filterRenderView.a(new Runnable() {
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
        blackOverlayFrame.setVisibility(View.GONE);
    }

    /**
     * Returns true when the back press was consumed. If the editor does not handle the watermark
     * step itself, the editor is closed and the press still counts as handled.
     */
    private boolean handleEditorBack() {
        if (cameraController == null) return false;
        boolean handled = cameraController.toggleWatermarkFromSave();
        if (!handled) {
            notifyEditor();
            return true;
        }
        return handled;
    }

    /**
     * 显示提升眉毛的动画引导
     */
    @SuppressLint("InflateParams")
    private void showRaiseBrowLead() {
        mappingFirstLoad = false;
        leadDialogView = (LinearLayout) LayoutInflater.from(jp.co.cyberagent.a.a.a.a).inflate(R.layout.dialog_cam3_raise_brow_layout, null);
        GifView gifView = (GifView) leadDialogView.findViewById(R.id.lead_dialog_gifView);
        gifView.setMovieResource(R.raw.gif_test);
        // Software layering is set on the GIF view, which draws a Movie that may not render with
        // hardware acceleration.
        gifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Button tryBtn = (Button) leadDialogView.findViewById(R.id.lead_dialog_try_btn);
        tryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideRaiseBrowLead();
                // 主页->特效引导界面->点击按钮
                new ClickReporter().report(2, 1);
                Intent intent = new Intent(ActivityCamera3.this, ActivityGallery.class);
                intent.putExtra("OPEN_FROM_LEAD", true);
                intent.putExtra("MAPPING_SELECT_ITEM", emojiStatusHolder.getSelectedItem());
                startActivity(intent);
            }
        });
        ImageView close = (ImageView) leadDialogView.findViewById(R.id.lead_dialog_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRaiseBrowLead();
                new ClickReporter().report(3, 1);
            }
        });
        contentContainer.addView(leadDialogView, new RelativeLayout.LayoutParams(-1, -1));

        AnalyticsTracker.flush();
        new ClickReporter().report(1, 1);
    }

    private void hideRaiseBrowLead() {
        if (leadDialogView != null && leadDialogView.getVisibility() == View.VISIBLE) {
            leadDialogView.setVisibility(View.GONE);
            contentContainer.removeView(leadDialogView);
        }
    }

    private void reportShot(boolean b) {
        // The shot timing is reported only once for each hasReport reset. The elapsed milliseconds
        // are cast to int.
        if(!hasReport) {
            int time = (int) (System.currentTimeMillis() - startTime);
            (new ShotReporter()).report(time, (byte) (b ? 1 : 2), AppConfig.getSmallFaceLevel() != 0 ? (byte) 1 : (byte) 2);
            hasReport = true;
        }
    }

    /**
     * Engine initialisation can finish on a non-UI thread, so hiding the black overlay is posted
     * to the handler.
     */
    class InitFinishListener implements CameraController.InitCallback {

        @Override
        public void onInitFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx" ,"onInitFinish");
                    findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * This holds the activity weakly so queued messages do not keep a destroyed activity alive.
     * Each message is dropped if the activity is gone.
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
                    camera.applyTimer(msg.arg1);
                    break;
                case 2:
                    // Message 2 only marks the camera as ready. It does no other work here.
                    camera.cameraReady2 = true;
                    break;
                case 3:
                    camera.showFilterPanel(msg.arg1);
                    break;
                case 4:
                    camera.updateBottomTab();
                    break;
                case 9:
                    EffectCache.getInstance().clear();
                    break;
                case 819:
                    camera.onFilterNameChanged(msg.getData().getString("CONTENT"));
                    break;
                case 820:
                    // Mode switches from messages 820 and 821 are ignored while the settings panel
                    // is open.
                    if (!camera.isSettingsPanelOpen()) {
                        camera.resetToNormalMode();
                        ActionStats.state = 1;
                    }
                    break;
                case 821:
                    if (!camera.isSettingsPanelOpen()) {
                        camera.enterGifMode();
                        ActionStats.state = 2;
                    }
                    break;
                case 822:
                    // Message 822 clears the shutter debounce set in the click handler.
                    camera.shutterBusy = false;
                    break;
                case 1092:
                    // For message 1092, msg.obj must be a Long, or the cast fails.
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

    class ModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int mode = v.getId();
            CaptureState.mode = 2;
            ActionState.state = 1;
            // The condition is true unless both indices equal the mode. When the filter lead has
            // already been shown, this marks a refresh for nearly every click.
            if (!AppConfig.isFirstShowFilterLead() && (mode != frontModeIndex || mode != backModeIndex)) {
                needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(mode));
            selectMode(mode, true);
        }
    }

    class ViewPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        ViewPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            // A null list is treated as an empty pager.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {

        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState scrollState) {
            if (scrollState == FilterHorizontalScrollView.ScrollState.IDLE) {
                // The bottom tab is refreshed only once scrolling settles, so it does not update
                // on every scroll frame.
                uiHandler.sendEmptyMessage(4);
            }
        }
    }

    private class ShutterTouchListener implements TakeImageBtn.ClickListener {

        @Override
        public void onClick() {
            // Taps are ignored while a capture is within its 1 s debounce or a timed capture is
            // counting down.
            if (shutterBusy) return;
            if (delayedCapture) return;
            shutterBusy = true;
            // Any earlier debounce release is dropped so the 1 s window restarts from this tap.
            uiHandler.removeMessages(822);
            uiHandler.sendEmptyMessageDelayed(822, 1000);
            if (filterPanel.getVisibility() == View.VISIBLE) {
                filterPanel.setVisibility(View.GONE);
            }
            if (captureMode == 1) {
                if (emojiHintText2 != null && emojiHintText2.getVisibility() == View.VISIBLE) {
                    AppConfig.setHasShowCaptureEmojiTip(true);
                }

                // In emoji mode a tap does not capture. It only shows the long-press hint unless
                // the emoji guide takes over.
                if (!interceptEmojiGuide()) {
                    showEmojiTip(getString(R.string.emoji_long_click_tip), true);
                }
            } else {
                int delayCount = AppConfig.getTakePhotoDelaySecond();
                if (delayCount > 0) {
                    startCountdown();
                    horizonScroll.setDisableAction(true);
                    // The delay is in seconds, so 3 gives 3000 ms. resetShutterRunnable re-enables
                    // scrolling and then captures.
                    uiHandler.postDelayed(resetShutterRunnable, delayCount * 1000);
                    delayedCapture = true;
                } else {
                    checkPermissionsAndStart();
                    CaptureReporter.report(captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 8);
                }
            }
        }

        @Override
        public void onLongPress() {
            // Long press is blocked during a timed countdown. isTouchActive is set before the
            // permission check so that onRelease still resets it.
            if (delayedCapture) return;
            isTouchActive = true;
            if(!checkCapturePermissions()) return;
            if (bottomHidden) return;
            shutterButton.setAlpha(1.0F);
            if (filterPanel.getVisibility() == View.VISIBLE) {
                filterPanel.setVisibility(View.GONE);
            }
            if (captureMode == 1 && emojiHintText2 != null && emojiHintText2.getVisibility() == View.VISIBLE) {
                if (emojiHintText2.getVisibility() == View.VISIBLE) {
                    AppConfig.setHasShowCaptureEmojiTip(true);
                }
                hideEmojiTip();
                // On the first long press the lead hint is shown and the press ends there. Only a
                // later press while the hint is visible marks it as seen.
                if (!AppConfig.isHasShowMakePicEmojiTip()) {
                    if (emojiLeadText == null || emojiLeadText.getVisibility() != View.VISIBLE) {
                        showHint(getResources().getString(R.string.pic_emoji_lead_text), false);
                        return;
                    }
                    hideLeadTip();
                    AppConfig.setHasShowMakePicEmojiTip(true);
                }
            }
            // A visible lead tip takes up this press to dismiss it, and no recording starts.
            if (emojiLeadText != null && emojiLeadText.getVisibility() == View.VISIBLE) {
                hideLeadTip();
                AppConfig.setHasShowMakePicEmojiTip(true);
                return;
            }
            hideBottomButtons();
            startEmojiRecording();
            AppConfig.setHasRecordedVideo(true);
            showRecordingUi();
            tipText.setVisibility(View.GONE);
            CaptureReporter.report(captureMode == 0 ? (byte) 1 : (byte) 2, (byte) 9);
        }

        @Override
        public void onRelease() {
            isTouchActive = false;
            bottomLeftBtn.setVisibility(View.VISIBLE);
            if (captureMode == 0) {
                photoModeBtn.setVisibility(View.VISIBLE);
            }
            if (ConfigHolder.getInstance().isGuideSwitchOn() && ConfigHolder.getInstance().isGuideFlagOn()) {
                guideBtn.setVisibility(View.VISIBLE);
            } else {
                guideBtn.setVisibility(View.GONE);
            }
            cancelRecordingUi();
        }

        @Override
        public void onCancel() {
            isTouchActive = false;
            cancelRecordingUi();
        }
    }
}
