/*
 * Drives VideoExporter, VideoPlayer, FilePaths and RecordParameter under Robolectric. Exporter and
 * player listener callbacks append short strings to the shared events list. Each scenario compares
 * the whole list, and the list is cleared between scenarios. The exporter scenarios use
 * MediaTestCodec, whose one-byte samples let the reported file length count the frames written.
 * The player scenarios register fake media with ShadowMediaPlayer and advance the main looper so
 * playback can run, and the last scenario round-trips a RecordParameter through a Parcel.
 */
package com.alterel.xcamera.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules of the exporter, the player and the record the clip pipeline rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaRulesTest {

    /**
     * An ordered log shared by every listener of the exporter and the player; JUnit builds a new
     * test instance per method, so each test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();

    private VideoExporter exporter() {
        return new VideoExporter(new VideoExporter.VideoExportListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onReady(RecordParameter recordParameter) {
                // Reports the written file's length in bytes, which with the test codec equals the
                // number of frames.
                events.add("ready " + new File(recordParameter.getPath()).length());
            }

            @Override
            public void onCancelled() {
                events.add("cancelled");
            }

            @Override
            public void onError(int code, String message, String stackTrace) {
                events.add("error");
            }
        });
    }

    private static String path(String name) {
        // Paths under the application's cache directory, which exists, unlike the folder used for
        // the refused prepare.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
    }

    @Test
    public void exporterRules() {
        MediaTestCodec.install();
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // started once, at the first frame; stop writes one sample a frame
        VideoExporter exporter = exporter();
        // prepare accepts a 17-pixel width.
        assertTrue(exporter.prepare(new RecordParameter(17, 16, 0, null, null, path("a.mp4"))));
        exporter.start();
        exporter.addFrame(frame, 0);
        exporter.addFrame(frame, 100_000);
        exporter.stop();
        exporter.release();
        // Two frames give a single start and a 2-byte file.
        assertEquals("[start, ready 2]", events.toString());
        // cancel deletes the clip
        events.clear();
        exporter = exporter();
        exporter.prepare(new RecordParameter(16, 16, 0, null, null, path("b.mp4")));
        exporter.start();
        exporter.addFrame(frame, 0);
        // Cancelling after a frame reports cancelled, never ready.
        exporter.cancel();
        assertEquals("[start, cancelled]", events.toString());
        assertFalse(new File(path("b.mp4")).exists());
        // a codec (Robolectric's own, of 512-byte buffers) that cannot take a frame ends the export with an error; later frames are dropped
        events.clear();
        // Removes the test codec, leaving Robolectric's default encoder.
        ShadowMediaCodec.clearCodecs();
        exporter = exporter();
        exporter.prepare(new RecordParameter(32, 32, 0, null, null, path("c.mp4")));
        exporter.start();
        exporter.addFrame(frame, 0);
        exporter.addFrame(frame, 100_000);
        exporter.stop();
        // start never appears, so the failure is reported before the export counts as started, and
        // neither the second frame nor stop adds an event.
        assertEquals("[error]", events.toString());
        // no file can be made: prepare refuses
        assertFalse(exporter().prepare(new RecordParameter(16, 16, 0, null, null, "/missing/d.mp4")));
    }

    private VideoPlayer player() {
        VideoPlayer player = new VideoPlayer();
        player.setPrepareListener(new VideoPlayer.PlayerPrepareListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                events.add("prepared");
                // Playback starts at double speed as soon as the player is prepared, so reaching
                // completion needs no further calls.
                player.setPlaybackSpeed(2f);
                player.start();
            }
        });
        player.setCompletionListener(new VideoPlayer.PlayerCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer player, boolean eof) {
                events.add("completed " + eof);
            }
        });
        player.setOnErrorListener(new VideoPlayer.PlayerErrorListener() {
            @Override
            public void onError(String message) {
                events.add("error");
            }
        });
        return player;
    }

    @Test
    public void playerRules() {
        String clip = path("clip.mp4");
        // A 300 ms clip with no preparation delay; 500 ms of looper time is enough to reach its
        // end even at normal speed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(300, 0));
        VideoPlayer player = player();
        // nothing opened: prepare does nothing
        player.prepare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[]", events.toString());
        // played once to the end of the clip
        player.open(null, clip, false);
        player.prepare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[prepared, completed true]", events.toString());
        // a clip that cannot be opened ends play with an error
        events.clear();
        String broken = path("broken.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        player.open(null, broken, true);
        player.prepare();
        // No looper time passes here, so the error and the completion with false are both
        // delivered from within prepare itself.
        assertEquals("[error, completed false]", events.toString());
        player.release();
    }

    @Test
    public void recordAndPathRules() {
        String first = FilePaths.newRecordPath();
        // Two consecutive calls must give different record paths.
        assertNotEquals(first, FilePaths.newRecordPath());
        // Emoji paths are GIFs under DCIM/Camera, named with two numbers.
        assertTrue(FilePaths.newEmojiPath().matches(".*/DCIM/Camera/master_\\d+_\\d+\\.gif"));
        // the record travels in an intent and deletes the files it names
        RecordParameter record = new RecordParameter(640, 480, 2000000, path("side.aac"), null, path("r.mp4"));
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        RecordParameter copy = RecordParameter.CREATOR.createFromParcel(parcel);
        // Every field reads back in order, and the null video config survives as null.
        assertEquals("640x480 2000000 " + path("side.aac") + " null " + path("r.mp4"), copy.getWidth() + "x"
                + copy.getHeight() + " " + copy.getBitRate() + " " + copy.getAudioConfig() + " "
                + copy.getVideoConfig() + " " + copy.getPath());
    }
}
