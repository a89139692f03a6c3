package com.alterel.xcamera.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.BitmapUtils;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Turns a clip into an animated GIF (Square's gifencoder writes it) or into the same clip
 * reversed (VideoExporter writes it). The clip's frames are read through the platform's MediaMetadataRetriever, one every
 * FRAME_STEP_MS of the clip (further apart when a frame limit asks for fewer).
 */
public class ImageEncoder {

    /** Time between two frames read from a clip, in ms. */
    public static final int FRAME_STEP_MS = 100;

    /**
     * Writes the clip at src as a looping GIF of the size at dst, playing at the speed (2 is twice
     * as fast), of at most maxFrames frames spread over the clip; a frame equal to the one before
     * lengthens that one. Returns false, with no file left, when the clip gives no frame or the
     * file cannot be written.
     */
    public static boolean encode(String src, int width, int height, String dst, float speed, int maxFrames) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(dst);
        try {
            retriever.setDataSource(src);
            long[] times = frameTimes(retriever, maxFrames);
            // Step between reads over speed: 100 ms at speed 2 gives 50 ms per frame. With one
            // frame or none the step is FRAME_STEP_MS.
            long delayMs = times.length > 1 ? Math.round((times[1] - times[0]) / speed)
                    : Math.round(FRAME_STEP_MS / speed);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // Made with the first frame written.
                GifEncoder encoder = null;
                int[] last = null;
                long lastDelay = 0;
                for (long time : times) {
                    // The times are in ms; getFrameAtTime takes microseconds.
                    Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    // A time with no frame is dropped along with its delay.
                    if (frame == null) {
                        continue;
                    }
                    int[] pixels = new int[width * height];
                    BitmapUtils.scale(frame, width, height).getPixels(pixels, 0, width, 0, 0, width, height);
                    // Arrays.equals with null is false, so the first frame is never merged. An
                    // equal frame only lengthens the one before.
                    if (Arrays.equals(pixels, last)) {
                        lastDelay += delayMs;
                        continue;
                    }
                    // A frame is written only once the next distinct one is known, as its delay
                    // may still grow.
                    if (last != null) {
                        encoder = addFrame(encoder, out, last, width, height, lastDelay);
                    }
                    last = pixels;
                    lastDelay = delayMs;
                }
                if (last == null) {
                    throw new IOException("no frame in " + src);
                }
                // The last distinct frame is written here with all its merged delay.
                addFrame(encoder, out, last, width, height, lastDelay).finishEncoding();
            } finally {
                out.close();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            AppLog.warn("GIF of " + src + " failed: " + e);
            // A partly written file is deleted.
            file.delete();
            return false;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            AppLog.warn("retriever release failed: " + e);
        }
    }

    /** Writes the whole clip at src as a GIF of the size at dst, playing at the speed. */
    public static boolean encodeScaled(String src, int width, int height, String dst, float speed) {
        // Integer.MAX_VALUE sets no frame limit.
        return encode(src, width, height, dst, speed, Integer.MAX_VALUE);
    }

    /**
     * Writes the clip at src reversed, as an MP4 of the clip's size at dst. Returns false, with no
     * file left, when the clip gives no frame or the export fails.
     */
    public static boolean encode(String src, String dst) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // An array so the anonymous listener can set it; onReady comes only from a successful
        // stop.
        final boolean[] written = {false};
        VideoExporter exporter = null;
        try {
            retriever.setDataSource(src);
            long[] times = frameTimes(retriever, Integer.MAX_VALUE);
            // Last time first, to reverse the clip.
            for (int i = times.length - 1; i >= 0; i--) {
                Bitmap frame = retriever.getFrameAtTime(times[i] * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                if (exporter == null) {
                    exporter = new VideoExporter(new VideoExporter.VideoExportListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onReady(RecordParameter recordParameter) {
                            written[0] = true;
                        }

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onError(int code, String message, String stackTrace) {
                        }
                    });
                    // The export takes the size of the first frame read, the clip's last. If
                    // prepare fails nothing is written and the file is deleted below.
                    if (!exporter.prepare(new RecordParameter(frame.getWidth(), frame.getHeight(), 0, null, null, dst))) {
                        break;
                    }
                    exporter.start();
                }
                // The last time becomes 0. Times 0, 100, 200 ms: frame 200 at 0 µs, frame 100 at
                // 100000, frame 0 at 200000.
                exporter.addFrame(frame, (times[times.length - 1] - times[i]) * 1000);
            }
            if (exporter != null) {
                exporter.stop();
            }
        } catch (RuntimeException e) {
            AppLog.warn("reverse of " + src + " failed: " + e);
        } finally {
            if (exporter != null) {
                exporter.release();
            }
            release(retriever);
        }
        // Any failure, including no frame at all, leaves no file.
        if (!written[0]) {
            new File(dst).delete();
        }
        return written[0];
    }

    private static GifEncoder addFrame(GifEncoder encoder, OutputStream out, int[] pixels, int width,
                                       int height, long delayMs) throws IOException {
        if (encoder == null) {
            // Loop count 0 makes the GIF loop forever.
            encoder = new GifEncoder(out, width, height, 0);
        }
        ImageOptions options = new ImageOptions().setColorQuantizer(MedianCutQuantizer.INSTANCE)
                .setDitherer(FloydSteinbergDitherer.INSTANCE).setDelay(delayMs, TimeUnit.MILLISECONDS);
        return encoder.addImage(pixels, width, options);
    }

    /**
     * The times (ms) to read frames at: every FRAME_STEP_MS over the clip's length, or maxFrames
     * times evenly spread when that is fewer.
     */
    static long[] frameTimes(MediaMetadataRetriever retriever, int maxFrames) {
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // No duration gives 0 ms and no times.
        long duration = value == null ? 0 : Long.parseLong(value);
        long step = FRAME_STEP_MS;
        // Rounded up: 250 ms gives 3 times, 0, 100 and 200.
        long count = (duration + step - 1) / step;
        if (count > maxFrames) {
            // 1000 ms with maxFrames 4 gives step 250: 0, 250, 500, 750.
            step = duration / maxFrames;
            count = maxFrames;
        }
        // count is at most maxFrames here, so the cast cannot overflow.
        long[] times = new long[(int) count];
        for (int i = 0; i < times.length; i++) {
            times[i] = i * step;
        }
        return times;
    }
}
