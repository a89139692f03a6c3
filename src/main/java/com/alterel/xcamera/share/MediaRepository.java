package com.alterel.xcamera.share;

import com.alterel.ezzjxmastercamera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share targets the share dialogs list, each with the platform id the screens act on.
 */
public class MediaRepository {

    /** One share target: its platform id, label and icon. */
    public static class MediaItem {
        public final int platformId;
        public final int nameRes;
        public final int iconRes;

        /**
         * Package-private, so only this class builds items and the list below holds all of them.
         */
        MediaItem(int platformId, int nameRes, int iconRes) {
            this.platformId = platformId;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Built once at class load and unmodifiable, so every caller sees the same five targets in the
     * same order.
     */
    private static final List<MediaItem> ITEMS;

    static {
        List<MediaItem> items = new ArrayList<>();
        // Platform ids run 1 to 5 in list order; screens act on the id, so order can change but
        // each id must stay with its target.
        items.add(new MediaItem(1, R.string.share_messenger, R.drawable.share_messenger));
        items.add(new MediaItem(2, R.string.share_microblog, R.drawable.share_microblog));
        items.add(new MediaItem(3, R.string.share_chat, R.drawable.share_chat));
        items.add(new MediaItem(4, R.string.share_more, R.drawable.share_more));
        items.add(new MediaItem(5, R.string.share_zone, R.drawable.share_zone));
        ITEMS = Collections.unmodifiableList(items);
    }

    public static List<MediaItem> getItems() {
        return ITEMS;
    }
}
