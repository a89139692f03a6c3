package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effects.BlackCornerFilter;
import com.alterel.xcamera.effects.BlurCornerFilter;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.stats.report.ActionReporter;
import com.alterel.xcamera.stats.report.ActionReporter2;
import com.alterel.xcamera.stats.report.ActionReporter3;
import com.alterel.xcamera.stats.report.ActionState;
import com.alterel.xcamera.stats.report.CaptureReporter;
import com.alterel.xcamera.stats.report.CaptureState;
import com.alterel.xcamera.ui.emotion.callback.EmotionSelectCallback;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.ExposureView;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.alterel.xcamera.util.AnimationUtils2;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DimenUtils;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity
        implements View.OnClickListener, View.OnLayoutChangeListener,
                   CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener,
                   EmotionGroupFragment.GroupChangeListener,
                   EmotionTextCallback,
                   EmotionSelectCallback,
                   l.a,
                   l.d {
    private static final String CONTENT_MSG = "CONTENT";

    private static final float ALPHA_LOW = (float) 0.5;
    private static final float ALPHA_HIGH = (float) 1.0;

    private TextView tipText;
    private LinearLayout settingsPanel;
    private LinearLayout settingsContent;
    private AlphaBtn lightButton;
    private LinearLayout lightLayout;
    private TextView lightText;
    private AlphaBtn delayButton;
    private TextView countdownText2;
    private AlphaBtn emojiButton;
    private TextView emojiHintLabel;
    private ImageView thumbImage;
    private LinearLayout filterContainer;
    private TextView galleryName;
    private TextView mappingName;
    private TextView filterName;
    private TextView hotTextName;
    private int bottomBarHeight;
    private View bottomOverlay;
    private ImageView blackCornerIcon;
    private ImageView blurCornerIcon;
    private RelativeLayout contentContainer;
    private LinearLayout cornerBar;
    private TextView blackCornerText;
    private TextView blurCornerText;
    private TextView hotTextLabel;
    private AlphaBtn emotionButton;
    private View emotionContainer;
    private EmotionSubtitleEditText subtitleEditText;
    private View bottomBar3;
    private ColorPicker colorPicker;
    private ExposureView exposureView;
    private RelativeLayout filterPanel2;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private TextView emojiLeadText;
    private EmotionGroupFragment emotionFragment;
    private AlphaBtn confirmBtn;
    private BlackCornerFilter blackCornerFilter;
    private BlurCornerFilter blurCornerFilterA;
    private BlurCornerFilter blurCornerFilterB;
    private TextView blackCornerToast;
    private ObjectAnimator hideAnimator2;
    private byte captureState;
    private CameraEventListener cameraState2;
    private CameraController cameraEngine;
    private GLSurfaceView mGLPreview;
    private RelativeLayout filterNameLayout;
    private AlphaBtn filterButton;
    private TextView filterLabel;
    private AlphaBtn mappingButton;
    private TextView mappingLabel;
    private TakeImageBtn shutterButton;
    private int currentModeIndex = 0;
    private int ratioMode = 0;
    boolean lightOn = false;
    MainHandler uiHandler = new MainHandler(this);
    private String emojiText = "";
    private boolean isLayoutBusy = false;
    private int captureMode = 0;
    private boolean dirtyFlag = false;
    private String emotionText = "";
    private boolean emotionFragmentAdded = false;
    private boolean bottomHidden = false;

    class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            // The callback may arrive off the UI thread, so hiding the black overlay is posted to
            // the handler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    findViewById(R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }

    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int newSelectedFilterIdx = v.getId();
            CaptureState.filterSelectSource = 2;
            ActionState.entrySource = 1;
            // needsRefresh is set when filter switching has not been done yet and the id differs
            // from either the front or the back index, so it stays false only when both indexes
            // already equal the id.
            if (!AppConfig.isFilterSwitched()
                    && (newSelectedFilterIdx != frontModeIndex || newSelectedFilterIdx != backModeIndex)) {
                needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getReportIndex(newSelectedFilterIdx));
            selectFilterItem(newSelectedFilterIdx, true);
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        ViewPagerAdapter(List<View> list) {
            this.views = list;
        }

        @Override
        public int getCount() {
            // A null list counts as an empty pager.
            return this.views != null ? this.views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so the key returned by instantiateItem is the page
            // view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.views.get(position));
            return this.views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.views.get(position));
        }
    }

    class FilterScrollListener implements FilterHorizontalScrollView.ScrollStateListener {
        @Override
        public void onScrollStateChanged(FilterHorizontalScrollView.ScrollState state) {
            // Message 4 is sent only once scrolling has fully stopped, not on every scroll change.
            if (state == FilterHorizontalScrollView.ScrollState.IDLE) {
                uiHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Every click first closes the filter panel, then the emoji guide may swallow the click
     * entirely before any button acts.
     */
    @Override
    public void onClick(View v) {
        hideFilterPanel();

        // In emoji mode the first clicks only show or dismiss the lead hint, so the button itself
        // does nothing until the guide has been seen.
        if (interceptEmojiGuide()) {
            return;
        }
        switch (v.getId()) {
            case R.id.mainpage_setting_setting_tv:
            case R.id.mainpage_setting_setting_iv:
                new ActionReporter3().report(1);
                startActivity(new Intent(this, ActivityPreference.class));
                break;
            case R.id.mainpage_setting_touch_capture_layout:
            case R.id.mainpage_setting_touch_iv:
            case R.id.mainpage_setting_touch_tv:
                toggleTouchCapture();
                // The first argument is 2 when captureMode is non-zero and 1 otherwise; the second
                // value marks which control was used.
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
                // The flash state flips only when the camera reports a flash; otherwise the click
                // does nothing and nothing is reported.
                if (this.cameraState2.isFlashAvailable()) {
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
                applyFilter(v.getId());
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
                // When the settings panel is open, this click only closes it and does not open the
                // text input.
                if (isSettingsPanelOpen()) {
                    return;
                }
                subtitleEditText.setVisibility(View.VISIBLE);
                showEmotionInput();
                captureState = 1;
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 14);
                break;
            case R.id.button_filter:
            case R.id.button_filter_layout:
            case R.id.name_filter_tv:
                if (isSettingsPanelOpen()) {
                    return;
                }
                AppConfig.setFilterClicked(true);
                filterButton.hideBadge();
                showBottomPanel();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 7);
                break;
            case R.id.button_mapping:
            case R.id.button_mapping_layout:
            case R.id.name_mapping_tv:
                if (isSettingsPanelOpen()) {
                    return;
                }
                AppConfig.setMappingClicked(true);
                AppConfig.setMappingBadgeSeen(true);
                mappingButton.hideBadge();
                onCapture();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 6);
                break;
            case R.id.button_gallery:
            case R.id.button_gallery_layout:
            case R.id.name_gallery_tv:
                // Both paths return, so the common code after the switch is skipped for gallery
                // clicks.
                if (isGalleryAvailable()) {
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
                if (isSettingsPanelOpen()) {
                    return;
                }
                finishEmojiCapture();
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 4);
                break;
            case R.id.img_setting:
                // Each press closes the topmost open layer in this order: mapping panel, filter
                // panel, then settings panel; it opens the filter panel only when none of them is
                // showing.
                if (filterPanel2.getVisibility() == View.VISIBLE) {
                    hideMappingPanel();
                } else if (filterContainer.getVisibility() == View.VISIBLE) {
                    hideBottomPanel();
                } else if (settingsPanel.getVisibility() != View.VISIBLE) {
                    showFilterPanel();
                } else {
                    dismissSettings();
                }
                break;
            case R.id.img_ratio:
                // Ignored while a layout change is in progress, so the ratio never changes halfway
                // through a relayout.
                if (isSettingsPanelOpen() || this.isLayoutBusy) {
                    return;
                }
                // The ratio cycles 0 to 1 to 2 and back to 0; any value other than 0 or 1 goes
                // back to 0.
                if (ratioMode == 0) {
                    applyZoom(1);
                } else if (ratioMode == 1) {
                    applyZoom(2);
                } else {
                    applyZoom(0);
                }
                CaptureReporter.report((captureMode != 0) ? (byte) 2 : (byte) 1, (byte) 3);
                break;
            case R.id.main_bottom_tab_mking:
                applyShotMode(2);
                break;
            case R.id.main_bottom_tab_beautify:
                applyShotMode(1);
                break;
            case R.id.main_bottom_tab_filter:
                applyShotMode(0);
                break;
            case R.id.shadowCover:
                hideEmotionInput();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only after it has closed a visible settings panel, so callers treat the click
     * as used up.
     */
    private boolean isSettingsPanelOpen() {
        if (settingsPanel.getVisibility() != View.VISIBLE) {
            return false;
        }

        dismissSettings();
        return true;
    }

    /**
     * Returns true when the click should be swallowed. The first call shows the lead hint; the
     * next call, with the hint visible, hides it and marks it shown, so later clicks pass through.
     */
    private boolean interceptEmojiGuide() {
        if (this.captureMode != 1) {
            return false;
        }
        hideEmojiTip();
        AppConfig.setEmojiModeUsed(true);
        if (AppConfig.isEmojiLeadShown()) {
            return false;
        }
        if (emojiLeadText == null || emojiLeadText.getVisibility() != View.VISIBLE) {
            showHint(getResources().getString(R.string.pic_emoji_lead_text), false);
            return true;
        }
        hideLeadTip();
        AppConfig.setEmojiLeadShown(true);
        return true;
    }

    /**
     * The delay cycles 0 to 3 to 7 and back to 0 seconds; the countdown label is dimmed only at 0.
     * A stored value outside these three leaves everything unchanged.
     */
    private void cycleDelayCapture() {
        byte mode = (captureMode != 0) ? (byte) 2 : (byte) 1;
        switch (AppConfig.getDelayCaptureSeconds()) {
            case 0:
                countdownText2.setAlpha(ALPHA_HIGH);
                delayButton.setImageResource(R.drawable.ic_delay_capture_three);
                AppConfig.setDelayCaptureSeconds(3);
                CaptureReporter.report(mode, (byte) 16);
                break;
            case 3:
                countdownText2.setAlpha(ALPHA_HIGH);
                delayButton.setImageResource(R.drawable.ic_delay_capture_seven);
                AppConfig.setDelayCaptureSeconds(7);
                CaptureReporter.report(mode, (byte) 17);
                break;
            case 7:
                countdownText2.setAlpha(ALPHA_LOW);
                delayButton.setImageResource(R.drawable.ic_delay_capture_zero);
                AppConfig.setDelayCaptureSeconds(0);
                CaptureReporter.report(mode, (byte) 20);
                break;
        }
    }

    /**
     * Flips the stored touch capture setting and matches the button selection and label alpha to
     * the new value.
     */
    private void toggleTouchCapture() {
        if (AppConfig.isTouchCaptureEnabled()) {
            emojiButton.setSelected(false);
            emojiHintLabel.setAlpha(ALPHA_LOW);
            AppConfig.setTouchCaptureEnabled(false);
            return;
        }
        emojiHintLabel.setAlpha(ALPHA_HIGH);
        emojiButton.setSelected(true);
        AppConfig.setTouchCaptureEnabled(true);
    }

    /**
     * The fragment is created and committed only once; the flag is set before commit so repeated
     * calls add nothing. commitAllowingStateLoss lets this run after state is saved.
     */
    private void showEmotionFragment() {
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
     * Does nothing while the container is already visible, so repeated clicks don't restart the
     * slide-in.
     */
    private void showEmotionInput() {
        if (emotionContainer == null || emotionContainer.getVisibility() != View.VISIBLE) {
            if (!AppConfig.isEmotionTextClicked()) {
                AppConfig.setEmotionTextClicked(true);
            }
            emotionButton.hideBadge();
            shrinkShutterButton();
            // The container slides up from its measured height, converted from dp to px, to 0 over
            // 100 ms; it becomes visible when the animation starts.
            int imgNum = DimenUtils.dipToPx(getApplicationContext(), measureView(emotionContainer)[1]);
            subtitleEditText.setHint(getResources().getString(R.string.emotion_input_tips));
            emotionFragment.setSelectedKey(subtitleEditText.getText().toString());
            hideCameraControls(true);
            AnimationUtils2.startObjectAnimator(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bottomOverlay.setVisibility(View.VISIBLE);
                    emotionContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    emotionContainer.clearAnimation();
                    // Input is enabled only once the slide has finished.
                    enableInput();
                }
            }, 100, emotionContainer, "translationY", imgNum, 0.0f);
            bottomBar3.setAlpha(0.0f);
            bottomBar3.setVisibility(View.VISIBLE);
            bottomBar3.animate().alpha(1.0f).setDuration(200).start();
            colorPicker.setVisibility(View.VISIBLE);
            // After a 10 ms delay the current color is applied again, once the picker is visible
            // and laid out.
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
     * The keyboard is hidden even when the container is already gone; errors from the input
     * manager are ignored.
     */
    private void hideEmotionInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        try {
            inputManager.hideSoftInputFromWindow(subtitleEditText.getWindowToken(), 0);
        } catch (Exception e) {
            // ignored
        }
        // The slide-out runs only when the container is visible, so an extra call adds no
        // animation or report.
        if (emotionContainer.getVisibility() == View.VISIBLE) {
            if (confirmBtn != null) {
                contentContainer.removeView(confirmBtn);
                confirmBtn = null;
            }
            subtitleEditText.setHint("");
            growShutterButton();
            AnimationUtils2.startObjectAnimator(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomOverlay.setVisibility(View.GONE);
                    emotionContainer.clearAnimation();
                    emotionContainer.setVisibility(View.GONE);
                    // Camera controls come back only if the bottom area has not been hidden
                    // meanwhile.
                    if (!bottomHidden) {
                        showCameraControls();
                    }
                    removeKeyboardButton();
                    bottomBar3.setAlpha(0.0f);
                    bottomBar3.setVisibility(View.GONE);
                    colorPicker.setVisibility(View.GONE);
                }
            }, 200, emotionContainer, "translationY", emotionContainer.getHeight());
            bottomBar3.animate().alpha(0.0f).setDuration(200).start();
            shutterButton.setLightStyle(true);
            reportInputEdit();
        }
    }

    /**
     * Marks the text as edited and puts the chosen key into the subtitle field.
     */
    @Override
    public void onKeySelected(String key) {
        this.dirtyFlag = true;
        this.emotionText = key;
        subtitleEditText.setText(this.emotionText);
    }

    @Override
    public void onRefresh() {
        hideEmotionInput();
    }

    /**
     * Each call flips the black corner effect: the first adds a new filter to the camera, the next
     * removes that same instance and clears the field, so null means off.
     */
    private void toggleBlackCorner() {
        if (blackCornerFilter == null) {
            blackCornerIcon.setImageResource(R.drawable.ic_black_corner_selected);
            blackCornerFilter = new BlackCornerFilter();
            cameraEngine.addFilter(blackCornerFilter);

            // Message 819 carries the text under CONTENT_MSG; the handler shows it through the
            // toast path.
            Message msg = Message.obtain();
            msg.what = 819;
            Bundle b = new Bundle();
            b.putString(CONTENT_MSG, getString(R.string.open_black_corner));
            msg.setData(b);
            uiHandler.sendMessage(msg);
            CaptureState.blackCornerState = 1;
            return;
        }
        Message msg2 = Message.obtain();
        msg2.what = 819;
        Bundle b2 = new Bundle();
        b2.putString(CONTENT_MSG, getString(R.string.close_black_corner));
        msg2.setData(b2);
        uiHandler.sendMessage(msg2);
        blackCornerIcon.setImageResource(R.drawable.ic_black_corner_normal);
        cameraEngine.removeFilter(blackCornerFilter);
        blackCornerFilter = null;
        CaptureState.blackCornerState = 2;
    }

    /**
     * Blur corner uses two filters, built with 1 and 2, that are always added and removed
     * together; blurCornerFilterA being null alone stands for the off state.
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
            Bundle b = new Bundle();
            b.putString(CONTENT_MSG, getString(R.string.open_blur_corner));
            msg.setData(b);
            uiHandler.sendMessage(msg);
            CaptureState.blurCornerState = 1;
            return;
        }
        Message msg2 = Message.obtain();
        msg2.what = 819;
        Bundle b2 = new Bundle();
        b2.putString(CONTENT_MSG, getString(R.string.close_blur_corner));
        msg2.setData(b2);
        uiHandler.sendMessage(msg2);
        blurCornerIcon.setImageResource(R.drawable.ic_corner_blur_normal);
        // Both instances must be removed before the fields are cleared, or the camera keeps a
        // filter the activity can no longer reach.
        cameraEngine.removeFilter(blurCornerFilterA);
        cameraEngine.removeFilter(blurCornerFilterB);
        blurCornerFilterA = null;
        blurCornerFilterB = null;
        CaptureState.blurCornerState = 2;
    }

    /**
     * Shows a short message under the top bar and fades it out; any visible filter name is hidden
     * first so the two never overlap.
     */
    private void onFilterNameChanged(String text) {
        if (filterNameLayout.getVisibility() == View.VISIBLE) {
            filterNameLayout.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.topMargin = getTopLayoutHeight();
        // The layout params are applied only on first lookup; later calls reuse the same view and
        // keep that first top margin.
        if (blackCornerToast == null) {
            blackCornerToast = (TextView) findViewById(R.id.black_corner_toast_tv);
            blackCornerToast.setLayoutParams(param);
        }
        blackCornerToast.setText(text);
        // The fade animator is built once and reused: it waits 1000 ms, then fades alpha from 1 to
        // 0 over 500 ms, so a toast stays readable for about 1.5 s in all.
        if (hideAnimator2 == null) {
            hideAnimator2 = ObjectAnimator.ofFloat(blackCornerToast, "alpha", new float[]{1.0f, 0.0f});
            hideAnimator2.addListener(new AnimatorListenerAdapter() {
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
            hideAnimator2.setStartDelay(1000);
            hideAnimator2.setDuration(500);
        }
        // The null check always passes here; the cancel resets alpha to 1 through the cancel
        // listener before the toast is made visible, so a second message shown during the fade
        // restarts at full opacity.
        if (hideAnimator2 != null) {
            hideAnimator2.cancel();
            blackCornerToast.setVisibility(View.VISIBLE);
        }
        hideAnimator2.start();
    }
}
