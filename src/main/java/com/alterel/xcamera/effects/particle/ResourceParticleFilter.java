/*
 * Plays a repeating burst effect with a sprite drawable chosen by the caller. The first spawn
 * creates 15 burst particles at once, and afterwards the whole set is reset together only when
 * every one of them is dead. Because ParticleFilter clears the list on an aspect change and on
 * resume, each of those starts a fresh burst.
 */
package com.alterel.xcamera.effects.particle;

import android.graphics.BitmapFactory;

import com.alterel.xcamera.particle.model.BurstParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;
import com.alterel.xcamera.util.GlBuffers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class ResourceParticleFilter extends ParticleFilter {
    private int textureResId = 0;

    public ResourceParticleFilter(int textureResId) {
        this.textureResId = textureResId;
    }

    @Override
    protected void loadParticleTexture() {
        textureId = OpenGlUtils.loadTexture(
                BitmapFactory.decodeResource(jp.co.cyberagent.android.gpuimage.AppContext.context.getResources(), textureResId),
                        textureId, true);
        vertexBuffer = GlBuffers.createBuffer(BufferUtils.toFloatBuffer(BufferUtils.createTexCoords(1, 1)));
    }

    @Override
    protected void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight) {
        if (particles.size() == 0) {
            final int maxCapacity = 15;
            for (int i = 0; i < maxCapacity; ++i) {
                particles.add(new BurstParticle(particles.size(), bufferWidth, bufferHeight));
            }
        } else {
            // While any particle is alive nothing is reset, so a single slow particle delays the
            // next burst for all 15.
            boolean allParticleDead = true;
            for (Particle particle : particles) {
                if (!particle.isDead()) {
                    allParticleDead = false;
                    break;
                }
            }

            if (allParticleDead) {
                for (Particle particle : particles) {
                    particle.reset();
                }
            }
        }
    }

}
