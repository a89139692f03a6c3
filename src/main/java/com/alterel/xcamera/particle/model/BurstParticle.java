package com.alterel.xcamera.particle.model;

/**
 * One of a burst of fifteen: flies out from the centre in the direction its index gives (24
 * degrees apart), fading out over its 1.5 second life.
 */
public class BurstParticle extends Particle {
    private final int index;

    public BurstParticle(int index, int width, int height) {
        super(width, height);
        this.index = index;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        duration = 1500;
        sizeX = (12.0F + 6.0F * random.nextFloat()) * scale;
        sizeY = sizeX;
        startX = 0.0F;
        startY = 0.0F;
        // Indexes 0 to 14 give 0 to 336 degrees, one even ring; index 15 would repeat index 0's
        // direction.
        double angle = Math.toRadians(index * 24);
        float speed = 0.6F + 0.4F * random.nextFloat();
        velocityX = (float) (Math.cos(angle) * speed);
        velocityY = (float) (Math.sin(angle) * speed);
    }

    @Override
    public float getAlpha() {
        // Falls evenly: at 750 ms alpha is 0.5, and it stays 0 once the life is over.
        return Math.max(0.0F, 1.0F - getElapsedTime() / (float) duration);
    }
}
