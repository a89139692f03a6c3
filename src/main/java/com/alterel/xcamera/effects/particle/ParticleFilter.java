/*
 * Draws a set of animated sprite particles as small textured quads over the frame, using an
 * orthographic projection whose x range follows the output aspect ratio. Subclasses load the
 * sprite texture and texture-coordinate buffer in loadParticleTexture, and decide in
 * spawnParticles when to add or recycle particles. This class calls spawnParticles on resize, on
 * resume and once per unpaused frame, then draws every live particle. Each particle picks its
 * sprite frame by byte offset into the shared coordinate buffer and supplies its own transform and
 * alpha.
 */
package com.alterel.xcamera.effects.particle;

import android.opengl.GLES20;

import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.MatrixStack;

public abstract class ParticleFilter extends BaseDrawFilter {

    private int textureUnitLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int uMatrixLocation;
    private int alphaLocation;

    private List<Particle> particles = new ArrayList<>();

    private FloatBuffer quadVertices = null;

    /**
     * -1 and 0 mark the texture and the buffer as absent, and drawContent draws nothing until
     * loadParticleTexture has replaced both.
     */
    protected int textureId = -1;
    protected int vertexBuffer = 0;

    /**
     * Starting at 0 makes the first valid output size count as an aspect change, which triggers a
     * spawn.
     */
    private float lastAspect = 0.0f;
    private int width = 0;
    private int height = 0;

    private boolean paused = false;

    public ParticleFilter() {
        super(jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(jp.co.cyberagent.android.gpuimage.AppContext.context,
                "shaders/particle_base_2d_vertex_shader.glsl"),
                jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(jp.co.cyberagent.android.gpuimage.AppContext.context,
                        "shaders/particle_base_2d_fragment_shader.glsl"));
        // This blend adds the source color unscaled, so it suits colors that are already
        // multiplied by alpha.
        setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void setPaused(final boolean paused) {
        // Queued with runOnDraw, so the flag and every particle change at the start of a draw
        // rather than while drawContent walks the list.
        runOnDraw(new Runnable() {
            @Override
            public void run () {
                ParticleFilter.this.paused = paused;
                for (Particle particle : particles) {
                    particle.setPaused(paused);
                }
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        uMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Matrix");
        positionLocation = GLES20.glGetAttribLocation(mGLProgId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(mGLProgId, "a_TextureCoordinates");
        alphaLocation= GLES20.glGetUniformLocation(mGLProgId, "u_alpha");
        textureUnitLocation = GLES20.glGetUniformLocation(mGLProgId, "u_TextureUnit");
        // A square with sides of 2 × 0.0043 model units, listed in triangle strip order: top-left,
        // bottom-left, top-right, bottom-right. Each particle's transform is applied on top of it.
        final float halfBottom = 0.0043f;
        quadVertices = BufferUtils.toFloatBuffer(new float[] {
                -halfBottom, halfBottom,
                -halfBottom, -halfBottom,
                halfBottom, halfBottom,
                halfBottom, -halfBottom
        });

        // Called after the program exists, so subclasses can create GL objects here.
        loadParticleTexture();
    }

    protected abstract void loadParticleTexture();

    protected void onResize() {

    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // A zero side would make the aspect infinite or NaN, so such a size is rejected.
        if (width == 0 || height == 0) {
            throw new IllegalArgumentException("Invalid parameter. width = " + width + ", height = " + height);
        }

        float aspect = (float)width / height;
        // Replaces the superclass perspective: x spans -aspect to aspect and y spans -1 to 1. For
        // 1080×1920 the aspect is 0.5625, so x runs from -0.5625 to 0.5625.
        mvpMatrix.setOrtho(-aspect, aspect, -1f, 1f, 1f, 10f);
        // view matrix
        mvpMatrix.setLookAt(0, 0, 3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        // The particles are rebuilt, and width and height stored, only when the aspect changes.
        // Going from 1080×1920 to 1920×1080 (0.5625 to 1.78) respawns, while going from 1080×1920
        // to 540×960 keeps both the particles and the stored size.
        if (lastAspect != aspect) {
            lastAspect = aspect;

            this.width = width;
            this.height = height;

            onResize();

            particles.clear();
            spawnParticles(particles, this.width, this.height);
        }

    }

    @Override
    public void onResumeFilter() {
        if(!paused) {
            // While paused the existing particles are kept; otherwise resuming starts the effect
            // over from an empty list.
            onResize();

            particles.clear();
            spawnParticles(particles, width, height);
        }
    }

    @Override
    public void drawContent(MatrixStack mvpMatrix) {
        // Until loadParticleTexture has produced both objects, or after onDestroy, nothing is
        // drawn or spawned.
        if (textureId != -1 && vertexBuffer != 0) {
            runPendingOnDrawTasks();

            // Positions come from client memory and are set before the buffer is bound, because
            // while a GL_ARRAY_BUFFER is bound the pointer argument is read as an offset into that
            // buffer.
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVertices);
            GLES20.glEnableVertexAttribArray(positionLocation);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureUnitLocation, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);

            // Spawning happens during drawing, once per unpaused frame, so a subclass's timing
            // follows the frame rate unless it checks the clock.
            if (!paused) {
                spawnParticles(particles, width, height);
            }
            for (Particle particle : particles) {
                drawParticle(particle, mvpMatrix);
            }

            // Unbinding means later client-side attribute pointers are not read as offsets into
            // this buffer.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
    }

    private void drawParticle(Particle particle, MatrixStack matrix) {
        if (particle != null && !particle.isDead()) {
            // texCoordOffset should be of Byte type, which is especially true in java
            // otherwise openGL will not working
            int texCoordOffesetBytes = particle.getFrameIndex() * 8 * 4;
            int stride = 0;

            // Each sprite frame takes 4 vertices × 2 floats × 4 bytes = 32 bytes in the bound
            // buffer, so frame 2 starts at byte 64.
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, stride, texCoordOffesetBytes);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glUniform1f(alphaLocation, particle.getAlpha());

            // The transform is applied to a pushed copy and popped after the upload, so every
            // particle starts from the same view-projection.
            matrix.pushMatrix();

            particle.applyTransform(matrix);

            GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix.getMvpMatrix(), 0);
            matrix.popMatrix();

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sentinels are restored so that drawContent skips drawing after destruction.
        if (textureId != -1) {
            int[] textures = new int[] { textureId };
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
        if (vertexBuffer != 0) {
            GLES20.glDeleteBuffers(1, new int[] { vertexBuffer }, 0);
            vertexBuffer = 0;
        }
        particles.clear();
    }

    protected abstract void spawnParticles(List<Particle> particles, int bufferWidth, int bufferHeight);
}
