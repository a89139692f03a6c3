package com.alterel.xcamera.ui.activity;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.mapping.data.EmojiData;

/**
 * Process-wide record of the camera screen's layout state, as BaseActivity.updateState last set
 * it: whether any state was set since the last reset, and the second ("local") flag, which is
 * true while the light bottom bar is showing; and the sticker the camera had on when it handed a
 * picture to the editor (none until the camera records one).
 */
public class ActivityStateHelper {

    private static EffectInfo effect;
    private static EmojiData emojiData;

    private static boolean stateSet;
    private static boolean local;

    /**
     * Leaves the recorded effect and sticker data as they are.
     */
    public static void reset() {
        stateSet = false;
        local = false;
    }

    public static boolean hasState() {
        return stateSet;
    }

    public static boolean checkState() {
        return local;
    }

    /**
     * The state argument is not kept; any call marks a state as set.
     */
    public static void update(boolean state, boolean isLocal) {
        stateSet = true;
        local = isLocal;
    }

    public static EffectInfo getEffect() {
        return effect;
    }

    public static EmojiData getEmojiData() {
        return emojiData;
    }
}
