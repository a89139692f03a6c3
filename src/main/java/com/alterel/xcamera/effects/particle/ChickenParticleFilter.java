/*
 * Runs the chicken sprite in cycles of six spawns tracked by frameIndex. Slots 0 to 4 each wait
 * 200 ms after the previous timed spawn, and slot 5 waits for no timer. The spawns at slots 0 and
 * 5 happen only once every particle is dead. The first cycle adds particles, and later cycles
 * reset the particle at the current slot.
 */
package com.alterel.xcamera.effects.particle;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.particle.model.ChickenParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;
import com.alterel.xcamera.util.GlBuffers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class ChickenParticleFilter extends ParticleFilter {

    private int frameIndex = 0;
    private long lastSpawnTime = 0;

    @Override
    protected void loadParticleTexture() {
        textureId = OpenGlUtils.loadTexture(
                BitmapFactory.decodeResource(jp.co.cyberagent.android.gpuimage.AppContext.context.getResources(), R.drawable.particle_chicken_texture),
                        textureId, true);
        vertexBuffer = GlBuffers.createBuffer(BufferUtils.toFloatBuffer(BufferUtils.createTexCoords(1, 4)));
    }

    @Override
    protected void onResize() {
        // Restarts the cycle at slot 0 with no pending delay.
        lastSpawnTime = 0;
        frameIndex = 0;
    }

    @Override
    protected void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight) {
        final int maxCapacity = 6;
        final long spawnInterval = 200;

        // Trace from an empty list: slot 0 spawns at once, and slots 1 to 4 follow 200 ms apart.
        // Slot 5 appears alone after those five have died, and slot 0 of the next cycle waits
        // until it has died too.
        if (frameIndex == 0 || frameIndex == maxCapacity - 1) {
            boolean noParticleAvailable = true;
            for (Particle particle : particles) {
                // Only spawn new particle when there's no particle being drawn on screen
                if (!particle.isDead()) {
                    noParticleAvailable = false;
                    break;
                }
            }

            if (!noParticleAvailable) {
                return;
            }
        }

        // Slot 5 skips the timer and does not update lastSpawnTime, so the 200 ms wait at slot 0
        // is measured from the spawn at slot 4.
        if (frameIndex < maxCapacity - 1) {
            if (SystemClock.elapsedRealtime() - lastSpawnTime < spawnInterval) {
                return;
            } else {
                lastSpawnTime = SystemClock.elapsedRealtime();
            }
        }

        if (particles.size() < maxCapacity) {
            particles.add(new ChickenParticle(particles.size(), bufferWidth, bufferHeight));
        } else {
            // With six particles present, slot n reuses particles.get(n).
            particles.get(frameIndex).reset();
        }

        frameIndex = (frameIndex + 1) % maxCapacity;
    }

}
