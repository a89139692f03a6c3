package com.alterel.xcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMuxer;
import android.os.Looper;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.media.MediaTestCodec;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.ui.widget.SpecialEffects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.Rotation;

/** The save pipeline of the photo emoji editor and the export pipeline of the clip editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPipelineTest {

    /** A muxer that cannot make its file, as on full storage. */
    @Implements(MediaMuxer.class)
    public static class FullStorageMuxer {
        /**
         * Replaces MediaMuxer's constructor, so every pipeline that makes a muxer fails before it
         * writes a sample.
         */
        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            throw new IOException("no space");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the callbacks; null means no answer yet. The last test sets it back to null
     * between two pipelines.
     */
    private String result;

    @Before
    public void setUp() {
        MediaTestCodec.install();
    }

    private static Bitmap picture(int color) {
        // 64x64 inputs. The assertions below show that the saved clip's size does not follow them.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Lets the main looper run, as time passes, until a result is posted. */
    private void awaitResult() throws InterruptedException {
        // 200 rounds of 50 ms looper time and 20 ms real sleep: up to 10 s of looper time and 4 s
        // of wall time. The sleep gives the pipeline's own thread time to run. With no answer,
        // result stays null and the caller's assertion fails.
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Starts the photo editor's save of two photos, with a caption, a watermark and an effect. */
    private void savePhotos() {
        FilterPipelineThread thread = new FilterPipelineThread(context);
        thread.setBitmaps(Arrays.asList(picture(Color.RED), picture(Color.BLUE)));
        // A 600 ms play. The frame bound below depends on it.
        thread.setDuration(600);
        thread.setOverlayBitmap(picture(Color.TRANSPARENT));
        thread.setStickerId(R.drawable.watermark_1);
        thread.setEffectType(SpecialEffects.SpecialEffectType.BLINK);
        thread.setCallback(new FilterPipelineThread.ExportCallback() {
            @Override
            public void onSuccess(String filePath, int width, int height) {
                result = filePath + " " + width + "x" + height;
            }

            @Override
            public void onError() {
                result = "error";
            }

            @Override
            public void onCancelled() {
                result = "cancelled";
            }
        });
        thread.start();
    }

    @Test
    public void photosAreSavedThroughThePipelineIntoAClip() throws Exception {
        savePhotos();
        awaitResult();
        assertTrue(result, result.endsWith(".mp4 720x720"));
        // one sample a drawn frame: the first, then one a tick of the 600 ms play (fewer on a
        // loaded machine, whose ticks come late)
        long frames = new File(result.split(" ")[0]).length();
        // The upper bound of 7 allows the first frame and six ticks. The lower bound of 2 needs at
        // least one tick after the first frame.
        assertTrue("frames " + frames, frames >= 2 && frames <= 7);
    }

    /** Starts the clip editor's export of the clip, with a caption and a watermark. */
    private Bitmap export(String clip) {
        Bitmap caption = picture(Color.WHITE);
        // A quarter turn applied to 64x48 gives the 48x64 asserted below.
        VideoPlayThread thread = new VideoPlayThread(context, Rotation.ROTATION_90,
                new RecordParameter(64, 48, 0, null, null, clip), true);
        thread.setFrameBitmap(caption);
        thread.setVolume(R.drawable.watermark_1);
        thread.setCallback(new VideoPlayThread.PlaybackCallback() {
            @Override
            public void onStarted(String videoPath, int width, int height) {
                // Reports whether the output file exists, so one string checks both the file and
                // its size.
                result = new File(videoPath).exists() + " " + width + "x" + height;
            }

            @Override
            public void onError() {
                result = "error";
            }

            @Override
            public void onCancelled() {
                result = "cancelled";
            }
        });
        thread.start();
        return caption;
    }

    @Test
    public void clipIsExportedWithItsOverlays() throws Exception {
        String clip = new File(context.getCacheDir(), "clip.mp4").getPath();
        // A clip known to the player: 300 ms long, prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(300, 0));
        Bitmap caption = export(clip);
        awaitResult();
        // a quarter turn swaps the output's sides; the caption is let go with the pipeline
        assertEquals("true 48x64", result);
        assertTrue(caption.isRecycled());
    }

    @Test
    public void clipThatCannotBeOpenedEndsTheExportWithAnError() throws Exception {
        String clip = new File(context.getCacheDir(), "broken.mp4").getPath();
        // Setting this source on the player throws, which must end the export through onError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unreadable"));
        export(clip);
        awaitResult();
        assertEquals("error", result);
    }

    @Test
    @Config(shadows = FullStorageMuxer.class)
    public void exportThatCannotBePreparedEndsWithAnError() throws Exception {
        savePhotos();
        awaitResult();
        assertEquals("error", result);
        // Cleared so the second wait sees the clip export's own answer and not the photo save's
        // "error".
        result = null;
        export(new File(context.getCacheDir(), "clip.mp4").getPath());
        awaitResult();
        assertEquals("error", result);
    }
}
