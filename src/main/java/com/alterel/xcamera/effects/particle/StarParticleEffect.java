package com.alterel.xcamera.effects.particle;

import android.graphics.BitmapFactory;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.effect.particle.SparkParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;
import com.alterel.xcamera.util.GlBuffers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Twinkling stars: up to 40 sparks that brighten, grow and fade around the middle of the view.
 */
public class StarParticleEffect extends ParticleFilter {

    @Override
    protected void loadParticleTexture() {
        // Passing textureId lets a second load refill the same texture; true recycles the decoded
        // bitmap once it is uploaded.
        textureId = OpenGlUtils.loadTexture(
                BitmapFactory.decodeResource(jp.co.cyberagent.android.gpuimage.AppContext.context.getResources(), R.drawable.particle_star_texture),
                textureId, true);
        // Texture coordinates for a sheet that holds a single shape.
        vertexBuffer = GlBuffers.createBuffer(BufferUtils.toFloatBuffer(BufferUtils.createTexCoords(1, 1)));
    }

    @Override
    protected void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight) {
        // One more particle a frame up to 40; after that each dead one starts again.
        if (particles.size() < 40) {
            // At one particle a frame, the 40 are all there after 40 frames, about two thirds of a
            // second at 60 fps.
            particles.add(new SparkParticle(bufferWidth, bufferHeight));
        } else {
            // Dead particles are reused instead of replaced, so the list never grows past 40.
            for (Particle particle : particles) {
                if (particle.isDead()) {
                    particle.reset();
                }
            }
        }
    }
}
