// Stand-in for the GPUImage fork used by the app: the abstract base of its filters.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base filter: keeps its shader texts, program id and sizes, queues work for the next draw, and
 * offers the init, destroy, size, draw and pause/resume hooks that filters override. The GL calls
 * go to GLES20; nothing imitates what a shader would draw.
 */
public abstract class d {

    /** Program id (0 until b() runs). */
    protected int u;
    /** Vertex shader text. */
    protected String s;
    /** Fragment shader text. */
    protected String t;
    /** True once b() has run, until c(). */
    protected boolean A;
    /** Frame orientation given by a(width, height, orientation). */
    protected int H;
    /** Frame width given by a(width, height, orientation). */
    protected int y;
    /** Frame height given by a(width, height, orientation). */
    protected int z;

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
    private r rotation = r.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    protected d(String vertexShader, String fragmentShader) {
        s = vertexShader;
        t = fragmentShader;
    }

    /** Init hook: builds the program and looks up the standard attributes and uniforms. */
    public void b() {
        u = OpenGlUtils.loadProgram(s, t);
        positionLocation = GLES20.glGetAttribLocation(u, "position");
        texCoordLocation = GLES20.glGetAttribLocation(u, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(u, "inputImageTexture");
        mvpLocation = GLES20.glGetUniformLocation(u, "uMvpMatrix");
        A = true;
    }

    /** Destroy hook: deletes the program. */
    public void c() {
        A = false;
        GLES20.glDeleteProgram(u);
    }

    /** Resume hook. */
    public void d() {
    }

    /** Pause hook. */
    public void e() {
    }

    /** Output size hook. */
    public void a(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Display size hook. */
    public void b(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** Frame size and orientation hook; keeps them in y, z and H. */
    public void a(int width, int height, int orientation) {
        y = width;
        z = height;
        H = orientation;
    }

    /** Rotation and flip hook. */
    public void a(r rotationValue, boolean flipH, boolean flipV) {
        rotation = rotationValue;
        flipHorizontal = flipH;
        flipVertical = flipV;
    }

    /**
     * Draw hook: runs the queued work, then, once initialized, draws the texture over the cube
     * with the given MVP matrix, calling f() before and g() after the draw call.
     */
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
            jp.co.cyberagent.android.gpuimage.c.a mvp) {
        GLES20.glUseProgram(u);
        w();
        if (!A) {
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
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp.d(), 0);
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
        f();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        g();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Before-draw hook, for extra samplers and uniforms. */
    protected void f() {
    }

    /** After-draw hook, to unbind what f() bound. */
    protected void g() {
    }

    /** Returns the program id. */
    public int C() {
        return u;
    }

    /** Runs the work queued with runOnDraw, in order. */
    protected void w() {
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
