/*
 * Robolectric tests of the feedback screen. The first test points the app at a local
 * FeedbackServer by writing its URL into AppConfig before the activity starts, submits typed text,
 * and checks the fields that reach the server. The second test walks the submit button's enabled
 * state across the length limits of the two input fields. The third test taps the title repeatedly
 * to reveal the device id. Each test builds its own activity, and only the first one starts a
 * server.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import com.alterel.server.FeedbackServer;

/** The feedback screen, started as the app starts it, posting to the local feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Fills a char array of n default (NUL) chars and replaces each with 'x', so repeat(3) gives
     * "xxx"; the tests use it to reach lengths exactly at a limit and one past it.
     */
    private static String repeat(int n) {
        return new String(new char[n]).replace('\0', 'x');
    }

    @Test
    public void submitSendsWhatWasTypedToTheFeedbackServer() throws Exception {
        FeedbackServer server = FeedbackServer.start();
        try {
            // The URL has to be in AppConfig before the activity starts, so the submission is sent
            // to this test's server.
            AppConfig.putValue("KEY_FEEDBACK_URL", server.url());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
            // AppStart.run returns the activities it started; the first one is the feedback
            // screen.
            FeedbackActivity activity = (FeedbackActivity) AppStart.run(intent).get(0);
            ((EditText) activity.findViewById(R.id.feedback_content_tv)).setText("Filters & stickers = great, 好!");
            ((EditText) activity.findViewById(R.id.feedback_contact_tv)).setText("me@example.org");
            activity.findViewById(R.id.feedback_commit_btn).performClick();

            // A successful submit finishes the screen and leaves the success string as the latest
            // toast.
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.feedback_submit_succ), ShadowToast.getTextOfLatestToast());
            // Waits up to 10 s for the post. The content holds '&', '=' and a non-ASCII character,
            // so the equality shows that these reach the server unchanged.
            Map<String, String> post = server.nextPost(10000);
            assertEquals("Filters & stickers = great, 好!", post.get("content"));
            assertEquals("me@example.org", post.get("contact"));
            // A second, short wait that returns null shows that one tap sent exactly one post.
            assertNull(server.nextPost(200));
        } finally {
            // Runs in finally so the server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void submitIsEnabledOnlyWithTextWithinTheLimits() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button submit = (Button) activity.findViewById(R.id.feedback_commit_btn);
        EditText content = (EditText) activity.findViewById(R.id.feedback_content_tv);
        EditText contact = (EditText) activity.findViewById(R.id.feedback_contact_tv);
        // Both fields start empty, so submit starts disabled.
        assertFalse(submit.isEnabled());

        content.setText("a");
        assertTrue(submit.isEnabled());
        content.setText("");
        assertFalse(submit.isEnabled());
        // Contact text alone is enough to enable submit after the content was cleared.
        contact.setText("qq 12345");
        assertTrue(submit.isEnabled());

        // 201 characters is one past the content limit of 200: submit turns off and the field
        // shows the limit message as its error.
        content.setText(repeat(201));
        assertFalse(submit.isEnabled());
        assertEquals(activity.getString(R.string.feedback_length_limit200), content.getError());
        // Editing the contact does not lift the block from the over-long content.
        contact.setText("qq 123456");
        assertFalse(submit.isEnabled());
        // Exactly 200 characters is accepted.
        content.setText(repeat(200));
        assertTrue(submit.isEnabled());

        // 41 characters is one past the contact limit of 40.
        contact.setText(repeat(41));
        assertFalse(submit.isEnabled());
        assertEquals(activity.getString(R.string.feedback_length_limit40), contact.getError());
        // Short, valid content does not lift the block from the over-long contact.
        content.setText("b");
        assertFalse(submit.isEnabled());
        contact.setText(repeat(40));
        assertTrue(submit.isEnabled());
    }

    @Test
    public void everySixthTitleTapShowsTheDeviceId() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Stores the value the sixth tap is expected to show in its toast.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        // Two rounds show that the tap count starts over after each reveal: taps 1 to 5 show
        // nothing and tap 6 shows the id, in both rounds.
        for (int round = 0; round < 2; round++) {
            // Clears the first round's toast so the null check in round two is not fooled by it.
            ShadowToast.reset();
            for (int tap = 1; tap <= 5; tap++) {
                activity.findViewById(R.id.text1).performClick();
            }
            assertNull(ShadowToast.getLatestToast());
            activity.findViewById(R.id.text1).performClick();
            assertEquals("5a1b2c3d4e5f6071", ShadowToast.getTextOfLatestToast());
        }
    }
}
