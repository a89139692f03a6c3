// Stand-in for the GPUImage fork used by the app: its GL texture and program helpers.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Texture upload, shader program building and frame read-back on GLES20; the ids are whatever
 * GLES20 hands out.
 */
public class OpenGlUtils {

    /**
     * What the draws laid down, since nothing is rasterised here: the renderer puts its input
     * picture here unfiltered and overlay filters lay their pictures over it.
     */
    static Bitmap frame;

    private static final String TAG = "OpenGlUtils";
    private static final int NO_TEXTURE = -1;

    /**
     * Uploads a bitmap into a new texture, or into usedTexId when that is not -1, and returns
     * the texture id; recycles the bitmap afterwards when asked.
     */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            int target = GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(target, textures[0]);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    /** Compiles both shaders and links them into a program; returns its id, or 0 on failure. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            Log.d(TAG, "vertex shader failed");
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.d(TAG, "fragment shader failed");
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] <= 0) {
            Log.d(TAG, "linking failed");
            return 0;
        }
        return program;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.d(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            return 0;
        }
        return shader;
    }

    /**
     * Reads the drawn frame into the buffer as RGBA, bottom row first, as glReadPixels does;
     * here, where glReadPixels fills nothing, from what the draws laid down.
     */
    public static void readPixels(int width, int height, ByteBuffer pixels) {
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap drawn = frame;
        if (drawn == null || drawn.isRecycled()) {
            return;
        }
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(width / (float) drawn.getWidth(), -height / (float) drawn.getHeight());
        Bitmap rows = Bitmap.createBitmap(drawn, 0, 0, drawn.getWidth(), drawn.getHeight(), flip,
                true);
        rows.copyPixelsToBuffer(pixels);
        pixels.rewind();
    }
}
