/*
 * A single recycling particle that drifts down and to the left. init derives the drift vector and
 * off-screen limits from the view size, and initialize() puts the plane back at its start point.
 * Each update scales the drift by the frame time, lets the plane's tilt bend it through
 * applySurfaceResistance, turns the plane in bursts through RotationCalcurator, and rebuilds the
 * model matrix from position, rotation and scale. Once it passes the left or bottom limit it
 * restarts at its start point instead of disappearing.
 */
package com.quabevik.aqua.launcher.gl.sakura;

import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;
import com.quabevik.aqua.launcher.gl.VectorUtils;

public class SakuraPlane extends Plane {
	private static final float Y_VELOCITY_FACTOR_MIN = 0.007f;
	private static final float Y_VELOCITY_FACTOR_MAX = 0.0076f;
	private static final float X_VELOCITY_FACTOR = 0.012f;
	private static final float TIME_TILL_END_IN_SEC = 2.0f;
	private static final float RESISTANCE_VELOCITY_Y_MAX_RATIO = 0.7f;
	private static final float ROTATE_INITAIL_DEGREE = 15;
	private static final float ROTATE_VELOCITY_FACTOR = 180;
	
	private float worldWidth;
	private float worldHeight;
	private float thresholdX;
	private float thresholdY;
	private float defaultScale;
	
	private float initialPosX;
	private float initialPosY;
	
	private final float[] position = new float[3];
	private float rotate = 0.0f;
	private final float[] velocity = new float[2];
	private RotationCalcurator rotCalc = new RotationCalcurator();
	
	private final float[] defaultGravityVel = new float[3];
	private final float[] tempGravityVel = new float[3];
	
	private long prevTime = 0;
	
	public SakuraPlane(EffectGLRenderer.GLContext context, TextureManager.TextureInfo textureInfo, float scale, float initalPosX, float initalPosY) {
		super(context, textureInfo);
		this.defaultScale = scale;
		// Smaller planes are fainter: alpha = (scale − 0.2) / 0.8, clamped at 1, so scale 0.3
		// gives 0.125 and 1.0 gives full opacity.
		float alpha = (defaultScale - 0.2f) / 0.8f;
		if (alpha > 1.0f) alpha = 1.0f;
		setColor(1.0f, 1.0f, 1.0f, alpha);
		this.initialPosX = initalPosX;
		this.initialPosY = initalPosY;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		super.init(prjViewMatrix, viewWidth, viewHeight);
		this.worldWidth = viewWidth;
		this.worldHeight = viewHeight;
		
		// Limits lie one plane size beyond the left and bottom halves of the view; for width 1200
		// and a 64-wide plane, thresholdX is −664.
		this.thresholdX = -(worldWidth / 2) - getWidth();
		this.thresholdY = (worldHeight / 2) + getHeight();
		
		// Base drift is (−w/4, −h/2, 0) before VectorUtils.div by 2.5, e.g. (−300, −1000, 0) for a
		// 1200×2000 view; update multiplies it by the frame's seconds.
		defaultGravityVel[0] = -worldWidth / 2 / 2;
		defaultGravityVel[1] = -worldHeight / 2;
		defaultGravityVel[2] = 0;
		
		VectorUtils.div(defaultGravityVel, TIME_TILL_END_IN_SEC * 1.25f);
		
		initialize();
	}
	
	private void initialize() {
		float velocityX		= worldWidth  * X_VELOCITY_FACTOR;
		float velocityYMin	= worldHeight * Y_VELOCITY_FACTOR_MIN;
		float velocityYMax	= worldHeight * Y_VELOCITY_FACTOR_MAX;
		
		position[0] = initialPosX;
		position[1] = initialPosY;
		position[2] = 0;
		
		velocity[0] = Utils.getRandomFloat(-velocityX, velocityX);
		velocity[1] = -1.0f * Utils.getRandomFloat(velocityYMin, velocityYMax);
		
		rotate = Utils.getRandomFloat(-ROTATE_INITAIL_DEGREE, ROTATE_INITAIL_DEGREE);

		// A zero prevTime makes the next update snap to the start point instead of stepping by
		// elapsed time.
		prevTime = 0;
		
		Matrix.setIdentityM(getModelMatrix(), 0);
	}
	
	@Override
	public void update() {
		super.update();
		
		if (isVisible()) {
			float posX = position[0];
			float posY = position[1];
			float posZ = position[2];
			
			// Recycles off-screen planes; the stale locals are overwritten just below, because
			// initialize() cleared prevTime.
			if ((posY < -thresholdY) || 
				(posX < thresholdX)) {
				initialize();
			}
			
			long nowTime = System.currentTimeMillis();
			if (prevTime == 0) {
				prevTime = nowTime;
				posX = initialPosX;
				posY = initialPosY;
				posZ = 0;
			} else {
				float dTimeInSec = (nowTime - prevTime) / 1000.0f;
				prevTime = nowTime;
				
				// Works on a copy so scaling by frame time and resistance never alter
				// defaultGravityVel.
				tempGravityVel[0] = defaultGravityVel[0];
				tempGravityVel[1] = defaultGravityVel[1];
				tempGravityVel[2] = defaultGravityVel[2];
				
				VectorUtils.mul(tempGravityVel, dTimeInSec);
				// Reads last frame's model matrix, since the matrix is rebuilt only after this
				// step.
				applySurfaceResistance(tempGravityVel, getModelMatrix(), RESISTANCE_VELOCITY_Y_MAX_RATIO);

				rotate += rotCalc.applyRotation(dTimeInSec);
				
				posX += tempGravityVel[0];
				posY += tempGravityVel[1];
				posZ += tempGravityVel[2];
			}
			
			position[0] = posX;
			position[1] = posY;
			position[2] = posZ;
			
			float[] modelMatrix = getModelMatrix();
			
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
			// The (0,1,1) axis turns the plane out of the screen plane as well as around it.
			Matrix.rotateM(modelMatrix, 0, rotate, 0.0f, 1.0f, 1.0f);
			Matrix.scaleM(modelMatrix, 0, defaultScale, defaultScale, 1);
		}
	}
	
	/**
	 * Measures how far last frame's matrix turned the down vector (0,−1,0), as a fraction of 90°,
	 * times resistanceYRatio; x and z then grow by that ratio while y shrinks by it. An upright
	 * plane keeps its drift; at 90° with 0.7, x is multiplied by 1.7 and y by 0.3.
	 */
	private void applySurfaceResistance(float[] velocity, float[] lastMatrix, float resistanceYRatio) {
		float[] directionVector = new float[]{ 0.0f, -1.0f, 0.0f };
		float[] trasformedDirVec = new float[]{ 0.0f, 0.0f, 0.0f };
		
		VectorUtils.transformVector3(trasformedDirVec, lastMatrix, directionVector);
		
		float rad = VectorUtils.angleBetween(directionVector, trasformedDirVec);
		float ratio = (float)(rad / (Math.PI * 0.5)) * resistanceYRatio;
		
		velocity[0] = velocity[0] + (velocity[0] * ratio * 1.0f);
		velocity[1] = velocity[1] + (velocity[1] * ratio * -1.0f);
		velocity[2] = velocity[2] + (velocity[2] * ratio * 1.0f);
	}
	
	/**
	 * Produces rotation in bursts: each cycle lasts 1–5 s, stays still for a random delay, then
	 * eases its speed up toward a random ±180°/s and back to zero before drawing new values.
	 */
	class RotationCalcurator {
		float aliveTimeSec;
		float curTimeSec;
		float delayTimeSec;
		float velocityDegreePerSec;
		private DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);
		
		public RotationCalcurator() {
			reset();
		}
		
		public void reset() {
			this.curTimeSec = 0;
			this.aliveTimeSec = Utils.getRandomFloat(1.0f, 5.0f);
			this.delayTimeSec = Utils.getRandomFloat(0.0f, aliveTimeSec);
			this.velocityDegreePerSec = Utils.getRandomFloat(-ROTATE_VELOCITY_FACTOR, ROTATE_VELOCITY_FACTOR);
		}
		
		public float applyRotation(float dTimeInSec) {
			curTimeSec += dTimeInSec;
			
			// Overshooting the cycle drops this frame's rotation and starts a fresh random cycle.
			if (curTimeSec > aliveTimeSec) {
				this.reset();
				return 0.0f;
			} else if (curTimeSec < delayTimeSec) {
				return 0.0f;
			} else {
				// Example: alive 4 s and delay 2 s give a 1 s half; at 2.5 s t is 0.5, which the
				// decelerate curve 1 − (1 − t)^4 maps to 0.9375, so at 120°/s a 16 ms frame turns
				// 1.8°.
				float runningTime = (aliveTimeSec - delayTimeSec);
				float curTime = curTimeSec - delayTimeSec;
				float runningHalfTime = (runningTime / 2.0f);
				float t;
				if (curTime < runningHalfTime) {
					t = (curTime / runningHalfTime);
					t = interpolator.getInterpolation(t);
				} else {
					t = (curTime - runningHalfTime) / runningHalfTime;
					t = interpolator.getInterpolation(1.0f - t);
				}
				
				return (velocityDegreePerSec * dTimeInSec * t);
			}
		}
	}
}
