// Stand-in for the GPUImage fork used by the app: its matrix stack, built on
// android.opengl.Matrix.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.Matrix;

import java.util.ArrayDeque;

/**
 * Matrix stack: a projection, a view (camera) and a model matrix, each starting as identity.
 * Translate, rotate and scale act on the model matrix, which push and pop save and restore;
 * getMvpMatrix() gives projection x view x model for a shader's MVP uniform.
 */
public class MatrixStack {

    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private float[] model = new float[16];
    private final ArrayDeque<float[]> stack = new ArrayDeque<>();

    public MatrixStack() {
        Matrix.setIdentityM(projection, 0);
        Matrix.setIdentityM(view, 0);
        Matrix.setIdentityM(model, 0);
    }

    /** Sets a perspective projection (field of view in degrees). */
    public void setPerspective(float fovy, float aspect, float near, float far) {
        Matrix.perspectiveM(projection, 0, fovy, aspect, near, far);
    }

    /** Sets an orthographic projection. */
    public void setOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(projection, 0, left, right, bottom, top, near, far);
    }

    /** Sets the view matrix from an eye point, a centre point and an up vector. */
    public void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
            float upX, float upY, float upZ) {
        Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /** Translates the model matrix. */
    public void translateModel(float x, float y, float z) {
        Matrix.translateM(model, 0, x, y, z);
    }

    /** Rotates the model matrix by an angle in degrees about an axis. */
    public void rotateModel(float angle, float x, float y, float z) {
        Matrix.rotateM(model, 0, angle, x, y, z);
    }

    /** Scales the model matrix. */
    public void scaleModel(float x, float y, float z) {
        Matrix.scaleM(model, 0, x, y, z);
    }

    /** Pushes a copy of the model matrix. */
    public void pushMatrix() {
        stack.push(model.clone());
    }

    /** Pops the model matrix saved by the last push. */
    public void popMatrix() {
        model = stack.pop();
    }

    /** Returns a new array holding projection x view x model. */
    public float[] getMvpMatrix() {
        float[] viewModel = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(viewModel, 0, view, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, viewModel, 0);
        return mvp;
    }
}
