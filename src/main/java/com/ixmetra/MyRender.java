/*
 * Frames move between two threads: writeSample, on the caller's thread, copies a frame's three
 * planes into buffers under this renderer's lock and requests a draw, while on the GL thread
 * onSurfaceCreated builds the shader program and the three textures and onDrawFrame uploads the
 * planes only when a new frame has arrived, then draws one textured quad. Until both a frame and a
 * linked program exist, each draw only clears the view to black.
 */
package com.ixmetra;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's YUV 4:2:0 planar frames on a GLSurfaceView (OpenGL ES 2.0): the Y, U and V
 * planes are uploaded as three luminance textures and a fragment shader turns them into RGB,
 * scaled to fill the view.
 */
public class MyRender implements GLSurfaceView.Renderer {

	private static final String TAG = "ixmetra";

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	/**
	 * Each sampler reads .r because a luminance texture holds the plane's byte in its red channel;
	 * U and V are shifted to centre on zero before they are mixed into RGB.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D tex_y;\n"
			+ "uniform sampler2D tex_u;\n"
			+ "uniform sampler2D tex_v;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(tex_y, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(tex_u, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(tex_v, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
			+ "}\n";

	/** Full-view quad as a triangle strip, and the matching texture corners (top row first). */
	private static final float[] VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	/**
	 * The bottom-left vertex (-1,-1) takes t=1, the buffer's last row, because glTexImage2D stores
	 * the buffer's first row at t=0; so the frame's top row appears at the top of the view.
	 */
	private static final float[] TEX_COORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private final GLSurfaceView targetSurface;
	private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
	private final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);

	private int program;
	private int positionHandle;
	private int texCoordHandle;
	/**
	 * In both arrays index 0, 1, 2 is the Y, U, V plane; onDrawFrame binds texture i to texture
	 * unit i and points sampler i at that unit.
	 */
	private final int[] samplerHandles = new int[3];
	private final int[] textures = new int[3];

	/** The latest frame's planes, guarded by this. */
	private ByteBuffer yPlane;
	private ByteBuffer uPlane;
	private ByteBuffer vPlane;
	private int frameWidth;
	private int frameHeight;
	private boolean frameChanged;

	/**
	 * Sets OpenGL ES 2.0 on the view, which must happen before the view's setRenderer, so this
	 * renderer has to be built first.
	 */
	public MyRender(GLSurfaceView surface) {
		this.targetSurface = surface;
		surface.setEGLContextClientVersion(2);
	}

	/**
	 * Takes a new frame (Y plane of width*height bytes, then U and V of a quarter each) and asks
	 * the view to draw it.
	 */
	public void writeSample(byte[] yuv420p, int width, int height) {
		if (yuv420p == null || width <= 0 || height <= 0) {
			return;
		}
		int ySize = width * height;
		// Chroma sizes round up for odd frame sizes: 5x3 gives ySize 15 and 3x2 = 6 bytes for each
		// of U and V, so at least 27 bytes are needed; a shorter buffer is dropped and the last
		// frame stays on screen.
		int cw = (width + 1) / 2;
		int ch = (height + 1) / 2;
		int cSize = cw * ch;
		if (yuv420p.length < ySize + 2 * cSize) {
			return;
		}
		synchronized (this) {
			// Buffers are reallocated only when the size changes; a frame of the same size
			// overwrites them in place.
			if (frameWidth != width || frameHeight != height || yPlane == null) {
				yPlane = ByteBuffer.allocateDirect(ySize);
				uPlane = ByteBuffer.allocateDirect(cSize);
				vPlane = ByteBuffer.allocateDirect(cSize);
				frameWidth = width;
				frameHeight = height;
			}
			// clear() resets position and limit before the copy, and position(0) afterwards lets
			// the upload read each plane from its start.
			yPlane.clear();
			yPlane.put(yuv420p, 0, ySize).position(0);
			uPlane.clear();
			uPlane.put(yuv420p, ySize, cSize).position(0);
			vPlane.clear();
			vPlane.put(yuv420p, ySize + cSize, cSize).position(0);
			frameChanged = true;
		}
		targetSurface.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		samplerHandles[0] = GLES20.glGetUniformLocation(program, "tex_y");
		samplerHandles[1] = GLES20.glGetUniformLocation(program, "tex_u");
		samplerHandles[2] = GLES20.glGetUniformLocation(program, "tex_v");
		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		synchronized (this) {
			// New textures: the held frame must be uploaded again.
			frameChanged = yPlane != null;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			// program is 0 when a shader failed to compile or the link failed.
			if (yPlane == null || program == 0) {
				return;
			}
			// Rows are tightly packed: with the default alignment of 4, the 3-byte chroma rows of
			// a 5-wide frame would be read as 4 bytes each and the picture would skew.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			// Uploading under the lock keeps writeSample from refilling a plane midway; a redraw
			// without a new frame reuses the textures already uploaded.
			if (frameChanged) {
				int cw = (frameWidth + 1) / 2;
				int ch = (frameHeight + 1) / 2;
				upload(textures[0], yPlane, frameWidth, frameHeight);
				upload(textures[1], uPlane, cw, ch);
				upload(textures[2], vPlane, cw, ch);
				frameChanged = false;
			}
		}
		GLES20.glUseProgram(program);
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(samplerHandles[i], i);
		}
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}

	/**
	 * Each call redefines the texture image at the given size, so a change of frame size needs no
	 * separate step.
	 */
	private static void upload(int texture, ByteBuffer plane, int width, int height) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
	}

	/**
	 * Returns 0 when either shader fails to compile or the link fails, which onDrawFrame treats as
	 * nothing to draw.
	 */
	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (vertex == 0 || fragment == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "YUV program not linked: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, "YUV shader not compiled: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Four bytes per float, in the device's byte order, as glVertexAttribPointer reads them.
	 */
	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
