package com.alterel.xcamera.share;

import android.app.Activity;

/**
 * Hands a picture to the microblog app (Weibo), or opens that app.
 */
public class GalleryShareHelper {

    static final String PACKAGE = "com.sina.weibo";

    /** Sends the picture (a file:// address) to the microblog app. */
    public static void share(Activity activity, String uri) {
        // Goes through the shared helper, so a missing app gets the same toast.
        ExternalShareHelper.sendTo(activity, PACKAGE, uri);
    }

    /** Opens the microblog app. */
    public static void launch(Activity activity) {
        // Goes through the shared helper, so a missing app gets the same toast.
        ExternalShareHelper.open(activity, PACKAGE);
    }
}
