/*
 * Reshapes up to two faces in the camera image using landmark points from a face detector.
 * updateFaces turns each detected face into a flat array of x,y pairs. onDrawArraysPre uploads the
 * first face's pairs to uniforms location0 to location13 and the second face's to location14 to
 * location27, using (0,0) for a missing face. The filter receives detector results only while it
 * is registered with ListenerRegistry, which setStrength toggles by the sign of the strength, and
 * onDestroy unregisters it. Size, rotation and draw calls are also forwarded to a FaceProcessor
 * when one is present.
 */
package com.alterel.xcamera.effects.beauty;

import android.opengl.GLES20;

import com.alterel.xcamera.face.EventItem;
import com.alterel.xcamera.face.FaceDetector;
import com.alterel.xcamera.face.FaceEffectType;
import com.alterel.xcamera.detect.ListenerRegistry;
import com.alterel.xcamera.render.face.FaceProcessor;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.MatrixStack;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class SmallFaceFilter extends GPUImageFilter implements FaceDetector.ResultListener {
    private FaceProcessor faceProcessor;
    /**
     * Handles for the first face's 14 points; locationsTail holds the second face's handles, named
     * location14 to location27.
     */
    private int[] locations = new int[14];
    private int[] locationsTail = new int[14];
    private int parameterLocation = -1;
    private int xScaleLocation = -1;
    private int yScaleLocation = -1;

    /**
     * Sent in place of every point of a face that is absent.
     */
    private final float[] defaultPoint = {0f, .0f};

    /**
     * -1 means unset: the strength uniform is not written while it holds this value.
     */
    private float strength = -1f;
    private float[] faceOnePoints;
    private float[] faceTwoPoints;

    public SmallFaceFilter() {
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
                jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(jp.co.cyberagent.android.gpuimage.AppContext.context, "shaders/smallface_fragment.glsl"));
    }

    @Override
    public void onInit() {
        super.onInit();
        int locSize = locations.length;
        for (int i = 0; i < locSize; i++) {
            // For i = 3 this looks up location3 and location17.
            locations[i] = GLES20.glGetUniformLocation(mGLProgId, "location" + i);
            locationsTail[i] = GLES20.glGetUniformLocation(mGLProgId, "location" + (i + 14));
        }
        parameterLocation = GLES20.glGetUniformLocation(mGLProgId, "parameter");
        xScaleLocation = GLES20.glGetUniformLocation(mGLProgId, "x_a");
        yScaleLocation = GLES20.glGetUniformLocation(mGLProgId, "y_a");
        setFloat(xScaleLocation, 0.72f);
        setFloat(yScaleLocation, 1.28f);
        if (null != faceProcessor) {
            faceProcessor.onInit();
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        int i;
        int count = locations.length;
        // Each uniform reads one vec2 at offset i*2, so a face array needs at least 28 floats:
        // point 13 reads floats 26 and 27.
        if (null != faceOnePoints) {
            for (i = 0; i < count; i++) {
                GLES20.glUniform2fv(locations[i], 1, faceOnePoints, i * 2);
            }
        } else {
            for (i = 0; i < count; i++) {
                GLES20.glUniform2fv(locations[i], 1, defaultPoint, 0);
            }
        }

        // The field is read once, so the null check and all 14 uploads use the same array even if
        // updateFaces replaces the field in between.
        float[] points = faceTwoPoints;
        count = locationsTail.length;
        if (points != null) {
            for (i = 0; i < count; i++) {
                GLES20.glUniform2fv(locationsTail[i], 1, points, i * 2);
            }
        } else {
            for (i = 0; i < count; i++) {
                GLES20.glUniform2fv(locationsTail[i], 1, defaultPoint, 0);
            }
        }


        // The upload is skipped if the shader lacks the uniform or strength is still -1; a
        // strength of 0 is still sent.
        if (-1 != parameterLocation) {
            if (-1 != strength) {
                GLES20.glUniform1f(parameterLocation, this.strength);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, MatrixStack mvpMatrix) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, mvpMatrix);
        if (null != faceProcessor) {
            faceProcessor.onDrawTexture(textureId, cubeBuffer, textureBuffer, mvpMatrix);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(this);
        // With the points dropped, a later draw uploads the default (0,0) points.
        faceOnePoints = null;
        faceTwoPoints = null;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (null != faceProcessor) {
            faceProcessor.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        super.onDisplaySizeChanged(width, height);
        if (null != faceProcessor) {
            faceProcessor.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onInputSizeChanged(int width, int height, int orientation) {
        super.onInputSizeChanged(width, height, orientation);
        if (null != faceProcessor) {
            faceProcessor.onInputSizeChanged(width, height, orientation);
        }
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        if (null != faceProcessor) {
            faceProcessor.onSetRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    public void setStrength(float strength) {
        // A zero or negative strength stops face results from arriving, but the last face points
        // are kept.
        if (strength <= 0) {
            ListenerRegistry.getInstance().unregister(this);
        } else {
            ListenerRegistry.getInstance().register(this);
        }
        this.strength = strength;
    }

    public float getStrength() {
        return strength;
    }

    /**
     * True only when a first face is present and strength is positive; a second face on its own
     * does not count.
     */
    public boolean isActive() {
        return faceOnePoints != null && strength > 0;
    }

    @Override
    public void onResult(int index, EventItem[] eventItem) {
        updateFaces(eventItem);
    }

    /**
     * faces must hold at least two entries, and a null entry clears that face's points. Points
     * come from getPoints with the SMALL_FACE type and the input orientation and size fields as
     * they stand at call time.
     */
    public void updateFaces(EventItem[] faces) {
        if (null == faces[0]) {
            faceOnePoints = null;
        } else {
            faceOnePoints = faces[0].getPoints(FaceEffectType.SMALL_FACE.getValue(),
                    inputOrientation, inputWidth, inputHeight, true);
        }

        if (null == faces[1]) {
            faceTwoPoints = null;
        } else {
            faceTwoPoints = faces[1].getPoints(FaceEffectType.SMALL_FACE.getValue(),
                    inputOrientation, inputWidth, inputHeight, true);
        }
        if (null != faceProcessor) {
            faceProcessor.onResult(0, faces);
        }
    }

}
