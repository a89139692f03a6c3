package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.CameraEventSource;
import com.alterel.xcamera.report.stats.ActionEvent;
import com.alterel.xcamera.report.stats.ActionLog;
import com.alterel.xcamera.report.stats.ActionReporter2;
import com.alterel.xcamera.report.stats.ActionState;
import com.alterel.xcamera.report.stats.ActionTracker;
import com.alterel.xcamera.report.stats.CaptureState;
import com.alterel.xcamera.util.AnimationUtils2;
import com.alterel.xcamera.util.CameraEventListener;
import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.permission.PermissionRequester;
import com.alterel.xcamera.render.mapping.MappingFilter;
import com.alterel.xcamera.media.FilePaths;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.media.VideoExporter;
import com.alterel.xcamera.ui.emotion.callback.EmotionSelectCallback;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.emotion.EmotionGroupFragment;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.alterel.xcamera.ui.view.ColorPicker;
import com.alterel.xcamera.ui.widget.EmotionSubtitleEditText;
import com.alterel.xcamera.ui.widget.FilterNameText;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.TakeImageBtn;
import com.xsj.crasheye.Crasheye;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.l;

public class ActivityCamera3 extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,CameraEventSource.CameraEventCallback, CameraEventListener.CornerFilterListener, EmotionGroupFragment.GroupChangeListener, EmotionTextCallback, EmotionSelectCallback,l.a, l.d {
    private TakeImageBtn shutterButton;
    private ValueAnimator hideAnimator;
    private ValueAnimator bottomAnimator;
    private LinearLayout bottomBtnGroup;
    private TextView modeLabel;
    private TextView recordTimeText;
    private int currentModeIndex = 0;
    boolean lightOn = false;
    private int bottomBarTopY = 0;
    private int filterIndex = 0;
    private TextView labelText;
    private String currentEmojiKey = null;
    private int currentPage = 0;
    private int mappingModeIndex = 0;
    private boolean isLoading = false;
    private int captureMode = 0;
    private int appEnterCount;
    private boolean isCameraReady = false;
    private ViewStub blackOverlayStub;
    private AlphaBtn switchCameraButton;
    private AlphaBtn effectBtn;
    private FilterNameText filterNameLabel;
    private RelativeLayout filterNameLayout;
    private TextView filterGroupText;
    private int currentMode;
    private int frontModeIndex = 0;
    private int backModeIndex = 0;
    private RelativeLayout filterPanel2;
    private View emotionContainer;
    private ColorPicker colorPicker;
    private EmotionSubtitleEditText subtitleEditText;
    private TextView hintText;
    private TextView blackCornerToast;
    private CameraController cameraController;
    private LinearLayout filterContainer;
    private l renderHandler;
    private PermissionRequester cameraHelper;
    private MappingFilter cameraHolder;
    private CameraEventListener cameraState2;
    private int screenWidth;
    private String currentFilterTitle = "";
    private String currentFilterName = "";
    private boolean editorOpened = false;
    private String emotionText = "";
    private boolean isTouchActive = false;
    private int filterIndex2 = 8;
    private boolean bottomHidden = false;
    private VideoExporter mediaRecorder = null;
    private l.e cameraListener = null;
    private TextView portraitTab;
    private TextView timerText;
    private ImageView previewThumb;
	
	class InitFinishListener implements CameraController.InitCallback {
        @Override
        public void onInitFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ccx", "onInitFinish");
                    findViewById(com.alterel.ezzjxmastercamera.R.id.black_overlay).setVisibility(View.GONE);
                }
            });
        }
    }
	
	class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            CaptureState.source = 2;
            ActionState.clickFrom = 1;
            // viewId != frontModeIndex || viewId != backModeIndex is true unless both indexes
            // equal viewId.
            if (!AppConfig.isFirstShowFilterLead() && (viewId != frontModeIndex || viewId != backModeIndex)) {
                needsRefresh = true;
            }
            ActionReporter2.report(1, FilterRegistry.getFilterName(viewId));
            selectFilterItem(viewId, true);
        }
    }
	
	class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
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
		
	MainHandler uiHandler = new MainHandler(this);

    private void showFilterPanel(final int filterMode) {
        int currentDensityDpi = getResources().getDisplayMetrics().densityDpi;
        // Only on screens below 320 dpi is the black overlay hidden when the filter panel opens.
        if (currentDensityDpi < 320 && blackOverlayStub.getVisibility() == View.VISIBLE) {
            blackOverlayStub.setVisibility(View.GONE);
        }
        if (blackCornerToast != null && blackCornerToast.getVisibility() == View.VISIBLE) {
            blackCornerToast.setVisibility(View.GONE);
        }
        if (hintText.getVisibility() == View.VISIBLE) {
            hintText.setVisibility(View.GONE);
        }
        if (captureMode == 1) {
            ((RelativeLayout.LayoutParams) filterNameLayout.getLayoutParams()).topMargin = DimenUtils.dpToPx(this.getApplicationContext(), 47.0F);
        } else if (captureMode == 0) {
            ((RelativeLayout.LayoutParams) filterNameLayout.getLayoutParams()).topMargin = getTopLayoutHeight();
        }
        FilterRegistry.FilterInfo filter = FilterRegistry.getFilterInfo(filterMode);
        filterGroupText.setText(FilterRegistry.getCategoryName(filter.category));
        filterNameLabel.setFilterName(filter.name);
        // Set to -1 each time the filter panel shows.
        filterIndex2 = -1;
    }

    private void scheduleTimerMessage(final int timeMillis, boolean isFirstMessage) {
        // Only one timer message (what 3) is pending at a time. Any earlier one is dropped before
        // the new one is queued.
        this.uiHandler.removeMessages(3);
        Message msg = this.uiHandler.obtainMessage(3, timeMillis, 0);
        // The first tick waits 500 ms. Later ticks are sent at once and carry timeMillis in arg1.
        if (isFirstMessage) {
            this.uiHandler.sendMessageDelayed(msg, 500L);
        } else {
            this.uiHandler.sendMessage(msg);
        }
    }

    private void updateBottomTab(int filterMode) {
        int category = FilterRegistry.getFilterInfo(filterMode).category;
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
        // Formats elapsed milliseconds as whole seconds and hundredths: 12345 ms gives "12:34".
        // The seconds field is not capped at 59, so 75000 ms shows "75:00".
        recordTimeText.setText(String.format("%02d:%02d", Long.valueOf(time / 1000L),
                Integer.valueOf((int) (time % 1000L) / 10)));
    }

    private void setupShutterAnimators() {
        // The progress animator runs from 0 to 1 over the recording's maximum length. That is 3000
        // ms in emoji mode (captureMode 1) and 10000 ms otherwise. Its end resets the shutter and
        // stops recording.
        hideAnimator = ValueAnimator.ofFloat(0, 1);
        hideAnimator.setInterpolator(new LinearInterpolator());
        if (captureMode == 1) {
            hideAnimator.setDuration(3000);
        } else {
            hideAnimator.setDuration(10000);
        }
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                shutterButton.setProgress(value);
                // Message 1092 carries the current play time in ms, so the handler can show the
                // elapsed recording time.
                uiHandler.obtainMessage(1092, animation.getCurrentPlayTime()).sendToTarget();
            }
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            long startTime = 0;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // If the finger was lifted before the animator actually started, it is cancelled
                // at once. The recorder and GL listener are then never started for that press.
                if (!isTouchActive) {
                    animation.cancel();
                    return;
                }
                recordTimeText.setText("");
                recordTimeText.setVisibility(View.VISIBLE);
                modeLabel.setVisibility(View.GONE);
                startTime = System.currentTimeMillis();
                showRecordingUi();
                // The recorder starts before the GL listener is attached. Frames only reach the
                // encoder after setGlListener, so the order decides the first recorded frame.
                mediaRecorder.start();
                cameraController.setGlListener(cameraListener);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetShutterState();
            }
        });
        // The shutter grows from 1.0 to 1.2 over 600 ms while held. Like the progress animator, it
        // cancels itself if the touch has already ended.
        bottomAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("scaleX", 1, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1, 1.2f));
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleX = (float) animation.getAnimatedValue("scaleX");
                float scaleY = (float) animation.getAnimatedValue("scaleY");
                shutterButton.setScaleX(scaleX);
                shutterButton.setScaleY(scaleY);
            }
        });
        bottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!isTouchActive) {
                    animation.cancel();
                }
            }
        });
        bottomAnimator.setInterpolator(new LinearInterpolator());
        bottomAnimator.setDuration(600);
        bottomAnimator.setTarget(shutterButton);
    }

    private void cancelShutterAnimators() {
        hideAnimator.cancel();
        resetShutterState();
    }

    /**
     * This runs when the progress animator ends, including after a cancel. The shutter visuals are
     * only restored when no panel that owns the shutter's position is open.
     * setCaptureEnabled(false) then stops (not cancels) the recorder, so the clip is kept.
     */
    private void resetShutterState() {
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
        }
        if (captureMode == 0) {
            if (filterPanel2.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        } else if (captureMode == 1) {
            if (emotionContainer.getVisibility() != View.VISIBLE && filterPanel2.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        }
        switchCameraButton.setVisibility(View.VISIBLE);
        effectBtn.setVisibility(View.VISIBLE);
        recordTimeText.setText("");
        recordTimeText.setVisibility(View.GONE);
        setCaptureEnabled(false);
    }

    private void showRecordingUi() {
        hideCameraControls(true);
        shutterButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used from recorder cancel and error callbacks on the UI thread. It restores the shutter and
     * cancels both animators. Cancelling hideAnimator also triggers resetShutterState through its
     * end listener.
     */
    private void cancelRecordingUi() {
        if (captureMode == 0) {
            if (filterPanel2.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        } else if (captureMode == 1) {
            if (emotionContainer.getVisibility() != View.VISIBLE && filterPanel2.getVisibility() != View.VISIBLE) {
                shutterButton.setScaleX(1.0F);
                shutterButton.setScaleY(1.0F);
                shutterButton.setProgress(0F);
                showCameraControls();
            }
        }
        if (hideAnimator != null)
            hideAnimator.cancel();
        if (bottomAnimator != null)
            bottomAnimator.cancel();
    }

    /**
     * Camera, microphone and storage are all required to record. Each missing one is reported. If
     * any is missing, a single permission request is started for all of them and false is
     * returned.
     */
    private boolean checkCapturePermissions() {
        ArrayList<String> missingPermissions = new ArrayList<>();
        boolean hasCamera = true;
        boolean hasAudio = true;
        boolean hasStorage = true;
        if (!cameraState2.hasCameraPermission()) {
            hasCamera = false;
            missingPermissions.add("android.permission.CAMERA");
        }
        if (!cameraHelper.hasAudioPermission()) {
            hasAudio = false;
            missingPermissions.add("android.permission.RECORD_AUDIO");
        }
        if (!cameraHelper.hasStoragePermission()) {
            hasStorage = false;
            missingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        reportPermissionStatus(4, hasCamera, hasAudio, hasStorage);
        if (!missingPermissions.isEmpty()) {
            startPermissionActivity(missingPermissions.toArray(new String[missingPermissions.size()]), 4, true);
            return false;
        }
        return true;
    }

    /**
     * Creates the recorder and, only if prepare succeeds, the GL listener that feeds it. Returns
     * false when a record path cannot be obtained or prepare fails. In that case mediaRecorder is
     * left null or unprepared and cameraListener is not replaced.
     */
    private boolean startRecording(final int width, final int height) {
        mediaRecorder = new VideoExporter(new VideoExporter.VideoExportListener() {

            boolean recording = false;
            long startTime;

            @Override
            public void onStart() {
                recording = true;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onComplete(final RecordParameter recordParameter) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The clip length is measured from the recorder's onStart to completion,
                        // not from the button press.
                        long during = System.currentTimeMillis() - startTime;

                        if (captureMode == 1) {
                            // In emoji mode a clip under 500 ms only shows a tip. A clip of
                            // exactly 500 ms matches neither branch and is silently dropped.
                            if (during > 0 && during < 500) {
                                showEmojiTip(getString(com.alterel.ezzjxmastercamera.R.string.emoji_too_short_tip), true);
                            } else if (during > 500) {
                                EmotionEditorActivity.start(ActivityCamera3.this, recordParameter, getCurrentModeIndex(), subtitleEditText.getText().toString(), 1, colorPicker.getSelectedColor(), emotionText);
                                applyGrid(5);
                                subtitleEditText.setText("");
                            }
                        } else {
                            // In video mode, clips under 1000 ms have their files deleted and are
                            // not opened in the editor.
                            if (during < 1000) {
                                recordParameter.deleteFiles();
                                startCaptureDelayed();
                            } else {
                                VideoEditorActivity2.start(ActivityCamera3.this, recordParameter, 1, getCurrentModeIndex());
                                AppConfig.setHasRecordedVideo(true);
                                applyGrid(2);
                            }
                        }
                    }
                }, 1);
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelRecordingUi();
                    }
                });
            }

            @Override
            public void onError(int code, String info, String detail) {
                // Errors are sent to Crasheye together with whether the activity was in the
                // background. Message 819 then shows a failure text to the user.
                Crasheye.sendScriptException("MediaException", detail + "\r\n" + info + ":" + "   isBackgroundRun = " + !isInForeground(), "cn");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelRecordingUi();
                    }
                });
                Message msgBox = Message.obtain();
                msgBox.what = 819;
                Bundle data = new Bundle();
                data.putString("CONTENT", "录制视频失败");
                msgBox.setData(data);
                uiHandler.sendMessage(msgBox);
            }
        });
        String videoFilePath = FilePaths.newRecordPath();
        String audioFilePath = FilePaths.newRecordPath();
        if (TextUtils.isEmpty(videoFilePath) || TextUtils.isEmpty(audioFilePath)) {
            return false;
        }
        // The video and audio each get their own fresh path from newRecordPath. An empty path for
        // either aborts before prepare.
        RecordParameter recordParameter = new RecordParameter(width, height, 268435456, videoFilePath, null, audioFilePath);
        if (!mediaRecorder.prepare(recordParameter)) {
            mediaRecorder = null;
            return false;
        }
        // Forwards the preview's GL events to the recorder's encoder.
        cameraListener = new l.e() {
            @Override
            public void a(EGLContext context) {
                // Every GL callback checks the recorder and its encoder for null. This is needed
                // because the recorder can be released and nulled in setCaptureEnabled while the
                // GL thread is still delivering frames.
                if (mediaRecorder != null && mediaRecorder.getEncoder() != null)
                    mediaRecorder.getEncoder().setEglContext(context);
            }

            @Override
            public void a(int textureId, FloatBuffer vertexBuffer, FloatBuffer texBuffer, jp.co.cyberagent.android.gpuimage.c.a frameInfo) {
                if (mediaRecorder != null && mediaRecorder.getEncoder() != null)
                    mediaRecorder.getEncoder().drawFrame(textureId, vertexBuffer, texBuffer, frameInfo);
            }

            @Override
            public void a() {
                if (mediaRecorder != null && mediaRecorder.getEncoder() != null)
                    mediaRecorder.getEncoder().releaseGl();
            }
        };
        return true;
    }

    /**
     * bottomHidden guards against starting twice. It is set before the asynchronous frame
     * callback. It is cleared if recording cannot start, and in setCaptureEnabled.
     */
    private void startEmojiRecording() {
        if (bottomHidden)
            return ;
        bottomHidden = true;
        applyFilterFrame(false, new l.c() {
            @Override
            public void a(final int width, final int height) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The frame size arrives on the render thread and is posted back. If
                        // recording was stopped in the meantime, the start is abandoned.
                        if (!bottomHidden) {
                            return ;
                        }
                        if (!startRecording(width, height)) {
                            bottomHidden = false;
                        } else {
                            if (lightOn) {
                                cameraState2.setTorch(true);
                            }
                            if (filterContainer.getVisibility() == View.VISIBLE) {
                                // The filter bar's screen Y is cached on first use. If it is still
                                // 0 or below, the bar is neither animated away nor are the
                                // animators started on this path.
                                if (bottomBarTopY <= 0) {
                                    int location[] = new int[2];
                                    filterContainer.getLocationOnScreen(location);
                                    bottomBarTopY = location[1];
                                }
                                if (bottomBarTopY > 0) {
                                    AnimationUtils2.animate(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            filterContainer.clearAnimation();
                                            filterContainer.setVisibility(View.GONE);
                                            editorOpened = false;
                                            currentFilterName = "";
                                            // The animators start 200 ms after the filter bar
                                            // slides out, so the bar is gone before the progress
                                            // ring begins.
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideAnimator.start();
                                                    bottomAnimator.start();
                                                }
                                            }, 200);
                                        }
                                    }, 100, filterContainer , "translationY", filterContainer.getHeight());
                                    
                                    ActionState.filterName = FilterRegistry.getFilterName(currentMode);
                                    // editorOpened was just set to false in the animation's end
                                    // listener only. At this point it still holds the value from
                                    // before, because that listener has not run yet.
                                    ActionState.report(editorOpened ? 1 : 2, currentFilterName);
                                    ActionTracker.report();
                                    ActionEvent.report();
                                }
                            } else {
                                hideAnimator.start();
                                bottomAnimator.start();
                            }
                            if (filterPanel2.getVisibility() == View.VISIBLE) {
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
     * displayCapture false stops the recorder and keeps the output. true cancels it. Both paths
     * release and null the recorder. Does nothing unless a recording was started (bottomHidden).
     */
    private void setCaptureEnabled(boolean displayCapture) {
        if (!bottomHidden) {
            return ;
        }
        // The GL listener is removed before the recorder is released, so no frame is drawn into a
        // released encoder.
        cameraController.removeGlListener();
        cameraListener = null;
        if (mediaRecorder != null) {
            if (!displayCapture) {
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
            cameraState2.setTorch(false);
        }
        applyFilterFrame(isFilterListEmpty(), null, true);
    }

    private void applyFilterFrame(boolean reset, l.c callback, boolean switchFilters) {
        // Without camera permission no filter is available, so the frame request is skipped. The
        // callback is then never invoked.
        if (!cameraState2.hasCameraPermission()) {
            return ;
        }
        jp.co.cyberagent.android.gpuimage.a_2 filter = cameraState2.getFilter();
        if (filter != null) {
            int frameBuffer = reset ? filter.a(renderHandler.g(), renderHandler.e(), renderHandler.f(), switchFilters) : filter.a(renderHandler.g());
            renderHandler.a(frameBuffer, callback);
        }
    }

    private int getActiveModeIndex() {
        // While a mapping filter exists its own index is used. Otherwise the index depends on the
        // current camera facing.
        return cameraHolder != null ? mappingModeIndex : (cameraState2.isFrontCamera() ? frontModeIndex : backModeIndex);
    }

    private int[] measureView(View view) {
        // Measures with UNSPECIFIED specs, giving the view's natural size regardless of its
        // parent. It returns {width, height}.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    private void loadSavedMode() {
        frontModeIndex = AppConfig.getFrontFilterId();
        // Saved ids at or past the end of the art range fall back to 0.
        if (frontModeIndex >= FilterRegistry.getArtEnd()) {
            frontModeIndex = 0;
        }
    }


    private void reportPermissionStatus(int result, boolean isClickCamera, boolean isClickMic, boolean isClickRead) {
        ActionLog.report(result, isClickCamera, isClickMic, isClickRead);
    }

    private void pauseCameraView() {
        if (cameraHolder != null)        cameraHolder.onPause();
        
    }

    private void resumeCameraView() {
        if (cameraHolder != null)          cameraHolder.onResume();
     
    }
}
