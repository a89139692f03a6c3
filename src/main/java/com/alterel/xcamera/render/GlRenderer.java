package com.alterel.xcamera.render;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.FrameBufferTarget;
import com.alterel.xcamera.effects.ShaderFilter;
import com.alterel.xcamera.media.VideoPlayer;
import com.alterel.xcamera.util.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Renders a playing clip through a filter group: the player (a MediaPlayer or a VideoPlayer)
 * decodes into a SurfaceTexture made on the GL thread; each frame is copied from that external
 * texture into a frame buffer of the clip's size (no larger than the maximum size), which the
 * filter group then draws onto the output.
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    /**
     * A player's frames come in an external OES texture, which needs this extension and sampler;
     * this is why frames are copied into a frame buffer before the filter group draws them.
     */
    private static final String EXTERNAL_FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    /**
     * A quad over the whole target, in triangle-strip order.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Picture rows top down, as the filter group takes a picture (the renderer's own coordinates). */
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final CameraController filter;
    private final FrameBufferTarget frameTarget = new FrameBufferTarget();
    private final FloatBuffer cubeBuffer = BufferUtils.toFloatBuffer(CUBE);
    private final FloatBuffer textureBuffer = BufferUtils.toFloatBuffer(TEXTURE);
    private final jp.co.cyberagent.android.gpuimage.MatrixStack matrix = new jp.co.cyberagent.android.gpuimage.MatrixStack();
    /**
     * The SurfaceTexture's transform, read anew on each frame and given to the copy shader.
     */
    private final float[] transform = new float[16];
    private final ExternalFilter externalFilter = new ExternalFilter();
    private int maxSize;
    private int videoWidth;
    private int videoHeight;
    private Rotation rotation = Rotation.NORMAL;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private MediaPlayer mediaPlayer;
    private VideoPlayer videoPlayer;
    private String videoPath;
    private int texture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int outputWidth;
    private int outputHeight;

    public GlRenderer(CameraController filter) {
        this.filter = filter;
    }

    /** The largest side the clip's frames are copied at. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** The clip's turn; the filter group hears it with the frame size. */
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    /** Told each time the player has a new frame ready. */
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    /** Plays through the player: it gets the surface and is prepared once the surface exists. */
    public void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
        // May come before the GL surface exists; the player then waits for onSurfaceCreated.
        attachPlayer();
    }

    /** Plays the clip at path through the player, opened on the surface once it exists. */
    public void setVideoPlayer(VideoPlayer player, String path) {
        videoPlayer = player;
        videoPath = path;
        attachPlayer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(texture);
        // The listener is read only here, so it must be set before the GL surface is created.
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        surface = new Surface(surfaceTexture);
        externalFilter.onInit();
        filter.onInit();
        // Attaches a player that was set before the surface existed.
        attachPlayer();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        // A 1920 by 1080 clip with maximum size 1280 gives scale 0.667 and a 1280 by 720 frame.
        // Zero means no limit, and smaller clips are never enlarged. An unset video size ends as a
        // 1 by 1 frame.
        float scale = maxSize > 0 ? Math.min(1f, maxSize / (float) Math.max(videoWidth, videoHeight)) : 1f;
        int frameWidth = Math.max(1, Math.round(videoWidth * scale));
        int frameHeight = Math.max(1, Math.round(videoHeight * scale));
        frameTarget.resize(frameWidth, frameHeight);
        // The copy draws at the frame's size; the filter group draws at the output's size.
        externalFilter.onOutputSizeChanged(frameWidth, frameHeight);
        filter.onOutputSizeChanged(width, height);
        // Rotation's ordinal times 90, so ROTATION_180 gives 180.
        filter.onInputSizeChanged(frameWidth, frameHeight, rotation.ordinal() * 90);
    }

    /** Takes the player's newest frame, copies it out of the external texture and draws it. */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Must run on the GL thread; it takes the newest frame, whose transform is read just
        // after.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        frameTarget.bind();
        // No texture id: onDrawArraysPre binds the external texture itself.
        externalFilter.onDraw(-1, cubeBuffer, textureBuffer, matrix);
        int frame = frameTarget.unbind();
        // The filter group draws over the whole output, not at the frame buffer's size.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        filter.onDraw(frame, cubeBuffer, textureBuffer, matrix);
    }

    /** Hands the surface to the player once both exist. */
    private void attachPlayer() {
        if (surface == null) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            // Cleared so a later surface, after the GL context is made again, does not prepare the
            // same player a second time.
            mediaPlayer = null;
        }
        if (videoPlayer != null) {
            // Always opened to play once, not looping.
            videoPlayer.open(surface, videoPath, false);
            videoPlayer.prepare();
            videoPlayer = null;
        }
    }

    /** Copies the external (player) texture, turned by the SurfaceTexture's transform. */
    private class ExternalFilter extends GPUImageFilter {
        private int transformLocation;

        ExternalFilter() {
            // Declares uTexMatrix and applies it to the texture coordinates; if the vertex
            // shader's text differs from these strings, it is left unchanged and the transform is
            // lost.
            super(ShaderFilter.VERTEX_SHADER.replace("inputTextureCoordinate.xy",
                    "(uTexMatrix * inputTextureCoordinate).xy").replace("uniform mat4 uMvpMatrix;",
                    "uniform mat4 uMvpMatrix;\nuniform mat4 uTexMatrix;"), EXTERNAL_FRAGMENT);
        }

        @Override
        public void onInit() {
            super.onInit();
            transformLocation = GLES20.glGetUniformLocation(getProgram(), "uTexMatrix");
        }

        @Override
        protected void onDrawArraysPre() {
            // SurfaceTexture gives the matrix column-major, as GL takes it, so it is not
            // transposed.
            GLES20.glUniformMatrix4fv(transformLocation, 1, false, transform, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bound to unit 0, the unit the sampler reads by default.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        }
    }
}
