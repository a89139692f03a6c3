package com.alterel.xcamera.effects.particle;

import android.graphics.BitmapFactory;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.effect.particle.LeafParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;
import com.alterel.xcamera.util.GlBuffers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Snowfall: up to 60 flakes, four flake shapes on the sheet, drifting down from the top edge.
 */
public class SnowflakeParticleEffect extends ParticleFilter {

    @Override
    protected void loadParticleTexture() {
        // Passing textureId lets a second load refill the same texture; true recycles the decoded
        // bitmap once it is uploaded.
        textureId = OpenGlUtils.loadTexture(
                BitmapFactory.decodeResource(jp.co.cyberagent.android.gpuimage.AppContext.context.getResources(), R.drawable.particle_snowflake_texture),
                textureId, true);
        // Texture coordinates for the sheet of four flake shapes.
        vertexBuffer = GlBuffers.createBuffer(BufferUtils.toFloatBuffer(BufferUtils.createTexCoords(1, 4)));
    }

    @Override
    protected void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight) {
        // One more particle a frame up to 60; after that each dead one starts again.
        if (particles.size() < 60) {
            // At one particle a frame, the 60 are all there after 60 frames, one second at 60 fps.
            particles.add(new LeafParticle(bufferWidth, bufferHeight));
        } else {
            // Dead particles are reused instead of replaced, so the list never grows past 60.
            for (Particle particle : particles) {
                if (particle.isDead()) {
                    particle.reset();
                }
            }
        }
    }
}
