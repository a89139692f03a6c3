package com.alterel.xcamera.particle.model;

/**
 * A cake that falls from above the top edge at a random x; the sheet holds three cakes and the
 * particle's index picks one.
 */
public class CakeParticle extends Particle {

    public CakeParticle(int index, int width, int height) {
        super(width, height);
        variant = index % 3;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        duration = 10000;
        sizeX = (20.0F + 10.0F * random.nextFloat()) * scale;
        sizeY = sizeX;
        // Anywhere across the full width, -scale to scale.
        startX = 2.0F * (random.nextFloat() - 0.5F) * scale;
        // Starts on the top bound; isOffscreen needs strictly greater, so it counts as on screen
        // and falls inward.
        startY = getBoundY();
        velocityX = 0.0F;
        velocityY = -(0.3F + 0.3F * random.nextFloat());
    }
}
