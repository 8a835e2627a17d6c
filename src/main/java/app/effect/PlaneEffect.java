/*
 * Draws one textured quad centred on the origin, sized in units equal to its texture's width and
 * height, with every vertex coloured opaque white. The constructor fetches the shared "Plane"
 * program from the cache, or compiles and links it once and stores it there, then looks up its
 * attribute and uniform locations and builds direct buffers. Drawing happens in stop, using the
 * matrix last passed to update; start does nothing. GL calls in the constructor need a current
 * context, so it must run on the GL thread.
 */
package app.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import logging.ErrorLogger;
import app.util3.CommonUtils2;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PlaneEffect implements ParticleController {
	public GlTextures.GlTexture texture;
	
	public final float[] modelMatrix = new float[16];
	/**
	 * Holds the array passed to update, not a copy, so later changes to that array show up in the
	 * next draw.
	 */
	public float[] mvpMatrix;
	
	public FloatBuffer vertexBuffer;
	public FloatBuffer colorBuffer;
	public FloatBuffer texCoordBuffer;
	
	public int positionHandle;
	public int colorHandle;
	public int texCoordHandle;
	public int mvpHandle;
	public int modelHandle;
	public int textureHandle;
	public int program;

	public float width;
	public float height;
	
	public boolean visible = true;
	
	/**
	 * Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right; resize
	 * scales them by half the size.
	 */
	public static final float[] PLANE_VERTICES = {
		-1.f, -1.f, 0.f,
		1.f, -1.f, 0.f,
		-1.f,  1.f, 0.f,
		1.f,  1.f, 0.f
	};
	
	/**
	 * The top corners get v = 0, so the texture's first row appears at the top of the plane.
	 */
	public final static float[] TEXCOORDS = {
		0, 1,
		1, 1,
		0, 0,
		1, 0
	};
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The plane's size, that of its texture (see resize). */
	public float getPlaneWidth() {
		return width;
	}

	public float getPlaneHeight() {
		return height;
	}

	@Override
	public void start() { }
	
	@Override
	public void stop() {
		// A hidden plane issues no GL calls at all.
		if(!visible) return;
		
		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(modelHandle, 1, false, modelMatrix, 0);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
		GLES20.glEnableVertexAttribArray(colorHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		
		// The sampler reads texture unit 0, which is where the texture is bound next.
		GLES20.glUniform1i(textureHandle, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		if(texture != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
		}else {
			// With no texture, unit 0 is left unbound.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);	
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	@Override
	public void update(float[] mvpMatrix, float width, float height) {
		this.mvpMatrix = mvpMatrix;
	}
	
 	public PlaneEffect(EffectRenderer.ProgramCache cache, GlTextures.GlTexture texture) {
		try {
			if(cache.programs.containsKey("Plane")) {
				program = cache.programs.get("Plane");
			}else {
				String vertexShaderCode = CommonUtils2.readRawResource(cache.context, R.raw.plane_vert);
				String fragmentShaderCode = CommonUtils2.readRawResource(cache.context, R.raw.plane_frag);

				int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
				GLES20.glShaderSource(vertexShader, vertexShaderCode);
				GLES20.glCompileShader(vertexShader);

				int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
				GLES20.glShaderSource(fragmentShader, fragmentShaderCode);
				GLES20.glCompileShader(fragmentShader);

				program = GLES20.glCreateProgram();
				GLES20.glAttachShader(program, vertexShader);
				GLES20.glAttachShader(program, fragmentShader);
				GLES20.glLinkProgram(program);

				cache.programs.put("Plane", program);
			}
		}catch(Throwable e) {
			ErrorLogger.logError(e);
		}
		
		positionHandle = GLES20.glGetAttribLocation(program, "a_position");
		colorHandle = GLES20.glGetAttribLocation(program, "a_color");
		texCoordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
		mvpHandle = GLES20.glGetUniformLocation(program, "u_mvpMatrix");
		modelHandle = GLES20.glGetUniformLocation(program, "u_modelMatrix");
		textureHandle = GLES20.glGetUniformLocation(program, "u_texture0");
		
		// 4 vertices x 3 floats x 4 bytes = 48 bytes; direct, native-order memory lets GL read the
		// buffer as is.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.position(0);
		
		ByteBuffer texCoordBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
	    texCoordBuffer.order(ByteOrder.nativeOrder());
	    this.texCoordBuffer = texCoordBuffer.asFloatBuffer();
	    this.texCoordBuffer.put(TEXCOORDS);
	    this.texCoordBuffer.position(0);

		ByteBuffer colorByteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
		colorByteBuffer.order(ByteOrder.nativeOrder());
		colorBuffer = colorByteBuffer.asFloatBuffer();
		colorBuffer.position(0);
		
		// Absolute puts fill all 16 floats with 1 (white, fully opaque) without moving the
		// position.
		for(int i = 0; i < 4; ++i) {
			colorBuffer.put(i * 4, 1);
			colorBuffer.put(i * 4 + 1, 1);
			colorBuffer.put(i * 4 + 2, 1);
			colorBuffer.put(i * 4 + 3, 1);
		}
		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		this.texCoordBuffer.position(0);
		
		setTexture(texture);
		
		Matrix.setIdentityM(modelMatrix, 0);
	}
 	
	/**
	 * For 200 x 100, halfWidth is 100 and halfHeight 50, giving corners (-100,-50,0), (100,-50,0),
	 * (-100,50,0), (100,50,0).
	 */
	public void resize(float width, float height) {
		this.width = width;
		this.height = height;
    	float halfWidth = width / 2;
    	float halfHeight = height / 2;
    	
		for(int j = 0; j < 4; ++j) {
			vertexBuffer.put(j * 3, PLANE_VERTICES[j * 3] * halfWidth);
			vertexBuffer.put(j * 3 + 1, PLANE_VERTICES[j * 3 + 1] * halfHeight);
			vertexBuffer.put(j * 3 + 2, PLANE_VERTICES[j * 3 + 2]);
		}
		
		vertexBuffer.position(0);
	}
	
    public void setTexture(GlTextures.GlTexture texture) {
        if (texture != null) {
        	this.texture = texture;
        	resize(texture.width, texture.height);
        } else {
        	this.texture = null;
        	// A null texture gives a zero-size quad, so nothing visible is drawn.
        	resize(0, 0);
        }
    }
}
