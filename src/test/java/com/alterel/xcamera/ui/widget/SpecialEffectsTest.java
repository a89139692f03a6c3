/*
 * Walks the special effects list in order and checks the filter class each type creates, and that
 * UNKNOWN creates none.
 */
package com.alterel.xcamera.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alterel.xcamera.effects.BlinkFilter;
import com.alterel.xcamera.effects.BlinkFilter2;
import com.alterel.xcamera.effects.MouthFilter;
import com.alterel.xcamera.effects.ShakeBrowFilter;
import com.alterel.xcamera.ui.widget.SpecialEffects.SpecialEffectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The special (face action) effects and the filter each one makes. */
@RunWith(RobolectricTestRunner.class)
public class SpecialEffectsTest {

    @Test
    public void eachEffectGivesItsFilter() {
        List<Object> types = new ArrayList<>();
        // Pairs each type with its filter's class, so one comparison checks both the order of the
        // list and each mapping.
        for (SpecialEffects.SpecialEffectInfo info : SpecialEffects.getEffects()) {
            types.add(info.type);
            types.add(SpecialEffects.createFilter(info.type).getClass());
        }
        // There are four effects in this order, and each type's filter class is fixed; for
        // example, SHAKE gives ShakeBrowFilter and BLINK gives BlinkFilter2.
        assertEquals(Arrays.asList(SpecialEffectType.SHAKE, ShakeBrowFilter.class,
                SpecialEffectType.SOUL_OUT, MouthFilter.class,
                SpecialEffectType.SHAKE_BROW, BlinkFilter.class,
                SpecialEffectType.BLINK, BlinkFilter2.class), types);
        assertNull(SpecialEffects.createFilter(SpecialEffectType.UNKNOWN));
    }
}
