/*
 * Draws MediaPlayer video with OpenGL ES 2.0 on a GLSurfaceView's render thread. setMediaPlayer
 * has to come first, because onSurfaceCreated builds the shader program and an external OES
 * texture, points the player at a Surface wrapping that texture, and then prepares and starts it.
 * The player's thread only raises a flag through onFrameAvailable. onDrawFrame, on the GL thread,
 * takes the same lock, latches the newest frame and its transform when the flag is set, and then
 * draws the quad on every call whether or not a new frame came.
 */
package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for VideoSurfaceView: the MediaPlayer draws into a SurfaceTexture over an external OES
 * texture, and each new frame is drawn as one full-screen quad.
 */
class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Passes clip-space positions through unchanged and runs each texture coordinate through
     * uSTMatrix, the transform SurfaceTexture reports for the current frame, so the buffer's
     * orientation and crop are applied when sampling.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * An external OES texture can only be sampled through samplerExternalOES, which needs this
     * extension directive before any other statement in the shader.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // x, y, u, v of a triangle strip covering the whole view
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * A direct buffer in native byte order is required, because glVertexAttribPointer reads the
     * vertex data from native memory rather than from the Java heap.
     */
    private final FloatBuffer quad;
    /**
     * Texture transform copied from the SurfaceTexture; it stays the identity set in the
     * constructor until the first frame is latched.
     */
    private final float[] stMatrix = new float[16];
    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private int program;
    private int textureId;
    /**
     * Set on the player's thread and cleared on the GL thread; both sides hold this object's lock
     * when touching it.
     */
    private boolean isFrameAvailable;

    VideoRender(Context context) {
        // 16 floats of 4 bytes each give 64 bytes; position(0) after the put rewinds the buffer so
        // reads start at the first vertex.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    /**
     * Must be called before the GL surface is created, because onSurfaceCreated uses the player
     * straight away.
     */
    void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = createProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Frames the player decodes land in this texture; the listener is attached before the
        // player receives the surface, so the first frame's notification reaches onFrameAvailable.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        try {
            // The player keeps its own reference to the surface, so ours is released at once.
            mediaPlayer.setSurface(surface);
            surface.release();
            // prepare() is synchronous and expects the player to already have its data source; any
            // exception from these calls is printed and not rethrown.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad spans clip space from -1 to 1, so matching the viewport to the view's size
        // makes it fill the whole view.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // updateTexImage must run on the thread that owns the GL context, which is why the
            // frame is latched here rather than in onFrameAvailable; clearing the flag means each
            // new frame is latched once.
            if (isFrameAvailable) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(stMatrix);
                isFrameAvailable = false;
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Stride 16 bytes is one vertex of four floats: positions read x, y from float 0, and
        // after moving the buffer to float 2 the texture coordinates read u, v.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        // Four vertices drawn as a triangle strip make two triangles that cover the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Called on the player's thread; the texture itself is updated on the GL thread in onDrawFrame.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        isFrameAvailable = true;
    }

    /**
     * Attaches both shaders that loadShader compiles and links them; onDrawFrame uses the returned
     * id every frame.
     */
    private int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
