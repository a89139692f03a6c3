package com.alterel.xcamera.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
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
import com.alterel.xcamera.permission.PermissionRequester;
import com.alterel.xcamera.render.mapping.MappingFilter;
import com.alterel.xcamera.report.event.ActionReporter2;
import com.alterel.xcamera.report.event.ActionState;
import com.alterel.xcamera.report.event.BeautifyReporter;
import com.alterel.xcamera.report.event.CaptureState;
import com.alterel.xcamera.report.event.EditReporter;
import com.alterel.xcamera.report.event.MakingReporter;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.ui.StyleTextView;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.emotion.panel.EmotionSelectCallback;
import com.alterel.xcamera.ui.emotion.panel.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.panel.MappingPanel;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.view.HorizonScrollView;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.c_2;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener, CameraEventSource.CameraEventCallback,
        CameraEventListener.CornerFilterListener, EmotionGroupFragment.GroupChangeListener, EmotionTextCallback,
        EmotionSelectCallback, l.a, l.d{
    private TextView hintText;
    private AlphaBtn ratioButton;
    private LinearLayout filterPanel;
    private LinearLayout bottomBar;
    private AlphaBtn lightButton;
    private TextView countdownText3;
    private RelativeLayout filterLeadLayout;
    private ImageView filterLeadFinger;
    private RelativeLayout bottomBar2;
    private ImageView cameraLeadFinger;
    private TextView labelText;
    private ViewStub blackOverlayStub;
    private  int currentEmotionIndex;
    private int currentMode;
    private PermissionRequester cameraHelper;
    private TextView filterTab, beautifyTab, makingTab;
    private TextView modeLabel;
    private View filterCenterIndicator;
    private StyleTextView hotText;
    private View bottomMask;
    private EmotionSubtitleEditText subtitleEditText;
    private View emotionContainer;
    private ColorPicker colorPicker;
    private MappingFilter cameraHolder;
    private BlackCornerFilter blackCornerFilter;
    private BlurCornerFilter blurCornerFilterA;
    private BlurCornerFilter blurCornerFilterB;
    private AnimatorSet animatorSet;
    private MappingPanel emojiStatusHolder;
    private HorizonScrollView horizonScroll;
    private c_2 cameraManager;
    private l renderHandler;
    private CameraEventListener cameraState2;
    private CameraController cameraEngine;
    private GLSurfaceView glSurfaceView;
    private AlphaBtn anchorView;
    private TextView timerText;

    boolean lightOn = false;

    private int currentPage = 0; //默认选中那个tab,0:滤镜；1：美化；2:创意
    private int backModeIndex = 0;
    private boolean cameraReady = false;
    private int beautifyId = 0;
    private int defaultBeautifyId = AppConfig.getSmallFaceLevel();

    MainHandler uiHandler = new MainHandler(this);

    private int captureMode = 0;
    private int filterIndex2 = 8;

    class InitFinishListener implements CameraController.InitCallback{
        @Override
        public void onInitFinish() {
            // The init callback may come from another thread, so the overlay is hidden through the
            // UI handler.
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
        public void onClick(View view) {
            int newMode = view.getId();

            CaptureState.source = 2;
            ActionState.clickFlag = 1;
            // A refresh is only flagged after the first filter lead has been shown; the condition
            // holds unless the new mode equals both the front and back mode index.
            if(!AppConfig.isFirstShowFilterLead()
                    && (newMode != frontModeIndex || newMode != backModeIndex)){
                needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(newMode));
            selectFilterItem(newMode, true);
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            // A null page list is treated as having no pages.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added and returned, which isViewFromObject relies on when it
            // compares by reference.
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
            // Only the idle state sends message 4, so the handler runs once per scroll and not on
            // every move.
            if (scrollState == FilterHorizontalScrollView.ScrollState.IDLE) {
                uiHandler.sendEmptyMessage(4);
            }

        }
    }

    private void showHintAnimation() {
        // The filter hint is not shown while the camera tip is on screen, and the camera tip
        // returns early while the filter hint is visible, so only one hint shows at a time.
        if(bottomBar2.getVisibility() == View.VISIBLE){
            return;
        }
        filterLeadLayout.setVisibility(View.VISIBLE);
        float originalX = filterLeadFinger.getTranslationX();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(filterLeadFinger, "translationX", 0, -DimenUtils.toPx(25f));
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setAutoCancel(true);
        animator1.setDuration(400);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(filterLeadFinger, "translationX", -DimenUtils.toPx(25f), 0);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setAutoCancel(true);
        animator2.setDuration(400);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(filterLeadFinger, "translationX", 0, DimenUtils.toPx(50f), 0);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setAutoCancel(true);
        animator3.setDuration(800*2);

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(filterLeadLayout, "alpha", 1, 0);
        animator4.setDuration(300);
        animator4.setAutoCancel(true);

        // The finger moves left, back, then right and back to the start, and then the hint fades
        // out over 300 ms; the steps take 2.7 s in all.
        animatorSet.play(animator1).before(animator2);
        animatorSet.play(animator2).before(animator3);
        animatorSet.play(animator3).before(animator4);
        animatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterLeadLayout.setAlpha(1f);
                if(blackOverlayStub.getVisibility() ==  View.VISIBLE){
                    blackOverlayStub.setVisibility(View.GONE);
                    // This stores the value of View.GONE, not a filter position, once the black
                    // overlay has been hidden.
                    filterIndex2 = View.GONE;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The translation is reset on the end so the next run starts from the same place.
                filterLeadLayout.setVisibility(View.GONE);
                filterLeadLayout.setTranslationX(0f);
            }
        });
        animatorSet.start();
    }

    private void hideFilterPanel(){
        if(bottomBar2.getVisibility() == View.VISIBLE){
            cameraLeadFinger.clearAnimation();
            bottomBar2.setVisibility(View.GONE);
        }
        if(filterLeadLayout.getVisibility() == View.VISIBLE){
            filterLeadLayout.setVisibility(View.GONE);
            filterLeadFinger.clearAnimation();
        }
    }

    private void showTipAnimation(){
        // The tip is placed 215 dp above the bottom, centred, before the visibility check, so the
        // layout is updated even when the tip is not shown.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = DimenUtils.toPx(215f);
        bottomBar2.setLayoutParams(lp);
        if(filterLeadLayout.getVisibility() == View.VISIBLE){
            return;
        }
        bottomBar2.setVisibility(View.VISIBLE);
        cameraLeadFinger.setTranslationY(-DimenUtils.toPx(25f));

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(cameraLeadFinger, "translationY",  -DimenUtils.toPx(25f),DimenUtils.toPx(50f));
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setAutoCancel(true);
        animator1.setDuration(1000);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(cameraLeadFinger, "translationY", -DimenUtils.toPx(25f), DimenUtils.toPx(50f));
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setAutoCancel(true);
        animator2.setDuration(1000);

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(bottomBar2, "alpha", 1, 0);
        animator4.setDuration(300);
        animator4.setAutoCancel(true);

        // Both swipes wait 250 ms before starting, and the fade starts after the second swipe.
        animatorSet.play(animator1).after(250).before(animator2);
        animatorSet.play(animator2).after(250).before(animator4);
        animatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if(blackOverlayStub.getVisibility() == View.VISIBLE){
                    blackOverlayStub.setVisibility(View.GONE);
                    filterIndex2 = View.GONE;
                }
                // The finger is reset to its start offset on both start and end, since both swipes
                // begin at -25 dp.
                cameraLeadFinger.setTranslationY(-DimenUtils.toPx(25f));
                bottomBar2.setAlpha(1f);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cameraLeadFinger.setTranslationY(-DimenUtils.toPx(25f));
                bottomBar2.setVisibility(View.GONE);

            }
        });
        animatorSet.start();
    }

    private void finishEmojiCapture(){
        int runTime = AppConfig.getSwitchCameraTime();
        // The camera tip is shown once, on the run where the stored switch count is exactly 2, and
        // the flag stops it from showing again.
        if(!AppConfig.isFirstShowCameraLead() && runTime == 2){
            AppConfig.setFirstShowCameraLead(true);
            showTipAnimation();
        }
        // The count stops rising after it reaches 6, so the stored value never goes past 6.
        if(runTime <= 5){
            runTime++;
            AppConfig.setSwitchCameraTime(runTime);
        }
        // With a mapping filter active, the filter list is not reloaded and the filter strip is
        // left where it is.
        boolean captureEmoji = cameraHolder != null;
        if (!captureEmoji) {
            loadFilters(0);
        }
        pauseEffects();
        stopCamera();
        pauseCameraView();
        cameraState2.setFilterEmpty(isFilterListEmpty());
        if(cameraState2.isHasSettings()){
            bottomBar.setVisibility(View.VISIBLE);
            if(lightOn){
                lightButton.setImageResource(R.drawable.mainpage_setting_light_on);
            }else {
                lightButton.setImageResource(R.drawable.mainpage_setting_light_off);
            }
        }else{
            bottomBar.setVisibility(View.GONE);
        }

        if (!captureEmoji) {
            int filterMode = getActiveModeIndex();
            loadFilters(filterMode);
            // The timer only runs on the front camera, or on the back camera when a non-default
            // back mode is selected.
            if (cameraState2.isFrontCamera() || backModeIndex != 0 ) {
                // The timer message is skipped when the stored switch count is 3.
                if (AppConfig.getSwitchCameraTime() != 3) {
                    scheduleTimerMessage(filterMode, true);
                }
            }
            scrollToFilterTab(getActiveModeIndex(), false);
        }
    }

    private void showFilterPanel(){
        filterPanel.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(filterPanel, "alpha", 0,1);
        alphaAnimator.setDuration(150);
        alphaAnimator.setAutoCancel(true);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(filterPanel, "scaleX", 0,1);
        // The pivot is set 15 dp in from the left, so the panel grows from that point and not from
        // its centre.
        filterPanel.setPivotX(DimenUtils.toPx(15f));
        scaleXAnimator.setDuration(150);
        scaleXAnimator.setAutoCancel(true);
        // The animation cache is turned off while scaling and turned back on once the scale on X
        // ends.
        filterPanel.setAnimationCacheEnabled(false);
        scaleXAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                filterPanel.setAnimationCacheEnabled(true);
            }
        });
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(filterPanel, "scaleY", 0,1);
        scaleYAnimator.setDuration(150);
        scaleYAnimator.setAutoCancel(true);

        alphaAnimator.start();
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    private void dismissSettings(){
        // Nothing happens if the panel is already hidden, so a second call does not run the
        // animation again.
        if(filterPanel.getVisibility() == View.VISIBLE){
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(filterPanel, "alpha", 1,0);
            alphaAnimator.setDuration(150);
            alphaAnimator.setAutoCancel(true);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(filterPanel, "scaleX", 1,0);
            filterPanel.setPivotX(DimenUtils.toPx(15f));
            scaleXAnimator.setDuration(150);
            scaleXAnimator.setAutoCancel(true);


            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(filterPanel, "scaleY", 1,0);
            scaleYAnimator.setDuration(150);
            scaleYAnimator.setAutoCancel(true);
            filterPanel.setAnimationCacheEnabled(false);
            // The panel is hidden only when the Y scale ends, so it stays in the layout until the
            // shrink is done.
            scaleYAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    filterPanel.setAnimationCacheEnabled(true);
                    filterPanel.setVisibility(View.GONE);
                }
            });
            alphaAnimator.start();
            scaleYAnimator.start();
            scaleXAnimator.start();
        }
    }

    private void selectTab(){
        // Pages 0, 1 and 2 are filter, beautify and creative; any other value leaves the tab
        // backgrounds as they are.
        switch (currentPage){
            case 0:
                currentPage = 0;
                filterTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_filter_selected);
                beautifyTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                makingTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_mking_normal);
                ActionState.tabFlag = 1;
                break;
            case 1:
                currentPage = 1;
                filterTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_beautify_selected);
                makingTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_mking_normal);
                BeautifyReporter.tabFlag = 1;
                break;
            case 2:
                currentPage = 2;
                filterTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_filter_normal);
                beautifyTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_beautify_normal);
                makingTab.setBackgroundResource(R.drawable.mainpage_bottom_tab_mking_selected);
                MakingReporter.tabFlag = 1;
                break;
            default:
                break;
        }
    }

    private void checkPermissionsAndStart() {
        List<String> permissionsToRequest = new ArrayList<>();
        boolean hasCameraPermission = true;
        if (!cameraState2.hasCameraPermission()) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
            hasCameraPermission = false;
        }
        boolean hasStoragePermission = true;
        if (!cameraHelper.hasStoragePermission()) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasStoragePermission = false;
        }
        // The permission state is reported before the request, so the report shows what was
        // missing at the time of the tap.
        reportPermissionStatus(3, hasCameraPermission, false, hasStoragePermission);

        // Any missing permission sends the user to the permission screen with request code 3, and
        // no capture starts.
        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            this.startPermissionActivity(permissions, 3, true);
        } else {
            if(lightOn){
                cameraState2.setCameraRunning(true);
                // With the light on, the camera is marked running and the capture waits one
                // second; if the screen is no longer resumed by then, the running flag is cleared
                // and nothing is captured.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs after the delay because the activity may have been paused
                        // during the wait.
                        if (!isResumed()) {
                            cameraState2.setCameraRunning(false);
                        } else {
                            startCaptureDelayed();
                        }
                    }
                }, 1000);
            }else{
                startCaptureDelayed();
            }
        }
    }

    private void captureAndSave() {
        applyFilterFrame(true, null, false);

        // The capture is queued on the render handler so that it runs in order with frame
        // rendering, after the filter frame above has been applied.
        renderHandler.a(new Runnable() {
            @Override
            public void run() {
                cameraEngine.prepareCapture();
                cameraEngine.takePicture(new CameraController.CaptureCallback() {
                    @Override
                    public void onCaptured(Bitmap bitmap, Bitmap tmbBitmap) {
                        // The delay stays 0 when either bitmap is null, so the capture is finished
                        // at once without opening the editor.
                        int delay = 0;
                        // Results that arrive after the screen has left the resumed state are
                        // dropped, and finishCapture is not called for them.
                        if (ActivityCamera3.this.isResumed()) {
                            ActivityCamera3.this.applyGrid(1);
                            if (tmbBitmap != null && bitmap != null) {
                                BitmapCache.putThumbnail(tmbBitmap);
                                BitmapCache.putBitmap(bitmap);
                                PictureExtras pictureExtras = new PictureExtras();
                                pictureExtras.setPictureWidth(bitmap.getWidth());
                                pictureExtras.setPictureHeight(bitmap.getHeight());
                                pictureExtras.setOffsetX(ActivityCamera3.this.renderHandler.e());
                                pictureExtras.setOffsetY(ActivityCamera3.this.renderHandler.f());
                                pictureExtras.setRotation(0);
                                pictureExtras.setOrientation(ActivityCamera3.this.getOrientation());
                                pictureExtras.setFilterId(ActivityCamera3.this.currentMode);
                                pictureExtras.setSensorRotation(ActivityCamera3.this.cameraEngine.getCameraOrientation());
                                pictureExtras.setHasMapping(ActivityCamera3.this.cameraHolder != null);
                                pictureExtras.setHasBlackCorner(ActivityCamera3.this.blackCornerFilter != null);
                                // Either blur corner filter being set marks the picture as having
                                // a blur corner.
                                pictureExtras.setHasBlurCorner(ActivityCamera3.this.blurCornerFilterA != null || blurCornerFilterB != null);
                                ActivityCamera3.this.showPictureEditor(null, true, 3, pictureExtras);
                                ActivityCamera3.this.cameraEngine.resumePreview();
                                new EditReporter().report(1);
                                if (ActivityCamera3.this.lightOn) {
                                    ActivityCamera3.this.cameraState2.setCameraRunning(false);
                                }
                                // A successful capture waits 200 ms before finishing the capture,
                                // after the editor has been opened and the preview resumed.
                                delay = 200;
                            }

                            glSurfaceView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraEngine.finishCapture();
                                }
                            }, delay);
                        }
                    }
                });
            }
        });
        cameraManager.a();
    }

    private void startCaptureDelayed() {
        // Scroll actions are turned off for one second so the filter strip cannot change while the
        // shot is being taken.
        horizonScroll.setDisableAction(true);
        glSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizonScroll.setDisableAction(false);
            }
        }, 1000);

        captureAndSave();
    }

    private void applyGrid(int captureType){
        CaptureState.captureType = captureType;
        CaptureState.captureSource = 1;
        CaptureState.filterName = FilterRegistry.getFilterName(currentMode);
        CaptureState.cameraFacing = cameraState2.isFrontCamera() ? 1 : 2;
        // Input state is 0 for empty, 1 for unchanged and 2 for edited subtitle text.
        int inputState = isInputEmpty() ? 0 : (isInputUnchanged() ? 1 : 2);
        CaptureState.inputState = inputState;
        CaptureState.subtitleText = subtitleEditText.getText().toString();
        CaptureState.subtitleColor = colorPicker.getSelectedColor();
        // Sticker fields are only filled when both the mapping filter and its panel exist;
        // otherwise the values from the last report stay.
        if(cameraHolder!=null&&emojiStatusHolder!=null) {
            CaptureState.stickerId = emojiStatusHolder.getStickerId();
            CaptureState.stickerType = emojiStatusHolder.getStickerType();
        }
        CaptureState.report();
    }

    private void openGallery() {
        List<String> permissionsToRequest = new ArrayList<>();
        boolean hasCameraPermission = true;
        if (!cameraState2.hasCameraPermission()) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
            hasCameraPermission = false;
        }
        boolean hasStoragePermission = true;
        if (!cameraHelper.hasStoragePermission()) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasStoragePermission = false;
        }
        reportPermissionStatus(2, hasCameraPermission, false, hasStoragePermission);

        // Request code 6 lets the permission result be told apart from the capture request, which
        // uses 3.
        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            this.startPermissionActivity(permissions, 6, true);
        } else {
            Intent i = new Intent(this, ActivityGallery.class);
            // Only capture modes 0 and 1 are passed on; any other mode opens the gallery without
            // the extra.
            if(captureMode == 1) {
                i.putExtra("CAPTURE_MODE", 1);
            }else if(captureMode == 0){
                i.putExtra("CAPTURE_MODE", 0);
            }
            startActivity(i);
        }
    }

    private void startCountdown() {
        countdownText3.setVisibility(View.VISIBLE);
        countdownText3.setText(String.valueOf(AppConfig.getTakePhotoDelaySecond()));
        final int countdown = AppConfig.getTakePhotoDelaySecond();
        // The set is stored in a field so the repeat listener can cancel it once the count runs
        // out.
        animatorSet = new AnimatorSet();
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(countdownText3, "scaleX", 1.0f, 1.3f);
        // Repeat counts are one less than the configured delay because the first run already
        // covers one second; a delay of 3 gives 3 one-second cycles.
        animator1.setRepeatCount(countdown - 1);
        animator1.setAutoCancel(true);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(countdownText3, "scaleY", 1.0f, 1.3f);
        animator2.setRepeatCount(countdown - 1);
        animator2.setAutoCancel(true);
        final ObjectAnimator animator3 = ObjectAnimator.ofFloat(countdownText3, "alpha", 1.0f, 0.0f);
        animator3.setRepeatCount(countdown - 1);
        animator3.setAutoCancel(true);
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // The label holds the number still to show; each repeat counts it down by one, so
                // with a 3-second delay it shows 3, 2, 1.
                int num = Integer.parseInt(countdownText3.getText().toString());
                countdownText3.setScaleX(1.0f);
                countdownText3.setScaleY(1.0f);
                countdownText3.setAlpha(1.0f);
                countdownText3.setText(String.valueOf(num - 1));
                // When the label reaches 1 the whole set is cancelled, which hides the label and
                // restores the configured count for the next run.
                if (num == 1) {
                    countdownText3.setAlpha(1.0f);
                    countdownText3.setScaleX(1.0f);
                    countdownText3.setScaleY(1.0f);
                    countdownText3.setVisibility(View.GONE);
                    countdownText3.setText(String.valueOf(countdown));
                    animatorSet.cancel();
                }
            }
        });
        // Cancelling the set stops all three repeating animators and hides the label, whether the
        // countdown finished or was interrupted.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animator3.cancel();
                animator1.cancel();
                animator2.cancel();
                countdownText3.clearAnimation();
                countdownText3.setVisibility(View.GONE);
            }
        });
        // Each cycle lasts one second, so the countdown runs for the configured number of seconds.
        animatorSet.setDuration(1000);
        animatorSet.play(animator1).with(animator2).with(animator3);
        animatorSet.start();
    }

    @Override
    public void a(int width, int height, int viewWidth, int viewHeight) {
        AppLog.log("activityCamera3 -> ", "onSurfaceChanged");
        // The aspect ratio is width over height; a 1080 by 1920 surface gives 0.5625.
        jp.co.cyberagent.android.gpuimage.a.a.a(width * 1.0f / height, 1.0f);
        cameraState2.refreshState();
    }

}
