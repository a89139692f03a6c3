/*
 * Registry of face special effects: a static list of name and image entries filled at class load,
 * plus a factory that turns an effect type into a GPUImage filter. getEffects returns the list for
 * display, and createFilter builds a filter for a chosen type.
 */
package com.alterel.xcamera.ui.widget;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.effects.BlinkFilter;
import com.alterel.xcamera.effects.ShakeBrowFilter;
import com.alterel.xcamera.effects.MouthFilter;
import com.alterel.xcamera.effects.BlinkFilter2;

import java.util.ArrayList;
import java.util.List;

public class SpecialEffects {

    public static final class SpecialEffectInfo {
        public SpecialEffectType type;
        public String name;
        public int imageRes;
    }

    public enum SpecialEffectType {
        SHAKE,//抖动
        SOUL_OUT,//灵魂出窍
        SHAKE_BROW,//扬眉
        BLINK,//眨眼睛
        UNKNOWN
    }

    /**
     * Shared and mutable: getEffects returns this same list, and addEffect appends to it with no
     * check for duplicates.
     */
    public static final List<SpecialEffectInfo> effects = new ArrayList<>();

    public static List<SpecialEffectInfo> getEffects() {
        return effects;
    }

    /**
     * Returns a new filter on each call, or null for UNKNOWN.
     */
    public static jp.co.cyberagent.android.gpuimage.GPUImageFilter createFilter(SpecialEffectType type) {
        jp.co.cyberagent.android.gpuimage.GPUImageFilter filter = null;
        switch (type) {
            case SOUL_OUT:
                filter = new MouthFilter();
                break;
            case SHAKE:
                filter = new ShakeBrowFilter();
                break;
            case SHAKE_BROW:
                filter = new BlinkFilter();
                break;
            case BLINK:
                filter = new BlinkFilter2();
                break;
            default:
                break;
        }
        return filter;
    }

    static {
        // This block runs after the list field above is initialised, because static initialisers
        // run in text order. The order of these calls is the order getEffects returns.
        addEffect(SpecialEffectType.SHAKE, "抖动", R.drawable.bg_special_shake);
        addEffect(SpecialEffectType.SOUL_OUT, "灵魂出窍", R.drawable.bg_special_ghost);
        addEffect(SpecialEffectType.SHAKE_BROW, "挑眉", R.drawable.bg_special_shake_brow);
        addEffect(SpecialEffectType.BLINK, "眨眼睛", R.drawable.bg_special_blink);
    }

    public static void addEffect(SpecialEffectType type, String name, int imageRes) {
        SpecialEffectInfo info = new SpecialEffectInfo();
        info.type = type;
        info.name = name;
        info.imageRes = imageRes;
        effects.add(info);
    }
}
