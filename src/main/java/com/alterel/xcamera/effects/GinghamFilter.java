/*
 * Applies a color grade by sampling two curve lookup images, loaded from assets, in the fragment
 * shader together with the source frame. onInit looks up the map, mapLgg and strength uniforms,
 * loads both textures and sets strength to 1.0. Each draw binds the curves to texture units 1 and
 * 2 before the draw call and unbinds them after it. Pausing deletes the curve textures and marks
 * them -1, so the bind and unbind helpers skip them; resuming queues a reload to run before the
 * next draw.
 */
package com.alterel.xcamera.effects;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.AppContext;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class GinghamFilter extends GPUImageFilter {
    public int mapLocation;
    public int mapLggLocation;
    public int curvesTexture = -1;
    public int curvesLggTexture = -1;
    private int strengthLocation;

    public GinghamFilter() {
        super(
                "attribute vec4 position;\n" +

                        "attribute vec4 inputTextureCoordinate;\n" +

                        "uniform mat4 uMvpMatrix;\n" +
                        " \n" +

                        "varying vec2 textureCoordinate;\n" +
                        " \n" +

                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = uMvpMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(AppContext.context, "filters/gingham/frag.glsl"));
    }

    @Override
    public void onInit() {
        super.onInit();
        mapLocation = GLES20.glGetUniformLocation(getProgram(), "map");
        mapLggLocation = GLES20.glGetUniformLocation(getProgram(), "mapLgg");

        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "u_filterStrength");

        loadCurveTextures();

        setFloat(strengthLocation, 1.0f);
    }

    /**
     * textureKey is the GL unit enum and textureIndex is its number, and the two must agree, as
     * with GL_TEXTURE1 and 1; a texture of -1 binds nothing and leaves the sampler uniform
     * unchanged.
     */
    private void bindTexture(int textureKey, int texture, int textureLocation, int textureIndex) {
        if (texture != -1) {
            GLES20.glActiveTexture(textureKey);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureLocation, textureIndex);
        }
    }

    private void unbindTexture(int textureKey, int texture) {
        if (texture != -1) {
            GLES20.glActiveTexture(textureKey);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Passing -1 asks OpenGlUtils for a new texture name, and true lets it recycle the decoded
     * bitmap once it has been uploaded.
     */
    private int loadTexture(String asset) {
        return OpenGlUtils.loadTexture(
                jp.co.cyberagent.android.gpuimage.AssetLoader.loadBitmap(AppContext.context, asset),
                -1, true);
    }

    private void loadCurveTextures() {
        curvesTexture = loadTexture(
                "filters/gingham/curves1.png");
        curvesLggTexture = loadTexture(
                "filters/gingham/curves_lgg.png");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCurveTextures();
    }

    private void releaseCurveTextures() {
        int[] textures = {curvesTexture, curvesLggTexture};
        GLES20.glDeleteTextures(2, textures, 0);

        // -1 marks both textures as absent, which makes bindTexture and unbindTexture do nothing
        // for them.
        curvesTexture = -1;
        curvesLggTexture = -1;
    }

    @Override
    public void onResumeFilter() {
        super.onResumeFilter();
        // The reload is queued with runOnDraw so its GL calls run at the start of the next draw
        // rather than on the caller's thread.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadCurveTextures();
            }
        });
    }

    @Override
    public void onPauseFilter() {
        super.onPauseFilter();
        // Draws made between pause and resume have no curve textures bound to units 1 and 2.
        releaseCurveTextures();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Units 1 and 2 here must match the indices unbound in onDrawArraysAfter().
        bindTexture(GLES20.GL_TEXTURE1, curvesTexture, mapLocation, 1);
        bindTexture(GLES20.GL_TEXTURE2, curvesLggTexture, mapLggLocation, 2);
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        unbindTexture(GLES20.GL_TEXTURE1, curvesTexture);
        unbindTexture(GLES20.GL_TEXTURE2, curvesLggTexture);
    }
}
