package com.alterel.xcamera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.server.FeedbackServer;
import com.alterel.server.HotTextServer;
import com.alterel.xcamera.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.alterel.server.FeedbackServer;

/**
 * Starts the app as a launcher would: the manifest's launcher activity, or the one named by
 * -Dactivity=class with extras -Des.KEY=text, -Dei.KEY=int, -Dez.KEY=bool. Follows each activity
 * of the app that the current one starts, prints each with its visible texts, and writes a
 * screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Caps how many activities are followed, so activities that keep starting one another still
     * end the run.
     */
    private static final int MAX_SCREENS = 4;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no activity property, the manifest's launcher activity is started.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertNotNull("the manifest names no launcher activity", intent);
        } else {
            intent = new Intent().setClassName(context, name);
        }
        addExtras(intent);
        // The device's cameras: a back one and a front one.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing takes the id, so camera 0 faces back and camera 1 faces front. CameraInfo's
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The app's servers, here on this machine, with the settings that point the app at them.
        HotTextServer hotText = HotTextServer.start();
        // These values are set before the first activity starts, so the app reads the local
        // servers' addresses from its first screen.
        AppConfig.putValue("KEY_HOT_TEXT_CONFIG_DOWNLOAD_URL", hotText.url(HotTextServer.CONFIG_PATH));
        AppConfig.putValue("KEY_HOT_TEXT_CONTENT_JSON_DOWNLOAD_URL", hotText.url(HotTextServer.CONTENT_PATH));
        FeedbackServer feedback = FeedbackServer.start();
        AppConfig.putValue("KEY_FEEDBACK_URL", feedback.url());
        List<Activity> reached = run(intent);
        hotText.stop();
        feedback.stop();
        // run adds the first activity before it checks anything else, so a started intent always
        // gives at least one entry.
        assertNotNull(reached.get(0));
    }

    /** Starts the intent's activity and each app activity that follows it; returns them all. */
    public static List<Activity> run(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Activity> reached = new ArrayList<>();
        // The walk ends after MAX_SCREENS activities, or when the last one started nothing inside
        // the app.
        while (intent != null && reached.size() < MAX_SCREENS) {
            // The intent must name a component. The launch intent and setClassName both set one,
            // and a following intent is taken only when it has one.
            String className = intent.getComponent().getClassName();
            Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the work posted during setup, so the texts and the screenshot show the screen
            // after it has settled.
            shadowOf(Looper.getMainLooper()).idle();
            reached.add(activity);
            System.out.println("[start] " + className + (activity.isFinishing() ? " (finishing)" : ""));
            View root = activity.getWindow().getDecorView();
            for (String text : visibleTexts(root, new ArrayList<>())) {
                System.out.println("[start]   text: " + text);
            }
            // The file name starts with the 1-based order, for example "1-MainActivity".
            System.out.println("[start]   screen: " + screenshot(root, reached.size() + "-" + type.getSimpleName()));
            // Only the first activity the current one started is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            boolean ours = next != null && next.getComponent() != null
                    && context.getPackageName().equals(next.getComponent().getPackageName());
            if (next != null && !ours) {
                System.out.println("[start] started outside the app: " + next);
            }
            intent = ours ? next : null;
        }
        return reached;
    }

    private static void addExtras(Intent intent) {
        // A property such as "ei.count=3" becomes an int extra "count" of 3. A value that is not
        // an int throws NumberFormatException and stops the test.
        for (String key : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(key);
            if (key.startsWith("es.")) {
                intent.putExtra(key.substring(3), value);
            } else if (key.startsWith("ei.")) {
                intent.putExtra(key.substring(3), Integer.parseInt(value));
            } else if (key.startsWith("ez.")) {
                intent.putExtra(key.substring(3), Boolean.parseBoolean(value));
            }
        }
    }

    private static List<String> visibleTexts(View view, List<String> out) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static File screenshot(View root, String name) throws Exception {
        // Before layout the root can measure 0. A zero-sized bitmap cannot be created, so each
        // side is at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
