/*
 * Checks when SmallFaceFilter counts as active. It needs a non-zero strength and a face in the
 * first slot of the face array, whether the faces arrive through updateFaces or through the
 * onResult callback, and onDestroy clears that face.
 */
package com.alterel.xcamera.effects.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alterel.xcamera.face.EventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small-face filter's strength and the faces it follows. */
@RunWith(RobolectricTestRunner.class)
public class SmallFaceFilterTest {

    @Test
    public void activeOnlyWithAStrengthAndAFirstFace() {
        SmallFaceFilter filter = new SmallFaceFilter();
        filter.onInputSizeChanged(720, 1280, 90);
        EventItem face = new EventItem(new float[28]);
        filter.updateFaces(new EventItem[] {face, null});
        assertFalse("no strength set", filter.isActive());
        // LevelMapper turns level 1 into 0.4, and level 0 into a strength that leaves the filter
        // inactive even with a face.
        filter.setStrength(LevelMapper.levelToStrength(1));
        assertEquals(0.4f, filter.getStrength(), 0f);
        assertTrue(filter.isActive());
        filter.updateFaces(new EventItem[] {null, face});
        assertFalse("only the first face counts", filter.isActive());
        filter.onResult(0, new EventItem[] {face, face});
        assertTrue(filter.isActive());
        filter.setStrength(LevelMapper.levelToStrength(0));
        assertFalse(filter.isActive());
        filter.setStrength(1.2f);
        filter.onDestroy();
        assertFalse("a destroyed filter keeps no face", filter.isActive());
    }
}
