/*
 * Draws one textured quad with OpenGL ES 2.0 as a four-vertex triangle strip. The constructor
 * links the plane shader program, looks up its attribute and uniform locations, uploads the bitmap
 * as a texture and sizes the quad to the bitmap's pixel size, so it needs a current GL context.
 * Owners move the quad by writing into the getModelMatrix array, resize it with setSize and tint
 * or fade it with setColor. init must supply the projection-view matrix before render.
 */
package com.quabevik.aqua.launcher.gl.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quabevik.aqua.launcher.libcore.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Plane implements RenderObject {

	/**
	 * Unit corners in bottom-left, top-left, bottom-right, top-right order, so the triangle strip
	 * forms two triangles covering the square.
	 */
	private final static float vertices[] = {
			-1,-1, 0,
			-1, 1, 0,
			 1,-1, 0,
			 1, 1, 0};

	/**
	 * Each pair belongs to the vertex at the same index; the top corners get v = 0 and the bottom
	 * corners v = 1.
	 */
	private final static float texture[] = {
			0, 1,
			0, 0,
			1, 1,
			1, 0};

	/**
	 * The same array is uploaded as u_modelMatrix on every render, so edits made through
	 * getModelMatrix show on the next draw.
	 */
	private final float[] modelMatrix = new float[16];

	private boolean visible = true;

	private int a_colorHandle,
		a_positionHandle, a_texCoordHandle,
		u_texture0Handle, u_mvpMatrixHandle, u_modelMatrixHandle;

	private int shaderProgram;

	private FloatBuffer positionBuffer;
	private FloatBuffer colorBuffer;
	private FloatBuffer texCoordBuffer;

	private float[] prjViewMatrix;

	private int textureId;

	private float planeWidth, planeHeight;

	public Plane(final Context context, final Bitmap bitmap) {
		shaderProgram = getProgram(context);

		a_positionHandle = GLES20.glGetAttribLocation(shaderProgram, "a_position");
		a_colorHandle = GLES20.glGetAttribLocation(shaderProgram, "a_color");
		a_texCoordHandle = GLES20.glGetAttribLocation(shaderProgram, "a_texCoord");

		u_mvpMatrixHandle = GLES20.glGetUniformLocation(shaderProgram, "u_mvpMatrix");
		u_modelMatrixHandle = GLES20.glGetUniformLocation(shaderProgram, "u_modelMatrix");
		u_texture0Handle = GLES20.glGetUniformLocation(shaderProgram, "u_texture0");

		// load texture
		textureId = TextureUtils.loadTexture(bitmap);

		Matrix.setIdentityM(modelMatrix, 0);

		// init buffer
		initBuffers();

        setSize(bitmap.getWidth(), bitmap.getHeight());
	}

	private static int getProgram(Context context){
		return ShaderUtils.createProgram(context, R.raw.plane_vert, R.raw.plane_frag);
	}

	private void initBuffers(){
	      // Direct buffers in native byte order let glVertexAttribPointer read client memory.
	      // Positions stay empty here and are filled by setSize.
	      ByteBuffer bbPosition = ByteBuffer.allocateDirect(vertices.length * 4);
	      bbPosition.order(ByteOrder.nativeOrder());
	      this.positionBuffer = bbPosition.asFloatBuffer();
	      positionBuffer.position(0);

	      ByteBuffer tcCoord = ByteBuffer.allocateDirect(texture.length * 4);
	      tcCoord.order(ByteOrder.nativeOrder());
	      texCoordBuffer = tcCoord.asFloatBuffer();
	      texCoordBuffer.put(texture);
	      texCoordBuffer.position(0);

	      // 8 * 4 * 2 = 64 bytes, which is exactly 16 floats: one RGBA colour for each of the four
	      // vertices.
	      ByteBuffer bbColor = ByteBuffer.allocateDirect(texture.length * 4 * 2);
	      bbColor.order(ByteOrder.nativeOrder());
	      colorBuffer = bbColor.asFloatBuffer();
	      colorBuffer.position(0);

	      // Starts opaque white so the texture is drawn untinted.
	      for (int i=0; i<4; i++){
	          colorBuffer.put((i * 4 + 0), 1.0f);
	          colorBuffer.put((i * 4 + 1), 1.0f);
	          colorBuffer.put((i * 4 + 2), 1.0f);
	          colorBuffer.put((i * 4 + 3), 1.0f);
	      }

	      positionBuffer.position(0);
	      colorBuffer.position(0);
	      texCoordBuffer.position(0);
	}

	public void setSize(float w, float h) {
		this.planeWidth = w;
		this.planeHeight = h;

		// A 64x32 bitmap gives half sizes 32 and 16, so the corners span x -32..32 and y -16..16
		// around the model origin.
		float sw = planeWidth / 2;
		float sh = planeHeight / 2;

		for (int i=0; i<4; i++){
			positionBuffer.put((i * 3 + 0), vertices[(i * 3 + 0)] * sw);
			positionBuffer.put((i * 3 + 1), vertices[(i * 3 + 1)] * sh);
			positionBuffer.put((i * 3 + 2), vertices[(i * 3 + 2)]);
		}

		positionBuffer.position(0);
	}

	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		this.prjViewMatrix = prjViewMatrix;
	}

	@Override
	public float[] getModelMatrix() {
		return modelMatrix;
	}

	@Override
	public void update() {

	}

	@Override
	public void render() {
		// A hidden plane issues no GL calls at all.
		if (visible) {
			GLES20.glUseProgram(shaderProgram);
			GLES20.glUniformMatrix4fv(u_mvpMatrixHandle, 1, false, prjViewMatrix, 0);
			GLES20.glUniformMatrix4fv(u_modelMatrixHandle, 1, false, modelMatrix, 0);

			GLES20.glVertexAttribPointer(a_positionHandle, 3, GLES20.GL_FLOAT, false, 0, positionBuffer);
			GLES20.glEnableVertexAttribArray(a_positionHandle);

			GLES20.glVertexAttribPointer(a_colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
			GLES20.glEnableVertexAttribArray(a_colorHandle);

			GLES20.glVertexAttribPointer(a_texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
			GLES20.glEnableVertexAttribArray(a_texCoordHandle);

			// The sampler reads unit 0, which is then made active and bound to this plane's
			// texture.
			GLES20.glUniform1i(u_texture0Handle, 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		for (int i=0; i<4; i++){
	          colorBuffer.put((i * 4 + 0), r);
	          colorBuffer.put((i * 4 + 1), g);
	          colorBuffer.put((i * 4 + 2), b);
	          colorBuffer.put((i * 4 + 3), a);
	      }

		  // The absolute puts leave the position unchanged, and the rewind keeps the buffer read
		  // from its start.
		  colorBuffer.position(0);
	}

}
