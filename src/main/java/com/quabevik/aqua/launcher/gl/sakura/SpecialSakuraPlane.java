/*
 * A single falling plane that lives for one pass. It uses the same frame-time-scaled drift and
 * tilt-based resistance as the pooled particle, but initialize() picks its texture from the shared
 * array, it spins about the screen's z axis, and it hides itself once past the left or bottom
 * limit so its owner can drop it. Texture index 2 gets a random scale and timed bursts of
 * rotation; every other texture is drawn at scale 1 and spins at a constant random speed.
 */
package com.quabevik.aqua.launcher.gl.sakura;

import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;
import com.quabevik.aqua.launcher.gl.VectorUtils;

public class SpecialSakuraPlane extends Plane {
	private static final float Y_VELOCITY_FACTOR_MIN = 0.007f;
	private static final float Y_VELOCITY_FACTOR_MAX = 0.0076f;
	private static final float X_VELOCITY_FACTOR = 0.012f;
	private static final float TIME_TILL_END_IN_SEC = 2.0f;
	private static final float RESISTANCE_VELOCITY_Y_MAX_RATIO = 0.3f;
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
	
	private TextureManager.TextureInfo[] textures;
	
	public SpecialSakuraPlane(EffectGLRenderer.GLContext context, TextureManager.TextureInfo[] textures, float initalPosX, float initalPosY) {
		// The texture is assigned only in initialize(), which is reached through init.
		super(context);
		
		this.initialPosX = initalPosX;
		this.initialPosY = initalPosY;
		this.textures = textures;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		super.init(prjViewMatrix, viewWidth, viewHeight);
		this.worldWidth = viewWidth;
		this.worldHeight = viewHeight;
		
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

		// A zero prevTime makes the first visible update place the plane at its start rather than
		// step it.
		prevTime = 0;
		
		Matrix.setIdentityM(getModelMatrix(), 0);
		
		// A uniform pick over the shared array; with six textures each index has a 1 in 6 chance.
		int textureIndex = (int)(Math.random() * textures.length);
		setTexture(textures[textureIndex]);
		
		// the third texture gets a random scale and eased, time-limited rotation
		if (textureIndex == 2) {
			defaultScale = Utils.getRandomFloat(0.3f, 1.0f);
			rotCalc.setUseAliveTime(true);
		} else {
			defaultScale = 1.0f;
			rotCalc.setUseAliveTime(false);
		}
		
		// Set after the texture and scale are chosen: one plane size past the left and bottom
		// halves of the view.
		this.thresholdX = -(worldWidth / 2) - getWidth();
		this.thresholdY = (worldHeight / 2) + getHeight();
	}
	
	@Override
	public void update() {
		super.update();
		
		if (isVisible()) {
			float posX = position[0];
			float posY = position[1];
			float posZ = position[2];
			
			if ((posY < -thresholdY) || 
				(posX < thresholdX)) {
				// Off-screen planes are hidden rather than recycled; the owner removes invisible
				// planes after its update pass.
				setVisible(false);
			} else {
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
					// Last frame's matrix supplies the tilt; with ratio 0.3, a plane turned 90°
					// moves 1.3× as fast sideways and 0.7× as fast downward.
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
				// Spins about z only, which keeps the plane flat to the screen.
				Matrix.rotateM(modelMatrix, 0, rotate, 0.0f, 0.0f, 1.0f);
				Matrix.scaleM(modelMatrix, 0, defaultScale, defaultScale, 1);
			}
		}
	}
	
	/**
	 * The ratio is the angle between straight down and the transformed down vector, over 90°,
	 * times resistanceYRatio; x and z grow by it and y shrinks by it.
	 */
	private void applySurfaceResistance(float[] velocity, float[] lastMatrix, float resistanceYRatio) {
		float[] directionVector = new float[]{ 0.0f, -1.0f, 0.0f };
		float[] trasformedDirVec = new float[]{ 0.0f, 0.0f, 0.0f };
		
		VectorUtils.transformVector3(trasformedDirVec, lastMatrix, directionVector);
		
		float rad = VectorUtils.angleBetween(directionVector, trasformedDirVec);
		float ratio = (float)(rad / (Math.PI * 0.5)) * resistanceYRatio;
		
		velocity[0] = velocity[0] + (velocity[0] * ratio);
		velocity[1] = velocity[1] + (velocity[1] * ratio * -1.0f);
		velocity[2] = velocity[2] + (velocity[2] * ratio);
	}
	
	/**
	 * Supplies each frame's rotation. With useAliveTime off it turns at a constant random ±180°/s;
	 * with it on it runs 1–5 s cycles that wait a random delay, then ease up and back down.
	 */
	class RotationCalcurator {
		float aliveTimeSec;
		float curTimeSec;
		float delayTimeSec;
		float velocityDegreePerSec;
		private DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);
		/**
		 * Timed cycles apply until initialize() sets this from the texture choice.
		 */
		boolean useAliveTime = true;
		
		public RotationCalcurator() {
			reset();
		}
		
		/**
		 * Leaves the current cycle as it is; the timings carry over when the mode switches.
		 */
		public void setUseAliveTime(boolean useAliveTime) {
			this.useAliveTime = useAliveTime;
		}
		
		public void reset() {
			this.curTimeSec = 0;
			this.aliveTimeSec = Utils.getRandomFloat(1.0f, 5.0f);
			this.delayTimeSec = Utils.getRandomFloat(0.0f, aliveTimeSec);
			this.velocityDegreePerSec = Utils.getRandomFloat(-ROTATE_VELOCITY_FACTOR, ROTATE_VELOCITY_FACTOR);
		}
		
		public float applyRotation(float dTimeInSec) {
			curTimeSec += dTimeInSec;
			
			if (!useAliveTime) {
				// Constant mode never calls reset, so curTimeSec just keeps growing.
				return (velocityDegreePerSec * dTimeInSec);
			} else if (curTimeSec > aliveTimeSec) {
				this.reset();
				return 0.0f;
			} else if (curTimeSec < delayTimeSec) {
				return 0.0f;
			} else {
				// Example: a 5 s cycle with a 1 s delay has a 2 s half; at 3 s curTime is 2, the
				// second branch gives t = 1 and full speed, and t then falls back toward 0.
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
