package com.alterel.xcamera.render.face;

import com.alterel.xcamera.face.FaceDetector;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.MatrixStack;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * A face pass that runs beside a face filter: it is initialized, sized, rotated and drawn with
 * it and gets the same face results.
 */
public interface FaceProcessor extends FaceDetector.ResultListener {
    /** Init, once the filter's program is linked. */
    void onInit();

    /**
     * Called for each frame with the same texture, vertex and texture-coordinate buffers and
     * matrix stack that the face filter draws with.
     */
    void onDrawTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
            MatrixStack mvpMatrix);

    /**
     * The size of the surface being drawn to.
     */
    void onOutputSizeChanged(int width, int height);

    /**
     * The camera frame's size and its orientation, given before any frame of that size is drawn.
     */
    void onInputSizeChanged(int width, int height, int orientation);

    void onSetRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical);
}
