package com.alterel.xcamera.mapping.loader;

import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.mapping.data.EmojiData;

/**
 * Makes the data of a mapping effect from its stored record.
 */
public class MappingDataFactory {

    public static EmojiData create(EffectInfo info) {
        return new EmojiData(info.getType(), info.getName());
    }
}
