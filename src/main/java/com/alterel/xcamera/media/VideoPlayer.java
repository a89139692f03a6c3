package com.alterel.xcamera.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.alterel.xcamera.util.AppLog;

import java.io.IOException;

/**
 * Plays an MP4 clip onto a Surface through the platform's MediaPlayer: open, prepare (the prepare
 * listener hears when it can start), start, stop, release, at a playback speed and volume. The
 * completion listener hears the end of the clip (eof true) and the end of play by an error (eof
 * false, after the error listener).
 */
public class VideoPlayer {

    public interface PlayerPrepareListener {
        void onPrepared(VideoPlayer player);
    }

    public interface PlayerCompletionListener {
        void onCompletion(VideoPlayer player, boolean eof);
    }

    public interface PlayerErrorListener {
        void onError(String message);
    }

    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;
    private float speed = 1f;
    private PlayerPrepareListener prepareListener;
    private PlayerCompletionListener completionListener;
    private PlayerErrorListener errorListener;

    public void setPrepareListener(PlayerPrepareListener listener) {
        prepareListener = listener;
    }

    public void setCompletionListener(PlayerCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Opens the clip at path to be shown on the surface, looping or played once; a clip opened
     * before is let go. A clip that cannot be opened is reported as an error.
     */
    public void open(Surface surface, String path, boolean loop) {
        // Frees any clip opened before and clears both flags, so a new clip never inherits
        // prepared or playing from the old one.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (prepareListener != null) {
                    prepareListener.onPrepared(VideoPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion(VideoPlayer.this, true);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // fail releases the player, tells the error listener, then gives the completion
                // listener eof false.
                fail("play error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // own completion listener; that would report a second, eof true, end.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.setSurface(surface);
            player.setLooping(loop);
        } catch (IOException | RuntimeException e) {
            // fail has released the player, so prepare, start and setVolume do nothing until the
            // next open.
            fail("cannot open " + path + ": " + e);
        }
    }

    /** Gets the opened clip ready to play; the prepare listener is told. Nothing without a clip. */
    public void prepare() {
        if (player != null && !prepared) {
            player.prepareAsync();
        }
    }

    public void start() {
        // Only after the prepare listener has fired; a call before that is dropped, not queued.
        if (prepared && !playing) {
            player.start();
            playing = true;
            // A speed set while not playing is only stored; it is applied here, once the player
            // has started.
            applySpeed();
        }
    }

    public void stop() {
        if (playing) {
            player.stop();
            playing = false;
            // A stopped MediaPlayer must be prepared again before it can start, so prepare() will
            // call prepareAsync once more.
            prepared = false;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even when there was no player, so the flags never outlive a clip.
        prepared = false;
        playing = false;
    }

    /** Speed of play, 1 for normal; it holds for this clip from now on. */
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (playing) {
            applySpeed();
        }
    }

    /** Volume of both channels, 0 to 1. */
    public void setVolume(float volume) {
        // Without an open clip the volume is not kept; a clip opened later plays at MediaPlayer's
        // own volume.
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    private void applySpeed() {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    private void fail(String message) {
        AppLog.warn("video player: " + message);
        // Released before the listeners run, so a listener may open another clip without this one
        // being torn down after it.
        release();
        if (errorListener != null) {
            errorListener.onError(message);
        }
        if (completionListener != null) {
            completionListener.onCompletion(this, false);
        }
    }
}
