package com.alterel.xcamera.mapping.data;

/**
 * The data of one mapping effect (sticker): its type and name.
 */
public class EmojiData {
    private final int type;
    private final String name;

    public EmojiData(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
