/*
 * Feeds camera preview frames to a shader as two textures: a full-size Y plane followed by an
 * interleaved chroma plane. setFrameSize sizes the CPU buffers and recreates the textures.
 * updateFrame copies each incoming frame into those buffers. bindFrameTextures uploads the buffers
 * into texture units 0 and 1 just before drawing. The copy and the upload both hold textureLock,
 * so an upload never sees a partly copied frame. setFrameSize has to run before the first frame,
 * because uvBuffer starts out null.
 */
package com.alterel.xcamera.effects;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class YuvFilter extends CameraEventSource {

    public static String fragmentShader = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;                      \n" +
            "uniform sampler2D SamplerY;            \n" +
            "uniform sampler2D SamplerU;            \n" +
            "uniform sampler2D SamplerV;            \n" +
            "const mat3 convertMat = mat3( 1.0, 1.0, 1.0, 0.0, -0.39465, 2.03211, 1.13983, -0.58060, 0.0 );\n" +
            "void main(void)                            \n" +
            "{                                          \n" +
            "vec3 yuv;                                  \n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;         \n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;   \n" +
            "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;   \n" +
            "vec3 color = convertMat * yuv;             \n" +
            "gl_FragColor = vec4(color, 1.0);                                       \n" +
            "//gl_FragColor = texture2D(SamplerY, textureCoordinate);                                       \n" +
            "}                                                              \n";

    private ByteBuffer uvBuffer = null;

    private int yTexture;
    private int uvTexture;

    private int yTextureLocation = 0;
    private int uvTextureLocation = 0;

    public YuvFilter() {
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
                jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(jp.co.cyberagent.android.gpuimage.AppContext.context, "shaders/fast_turn_color_frag.glsl"));

    }

    @Override
    public void onInit() {
        super.onInit();
        yTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "u_textureY");
        uvTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "u_textureUV");
    }

    @Override
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // Chroma is subsampled by two in each direction, and the shift truncates, so a width of
        // 641 gives a chroma width of 320.
        uvWidth = frameWidth >> 1;
        uvHeight = frameHeight >> 1;
        ySize = frameWidth * frameHeight;
        // For 640×480, ySize = 307200 and uvSize = 153600. The 320×240 two-channel chroma texture
        // holds 320·240·2 = 153600 bytes, so the buffer and texture sizes agree.
        uvSize = ySize >> 1;

        yBuffer = ByteBuffer.allocateDirect(ySize);
        ((Buffer) yBuffer.order(ByteOrder.nativeOrder())).position(0);
        uvBuffer = ByteBuffer.allocateDirect(uvSize);
        ((Buffer) uvBuffer.order(ByteOrder.nativeOrder())).position(0);

        // Textures are recreated on every size change; the old names are deleted first.
        GLES20.glDeleteTextures(2, new int[] {yTexture, uvTexture}, 0);
        // Y becomes a one-channel texture, and chroma a GL_LUMINANCE_ALPHA texture so that each
        // texel carries one chroma byte pair. On the first call both old names are still 0, which
        // glDeleteTextures ignores.
        yTexture = createTexture(frameWidth, frameHeight, GLES20.GL_LUMINANCE);
        uvTexture = createTexture(uvWidth, uvHeight, GLES20.GL_LUMINANCE_ALPHA);

        super.setFrameSize(width, height);
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
    }

    @Override
    protected void bindFrameTextures() {
        // Holding textureLock keeps updateFrame from rewriting the buffers while they are being
        // uploaded.
        synchronized (textureLock) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
            GLES20.glUniform1i(yTextureLocation, 0);
            // glTexSubImage2D only overwrites existing texture storage, so it relies on the
            // textures made in setFrameSize for this same frame size. The uniforms tie u_textureY
            // to unit 0 and u_textureUV to unit 1.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frameWidth, frameHeight,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture);
            GLES20.glUniform1i(uvTextureLocation, 1);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, uvWidth, uvHeight,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, uvBuffer);
        }
    }


    @Override
    protected void updateFrame(byte[] data, int width, int height) {
        frameDropped = false;
        // The locks are nested as textureLock then bufferLock, and any other code that takes both
        // must use the same order or the two threads can deadlock.
        synchronized (textureLock) {
            // data must hold at least ySize + uvSize bytes, otherwise put throws.
            synchronized (bufferLock) {
                // The Y plane comes first, followed by the interleaved UV plane
                ((Buffer) yBuffer.put(data, 0, ySize)).position(0);
                ((Buffer) uvBuffer.put(data, ySize, uvSize)).position(0);
            }
            if (!frameDropped) {
                super.updateFrame(data, width, height);
            }
            // Cleared after every frame is handled, whether or not the frame was passed on to the
            // superclass.
            frameRequested = false;
        }
    }
}
