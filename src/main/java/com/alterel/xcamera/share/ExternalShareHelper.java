package com.alterel.xcamera.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alterel.ezzjxmastercamera.R;

/**
 * Hands a picture to the messenger app (WeChat) or to any other app the user picks, and opens
 * apps; the other share helpers send through it.
 */
public class ExternalShareHelper {

    static final String PACKAGE = "com.tencent.mm";

    /** Sends the picture (a file:// address) to the messenger app. */
    public static void share(Activity activity, String uri) {
        sendTo(activity, PACKAGE, uri);
    }

    /** Opens the messenger app. */
    public static void launch(Activity activity) {
        open(activity, PACKAGE);
    }

    /** Lets the user pick any app that takes a picture, and sends it there. */
    public static void shareToOtherApp(Activity activity, String uri) {
        Intent send = sendIntent(uri);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_to)));
    }

    /** Sends the picture to the app with the given package; a toast tells when it is missing. */
    static void sendTo(Activity activity, String packageName, String uri) {
        Intent send = sendIntent(uri);
        // Tying the intent to one package makes a missing app raise ActivityNotFoundException,
        // caught below.
        send.setPackage(packageName);
        try {
            activity.startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the app with the given package; a toast tells when it is not installed. */
    static void open(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Toast.makeText(activity, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts the app in its own task instead of on top of this screen's task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launch);
    }

    /**
     * Shared by the single-app send and the chooser, so both carry the same type, stream and
     * flags.
     */
    private static Intent sendIntent(String uri) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // Any image type, so only apps that accept images match.
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return send;
    }
}
