package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.draw;
import static com.alterel.xcamera.ui.ViewTests.drag;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The 480 px wide view has its square frame at (60,120)-(420,480). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A picture whose upper half is red and lower half blue. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip limits the blue fill to rows height/2 and below. For 720 rows, 360..719 are
        // blue.
        canvas.clipRect(0, height / 2, width, height);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    private CropImageView cropView(Bitmap picture) {
        CropImageView view = layout(inflate(context, CropImageView.class), 480, 800);
        view.setImage(new BitmapDrawable(context.getResources(), picture), true);
        // Drawn once so the picture has its bounds before it is read or dragged.
        draw(view);
        return view;
    }

    /** Where the picture is drawn. */
    private static Rect drawnBounds(CropImageView view) {
        draw(view);
        return view.image.getBounds();
    }

    @Test
    public void dragMovesThePictureUnderTheFrameAndTheCropIsWhatTheFrameHolds() {
        // At 360 px wide the picture fits the frame at scale 1. Centred on y 300, its 720 rows run
        // from -60 to 660.
        CropImageView view = cropView(halves(360, 720));
        assertTrue(view.isCropReady());
        // The picture starts centred on the frame (top at -60); a 100 px drag down moves it to
        // 40; a 200 px drag, whose steps would uncover the frame's top, is refused.
        drag(view, 200, 300, 200, 400);
        drag(view, 200, 300, 200, 500);
        // Top 40 plus 720 rows gives a bottom of 760.
        assertEquals(new Rect(60, 40, 420, 760), drawnBounds(view));

        Bitmap crop = view.getCropImage();
        // The 360 px frame is scaled to a 640 px crop.
        assertEquals(640, crop.getWidth());
        assertEquals(640, crop.getHeight());
        // The frame holds picture rows 80..440: red down to row 360, blue below.
        assertEquals(Color.RED, crop.getPixel(320, 20));
        // Picture row 360 lands at crop row (360 − 80) × 640 / 360, about 498, so row 480 is red
        // and row 520 blue.
        assertEquals(Color.RED, crop.getPixel(320, 480));
        assertEquals(Color.BLUE, crop.getPixel(320, 520));
        assertEquals(Color.BLUE, crop.getPixel(320, 630));
    }

    @Test
    public void aWidePictureFillsTheFrameHeightAndStopsAtItsSideEdges() {
        CropImageView view = cropView(halves(720, 360));
        // The 720 by 360 picture fills the frame's 360 px height. Centred on x 240, it spans -120
        // to 600.
        assertEquals(new Rect(-120, 120, 600, 480), drawnBounds(view));
        // Each move step that would uncover a frame edge is refused: of two 100 px steps left
        // the first is taken and the second would pull the right edge inside the frame.
        drag(view, 300, 300, 100, 300);
        assertEquals(new Rect(-220, 120, 500, 480), drawnBounds(view));
        drag(view, 300, 300, 100, 300);
        // A further 100 px would bring the right edge to 400, inside the frame's 420.
        assertEquals(new Rect(-220, 120, 500, 480), drawnBounds(view));
        drag(view, 200, 300, 200, 250);
        // The picture's height equals the frame's, so any vertical step would uncover an edge.
        assertEquals(new Rect(-220, 120, 500, 480), drawnBounds(view));
    }
}
