package com.alterel.xcamera.particle.model;

/**
 * A chick that walks along the bottom from the left edge to the right one, stepping through the
 * four frames of its sheet every 150 ms; the particle's index offsets its step.
 */
public class ChickenParticle extends Particle {
    private static final int STEP_TIME = 150;
    private final int index;

    public ChickenParticle(int index, int width, int height) {
        super(width, height);
        this.index = index;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        duration = 10000;
        sizeX = 24.0F * scale;
        sizeY = sizeX;
        // From the left bound at 0.5 units a second: with scale 0.5625 it crosses the 1.125 width
        // in 2.25 s, so it dies by leaving the view long before 10000 ms.
        startX = -getBoundX();
        startY = -0.7F;
        velocityX = 0.5F;
        velocityY = 0.0F;
    }

    @Override
    public int getFrameIndex() {
        // At 400 ms with index 1: 400 / 150 = 2, plus 1 gives frame 3.
        return (getElapsedTime() / STEP_TIME + index) % 4;
    }
}
