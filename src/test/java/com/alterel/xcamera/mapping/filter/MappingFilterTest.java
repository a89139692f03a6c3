/*
 * Loads stickers from their folder config through MappingDataFactory and drives MappingFilter
 * directly, without rendering. It checks which frame index the filter picks for a given uptime as
 * progress, pause and reset change. It also checks that face results fire an effect listener only
 * for a sticker with a face trigger, and only once. Finally it checks how EmojiStats works out
 * durations, including for the null data that a missing config yields.
 */
package com.alterel.xcamera.mapping.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.effect.core.EffectListener;
import com.alterel.xcamera.effect.core.EffectNode;
import com.alterel.xcamera.effect.core.FaceEffect;
import com.alterel.xcamera.face.EventItem;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.loader.MappingDataFactory;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.sticker.util.EmojiStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The sticker engine's rules: playing frames, face triggers, configs that are missing. */
@RunWith(RobolectricTestRunner.class)
public class MappingFilterTest {

    private static EffectInfo sticker(String key) {
        EffectInfo info = new EffectInfo(null);
        info.setKey(key);
        info.setName(key);
        info.setFolder("mapping/sticker");
        return info;
    }

    /**
     * Creates the filter for the data's type and prepares it with a request and the filter config
     * from the same info. create returns null for a missing config, so this helper needs a sticker
     * that exists.
     */
    private static MappingFilter load(EffectInfo info) {
        EmojiData data = MappingDataFactory.create(info);
        MappingFilter filter = new MappingFilter(data.getType());
        filter.prepare(data, new EmojiRequest(data, info.getLocalPath(), info.getFilterConfig()), info.getFilterConfig());
        return filter;
    }

    @Test
    public void framesLoopByIntervalFromTheProgressAndHoldWhilePaused() {
        MappingFilter hearts = load(sticker("heart"));
        long now = android.os.SystemClock.uptimeMillis();
        // Frames step every 150 ms from the current uptime and wrap after three: 150 ms gives
        // frame 1, and 450 ms gives frame 0 again.
        assertEquals(0, hearts.frameIndex(now));
        assertEquals(1, hearts.frameIndex(now + 150));
        assertEquals(0, hearts.frameIndex(now + 3 * 150));
        // Progress 0.5 moves 150 ms on to frame 2. While paused the index stays at 1 however far
        // the clock moves, and progress 2f then gives frame 2.
        hearts.setProgress(0.5f);
        assertEquals(2, hearts.frameIndex(now + 150));
        hearts.setPaused(true);
        assertEquals(1, hearts.frameIndex(now + 10 * 150));
        hearts.setProgress(2f);
        assertEquals(2, hearts.frameIndex(now + 150));
        // After reset no frame is chosen, which shows as -1.
        hearts.reset();
        assertEquals(-1, hearts.frameIndex(now));
    }

    @Test
    public void aFaceSetsOffOnlyAStickerWithATriggerAndOnlyOnce() {
        List<EffectNode> nodes = new ArrayList<>();
        EffectListener listener = (node, events) -> {
            assertEquals(1, events[0]);
            nodes.add(node);
        };
        MappingFilter ears = load(sticker("cat2"));
        ears.addEffectListener(listener);
        // A null face triggers nothing. The first real face reports event 1 to the listener, and a
        // second result does not fire again.
        ears.onResult(0, new EventItem[] {null});
        assertTrue(nodes.isEmpty());
        ears.onResult(0, new EventItem[] {new EventItem(new float[] {1, 2})});
        ears.onResult(0, new EventItem[] {new EventItem(new float[] {1, 2})});
        assertEquals(1, nodes.size());
        assertTrue(nodes.get(0) instanceof FaceEffect);

        // The glasses sticker has no face trigger, so the list still holds only the earlier node.
        MappingFilter glasses = load(sticker("glasses"));
        glasses.addEffectListener(listener);
        glasses.onResult(0, new EventItem[] {new EventItem(new float[] {1, 2})});
        assertEquals(1, nodes.size());
    }

    @Test
    public void durationComesFromTheRatioOrTheFramesAndAMissingConfigGivesNoData() {
        EmojiData hearts = MappingDataFactory.create(sticker("heart"));
        // The heart sticker gives 2400 ms for ratio "1_1" and three frames of 150 ms for "3_4".
        // With the last argument false, the duration is 0.
        assertEquals(2400, EmojiStats.getDuration(hearts, "1_1", true));
        assertEquals(3 * 150, EmojiStats.getDuration(hearts, "3_4", true));
        assertEquals(0, EmojiStats.getDuration(hearts, "3_4", false));

        // A missing config gives null data, its duration is 0, and a filter prepared with null
        // data picks no frame.
        assertNull(MappingDataFactory.create(sticker("gone")));
        assertEquals(0, EmojiStats.getDuration(null, "1_1", true));
        MappingFilter filter = new MappingFilter(4);
        filter.prepare(null, new EmojiRequest(null, true, "mapping/sticker/gone"), "mapping/sticker/gone");
        assertEquals(-1, filter.frameIndex(0));
    }
}
