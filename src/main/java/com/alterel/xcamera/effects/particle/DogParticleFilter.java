/*
 * Fills the screen with up to 30 dog sprite particles. One is added on each call until the list is
 * full. After that, every dead particle is reset on each call, so spent particles reappear at
 * once. Unlike the timed filters, it keeps no clock.
 */
package com.alterel.xcamera.effects.particle;

import android.graphics.BitmapFactory;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.particle.model.DogParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;
import com.alterel.xcamera.util.GlBuffers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class DogParticleFilter extends ParticleFilter {

    @Override
    protected void loadParticleTexture() {
        textureId = OpenGlUtils.loadTexture(
                BitmapFactory.decodeResource(jp.co.cyberagent.android.gpuimage.AppContext.context.getResources(), R.drawable.particle_dog_texture),
                        textureId, true);
        vertexBuffer = GlBuffers.createBuffer(BufferUtils.toFloatBuffer(BufferUtils.createTexCoords(1, 1)));
    }

    @Override
    protected void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight) {
        final int maxCapacity = 30;

        // At one call per frame the list fills in 30 frames, about half a second at 60 fps.
        if (particles.size() < maxCapacity) {
            particles.add(new DogParticle(bufferWidth, bufferHeight));
        } else {
            for (Particle particle : particles) {
                if (particle.isDead()) {
                    particle.reset();
                }
            }
        }
    }

}
