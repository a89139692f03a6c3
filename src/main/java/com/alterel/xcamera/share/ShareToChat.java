package com.alterel.xcamera.share;

import android.app.Activity;

/**
 * Hands a picture to the chat app (QQ), or opens that app.
 */
public class ShareToChat {

    static final String PACKAGE = "com.tencent.mobileqq";

    /** Sends the picture (a file:// address) to the chat app. */
    public static void share(Activity activity, String uri) {
        // Goes through the shared helper, so a missing app gets the same toast.
        ExternalShareHelper.sendTo(activity, PACKAGE, uri);
    }

    /** Opens the chat app. */
    public static void openApp(Activity activity) {
        ExternalShareHelper.open(activity, PACKAGE);
    }
}
