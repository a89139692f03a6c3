/*
 * Plays a recorded video through an offscreen GPU filter chain on its own thread and encodes the
 * filtered frames into a new file, optionally adding a frame bitmap, a sticker and per-frame
 * overlays. run() prepares the exporter, builds the chain and renderer, and opens a player. It
 * then renders one frame each time a decoded frame opens frameGate; once playback starts, the
 * render listener forwards every drawn texture to the encoder. Completion, error or cancel goes
 * through finish(), which ends the loop; releaseResources then stops or cancels the export and
 * posts the outcome on the main thread.
 */
package com.alterel.xcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.EGLContext;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.GravityOverlayFilter;
import com.alterel.xcamera.media.FilePaths;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.media.VideoExporter;
import com.alterel.xcamera.media.VideoPlayer;
import com.alterel.xcamera.render.GlRenderer;
import com.alterel.xcamera.ui.frame.FrameListener;
import com.alterel.xcamera.util.BitmapUtils;
import com.xsj.crasheye.Crasheye;

import java.io.IOException;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * 视频预览播放线程
 */
public class VideoPlayThread extends Thread implements
        SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Invoked on the main thread; onStarted carries the output path and the rotated output size
     * once the exporter reports ready.
     */
    public interface PlaybackCallback {

        void onStarted(String videoPath, int width, int height);

        void onError();

        void onCancelled();

    }

    /**
     * 播放状态
     */
    private enum PlaybackState {
        UNKNOWN,
        PLAYING,
        COMPLETE,
        ERROR,
        CANCEL
    }

    /**
     * Set once playback and the exporter have started; releaseFilters stops or cancels the
     * exporter only when true, otherwise it just releases it.
     */
    private boolean             prepared        = false; // 视频是否已准备就绪
    /**
     * Read by renderLoop on this thread and set by finish from player and exporter callbacks and
     * cancel().
     */
    private volatile boolean    finished        = false; // 视频是否播放完成

    private Handler             mainHandler     = new Handler(Looper.getMainLooper()); // 主线程Handler

    private final ConditionVariable frameGate   = new ConditionVariable(); // 帧阻塞
    /**
     * Written before finished in finish(); read by releaseResources, getDuration and
     * getCurrentPosition.
     */
    private volatile PlaybackState playbackState = PlaybackState.UNKNOWN; // 播放状态

    private PlaybackCallback    playbackCallback; // 播放回调
    private Context             context; // 上下文
    private MediaPlayer         mediaPlayer; // 媒体播放器
    private VideoPlayer         videoPlayer; // 音视频播放工具
    private Rotation            rotation; // 旋转方向
    private RecordParameter     recordParameter; // 录制参数
    private PixelBuffer         pixelBuffer; // OpenGL 工具
    private GlRenderer          glRenderer; // 渲染器
    private GravityOverlayFilter textureSource; // 纹理(临时更新)
    private CameraController    filterChain; // 滤镜管线
    private VideoExporter       videoExporter; // 视频导出
    private FrameOverlay        frameOverlay; // 视频帧融合

    private FrameListener       listener; // 视频帧与视频融合监听器
    private Bitmap              frameBitmap; // 相框位图
    private boolean             backgroundRun     = false; // 后台是否运行
    private int                 stickerId         = 0; // 贴纸
    /**
     * Chooses the player in run(); with VideoPlayer the frame overlay is not set up.
     */
    private boolean             useVideoPlayer    = false; // true: 使用VideoPlayer, false: 使用MediaPlayer
    private float               playbackVolume    = 1.0f; // 播放音量

    /**
     * Also picks the output path in the constructor: a new record path when true, a temporary
     * video path when false.
     */
    private boolean             overlayOnTop = false; // overlay位置(右下角 / 右上角)

    // 输出视频路径及旋转之后的宽高
    private String videoPath;
    /**
     * Recorded size, swapped for a 90 or 270 degree rotation: 1280 by 720 with ROTATION_90 becomes
     * 720 by 1280.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * 构造函数
     * @param context -- 上下文
     * @param rotation -- 旋转方向
     * @param recordParameter -- 录制参数
     * @param overlayOnTop -- overlay位置
     */
    public VideoPlayThread(Context context, Rotation rotation,
                           RecordParameter recordParameter, boolean overlayOnTop) {
        this.context = context;
        this.rotation = rotation;
        this.recordParameter = recordParameter;
        this.overlayOnTop = overlayOnTop;

        int outputWidth = recordParameter.getWidth();
        int outputHeight = recordParameter.getHeight();
        if(Rotation.ROTATION_90 == rotation || Rotation.ROTATION_270 == rotation) {
            outputWidth = recordParameter.getHeight();
            outputHeight = recordParameter.getWidth();
        }
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;

        // 创建输出路径
        if (overlayOnTop) {
            videoPath = FilePaths.newRecordPath();
        }
        else {
            videoPath = FilePaths.getTempVideoPath();
        }
    }

    /**
     * 设置视频帧监听器
     * @param listener -- 监听器
     */
    public void setVideoPlayer(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * 设置后台是否运行
     * @param backgroundRun -- 是否后台运行
     */
    public void setBackgroundRun(boolean backgroundRun) {
        this.backgroundRun = backgroundRun;
    }

    /**
     * 设置视频播放器回调
     * @param callback -- 播放器回调
     */
    public void setCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    /**
     * 设置贴纸
     * @param stickerId -- 贴纸id
     */
    public void setVolume(int stickerId) {
        // Stores the sticker drawable id read in initPipeline; 0 adds no sticker.
        this.stickerId = stickerId;
    }

    /**
     * 设置相框位图
     * @param bitmap -- 相框位图
     */
    public void setFrameBitmap(Bitmap bitmap) {
        this.frameBitmap = bitmap;
    }

    /**
     * 取消播放
     */
    public void cancel() {
        // Only records CANCEL, ends the loop and opens the gate; the export is cancelled and
        // onCancelled posted later by releaseResources on this thread.
        finish(PlaybackState.CANCEL);
    }

    /**
     * 获取视频长度
     */
    public int getDuration() {
        // Returns the player's duration while playing, 1 after completion and -1 in any other
        // state; getCurrentPosition uses the same scheme, so both read 1 once done.
        switch (playbackState) {
            case PLAYING:
                return mediaPlayer != null ? mediaPlayer.getDuration() : 0;

            case COMPLETE:
                return 1;
        }

        return -1;
    }

    /**
     * 获取当前播放位置
     * @return -- 已播放长度(毫秒)
     */
    public int getCurrentPosition() {
        switch (playbackState) {
            case PLAYING:
                if (mediaPlayer != null) {
                    return mediaPlayer.getCurrentPosition();
                }

                return 0;

            case COMPLETE:
                return 1;
        }

        return -1;
    }

    @Override
    public void run() {
        // When openSource fails nothing else runs; it has already posted an error if prepare
        // failed.
        if (openSource()) {
            initPipeline();

            // 创建播放器
            if (useVideoPlayer) {
                openVideoPlayer();
            } else {
                openMediaPlayer();
            }

            setupFrameOverlay();
            renderLoop();

            releaseResources();

            // Thread.run does nothing here, as the thread was constructed without a Runnable.
            super.run();
        }
    }

    /**
     * 打开视频流
     */
    private boolean openSource() {
        // An empty output path returns false without any callback.
        if (!TextUtils.isEmpty(videoPath)) {
            // The export uses the rotated output size with the source's bitrate and audio and
            // video configuration.
            RecordParameter exportParameter = new RecordParameter(outputWidth, outputHeight,
                    recordParameter.getBitRate(), recordParameter.getAudioConfig(), recordParameter.getVideoConfig(), videoPath);
            videoExporter = new VideoExporter(new PlayerExportListener());
            if (!videoExporter.prepare(exportParameter)) {
                videoExporter = null;
                // Sets state before run() returns; the callback hears the error.
                finish(PlaybackState.ERROR);
                notifyPlaybackError();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * 使用GPU渲染
     */
    private void initPipeline() {
        pixelBuffer = new PixelBuffer(outputWidth, outputHeight);

        filterChain = new CameraController(3);

        if (frameBitmap != null) {
            GPUImageNormalBlendFilter bitmapFilter = new GPUImageNormalBlendFilter();
            bitmapFilter.setBitmap(frameBitmap);
            filterChain.addFilter(bitmapFilter);
        }

        // The sticker is decoded at the output width and anchored top right or bottom right
        // according to overlayOnTop.
        if (stickerId != 0) {
            Bitmap bitmap = BitmapUtils.decodeResource(context, stickerId, outputWidth);
            int gravity = overlayOnTop ? Gravity.TOP|Gravity.RIGHT : Gravity.BOTTOM|Gravity.RIGHT;
            GravityOverlayFilter overlayFilter = new GravityOverlayFilter(bitmap, gravity, false);
            overlayFilter.setVisible(true);

            filterChain.addFilter(overlayFilter);
        }

        filterChain.setMirrored(false);
        filterChain.setRotation(rotation, false, false);

        glRenderer = new GlRenderer(filterChain);
        // The size limit comes from the rotated output while the source size stays unrotated; the
        // rotation is given to the renderer separately.
        glRenderer.setMaxSize(outputWidth);
        glRenderer.setVideoSize(recordParameter.getWidth(), recordParameter.getHeight());
        glRenderer.setRotation(rotation);
        // Each decoded frame calls onFrameAvailable, which opens the gate so renderLoop draws it.
        glRenderer.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener) this);
        pixelBuffer.setRenderer(glRenderer);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        openRenderGate();
    }

    /**
     * 打开MediaPlayer播放器
     */
    private void openMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            // If the source cannot be opened the state becomes ERROR; run() still continues,
            // renderLoop exits at once since finished is set, and releaseResources posts onError.
            mediaPlayer.setDataSource(recordParameter.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            finish(PlaybackState.ERROR);
            return;
        }

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        glRenderer.setMediaPlayer(mediaPlayer);

        // Pre-opening the gate lets renderLoop's first wait return without a frame event.
        openRenderGate(); // 打开帧渲染闸门
    }

    /**
     * 打开VideoPlayer播放器
     */
    private void openVideoPlayer() {
        videoPlayer = new VideoPlayer();
        videoPlayer.setPrepareListener(new VideoPlayer.PlayerPrepareListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                // Mirrors onPrepared for MediaPlayer: playback starts, then the exporter, then the
                // render listener is installed so only frames after the start are encoded.
                player.setVolume(playbackVolume);
                player.start();

                videoExporter.start();
                prepared = true;
                filterChain.setRenderListener(new GlRenderListener());
                playbackState = PlaybackState.PLAYING;
                Log.d("ccx", "OnPrepareComplete");
            }
        });

        videoPlayer.setCompletionListener(new VideoPlayer.PlayerCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer player, boolean succeed) {
                // The succeed flag is not consulted; any completion is treated as COMPLETE.
                finish(PlaybackState.COMPLETE);
                Log.d("ccx", "onPlayCompleted");
            }
        });

        videoPlayer.setOnErrorListener(new VideoPlayer.PlayerErrorListener() {
            @Override
            public void onError(String message) {
                finish(PlaybackState.ERROR);
                Log.d("ccx", "onError");
            }
        });

        glRenderer.setVideoPlayer(videoPlayer, recordParameter.getPath());

        openRenderGate(); // 打开帧渲染闸门
    }

    /**
     * 启动融合流水线
     */
    private void setupFrameOverlay() {
        // Only with a listener and MediaPlayer: a GravityOverlayFilter is appended last as the
        // texture source, and FrameOverlay preparation is posted to the main thread with the
        // smaller output side, 720 for a 720 by 1280 output.
        if (listener != null && !useVideoPlayer) {
            textureSource = new GravityOverlayFilter();
            filterChain.addFilter(textureSource);

            frameOverlay = new FrameOverlay(textureSource, mediaPlayer);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int min = Math.min(outputWidth, outputHeight);
                    frameOverlay.prepare(context, listener, min);
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Playback, frame overlay and export start together; prepared tells releaseFilters the
            // exporter needs stopping or cancelling, and frameOverlay is null when no listener was
            // set.
            mediaPlayer.start();

            if(frameOverlay != null) {
                frameOverlay.start(listener);
            }

            videoExporter.start();
            prepared = true;
            filterChain.setRenderListener(new GlRenderListener());
            playbackState = PlaybackState.PLAYING;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish(PlaybackState.COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        finish(PlaybackState.ERROR);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // afterwards and the state stays ERROR.
        return true;
    }

    /**
     * 结束视频处理
     * @param cancelled -- 是否被取消
     */
    private void releaseFilters(boolean cancelled) {
        if (filterChain != null) {
            // Encoding stops before the exporter is finished; when playback never started, the
            // exporter is only released.
            filterChain.stopEncoding();
        }

        if (videoExporter != null) {
            if (prepared) {
                if (cancelled) {
                    videoExporter.cancel(); // 取消
                } else {
                    videoExporter.stop(); // 完成导出
                }
            }

            videoExporter.release();
            videoExporter = null;
        }
    }

    /**
     * OpenGL渲染线程(帧率相关)
     */
    private void renderLoop() {
        while (!finished) {
            pixelBuffer.renderFrame();

            // Skips the wait when finish ran during the draw.
            if (finished) {
                break;
            }

            blockRenderThread();
        }
    }

    /**
     * 阻塞渲染线程
     */
    private void blockRenderThread() {
        frameGate.block();
        frameGate.close();
    }

    /**
     * 打开渲染闸门
     */
    private void openRenderGate() {
        frameGate.open();
    }

    /**
     * 释放媒体与滤镜资源
     */
    private void releaseResources() {
        if (frameOverlay != null) {
            frameOverlay.stop();
        }

        // default covers UNKNOWN, PLAYING and ERROR: the export is cancelled and onError posted.
        // COMPLETE stops the export without a callback here; success reaches the caller through
        // the exporter's onReady.
        switch (playbackState) {
            default:
                releaseFilters(true);
                notifyPlaybackError();
                break;
            case COMPLETE:
                releaseFilters(false);
                break;
            case CANCEL:
                releaseFilters(true);
                notifyPlaybackCancelled();
                break;
        }

        // Players and the controller are released after the export is settled; frameBitmap is
        // recycled, so the caller must not reuse the bitmap it passed in.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }

        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        pixelBuffer.destroy();
    }

    /**
     * 结束播放并记录状态
     * @param state -- 播放状态
     */
    private void finish(PlaybackState state) {
        // The state is written before finished and the gate opens last, so the woken loop exits
        // and releaseResources reads the final state; a later call overwrites an earlier state.
        playbackState = state;
        finished = true;

        openRenderGate();
    }

    /**
     * 通知播放错误
     */
    private void notifyPlaybackError() {
        // playbackCallback is used without a null check here and in the started and cancelled
        // notices, so it must be set before start().
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playbackCallback.onError();
            }
        });
    }

    /**
     * 通知播放开始
     */
    private void notifyPlaybackStarted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playbackCallback.onStarted(videoPath, outputWidth, outputHeight);
            }
        });
    }

    /**
     * 通知播放取消
     */
    private void notifyPlaybackCancelled() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playbackCallback.onCancelled();
            }
        });
    }

    /**
     * 视频导出回调
     */
    class PlayerExportListener implements VideoExporter.VideoExportListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onReady(RecordParameter recordParameter) {
            // The caller is told the output is ready here, with the path and the rotated size.
            notifyPlaybackStarted();
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(int code, String errorMessage, String stackTraces) {
            // Reports the failure's trace, message and the background flag to Crasheye, then ends
            // playback as ERROR.
            Crasheye.sendScriptException("MediaException",
                    stackTraces + "\r\n" + errorMessage + ":   isBackgroundRun = " + backgroundRun, "cn");
            finish(PlaybackState.ERROR);
        }

    }

    /**
     * OpenGL渲染接口监听
     */
    class GlRenderListener implements GPUImageRenderer.RenderListener {

        @Override
        public void onRenderStart(EGLContext eglContext) {
            // Installed when playback starts; each callback does nothing once releaseFilters has
            // nulled videoExporter.
            if (videoExporter != null && videoExporter.getEncoder() != null) {
                videoExporter.getEncoder().setEglContext(eglContext);
            }
        }

        @Override
        public void onFrameRendered(int videoMask, FloatBuffer vertexBuffer,
                      FloatBuffer textureBuffer, jp.co.cyberagent.android.gpuimage.MatrixStack mvpSource) {
            if (videoExporter != null && videoExporter.getEncoder() != null) {
                videoExporter.getEncoder().drawFrame(videoMask, vertexBuffer, textureBuffer, mvpSource);
            }
        }

        @Override
        public void onRenderStop() {
            if (videoExporter != null && videoExporter.getEncoder() != null) {
                videoExporter.getEncoder().releaseEglContext();
            }
        }

    }

}
