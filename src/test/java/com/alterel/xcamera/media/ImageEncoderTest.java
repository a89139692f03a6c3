/*
 * Checks ImageEncoder against fake clips. clip registers solid-colour 64x48 frames and a duration
 * with Robolectric's metadata retriever under a temp-dir path, and the encoder reads them back
 * through that path. describe then reopens the written GIF with the JDK's ImageIO and reports its
 * size, frame count and per-frame delays as one string, which each test compares whole. Each test
 * reuses one destination name, and out deletes any earlier file first, so each assertion sees only
 * the current run's output. The reverse test installs MediaTestCodec before encoding, so the
 * written MP4 holds one byte per frame.
 */
package com.alterel.xcamera.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/** Clips into GIFs and reversed clips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEncoderTest {

    /** Registers a clip of the given colours, one frame every 100 ms, as the platform reads it. */
    static String clip(String name, int... colors) {
        // The path is only a key for the shadow retriever; nothing is written to it here.
        String path = new File(System.getProperty("java.io.tmpdir"), name + ".mp4").getPath();
        // The duration is in milliseconds, so three colours give "300".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(colors.length * 100));
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // Frame times are in microseconds, so frame i sits at i × 100 ms, in step with the
            // duration above.
            ShadowMediaMetadataRetriever.addFrame(path, i * 100_000L, frame);
        }
        return path;
    }

    /** The GIF's size, frame count and each frame's delay (centiseconds). */
    static String describe(String gif) throws IOException {
        // Takes the first GIF reader the JDK offers; its image metadata tree in the standard GIF
        // format carries each frame's delay.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(gif))) {
            reader.setInput(in);
            StringBuilder text = new StringBuilder(reader.getWidth(0) + "x" + reader.getHeight(0));
            // Passing true lets the reader scan the whole stream, so the count is exact rather
            // than unknown.
            int count = reader.getNumImages(true);
            text.append(' ').append(count).append(" frames, delays");
            for (int i = 0; i < count; i++) {
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                // Delays sit in the GraphicControlExtension node's delayTime attribute, in
                // hundredths of a second, so a 100 ms frame reads 10.
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                text.append(' ').append(control.getAttribute("delayTime"));
            }
            return text.toString();
        }
    }

    private static String out(String name) {
        File file = new File(System.getProperty("java.io.tmpdir"), name + ".gif");
        // Removes output from earlier runs, so describe and the existence checks see only this
        // test's file.
        file.delete();
        return file.getPath();
    }

    @Test
    public void gifDecodesBackToTheFramesSizeAndCount() throws IOException {
        String gif = out("emoji");
        // Speed 1 with a limit of 32 frames, more than the clip's three; the 64x48 frames come out
        // at the requested 240x240.
        assertTrue(ImageEncoder.encode(clip("three", Color.RED, Color.GREEN, Color.BLUE), 240, 240, gif, 1f, 32));
        assertEquals("240x240 3 frames, delays 10 10 10", describe(gif));
    }

    @Test
    public void encodeScaledPlaysAtTheSpeed() throws IOException {
        String src = clip("speed", Color.RED, Color.GREEN);
        String gif = out("fast");
        // At speed 2 each 100 ms frame lasts 50 ms, a delay of 5; at 0.5 it lasts 200 ms, a delay
        // of 20. The second call overwrites the same file.
        assertTrue(ImageEncoder.encodeScaled(src, 240, 240, gif, 2f));
        assertEquals("240x240 2 frames, delays 5 5", describe(gif));
        assertTrue(ImageEncoder.encodeScaled(src, 120, 100, gif, 0.5f));
        assertEquals("120x100 2 frames, delays 20 20", describe(gif));
    }

    @Test
    public void gifRules() throws IOException {
        // equal frames in a row make one longer frame
        String gif = out("still");
        assertTrue(ImageEncoder.encode(clip("still", Color.RED, Color.RED, Color.RED, Color.BLUE), 24, 24, gif, 1f, 32));
        assertEquals("24x24 2 frames, delays 30 10", describe(gif));
        // a frame limit spreads the frames read over the clip
        assertTrue(ImageEncoder.encode(clip("long", Color.RED, Color.GREEN, Color.BLUE, Color.BLACK), 24, 24, gif, 1f, 2));
        assertEquals("24x24 2 frames, delays 20 20", describe(gif));
        // a clip that gives no frame leaves no file
        assertFalse(ImageEncoder.encodeScaled("/missing.mp4", 24, 24, gif, 1f));
        assertFalse(new File(gif).exists());
    }

    @Test
    public void reverseWritesTheFramesLastFirst() throws IOException {
        // Gives MediaCodec the one-byte-per-frame encoder, so the output bytes can be predicted.
        MediaTestCodec.install();
        String dst = new File(System.getProperty("java.io.tmpdir"), "reversed.mp4").getPath();
        // The two-argument encode writes a reversed MP4; with the test codec each frame becomes
        // one byte, so the file's bytes show the frame order directly.
        assertTrue(ImageEncoder.encode(clip("forward", Color.RED, Color.GREEN, Color.BLUE), dst));
        // one sample a frame, each the frame's first luma byte: blue, green, red
        assertArrayEquals(new byte[] {41, (byte) 144, 82}, Files.readAllBytes(new File(dst).toPath()));
        // As with GIFs, the failure leaves no file, even though the previous call wrote one here.
        assertFalse(ImageEncoder.encode("/missing.mp4", dst));
        assertFalse(new File(dst).exists());
    }
}
