package com.alterel.xcamera.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Filter whose fragment shader is read from the app's assets, over the standard vertex shader.
 * Float uniforms are set by name and extra input pictures by index; both reach the shader at the
 * next draw, the pictures as inputImageTexture2, 3, ... on texture units 1, 2, ...
 */
public class ShaderFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uMvpMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = uMvpMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Insertion order: the uniforms are sent in the order first set, and setting a name again
     * keeps its place and replaces the value.
     */
    private final Map<String, Float> uniforms = new LinkedHashMap<>();
    /**
     * Locations belong to one program, so onInit clears them.
     */
    private final Map<String, Integer> locations = new HashMap<>();
    private final List<Bitmap> inputs = new ArrayList<>();
    /** Texture of each input, -1 while it is to be uploaded at the next draw. */
    private final List<Integer> textures = new ArrayList<>();

    public ShaderFilter(String fragmentAsset) {
        this(null, fragmentAsset);
    }

    /** Reads the fragment shader through the context, or the app context when it is null. */
    protected ShaderFilter(Context context, String fragmentAsset) {
        super(VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(context, fragmentAsset));
    }

    public void setUniform(String name, float value) {
        // Can be called from any thread; the draw reads the map under the same lock.
        synchronized (uniforms) {
            uniforms.put(name, value);
        }
    }

    /** Sets the picture of an extra input; it is uploaded at the next draw. */
    protected void setInput(int index, Bitmap bitmap) {
        synchronized (inputs) {
            // Pads the lists with empty slots: setInput(2, b) on empty lists makes slots 0 and 1
            // null with texture -1.
            while (inputs.size() <= index) {
                inputs.add(null);
                textures.add(-1);
            }
            inputs.set(index, bitmap);
        }
        // the old texture is released on the GL thread before the new picture goes up
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Every input's texture goes, not only this one's, so each picture is uploaded
                // again.
                releaseInputs();
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        locations.clear();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        synchronized (uniforms) {
            for (Map.Entry<String, Float> entry : uniforms.entrySet()) {
                // A name the shader lacks has location -1, and OpenGL ignores uniform calls on -1.
                GLES20.glUniform1f(location(entry.getKey()), entry.getValue());
            }
        }
        synchronized (inputs) {
            for (int i = 0; i < inputs.size(); i++) {
                Bitmap bitmap = inputs.get(i);
                // A missing or recycled picture stays at -1, and its unit is not bound.
                if (textures.get(i) == -1 && bitmap != null && !bitmap.isRecycled()) {
                    // The picture is not recycled, so it can be uploaded again after a pause or a
                    // release.
                    textures.set(i, OpenGlUtils.loadTexture(bitmap, -1, false));
                }
                if (textures.get(i) != -1) {
                    // Extra inputs start at unit 1 because unit 0 carries the filter's main input.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures.get(i));
                    GLES20.glUniform1i(location("inputImageTexture" + (i + 2)), i + 1);
                }
            }
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        synchronized (inputs) {
            for (int i = 0; i < textures.size(); i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
        // Leaves unit 0 active, as the next filter's draw expects.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseInputs();
    }

    /** Pause: the input textures go; the next draw uploads them again. */
    @Override
    public void onPauseFilter() {
        super.onPauseFilter();
        releaseInputs();
    }

    private void releaseInputs() {
        synchronized (inputs) {
            for (int i = 0; i < textures.size(); i++) {
                // Back to -1, so the next draw uploads the picture again.
                if (textures.get(i) != -1) {
                    GLES20.glDeleteTextures(1, new int[] {textures.get(i)}, 0);
                    textures.set(i, -1);
                }
            }
        }
    }

    private int location(String name) {
        Integer location = locations.get(name);
        if (location == null) {
            // A result of -1 is cached as well, so a missing name is not looked up at each draw.
            location = GLES20.glGetUniformLocation(getProgram(), name);
            locations.put(name, location);
        }
        return location;
    }
}
