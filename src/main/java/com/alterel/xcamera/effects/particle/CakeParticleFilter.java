/*
 * Drops cake sprite particles at a steady rate. While fewer than 18 exist, a new one is added once
 * more than 400 ms have passed since the last addition. Once 18 exist, the first dead particle
 * found is reset, at most one per call.
 */
package com.alterel.xcamera.effects.particle;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.particle.model.CakeParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;
import com.alterel.xcamera.util.GlBuffers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class CakeParticleFilter extends ParticleFilter {

    private long lastSpawnTime = 0;

    @Override
    protected void loadParticleTexture() {
        textureId = OpenGlUtils.loadTexture(
                BitmapFactory.decodeResource(jp.co.cyberagent.android.gpuimage.AppContext.context.getResources(), R.drawable.particle_cake_texture),
                        textureId, true);
        vertexBuffer = GlBuffers.createBuffer(BufferUtils.toFloatBuffer(BufferUtils.createTexCoords(1, 3)));
    }

    @Override
    protected void onResize() {
        // Zeroing the timestamp lets the first particle after a resize spawn without waiting.
        lastSpawnTime = 0;
    }

    @Override
    protected void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight) {
        final int maxCapacity = 18;
        final long spawnInterval = 400;
        if (particles.size() < maxCapacity) {
            if (SystemClock.elapsedRealtime() - lastSpawnTime > spawnInterval) {
                lastSpawnTime = SystemClock.elapsedRealtime();
                // The 18th particle arrives at least 17 × 400 ms = 6.8 s after the first.
                particles.add(new CakeParticle(particles.size(), bufferWidth, bufferHeight));
            }
        } else {
            // Recycling has no time limit, so a dead particle can return on the very next frame.
            for (Particle particle : particles) {
                if (particle.isDead()) {
                    particle.reset();
                    break;
                }
            }
        }
    }

}
