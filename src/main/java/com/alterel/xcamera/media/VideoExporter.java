package com.alterel.xcamera.media;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import com.alterel.xcamera.effects.FrameBufferTarget;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Writes frames into an MP4 clip (H.264) at the record's path, through the platform's MediaCodec
 * and MediaMuxer. Frames come from the GL pipeline through getEncoder(), whose calls the
 * pipeline's render listener forwards, or as bitmaps through addFrame. Each frame is turned into
 * YUV 4:2:0 and queued with its time; what the codec gives back goes into the muxer. The listener
 * hears onStart at the first frame, then onReady (after stop), onCancelled (after cancel) or
 * onError.
 */
public class VideoExporter {

    /** Told how the export goes. */
    public interface VideoExportListener {
        /** The first frame went into the codec. */
        void onStart();

        /** The clip is written at the record's path. */
        void onReady(RecordParameter recordParameter);

        /** The export was cancelled and its file deleted. */
        void onCancelled();

        /** The export failed; no further frame is taken. */
        void onError(int code, String message, String stackTrace);
    }

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    /**
     * 10 ms per wait.
     */
    private static final long TIMEOUT_US = 10000;
    /** How many waits of TIMEOUT_US the codec may take to give back its last frame. */
    private static final int END_WAITS = 100;

    private final VideoExportListener listener;
    private final FrameEncoder encoder = new FrameEncoder();
    private RecordParameter parameter;
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * -1 until the codec reports its output format; no samples are written before then.
     */
    private int track = -1;
    private boolean started;
    /**
     * Queued frames; at 0 the next frame fires onStart and fixes the GL time origin.
     */
    private int frames;
    private long firstFrameNanos;
    private int width;
    private int height;

    public VideoExporter(VideoExportListener listener) {
        this.listener = listener;
    }

    /**
     * Sets up the codec and the muxer for the record (its size rounded down to even numbers, its
     * bit rate or one from the size); false when the platform refuses.
     */
    public synchronized boolean prepare(RecordParameter parameter) {
        // Rounded down to even, as 4:2:0 halves both sizes: 721 becomes 720.
        width = parameter.getWidth() & ~1;
        height = parameter.getHeight() & ~1;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // With the flexible format the codec hands out Image planes with their own strides.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE,
                    parameter.getBitRate() > 0 ? parameter.getBitRate() : width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The muxer is started only in drain, once a track is added.
            muxer = new MediaMuxer(parameter.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            this.parameter = parameter;
            return true;
        } catch (IOException | RuntimeException e) {
            AppLog.warn("export prepare failed: " + e);
            // Frees whatever was made before the failure.
            release();
            return false;
        }
    }

    /** Starts the codec; frames are taken from now on. */
    public synchronized void start() {
        // Nothing to start when prepare failed or it has already started.
        if (codec == null || started) {
            return;
        }
        try {
            codec.start();
            started = true;
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** The frame encoder the pipeline draws into; null before prepare and after release. */
    public synchronized FrameEncoder getEncoder() {
        return codec != null ? encoder : null;
    }

    /** Adds a frame (scaled to the record size) shown at the time, in microseconds. */
    public void addFrame(Bitmap frame, long timeUs) {
        int[] pixels = new int[width * height];
        BitmapUtils.scale(frame, width, height).getPixels(pixels, 0, width, 0, 0, width, height);
        encode(pixels, timeUs);
    }

    /** Ends the clip: the codec gives back its last frames, the muxer closes the file. */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            // Up to 100 waits of 10 ms, about one second, for a buffer to mark the end.
            int index = codec.dequeueInputBuffer(TIMEOUT_US * END_WAITS);
            if (index < 0) {
                throw new IllegalStateException("no input buffer for the end of the clip");
            }
            // An empty buffer flagged as the end of the stream.
            codec.queueInputBuffer(index, 0, 0, frameTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
            // If no output format came, the muxer never started, so stop throws and the export
            // ends in onError.
            muxer.stop();
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        // Only after the muxer has closed the file.
        listener.onReady(parameter);
    }

    /** Drops the clip: encoding ends and the file is deleted. */
    public synchronized void cancel() {
        started = false;
        release();
        if (parameter != null) {
            // Deleted after release, so the muxer no longer writes it.
            new File(parameter.getPath()).delete();
        }
        listener.onCancelled();
    }

    /** Frees the codec and the muxer. */
    public synchronized void release() {
        started = false;
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (RuntimeException e) {
                AppLog.warn("muxer release failed: " + e);
            }
            muxer = null;
        }
    }

    /** Queues one frame (ARGB pixels, rows top down) and writes out what the codec has done. */
    private synchronized void encode(int[] pixels, long timeUs) {
        if (!started) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // Null when the codec gives no Image; the plain buffer is filled as I420.
                Image image = codec.getInputImage(index);
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    for (int i = 0; i < 3; i++) {
                        writePlane(pixels, i, planes[i].getBuffer(), 0, planes[i].getRowStride(),
                                planes[i].getPixelStride());
                    }
                } else {
                    // planar I420 into the plain buffer: Y, then U and V at a quarter size each
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    writePlane(pixels, 0, buffer, 0, width, 1);
                    writePlane(pixels, 1, buffer, width * height, width / 2, 1);
                    writePlane(pixels, 2, buffer, width * height * 5 / 4, width / 2, 1);
                }
                // Y is w x h, U and V w x h / 4 each: 720 x 1280 gives 1,382,400 bytes.
                codec.queueInputBuffer(index, 0, width * height * 3 / 2, timeUs, 0);
                if (frames++ == 0) {
                    listener.onStart();
                }
            }
            // No wait here; output not ready yet is taken on the next frame or at stop.
            drain(false);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Writes plane 0 (Y, full size), 1 (U) or 2 (V, both half size each way) of the pixels. */
    private void writePlane(int[] pixels, int plane, ByteBuffer buffer, int offset, int rowStride,
                            int pixelStride) {
        // A chroma plane takes one sample per 2x2 block, from its top-left pixel.
        int step = plane == 0 ? 1 : 2;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int color = pixels[y * width + x];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                int value;
                if (plane == 0) {
                    // Integer BT.601 in limited range: white gives 235, black 16.
                    value = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                } else if (plane == 1) {
                    // Grey gives 128 in both chroma planes; white, for one: 0 + 128.
                    value = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                } else {
                    value = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                }
                // An absolute put: the buffer position does not move. A pixel stride of 2 fits
                // interleaved chroma.
                buffer.put(offset + y / step * rowStride + x / step * pixelStride, (byte) value);
            }
        }
    }

    /** Moves the codec's finished output into the muxer; at the end, until the last frame. */
    private void drain(boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (true) {
            // While frames come there is no wait; at the end each try waits TIMEOUT_US.
            int index = codec.dequeueOutputBuffer(info, end ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end) {
                    return;
                }
                // More than END_WAITS empty tries, about one second, ends the clip as failed.
                if (++waits > END_WAITS) {
                    throw new IllegalStateException("the codec did not finish the clip");
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes once, before the first sample; the muxer can start only after a track is
                // added.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config data is skipped; the track's format carries it.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    // Narrows the buffer to the sample's bytes.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                // Every output buffer goes back to the codec, written or not.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Time of a GL frame: since the first one, in microseconds. */
    private long frameTime() {
        long now = System.nanoTime();
        if (frames == 0) {
            firstFrameNanos = now;
        }
        // A frame 33 ms after the first is at 33000 µs.
        return (now - firstFrameNanos) / 1000;
    }

    private void fail(RuntimeException e) {
        started = false;
        AppLog.warn("export failed: " + e);
        // Code -1 always; a null message becomes the text "null".
        listener.onError(-1, String.valueOf(e.getMessage()), Log.getStackTraceString(e));
    }

    /**
     * The GL side: the pipeline calls it on its GL thread with each texture it has drawn, which
     * is drawn again into a frame buffer of the record size and read back as the next frame.
     */
    public class FrameEncoder {
        private FrameBufferTarget target;
        private GPUImageFilter copy;
        private ByteBuffer rgba;

        /** Frames follow in this context, current on the calling thread: the read-back target is made in it. */
        public void setEglContext(EGLContext context) {
            // A target from an earlier context is deleted first.
            releaseEglContext();
            target = new FrameBufferTarget();
            target.resize(width, height);
            copy = new GPUImageFilter();
            copy.onInit();
            copy.onOutputSizeChanged(width, height);
            // 4 bytes per RGBA pixel.
            rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        }

        public void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                              jp.co.cyberagent.android.gpuimage.MatrixStack mvp) {
            // Drawn at the record size into the offscreen target, then read back.
            target.bind();
            copy.onDraw(textureId, cubeBuffer, textureBuffer, mvp);
            rgba.clear();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
            target.unbind();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // GL rows run bottom up
                int row = (height - 1 - y) * width * 4;
                for (int x = 0; x < width; x++) {
                    int i = row + x * 4;
                    // RGBA bytes to an ARGB int, always fully opaque.
                    pixels[y * width + x] = 0xff000000 | (rgba.get(i) & 0xff) << 16
                            | (rgba.get(i + 1) & 0xff) << 8 | (rgba.get(i + 2) & 0xff);
                }
            }
            long time;
            // frameTime reads and sets the frame count and time origin, so it takes the exporter's
            // lock.
            synchronized (VideoExporter.this) {
                time = frameTime();
            }
            encode(pixels, time);
        }

        /** No more frames from this context: the read-back target is deleted. */
        public void releaseEglContext() {
            // The copy filter goes with the target.
            if (target != null) {
                target.destroy();
                copy.onDestroy();
                target = null;
            }
        }
    }
}
