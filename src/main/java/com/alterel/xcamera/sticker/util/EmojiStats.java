package com.alterel.xcamera.sticker.util;

import com.alterel.xcamera.mapping.data.EmojiData;

/**
 * Figures read from a sticker's config.
 */
public class EmojiStats {

    /**
     * How long one play of the sticker lasts at the output ratio (such as "1_1"), in milliseconds:
     * the config's figure for that ratio; without one, with byFrames its frames times their
     * interval, else 0. A sticker whose config could not be read (null) lasts 0.
     */
    public static long getDuration(EmojiData data, String ratio, boolean byFrames) {
        if (data == null) {
            return 0;
        }
        // An entry for the ratio wins even when byFrames is set.
        Long duration = data.getDurations().get(ratio);
        if (duration != null) {
            return duration;
        }
        // The cast makes the product a long before multiplying: 30 frames at an interval of 40
        // gives 1200.
        return byFrames ? (long) data.getFrames().size() * data.getInterval() : 0;
    }
}
