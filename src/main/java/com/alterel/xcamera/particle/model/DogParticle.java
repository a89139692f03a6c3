package com.alterel.xcamera.particle.model;

import jp.co.cyberagent.android.gpuimage.MatrixStack;

/**
 * A dog face that pops up at a random place, grows to full size over its first quarter and fades
 * out over its last half; it lives 1 to 2 seconds.
 */
public class DogParticle extends Particle {

    public DogParticle(int width, int height) {
        super(width, height);
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        // 1000 to 1999 ms.
        duration = 1000 + random.nextInt(1000);
        sizeX = (10.0F + 10.0F * random.nextFloat()) * scale;
        sizeY = sizeX;
        startX = 2.0F * (random.nextFloat() - 0.5F) * scale;
        startY = 2.0F * (random.nextFloat() - 0.5F);
    }

    @Override
    public float getAlpha() {
        int half = duration / 2;
        int elapsed = getElapsedTime();
        // Full until half its life, then fading: with duration 1500, alpha is 0.5 at 1125 ms.
        return elapsed < half ? 1.0F : Math.max(0.0F, 1.0F - (elapsed - half) / (float) half);
    }

    @Override
    public void applyTransform(MatrixStack matrix) {
        // Reaches 1 at a quarter of the life: 375 ms for duration 1500. The sprite stays at its
        // start and ignores velocity.
        float growth = Math.min(1.0F, getElapsedTime() * 4.0F / duration);
        matrix.translateModel(startX, startY, 0.0F);
        matrix.scaleModel(growth * sizeX, growth * sizeY, 0.0F);
    }
}
