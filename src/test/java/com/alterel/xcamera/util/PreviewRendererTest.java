/*
 * Plays PreviewRenderer on a red and a blue picture and records, through its frame and completion
 * callbacks, which picture each frame shows. The tests cover duration, loop, continuous rendering,
 * pause, resume, stop, an empty list and a turned picture. The last test checks that
 * BitmapUtils.decodeResource scales the decoded bitmap with the requested width.
 */
package com.alterel.xcamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** How the preview plays its pictures, and the bitmap sizes the export decodes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewRendererTest {

    /**
     * Synchronized because the renderer calls back from its own thread while the test reads the
     * list.
     */
    private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counted down by the completion callback; JUnit makes a new test instance for each test, so
     * each test starts with a fresh latch.
     */
    private final CountDownLatch ended = new CountDownLatch(1);

    private static Bitmap picture(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A renderer of a red and a blue picture that writes down each frame (R, B) and its end. */
    private PreviewRenderer renderer() {
        PreviewRenderer renderer = new PreviewRenderer();
        renderer.setBitmaps(Arrays.asList(picture(Color.RED, 4, 4), picture(Color.BLUE, 4, 4)));
        renderer.setFrameCallback(new PreviewRenderer.FrameCallback() {
            @Override
            public void onFrame(Bitmap bitmap) {
                // Only the first pixel is checked, because each picture is filled with a single
                // colour.
                frames.add(bitmap.getPixel(0, 0) == Color.RED ? "R" : "B");
            }
        });
        renderer.setCompleteCallback(new PreviewRenderer.CompleteCallback() {
            @Override
            public void onComplete() {
                frames.add("end");
                ended.countDown();
            }
        });
        return renderer;
    }

    /**
     * Waits up to five seconds for completion, then copies the frames so later callbacks cannot
     * change the result.
     */
    private List<String> playToEnd(PreviewRenderer renderer) throws InterruptedException {
        renderer.start();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        return new ArrayList<>(frames);
    }

    @Test
    public void playWithoutLoopHandsAFrameEachTickForItsDuration() throws InterruptedException {
        PreviewRenderer renderer = renderer();
        renderer.setDuration(600);
        // 600 ms yields six frames, each picture held for two of them and the sequence restarting
        // at red, before completion.
        assertEquals(Arrays.asList("R", "R", "B", "B", "R", "R", "end"), playToEnd(renderer));
    }

    @Test
    public void withoutDurationEachPictureShowsOnce() throws InterruptedException {
        // Without a duration, one pass runs: two frames per picture, then completion.
        assertEquals(Arrays.asList("R", "R", "B", "B", "end"), playToEnd(renderer()));
    }

    @Test
    public void withoutContinuousRenderingOnlyChangesAreHanded() throws InterruptedException {
        PreviewRenderer renderer = renderer();
        renderer.setDuration(600);
        renderer.setRenderContinuously(false);
        // With continuous rendering off, a frame is handed over only when the picture changes, so
        // the six frames of 600 ms collapse to R, B, R.
        assertEquals(Arrays.asList("R", "B", "R", "end"), playToEnd(renderer));
    }

    @Test
    public void pauseHoldsAndStopEndsWithoutCompletion() throws InterruptedException {
        PreviewRenderer renderer = renderer();
        renderer.setLoop(true);
        renderer.start();
        Thread.sleep(250);
        renderer.pause();
        // The extra 150 ms lets a frame already in flight arrive before the count is taken.
        Thread.sleep(150);
        int held = frames.size();
        Thread.sleep(300);
        assertEquals(held, frames.size());
        renderer.resume();
        Thread.sleep(250);
        assertTrue(frames.size() > held);
        renderer.stop();
        Thread.sleep(250);
        int stopped = frames.size();
        Thread.sleep(300);
        assertEquals(stopped, frames.size());
        // The latch still at 1 shows that stop never called the completion callback.
        assertEquals(1, ended.getCount());
    }

    @Test
    public void emptyAndTurnedPlays() throws InterruptedException {
        // nothing to play ends at once
        PreviewRenderer empty = renderer();
        empty.setBitmaps(new ArrayList<Bitmap>());
        assertEquals(Collections.singletonList("end"), playToEnd(empty));
        PreviewRenderer renderer = new PreviewRenderer();
        renderer.setBitmap(picture(Color.RED, 8, 4));
        // Turned 90 degrees, the 8 x 4 picture arrives as 4 x 8.
        renderer.setOrientation(90);
        final CountDownLatch shown = new CountDownLatch(1);
        final List<String> sizes = new ArrayList<>();
        renderer.setFrameCallback(new PreviewRenderer.FrameCallback() {
            @Override
            public void onFrame(Bitmap bitmap) {
                sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                shown.countDown();
            }
        });
        renderer.start();
        assertTrue(shown.await(5, TimeUnit.SECONDS));
        assertEquals("4x8", sizes.get(0));
        renderer.release();
    }

    @Test
    public void watermarkKeepsItsShareOfTheScreenWidth() {
        Context context = RuntimeEnvironment.getApplication();
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        Bitmap mark = BitmapUtils.decodeResource(context, R.drawable.watermark_1, screen * 2);
        Bitmap shown = BitmapUtils.decodeResource(context, R.drawable.watermark_1, screen);
        // Asking for twice the screen width gives a bitmap with both sides twice as long, so the
        // aspect ratio holds.
        assertEquals(shown.getWidth() * 2, mark.getWidth());
        assertEquals(shown.getHeight() * 2, mark.getHeight());
    }
}
