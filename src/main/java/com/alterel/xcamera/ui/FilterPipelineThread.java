/*
 * Renders one or more photos through a GPU filter chain on its own thread and encodes them into a
 * 720 by 720 video. run() builds the chain, an offscreen pixel buffer and an exporter. A
 * slide-show player then steps through the photos: each frame callback swaps the source image and
 * opens frameGate, the render loop draws once per opening, and a render listener forwards each
 * drawn texture to the encoder. When the slide show completes or export fails, encoding is stopped
 * and the thread waits on pipelineReady for the exporter's last report. It then posts the outcome
 * held in exportState to the main thread.
 */
package com.alterel.xcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.GravityOverlayFilter;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.media.FilePaths;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.media.VideoExporter;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.SpecialEffects;
import com.alterel.xcamera.util.BitmapUtils;
import com.alterel.xcamera.util.PreviewRenderer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * 滤镜管线线程
 */
public class FilterPipelineThread extends Thread {

    /**
     * Implemented by the caller; notifyCallback invokes one of these methods on the main thread,
     * and onSuccess reports the same 720 by 720 size used for the pixel buffer and the recording.
     */
    public interface ExportCallback {
        void onSuccess(String filePath, int width, int height);

        void onError();

        void onCancelled();
    }

    private Context context = null;
    /**
     * Used only by notifyCallback, so the ExportCallback methods run on the main thread rather
     * than on this render thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler

    /**
     * 0 means not yet reported, 1 started, 2 ready (success), 3 is only tested before cancelling,
     * 4 cancelled, 5 error. notifyCallback maps 2 to onSuccess, 4 to onCancelled and every other
     * value to onError.
     */
    private final AtomicInteger exportState = new AtomicInteger(0); // 导出状态

    private ExportCallback callback = null; // 回调

    /**
     * Starts open and is closed at the top of run(); the exporter's onReady, onCancelled or
     * onError reopens it (openVideo does when none was prepared), so run() cannot notify early.
     */
    private ConditionVariable pipelineReady = new ConditionVariable(true); // 等待导出结果

    /**
     * Offscreen 720 by 720 surface; each renderFrame call draws filterPipeline once, and the
     * render listener passes that drawing on to the encoder.
     */
    private PixelBuffer pixelBuffer = null; // 展示OpenGL工作结果
    private GPUImageRenderer filterPipeline = null; // 滤镜管线
    private CameraController filterChain = null; // 滤镜配置

    private EmojiData effectInfo = null; // 动画信息
    private EffectInfo effectInfoHolder = null; // 容器
    private String resourcePath = ""; // 资源路径
    private FilterParams params = null;

    /**
     * Passed to BitmapUtils.decodeResource in applyEffects; 0 means no sticker filter is added.
     */
    private int stickerId = 0; // 贴纸
    private Bitmap overlayBitmap = null; // 相框
    private SpecialEffects.SpecialEffectType effectType = SpecialEffects.SpecialEffectType.UNKNOWN;
    private int duration = 0; // 播放时长

    /**
     * Set by markFinished, from the slide-show completion or an exporter error; renderLoop exits
     * once it reads true.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false); // 播放是否结束
    /**
     * Starts closed; onFrame and markFinished open it and blockRenderThread closes it again after
     * waking, so each render waits for a fresh signal and several opens before one wait count as
     * one.
     */
    private final ConditionVariable frameGate = new ConditionVariable(); // 帧阻塞

    /**
     * Last bitmap handed to filterPipeline; onFrame compares by reference so an unchanged photo is
     * not uploaded again.
     */
    private Bitmap currentBitmap = null; // 当前帧对应照片
    private ArrayList<Bitmap> bitmaps = new ArrayList<>(); // 待播放照片

    private Rotation rotation = Rotation.NORMAL; // 照片原始旋转方向
    private int orientation = 0; // 旋转方向

    private String videoPath = null; // 视频路径

    /**
     * Guards videoExporter between exportVideo, which releases and nulls it, and the
     * PipelineListener callbacks, which draw through its encoder, so a callback sees either a live
     * exporter or null.
     */
    private Object exportLock = new Object(); // 导出锁

    private VideoExporter videoExporter = null; // 导出视频

    /**
     * Opened by onStart or onError; exportVideo blocks on it, after stopEncoding, before
     * stopping or cancelling the exporter.
     */
    private ConditionVariable exportDone = new ConditionVariable(true); // 导出是否完成

    private PreviewRenderer slideShowPlayer = null; // 线程中执行渲染,播放模式

    /**
     * 构造函数
     *
     * @param context
     */
    public FilterPipelineThread(Context context) {
        this.context = context;
    }

    /**
     * 设置回调
     * @param callback -- 回调
     */
    public void setCallback(ExportCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置位图
     * @param bitmap -- 位图
     */
    public void setBitmap(Bitmap bitmap) {
        // At least one bitmap must be set before start(), because initPipeline reads
        // bitmaps.get(0); this replaces any earlier list with the single image.
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }

        bitmaps.clear();
        bitmaps.add(bitmap);
    }

    /**
     * 设置位图列表
     * @param bitmapList -- 位图列表
     */
    public void setBitmaps(List<Bitmap> bitmapList) {
        // Copies the references into the internal list, replacing earlier ones; only a null or
        // empty list is rejected, not null entries inside it.
        if (bitmapList == null || bitmapList.size() == 0) {
            throw new IllegalArgumentException("bitmapList is null or empty");
        }

        bitmaps.clear();

        for (Bitmap bitmap : bitmapList) {
            bitmaps.add(bitmap);
        }
    }

    /**
     * 设置方向信息
     * @param orientation -- 方向信息
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 设置动画参数
     * @param effectInfoHolder -- 信息容器
     * @param effectInfo -- 动画信息
     * @param resourcePath -- 资源路径
     */
    public void setEffectParams(EffectInfo effectInfoHolder, EmojiData effectInfo, String resourcePath, FilterParams params) {
        this.effectInfoHolder = effectInfoHolder;
        this.effectInfo = effectInfo;
        // A null path is stored as empty, so mappingFilter.setText is given the empty string
        // instead of null.
        this.resourcePath = (resourcePath != null ? resourcePath : "");
        this.params = params;
    }

    /**
     * 设置贴纸id
     * @param stickerId -- 贴纸Id
     */
    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * 设置相框位图
     * @param overlayBitmap -- 相框位图
     */
    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    /**
     * 设置特效类型
     * @param effectType -- 特效类型
     */
    public void setEffectType(SpecialEffects.SpecialEffectType effectType) {
        this.effectType = effectType;
    }

    /**
     * 设置播放时长
     * @param duration -- 播放时长(毫秒), 0: 每张照片播放一次
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void run() {
        pipelineReady.close(); // 关闭阻塞闸

        initPipeline(); // 初始化滤镜流水线

        // If prepare fails, the loop and export are skipped but the pipeline is still released;
        // openVideo then opens pipelineReady itself, so an error is reported.
        if (openVideo()) { // 创建导出工具
            // openVideo has already started the exporter and installed the render listener, so
            // every frame drawn from here on reaches the encoder.
            startSlideShow(); // 开始播放
            renderLoop(); // 渲染循环

            // The player is stopped before the export is finished and before releasePipeline nulls
            // filterPipeline, which onFrame uses.
            releaseSlideShow(); // 释放播放器

            exportVideo(); // 导出视频
        }

        releasePipeline(); // 释放滤镜流水线

        pipelineReady.block(); // 等待导出结果

        // Runs once pipelineReady has opened, so exportState holds the listener's final value;
        // when prepare failed it is still 0, which is reported as an error.
        notifyCallback(); // 通知调用者
    }

    /**
     * 初始化滤镜流水线
     */
    private void initPipeline() {
        // Mirroring is turned off and the rotation, which stays NORMAL in this class, is given
        // here and again to the renderer below.
        filterChain = new CameraController(1);
        filterChain.setMirrored(false);
        filterChain.setRotation(rotation, false, false);

        // Reads the setter fields (effectInfoHolder, effectInfo, params, effectType,
        // overlayBitmap, stickerId), so all of them must be set before start().
        applyEffects(effectInfoHolder, effectInfo); // 设置效果

        filterPipeline = new GPUImageRenderer(filterChain);
        // 720 matches the pixel buffer, the recording size and the size reported to onSuccess.
        filterPipeline.setMaxImageSize(720);
        filterPipeline.setRotation(rotation);

        // The first photo is loaded before the slide show starts, so the first renderFrame in
        // renderLoop already has an image.
        currentBitmap = bitmaps.get(0);
        filterPipeline.setImageBitmap(currentBitmap, false);

        pixelBuffer = new PixelBuffer(720, 720);
        pixelBuffer.setRenderer(filterPipeline);
    }

    /**
     * 设置滤镜
     */
    private void applyEffects(EffectInfo effectInfo, EmojiData emoji) {
        // The effectInfo parameter is the holder (effectInfoHolder at the call), not the EmojiData
        // field of the same name. With no emoji, only the special effect, frame overlay and
        // sticker below can be added.
        if (emoji != null) {
            int index = FilterRegistry.indexOfFilter(emoji.getFilterName());
            // An unregistered name (indexOfFilter returned -1) falls back to the fixed index 4
            // instead of leaving out the base filters.
            if (index == -1) {
                index = 4;
            }
            List<GPUImageFilter> filters = FilterRegistry.getFiltersByIndex(context, index);
            filterChain.addFilters(filters);

            // Type -6 adds the filters at the emoji's extra index as sticker filters and builds no
            // MappingFilter; every other type gets a MappingFilter, which needs a non-null holder
            // for its local path and configs.
            if (emoji.getType() == -6) {
                List<GPUImageFilter> extraFilters = FilterRegistry.getFiltersByIndex(context, emoji.getExtraFilterIndex());
                filterChain.addStickerFilters(extraFilters);
            }
            else {
                MappingFilter mappingFilter = new MappingFilter(emoji.getType());
                mappingFilter.attach(filterChain);

                EmojiRequest emojiRequest = new EmojiRequest(emoji, effectInfo.getLocalPath(), effectInfo.getRequestConfig());
                mappingFilter.setPaused(false);
                mappingFilter.prepare(emoji, emojiRequest, effectInfo.getFilterConfig());
                mappingFilter.setText(resourcePath);

                // Intensity feeds setProgress and rotationDegrees feeds setAlpha; with null params
                // neither setter is called.
                if (params != null) {
                    mappingFilter.setProgress(params.getIntensity());
                    mappingFilter.setAlpha(params.getRotationDegrees());
                }

                filterChain.addFilter(mappingFilter);
            }
        }

        // createFilter may return null, and then nothing is added; SHAKE_BROW and BLINK go into
        // the controller's special slot while other types are appended like ordinary filters.
        if (SpecialEffects.SpecialEffectType.UNKNOWN != effectType) {
            GPUImageFilter filter = SpecialEffects.createFilter(effectType);
            if (filter != null) {
                if (SpecialEffects.SpecialEffectType.SHAKE_BROW == effectType ||
                    SpecialEffects.SpecialEffectType.BLINK == effectType) {
                    filterChain.setSpecialFilter(filter);
                }
                else {
                    filterChain.addFilter(filter);
                }
            }
        }

        // The frame bitmap blend and the sticker are appended after all effect filters, so they
        // come later in the chain.
        if (overlayBitmap != null) {
            GPUImageNormalBlendFilter filter = new GPUImageNormalBlendFilter();
            filter.setBitmap(overlayBitmap);
            filterChain.addFilter(filter);
        }

        if (stickerId != 0) {
            // Decoded at 720 to match the output and anchored at the top right corner.
            Bitmap bitmap = BitmapUtils.decodeResource(context, stickerId, 720);

            GravityOverlayFilter filter = new GravityOverlayFilter(bitmap, Gravity.TOP|Gravity.RIGHT, false);
            filter.setVisible(true);

            filterChain.addFilter(filter);
        }
    }

    /**
     * 释放管线
     */
    private void releasePipeline() {
        // Each reference is nulled after release, so a repeated call skips it; the controller goes
        // first, then the renderer's image, then the pixel buffer.
        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }

        if (filterPipeline != null) {
            filterPipeline.deleteImage();
            filterPipeline = null;
        }

        if (pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    /**
     * 打开视频导出工具
     * @return true / false
     */
    private boolean openVideo() {
        String path = FilePaths.newRecordPath();
        if (TextUtils.isEmpty(path)) {
            throw new IllegalStateException("videoPath is null!");
        }
        videoPath = path;

        // The recording size matches the 720 square pixel buffer.
        RecordParameter recordParameter = new RecordParameter(720, 720,
                0, null, null, videoPath);

        videoExporter = new VideoExporter(new ExportListener());
        if (!videoExporter.prepare(recordParameter)) {
            videoExporter = null;
            // No exporter listener exists on this path to open pipelineReady, so it is opened here
            // and run() goes straight to notifying, with exportState still 0 (an error).
            pipelineReady.open();
            return false;
        }

        videoExporter.start();

        // Closed after the exporter starts so exportVideo waits until onStart or onError reopens
        // it.
        exportDone.close();

        // Installed last, so frames reach the encoder only once the exporter has started.
        filterChain.setRenderListener(new PipelineListener());

        return true;
    }

    /**
     * 导出视频
     */
    private void exportVideo() {
        if (videoExporter != null) {
            // Encoding is stopped first; waiting on exportDone makes sure onStart or onError has
            // arrived before the exporter is stopped or cancelled.
            filterChain.stopEncoding();

            exportDone.block(); // 等待视频导出完成

            // 释放视频资源
            if (exportState.get() == 3) {
                videoExporter.cancel(); // 取消
            } else {
                videoExporter.stop(); // 完成导出
            }

            // Release and nulling happen under exportLock so a render callback running at the same
            // time cannot use the encoder during release.
            synchronized (exportLock) {
                videoExporter.release();
                videoExporter = null;
            }
        }
    }

    /**
     * 开始播放
     */
    private void startSlideShow() {
        slideShowPlayer = new PreviewRenderer();
        // With no looping or shuffling the player completes after its duration, or after one pass
        // over the photos when duration is 0, and its completion calls markFinished.
        slideShowPlayer.setLoop(false);
        slideShowPlayer.setDuration(duration);
        slideShowPlayer.setBitmaps(bitmaps);
        slideShowPlayer.setShuffle(false);
        slideShowPlayer.setOrientation(orientation);
        slideShowPlayer.setFrameCallback(new PreviewRenderer.FrameCallback() {
            @Override
            public void onFrame(Bitmap bitmap) {
                if (currentBitmap != bitmap) {
                    currentBitmap = bitmap;
                    filterPipeline.setImageBitmap(currentBitmap, false);
                }

                // The gate opens on every frame even when the photo is unchanged, so renderLoop
                // draws and encodes a frame for each tick it sees.
                openRenderGate(); // 打开渲染闸门
            }
        });
        slideShowPlayer.setCompleteCallback(new PreviewRenderer.CompleteCallback() {
            @Override
            public void onComplete() {
                markFinished(); // 播放完毕,标记已结束
            }
        });
        slideShowPlayer.start();
    }

    /**
     * 释放播放器
     */
    private void releaseSlideShow() {
        if (slideShowPlayer != null) {
            slideShowPlayer.stop();
            slideShowPlayer.release();
            slideShowPlayer = null;
        }
    }

    /**
     * 渲染循环
     */
    private void renderLoop() {
        // Draws first and waits afterwards, so the photo loaded in initPipeline is drawn before
        // any frame callback. markFinished sets the flag before opening the gate, so a loop woken
        // by it reads true and exits without another draw.
        while (!finished.get()) {
            pixelBuffer.renderFrame();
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
     * 标记播放已结束
     */
    private void markFinished() {
        finished.set(true);
        openRenderGate();
    }

    /**
     * 通知调用者
     */
    private void notifyCallback() {
        // Nothing is posted when no callback is set; exportState is read when the runnable runs on
        // the main thread.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exportState.get() == 2) {
                        callback.onSuccess(videoPath, 720, 720);
                    }
                    else if (exportState.get() == 4) {
                        callback.onCancelled();
                    }
                    else {
                        callback.onError();
                    }
                }
            });
        }
    }

    /**
     * 视频导出工具监听器
     */
    private class ExportListener implements VideoExporter.VideoExportListener {
        @Override
        public void onStart() {
            // Only signals that encoding has begun, so exportVideo may stop it; success is
            // reported by onReady.
            exportState.set(1);
            exportDone.open();
        }

        @Override
        public void onReady(RecordParameter recordParameter) {
            // Success is recorded as 2 and pipelineReady opened so run() can post onSuccess with
            // videoPath.
            exportState.set(2);
            pipelineReady.open();
        }

        @Override
        public void onCancelled() {
            // 取消导出
            exportState.set(4);
            pipelineReady.open();
        }

        @Override
        public void onError(int code, String message, String stackTrace) {
            // 出错
            exportState.set(5);

            // An error also ends the render loop and opens both gates, so neither run() nor
            // exportVideo keeps waiting on a failed exporter.
            markFinished();
            pipelineReady.open();

            exportDone.open();
        }
    }

    /**
     * 管线帧率监听器
     */
    private class PipelineListener implements GPUImageRenderer.RenderListener {

        @Override
        public void onRenderStart(EGLContext context) {
            // Each callback reads videoExporter under exportLock and does nothing once exportVideo
            // has released and nulled it; here the renderer's EGL context is handed to the
            // encoder.
            synchronized (exportLock) {
                if (videoExporter != null && videoExporter.getEncoder() != null) {
                    videoExporter.getEncoder().setEglContext(context);
                }
            }
        }

        @Override
        public void onFrameRendered(int textureId, FloatBuffer texture, FloatBuffer permutation, jp.co.cyberagent.android.gpuimage.MatrixStack mvpSource) {
            // Forwards each frame's texture id, buffers and matrix stack unchanged to the encoder.
            synchronized (exportLock) {
                if (videoExporter != null && videoExporter.getEncoder() != null) {
                    videoExporter.getEncoder().drawFrame(textureId, texture, permutation, mvpSource);
                }
            }
        }

        @Override
        public void onRenderStop() {
            synchronized (exportLock) {
                if (videoExporter != null && videoExporter.getEncoder() != null) {
                    videoExporter.getEncoder().releaseEglContext();
                }
            }
        }

    }

}
