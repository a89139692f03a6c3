/*
 * Checks that EventItem.getPoints returns the first n landmark points as x,y pairs, turned by the
 * given orientation and, when asked, divided by the frame size.
 */
package com.alterel.xcamera.face;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A face's landmark points, turned upright and scaled to the frame. */
public class EventItemTest {

    @Test
    public void pointsAreTurnedUprightAndNormalized() {
        EventItem face = new EventItem(new float[] {1f, 0.5f, 3f, 1.5f, 2f, 1f});
        assertArrayEquals(new float[] {1f, 0.5f, 3f, 1.5f}, face.getPoints(2, 0, 4, 2, false), 0f);
        // Normalised against 4x2, the point (1, 0.5) becomes (0.25, 0.25). The 90, 180 and 270
        // results are that point turned about the centre, one step each.
        assertArrayEquals(new float[] {0.25f, 0.25f}, face.getPoints(1, 0, 4, 2, true), 0f);
        assertArrayEquals(new float[] {0.75f, 0.25f}, face.getPoints(1, 90, 4, 2, true), 0f);
        assertArrayEquals(new float[] {0.75f, 0.75f}, face.getPoints(1, 180, 4, 2, true), 0f);
        assertArrayEquals(new float[] {0.25f, 0.75f}, face.getPoints(1, 270, 4, 2, true), 0f);
        // Asking with SMALL_FACE's count returns only the three stored points, and 360 degrees
        // leaves them unturned.
        assertArrayEquals("no more points than the face has", new float[] {1f, 0.5f, 3f, 1.5f, 2f, 1f},
                face.getPoints(FaceEffectType.SMALL_FACE.getValue(), 360, 4, 2, false), 0f);
    }
}
