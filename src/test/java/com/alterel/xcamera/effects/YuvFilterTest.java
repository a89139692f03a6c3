/*
 * Checks YuvFilter's CPU-side handling of NV21 preview frames: a frame is split into its Y plane
 * and its interleaved UV plane, and hasFrame tells whether the latest frame may be drawn.
 */
package com.alterel.xcamera.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/** The camera's first filter: NV21 preview frames into their planes. */
@RunWith(RobolectricTestRunner.class)
public class YuvFilterTest {

    /**
     * Reads the whole capacity through a duplicate, so the buffer's own position is left unchanged
     * for the filter.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.capacity()];
        buffer.duplicate().get(out);
        return out;
    }

    @Test
    public void splitsAnNv21FrameIntoItsYAndUvPlanes() throws Exception {
        YuvFilter filter = new YuvFilter();
        filter.setFrameSize(4, 2);
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        filter.updateFrame(frame, 4, 2);
        // For 4x2 the Y plane is the first 4*2 = 8 bytes, and the UV plane is the remaining 4,
        // half the Y size.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, bytes(filter.yBuffer));
        Field uv = YuvFilter.class.getDeclaredField("uvBuffer");
        uv.setAccessible(true);
        assertArrayEquals(new byte[] {9, 10, 11, 12}, bytes((ByteBuffer) uv.get(filter)));
        assertTrue(filter.hasFrame());
    }

    @Test
    public void droppedAndResizedFramesAreNotDrawn() {
        YuvFilter filter = new YuvFilter();
        filter.setFrameSize(4, 2);
        filter.updateFrame(new byte[12], 4, 2);
        // dropFrame clears only the frame held now, so the next frame of the expected size counts
        // again.
        filter.dropFrame();
        assertFalse(filter.hasFrame());
        filter.updateFrame(new byte[12], 4, 2);
        assertTrue("a drop is for the frame of its time only", filter.hasFrame());
        // Changing the size drops the held frame, because its bytes were laid out for the old 4x2
        // size.
        filter.setFrameSize(8, 4);
        assertFalse(filter.hasFrame());
    }
}
