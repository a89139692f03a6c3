/*
 * Tests an image view that loops over a burst of pictures. Each picture is a solid-colour PNG on
 * disk, loaded off the main thread and then shown frame by frame. The frames should play newest
 * first, stop clears the shown bitmap, and a detached view does the same. Loads for a list that
 * has been replaced must not add frames to the current one.
 */
package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.activity;
import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.alterel.xcamera.ui.model.GalleryPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoopEmojiRecycleImageViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes an 8 x 8 PNG of one colour to the cache directory and sets only its path on the
     * picture. Reusing a name overwrites the file.
     */
    private GalleryPicture picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryPicture picture = new GalleryPicture();
        picture.path = file.getPath();
        return picture;
    }

    /**
     * Every frame is a single colour, so its top-left pixel tells which frame is on screen. The
     * cast fails if the drawable is not a BitmapDrawable.
     */
    private static int shown(LoopEmojiRecycleImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void loadsTheBurstAndCyclesItsFramesNewestFirst() throws Exception {
        LoopEmojiRecycleImageView view = inflate(context, LoopEmojiRecycleImageView.class);
        List<GalleryPicture> burst = new ArrayList<>(List.of(picture("a", Color.RED),
                picture("b", Color.GREEN), picture("c", Color.BLUE)));
        view.setPictures(burst);
        // The image loader decodes on its own threads and hands each frame back on the main one.
        for (int i = 0; i < 500 && view.getFrameBitmaps().size() < 3; i++) {
            // Each round runs idle(0) on the main side and then sleeps 10 ms for the loader
            // threads. The wait ends after three frames or 500 rounds, about 5 s.
            idle(0);
            Thread.sleep(10);
        }
        assertEquals(3, view.getFrameBitmaps().size());

        // The burst is red, green, blue. Newest first gives blue, green, red, and then the loop
        // wraps to blue and green, one step per 200 ms idle.
        int[] expected = {Color.BLUE, Color.GREEN, Color.RED, Color.BLUE, Color.GREEN};
        for (int color : expected) {
            idle(200);
            assertEquals(color, shown(view));
        }
        view.stop();
        idle(1000);
        // After stop, the drawable stays a BitmapDrawable but holds no bitmap.
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void dropsTheLoadsOfAReplacedListAndOfADetachedView() throws Exception {
        // The view sits under a root in an activity, so removeView later detaches it.
        FrameLayout root = new FrameLayout(context);
        activity().setContentView(root);
        LoopEmojiRecycleImageView view = inflate(context, LoopEmojiRecycleImageView.class);
        root.addView(view);
        List<GalleryPicture> one = Arrays.asList(picture("d", Color.YELLOW));
        view.setPictures(one);
        for (int i = 0; i < 500 && view.getFrameBitmaps().isEmpty(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        // A two-frame list starts loading, then the view is bound back to the one it has cached.
        List<GalleryPicture> two = Arrays.asList(picture("e", Color.CYAN),
                picture("f", Color.BLUE));
        view.setPictures(two);
        // A single idle(0) lets the two-frame load start before the view is rebound to the cached
        // one-frame list.
        idle(0);
        view.setPictures(one);
        // About 1 s (100 × 10 ms) gives the loads of the replaced list time to arrive. The count
        // must still be 1 afterwards.
        for (int i = 0; i < 100; i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertEquals(1, view.getFrameBitmaps().size());

        view.setPictures(two);
        // Detaching while a new load is pending must leave no bitmap shown once 1 s has passed.
        root.removeView(view);
        idle(1000);
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
