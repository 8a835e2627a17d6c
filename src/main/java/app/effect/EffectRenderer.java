/*
 * Base renderer for a transparent overlay of particle effects, run by a GLSurfaceView on its GL
 * thread. onSurfaceCreated drops old effects and cached shader programs, then calls initEffects to
 * rebuild them. onSurfaceChanged builds a camera and hands the combined matrix and view size to
 * every effect. Each frame calls start on all effects, clears and sets up blending, then calls
 * stop on all effects. The effects list is guarded by this object's lock, so addEffect can be
 * called from other threads.
 */
package app.effect;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class EffectRenderer implements GLSurfaceView.Renderer {
	public final float[] projectionMatrix = new float[16];
	public final float[] viewMatrix = new float[16];
	public final float[] viewProjectionMatrix = new float[16];
	
	public float viewWidth = -1;
	public float viewHeight = -1;
	
	/**
	 * Order matters: effects draw in list order, so later ones blend over earlier ones.
	 */
	public List<ParticleController> effects = new ArrayList<ParticleController>();
	public Set<Integer> activeIds = new HashSet<Integer>();
	
	public ProgramCache programCache;
	
	public EffectRenderer(Context context) {
		this.programCache = new ProgramCache(context);
	}
	
	public synchronized void addEffect(ParticleController effect) {
		effects.add(effect);
		// Before the first onSurfaceChanged the size is -1 and the matrix is all zeros, which the
		// next surface change corrects.
		effect.update(viewProjectionMatrix, viewWidth, viewHeight);
	}
	
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
	    for (ParticleController effect : effects) {
	        effect.start();
	    }
	    
		// Alpha 0 keeps cleared pixels see-through on the translucent surface.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Depth writes are off, so overlapping effects never hide each other through the depth
		// buffer.
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		for(ParticleController effect: effects) {
			effect.stop();
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		GLES20.glViewport(0, 0, (int)viewWidth, (int)viewHeight);

		for(int i = 0; i < 16; ++i) {
			projectionMatrix[i] = 0;
			viewMatrix[i] = 0;
			viewProjectionMatrix[i] = 0;
		}
		
		float ratio = viewWidth / viewHeight;
		float fov = (float)Math.PI / 4;
		// perspectiveM takes the field of view in degrees, so the distance uses the same angle
		float cameraDistance = (viewHeight / 2) / (float)Math.tan((float)Math.toRadians(fov / 2));

		Matrix.perspectiveM(projectionMatrix, 0, (float)Math.PI / 4, ratio, 1, 2 * cameraDistance);
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, cameraDistance, 0, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

		synchronized(this) {
			for(ParticleController effect: effects) {
				effect.update(viewProjectionMatrix, viewWidth, viewHeight);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		try {
			synchronized(this) {
			    // Effects from before hold program and buffer handles from the previous GL
			    // context.
			    effects.clear();
				ProgramCache cache = programCache;
				for (Integer program : cache.programs.values()) {
					GLES20.glDeleteProgram(program);
				}
				cache.programs.clear();
				initEffects();
			}
		}catch(Throwable e) {
			// On failure the list is emptied, so frames only clear the screen.
			ErrorLogger.logError(e);
			effects.clear();
		}
	}
	
	public class ProgramCache {
		public Context context;
		/**
		 * Shader programs keyed by name, letting effects of one kind share one program.
		 */
		public final Map<String, Integer> programs = new HashMap<String, Integer>();
		
		public final GlTextures store = new GlTextures();

		public ProgramCache(Context context) {
			this.context = context;
		}
	}
	
	public abstract void initEffects();
}
