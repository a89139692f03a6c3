// Stand-in for the GPUImage fork used by the app: its filter base class.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Filter built from a vertex and a fragment shader text (pass-through ones by default): keeps its
 * shader texts, program id and sizes, queues work for the next draw, and offers the init, destroy,
 * size, draw and pause/resume hooks that filters override. The GL calls go to GLES20; nothing
 * imitates what a shader would draw.
 */
public class GPUImageFilter {

    private static final String PASS_VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uMvpMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    private static final String PASS_FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /** Program id (0 until onInit() runs). */
    protected int mGLProgId;
    /** Vertex shader text. */
    protected String mVertexShader;
    /** Fragment shader text. */
    protected String mFragmentShader;
    /** True once onInit() has run, until onDestroy(). */
    protected boolean mIsInitialized;
    /** Input frame orientation given by onInputSizeChanged(width, height, orientation). */
    protected int inputOrientation;
    /** Input frame width given by onInputSizeChanged(width, height, orientation). */
    protected int inputWidth;
    /** Input frame height given by onInputSizeChanged(width, height, orientation). */
    protected int inputHeight;

    private final LinkedList<Runnable> drawQueue = new LinkedList<>();
    private final Map<Integer, Float> floats = new LinkedHashMap<>();
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int mvpLocation;
    private int outputWidth;
    private int outputHeight;
    private int displayWidth;
    private int displayHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public GPUImageFilter() {
        this(PASS_VERTEX, PASS_FRAGMENT);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /** Init hook: builds the program and looks up the standard attributes and uniforms. */
    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        positionLocation = GLES20.glGetAttribLocation(mGLProgId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mvpLocation = GLES20.glGetUniformLocation(mGLProgId, "uMvpMatrix");
        mIsInitialized = true;
    }

    /** Destroy hook: deletes the program. */
    public void onDestroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
    }

    /** Resume hook: reloads what onPauseFilter() let go of. */
    public void onResumeFilter() {
    }

    /** Pause hook: lets go of what can be reloaded. */
    public void onPauseFilter() {
    }

    /** Output size hook. */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Display size hook. */
    public void onDisplaySizeChanged(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /**
     * Input frame size and orientation hook; keeps them in inputWidth, inputHeight and
     * inputOrientation.
     */
    public void onInputSizeChanged(int width, int height, int orientation) {
        inputWidth = width;
        inputHeight = height;
        inputOrientation = orientation;
    }

    /** Rotation and flip hook. */
    public void setRotation(Rotation rotationValue, boolean flipH, boolean flipV) {
        rotation = rotationValue;
        flipHorizontal = flipH;
        flipVertical = flipV;
    }

    /**
     * Draw hook: runs the queued work, then, once initialized, draws the texture over the cube
     * with the given MVP matrix, calling onDrawArraysPre() before and onDrawArraysAfter() after
     * the draw call.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
            MatrixStack mvp) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        if (cubeBuffer != null) {
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                    cubeBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);
        }
        if (textureBuffer != null) {
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                    textureBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
        }
        if (mvp != null) {
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp.getMvpMatrix(), 0);
        }
        synchronized (floats) {
            for (Map.Entry<Integer, Float> entry : floats.entrySet()) {
                GLES20.glUniform1f(entry.getKey(), entry.getValue());
            }
        }
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Before-draw hook, for extra samplers and uniforms. */
    protected void onDrawArraysPre() {
    }

    /** After-draw hook, to unbind what onDrawArraysPre() bound. */
    protected void onDrawArraysAfter() {
    }

    /** Returns the program id. */
    public int getProgram() {
        return mGLProgId;
    }

    /** Runs the work queued with runOnDraw, in order. */
    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (drawQueue) {
                task = drawQueue.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /** Keeps a float uniform value; it is sent at each draw. */
    protected void setFloat(int location, float value) {
        // GPUImage queues one glUniform1f through runOnDraw. This stub keeps the value and sends
        // it again at every draw, after the queued work.
        synchronized (floats) {
            floats.put(location, value);
        }
    }

    /** Queues work for the next draw (on the GL thread). */
    protected void runOnDraw(Runnable task) {
        synchronized (drawQueue) {
            drawQueue.add(task);
        }
    }
}
