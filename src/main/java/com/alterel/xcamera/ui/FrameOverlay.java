package com.alterel.xcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alterel.xcamera.effects.GravityOverlayFilter;
import com.alterel.xcamera.ui.frame.FrameListener;

/**
 * Lays a listener's pictures over a playing clip: while started, it asks the listener for the
 * picture at the player's point of play every FRAME_MS and shows it through the overlay filter.
 */
public class FrameOverlay {

    /**
     * 40 ms gives at most 25 pictures a second; the listener's own time adds to each step.
     */
    private static final int FRAME_MS = 40;

    private final GravityOverlayFilter overlay;
    private final MediaPlayer player;
    /**
     * Volatile, so that stop() on another thread is seen by the loop.
     */
    private volatile boolean running;

    public FrameOverlay(GravityOverlayFilter overlay, MediaPlayer player) {
        this.overlay = overlay;
        this.player = player;
    }

    public void prepare(Context context, FrameListener listener, int size) {
        listener.onPrepare(context, size);
    }

    /**
     * Each call starts a new thread; two calls without stop() run two loops.
     */
    public void start(final FrameListener listener) {
        running = true;
        overlay.setVisible(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // The player can throw IllegalStateException once it is released, which
                        // ends the loop.
                        Bitmap picture = listener.onFrame(player.getCurrentPosition());
                        // A null picture leaves the last one shown.
                        if (picture != null) {
                            overlay.setBitmap(picture);
                        }
                        Thread.sleep(FRAME_MS);
                    } catch (IllegalStateException | InterruptedException e) {
                        return;
                    }
                }
            }
        }, "FrameOverlay").start();
    }

    /**
     * Only clears the flag: the loop ends after its current step, and the overlay stays visible.
     */
    public void stop() {
        running = false;
    }
}
