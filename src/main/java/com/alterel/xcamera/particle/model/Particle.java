package com.alterel.xcamera.particle.model;

import android.os.SystemClock;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.MatrixStack;

/**
 * One sprite of a particle effect, in the particle filter's view space: x runs from -scale to
 * scale (scale is the view's width over its height) and y from -1 to 1. It moves in a straight
 * line from its start at its velocity (units a second) and dies when its duration (ms) is over or
 * it leaves the view. Its clock stops while it is paused.
 */
public abstract class Particle {
    /**
     * One generator shared by every particle.
     */
    protected static final Random random = new Random();

    protected final float scale;
    protected float startX;
    protected float startY;
    protected float velocityX;
    protected float velocityY;
    protected float sizeX;
    protected float sizeY;
    protected float alpha = 1.0F;
    protected int duration;
    protected int variant;
    protected boolean paused;

    private long startTime;
    private long pauseTime;

    public Particle(int width, int height) {
        // A 1080 by 1920 view gives 0.5625, the x bound.
        scale = width / (float) height;
    }

    /** Starts the particle's life again from now. */
    public void reset() {
        startTime = SystemClock.elapsedRealtime();
        // Also right while paused: the clock then shows 0 until resumed, and resuming shifts
        // startTime by the pause from now.
        pauseTime = startTime;
    }

    public void setPaused(boolean paused) {
        // A repeated pause would move pauseTime and lose the time already paused; a repeated
        // resume would count it twice.
        if (paused == this.paused) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (paused) {
            pauseTime = now;
        } else {
            // the time spent paused does not count towards the particle's life
            startTime += now - pauseTime;
        }
        this.paused = paused;
    }

    /** Milliseconds lived, not counting pauses. */
    protected int getElapsedTime() {
        // While paused the clock is frozen at the moment the pause began.
        return (int) ((paused ? pauseTime : SystemClock.elapsedRealtime()) - startTime);
    }

    /** Seconds lived, the time the velocities apply to. */
    protected float getMotionTime() {
        return getElapsedTime() / 1000.0F;
    }

    protected float getBoundX() {
        return scale;
    }

    protected float getBoundY() {
        return 1.0F;
    }

    public float getAlpha() {
        return alpha;
    }

    /** Sprite-sheet frame to draw. */
    public int getFrameIndex() {
        return variant;
    }

    /** Moves the model matrix to where the particle is now and scales it to its size. */
    public void applyTransform(MatrixStack matrix) {
        float time = getMotionTime();
        matrix.translateModel(startX + time * velocityX, startY + time * velocityY, 0.0F);
        matrix.scaleModel(sizeX, sizeY, 0.0F);
    }

    public boolean isOffscreen() {
        float time = getMotionTime();
        // Only the centre counts, and only beyond the bound: a sprite exactly on an edge, or half
        // out of view, is still on screen.
        return Math.abs(startX + time * velocityX) > getBoundX()
                || Math.abs(startY + time * velocityY) > getBoundY();
    }

    public boolean isDead() {
        // Whichever comes first, the end of its duration or leaving the view.
        return getElapsedTime() > duration || isOffscreen();
    }
}
