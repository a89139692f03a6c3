package com.alterel.xcamera;

import com.alterel.ezzjxmastercamera.R;

/**
 * The styleable attribute arrays the app's views read; each comes from res/values/attrs.xml, with
 * its attributes in the order of the indices the view reads.
 */
public class AttrIds {

    /** One array per view, named after the view that reads it. */
    public static class Styleable {
        /**
         * These refer to the generated R arrays themselves, so each view reads whatever attrs.xml
         * declares for it.
         */
        public static final int[] AlphaBtn = R.styleable.AlphaBtn;
        public static final int[] BadgeView = R.styleable.BadgeView;
        public static final int[] MagicProgressBar = R.styleable.MagicProgressBar;
        public static final int[] FocusImageView = R.styleable.FocusImageView;
        public static final int[] PicEditSaveButton = R.styleable.PicEditSaveButton;
        public static final int[] ScreenCircleImageView = R.styleable.ScreenCircleImageView;
    }
}
