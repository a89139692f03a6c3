package com.alterel.xcamera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays one picture or a series of pictures on its own thread, handing each frame to a callback
 * (which draws it, on a GL view or into the save pipeline). A tick comes every FRAME_MS and each
 * picture stays PICTURE_MS. Rendering continuously hands a frame at every tick, so animated
 * effects move; otherwise a frame is handed only when the picture changes. Without looping, play
 * ends after the duration (one pass through the pictures when none is set), and the complete
 * callback is told; stopping ends it without telling.
 */
public class PreviewRenderer {

    /** Time between two ticks, in ms. */
    public static final int FRAME_MS = 100;
    /** How long each picture stays, in ms. */
    public static final int PICTURE_MS = 200;

    /** Gets each frame to show. */
    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    /** Told when a play without looping has ended. */
    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Guards bitmaps, paused and thread. pause waits on it, and stop and resume notify it.
     */
    private final Object lock = new Object();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private volatile boolean loop;
    private volatile boolean renderContinuously = true;
    private boolean shuffle;
    private int orientation;
    private int duration;
    private boolean paused;
    private volatile boolean running;
    private Thread thread;
    private volatile FrameCallback frameCallback;
    private volatile CompleteCallback completeCallback;

    public void setBitmap(Bitmap bitmap) {
        setBitmaps(Collections.singletonList(bitmap));
    }

    public void setBitmaps(List<Bitmap> list) {
        synchronized (lock) {
            bitmaps.clear();
            bitmaps.addAll(list);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Plays the pictures in a random order. */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /** Turns the pictures clockwise by the degrees before they are handed on. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Play time in ms without looping; 0 plays each picture once. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRenderContinuously(boolean renderContinuously) {
        this.renderContinuously = renderContinuously;
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void setCompleteCallback(CompleteCallback callback) {
        completeCallback = callback;
    }

    /** Starts playing; a second call does nothing. */
    public void start() {
        synchronized (lock) {
            // thread is never cleared, so start plays once per instance, even after stop.
            if (thread != null) {
                return;
            }
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Frames are copied, shuffled and turned on the play thread. Changes made
                    // after start do not reach this play.
                    play(prepareFrames());
                }
            }, "PreviewRenderer");
            thread.start();
        }
    }

    /** Holds the play at the current tick. */
    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    /** Ends the play; no frame or completion follows. */
    public void stop() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
    }

    /** Stops and lets go of the pictures and callbacks. */
    public void release() {
        stop();
        synchronized (lock) {
            bitmaps.clear();
        }
        frameCallback = null;
        completeCallback = null;
    }

    private List<Bitmap> prepareFrames() {
        List<Bitmap> frames;
        synchronized (lock) {
            // Copies under the lock so a setBitmaps from another thread cannot change the list
            // during play.
            frames = new ArrayList<>(bitmaps);
        }
        if (shuffle) {
            Collections.shuffle(frames);
        }
        // 0, 360 and -360 leave the pictures as they are. Any other angle makes new, filtered
        // bitmaps.
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                frames.set(i, Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(),
                        matrix, true));
            }
        }
        return frames;
    }

    private void play(List<Bitmap> frames) {
        // Without a duration, three pictures play for 600 ms: six ticks, two per picture.
        long total = duration > 0 ? duration : (long) frames.size() * PICTURE_MS;
        long elapsed = 0;
        int shown = -1;
        while (running && !frames.isEmpty() && (loop || elapsed < total)) {
            synchronized (lock) {
                // Waits while paused. stop wakes it, and the outer loop then ends.
                while (paused && running) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the play without completion.
                        return;
                    }
                }
            }
            // Picture from elapsed time: at 500 ms, 500 / 200 = 2, so the third picture. The
            // modulo wraps when looping or when the duration exceeds one pass.
            int index = (int) (elapsed / PICTURE_MS % frames.size());
            // Reads the volatile once, so release cannot null it between the check and the call.
            FrameCallback callback = frameCallback;
            // Checks running again because stop may arrive during the pause. Without continuous
            // rendering, each picture is handed once, at its first tick.
            if (running && callback != null && (index != shown || renderContinuously)) {
                shown = index;
                callback.onFrame(frames.get(index));
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
            // Counts ticks, not wall time, so slow callbacks stretch the play.
            elapsed += FRAME_MS;
        }
        CompleteCallback callback = completeCallback;
        // A stopped play does not report completion. An empty list ends at once and still reports
        // it.
        if (running && callback != null) {
            callback.onComplete();
        }
    }
}
