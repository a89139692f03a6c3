/*
 * Tests of the share-guide screen. The screen reads an int "guide_type" extra from 1 to 4, which
 * picks the tip text and a matching show-guide flag in AppConfig. Most tests start it through
 * start(), which drives the activity through setup and returns the controller so a test can pause
 * it later. The tests cover the tip for each type, closing with and without turning the flag off,
 * the relaunch on pause until the guide is dismissed, back, and a missing type.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The share guide screen, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class GuideShareActivityTest {

    /**
     * The application context, used to build intents and resolve expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity so lifecycle steps such as pause() can be
     * driven afterwards.
     */
    private ActivityController<GuideShareActivity> start(int type) {
        Intent intent = new Intent(context, GuideShareActivity.class).putExtra("guide_type", type);
        return Robolectric.buildActivity(GuideShareActivity.class, intent).setup();
    }

    @Test
    public void eachTypeShowsItsGuide() throws Exception {
        // Tip ids in type order, read as tips[type - 1]; for example, type 3 expects the third
        // entry.
        int[] tips = {R.string.guide_video_tip_weixin_timeline, R.string.guide_video_tip_qq_zone,
                R.string.guide_picture_tip_qq_zone, R.string.guide_video_tip_sina_weibo};
        for (int type = 1; type <= 4; type++) {
            Intent intent = new Intent(context, GuideShareActivity.class).putExtra("guide_type", type);
            // Started through AppStart, the same way the app starts it, instead of through the
            // plain Robolectric builder.
            Activity activity = AppStart.run(intent).get(0);
            TextView tip = activity.findViewById(R.id.tipTextView);
            assertEquals(context.getString(tips[type - 1]), tip.getText().toString());
        }
    }

    @Test
    public void iKnowClosesWithoutChangingTheFlag() {
        GuideShareActivity activity = start(2).get();
        activity.findViewById(R.id.iKnowButton).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(AppConfig.isShowGuideVideoQqZone());
    }

    @Test
    public void dontRemindTurnsTheMatchingFlagOff() {
        // Types 1 and 3 are dismissed with "don't remind" and type 4 is left alone, so only the
        // flags of the dismissed types turn off.
        start(1).get().findViewById(R.id.dontRemindTextView).performClick();
        start(3).get().findViewById(R.id.dontRemindTextView).performClick();
        assertFalse(AppConfig.isShowGuideVideoWeixinTimeline());
        assertFalse(AppConfig.isShowGuidePictureQqZone());
        assertTrue(AppConfig.isShowGuideVideoSinaWeibo());
    }

    @Test
    public void leavingWithoutDismissingBringsItBack() {
        ActivityController<GuideShareActivity> controller = start(4);
        // Pausing an undismissed guide starts a fresh copy that carries the same type, 4.
        controller.pause();
        Intent again = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GuideShareActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(4, again.getIntExtra("guide_type", 0));

        ActivityController<GuideShareActivity> dismissed = start(4);
        dismissed.get().findViewById(R.id.iKnowButton).performClick();
        dismissed.pause();
        assertNull(shadowOf(dismissed.get()).getNextStartedActivity());
    }

    @Test
    public void backFinishesTheActivity() {
        GuideShareActivity activity = start(1).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingTypeClosesAtOnce() {
        Intent intent = new Intent(context, GuideShareActivity.class);
        // Only create() is run, with no type extra, and the activity is already finishing at that
        // point.
        assertTrue(Robolectric.buildActivity(GuideShareActivity.class, intent).create().get().isFinishing());
    }
}
