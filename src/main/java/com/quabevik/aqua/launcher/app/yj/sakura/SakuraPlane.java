/*
 * Animates one looping falling leaf. Each visible update adds a drift toward negative x and y,
 * scaled by the frame time, and bends it by how far the leaf is tilted. It also adds a ramped spin
 * and rebuilds the model matrix from position, rotation and scale. When the leaf passes the bottom
 * or left threshold it resets to its start point and falls again. init must be called before
 * update, because it sets the world size, the thresholds and the drift vector. The nested
 * RotationCalcurator holds the spin state that update advances each frame.
 */
package com.quabevik.aqua.launcher.app.yj.sakura;

import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;
import com.quabevik.aqua.launcher.gl.VectorUtils;

public class SakuraPlane extends Plane {
	
	private static final float Y_VELOCITY_FACTOR_MIN = 0.007f; // 모니터 높이기준
	private static final float Y_VELOCITY_FACTOR_MAX = 0.0076f;
	private static final float X_VELOCITY_FACTOR = 0.012f;
	private static final float RESISTANCE_VELOCITY_Y_MAX_RATIO = 0.7f;
	private static final float ROTATE_VELOCITY_FACTOR = 180.0f;
	private static final float ROTATE_INITAIL_DEGREE = 15;
	private static final float TIME_TILL_END_IN_SEC = 2.0f;
	private float worldWidth, worldHeight;
	private float thresholdX, thresholdY;
	
	private final float[] position = new float[] {0, 0, 0};	// x, y, z
	
	private float rotate = 0;
	
	private final float[] velocity = new float[] {0, 0}; 	// vx, vy
	
	private RotationCalcurator rotCalc = new RotationCalcurator();
	private final float[] defaultGravityVel = new float[3];
	
	/**
	 * Runs spin cycles with a random lifetime of 1 to 5 s, a random delay within that lifetime and
	 * a speed within ±180 degrees per second. All three values are re-drawn once the lifetime
	 * passes.
	 */
	class RotationCalcurator {
		float aliveTimeSec;
		float curTimeSec;
		float velocityDegreePerSec;
		float delayTimeSec;
		private DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);
		
		public RotationCalcurator() {
			reset();
		}
		
		public void reset() {
			this.curTimeSec = 0.0f;
			this.aliveTimeSec = Utils.getRandomFloat(1.0f, 5.0f);
			this.delayTimeSec = Utils.getRandomFloat(0.0f, this.aliveTimeSec);
			this.velocityDegreePerSec = Utils.getRandomFloat(-ROTATE_VELOCITY_FACTOR, ROTATE_VELOCITY_FACTOR);
		}
		
		/**
		 * Returns the degrees to add this frame. The result is 0 during the delay and on the frame
		 * that resets. Otherwise it is the speed times the frame time times a factor that rises
		 * from 0 to 1 over the first half of the active span and falls back over the second half.
		 */
		public float applyRotation(float dTimeInSec) {
			float rotDegree = 0.0f;
			
			curTimeSec += dTimeInSec;
			
			if(curTimeSec > aliveTimeSec) {
				reset();
			} else if (curTimeSec < delayTimeSec) {
				
			} else {
				
				float runningTime = aliveTimeSec - delayTimeSec;
				float curTime = curTimeSec - delayTimeSec;
				
				// 인터폴레이션을 이용하여 회전속도 생성
				float runningHalfTime = runningTime / 2.0f;
				float t;
				// DecelerateInterpolator with factor 2 maps t to 1-(1-t)^4. For example, a 4 s
				// lifetime with a 2 s delay gives a 1 s half span, and 0.5 s into it the factor is
				// 0.9375.
				if(curTime < runningHalfTime) {
					t = curTime / runningHalfTime;
					t = interpolator.getInterpolation(t);		// accelerate
				} else {
					t = (curTime - runningHalfTime) / runningHalfTime;
					t = interpolator.getInterpolation(1 - t);	// decelerate
				}
				
				rotDegree = velocityDegreePerSec * dTimeInSec * t; 
				
			}
			
			return rotDegree; 
		}
	}

	public SakuraPlane(EffectGLRenderer.GLContext ctx, TextureManager.TextureInfo textureInfo, float defaultScale, float initalPosX, float initalPosY) {
		super(ctx, textureInfo);
		this.defaultScale = defaultScale;
		
		// 밝기 설정(채도 대비 감소됨)  최소1~0.2/ 최대 1~1
 		float alpha = (defaultScale - 0.2f) / 0.8f; 
 		if(alpha > 1.0f) alpha = 1.0f;
 		
 		setColor(1.0f, 1.0f, 1.0f, alpha);
 		this.initialPosX = initalPosX;
 		this.initialPosY = initalPosY;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		super.init(prjViewMatrix, viewWidth, viewHeight);
		this.worldWidth = viewWidth;
		this.worldHeight = viewHeight;
		// A leaf resets once x drops below -(w/2 + width) or y drops below -(h/2 + height). For
		// example, a 1000x2000 view and a 100x100 plane give -600 and -1100.
		this.thresholdX = - (worldWidth/2.0f) - getWidth();
		this.thresholdY = (worldHeight/2.0f) + getHeight();
		
		// For example, a 1000x2000 view gives (-250, -1000, 0), which the division by 2.5 turns
		// into (-100, -400, 0) units per second.
		defaultGravityVel[0] = - worldWidth/2.0f / 2.0f;
		defaultGravityVel[1] = - worldHeight/2.0f;
		defaultGravityVel[2] = 0.0f;
		
		VectorUtils.div(defaultGravityVel, 2.5f);
		
		initialize();
	}
	
	private void initialize() {
		
		float velocityFactorX = worldWidth * X_VELOCITY_FACTOR;
		float velocityFactorY_min = worldHeight * Y_VELOCITY_FACTOR_MIN;
		float velocityFactorY_max = worldHeight * Y_VELOCITY_FACTOR_MAX;
		
		// Every reset returns the leaf to the start point given at construction.
		position[0] = initialPosX;
		position[1] = initialPosY;
		position[2] = 0;
		
		velocity[0] = Utils.getRandomFloat(-velocityFactorX, velocityFactorX);
		velocity[1] = -1.0f * Utils.getRandomFloat(velocityFactorY_min, velocityFactorY_max);
		
		rotate = Utils.getRandomFloat(-ROTATE_INITAIL_DEGREE, ROTATE_INITAIL_DEGREE);
		
		// A zero prevTime makes the next update a placement frame that restarts the clock without
		// moving the leaf.
		prevTime = 0;
		
		Matrix.setIdentityM(getModelMatrix(), 0);
	}
	
	private final float[] tempGravityVel = new float[3];
	private long prevTime = 0; 
	private float defaultScale;
	
	private float initialPosX, initialPosY;
	
	@Override
	public void update() {
		super.update();
		
		if(isVisible()) {
			float posX = position[0];
			float posY = position[1];
			float posZ = position[2];
			
			// Checked before moving, so a leaf that crossed a threshold on the previous frame
			// restarts at its start point on this one.
			if(posY < -thresholdY || posX < thresholdX) {
				initialize();
			}
			
			// velocity update
			long nowTime = System.currentTimeMillis();
			
			// On the first frame after a reset, the leaf is placed at its start and only the clock
			// is set, so no time step is applied.
			if(prevTime == 0) {
				prevTime = nowTime;
				
				posX = initialPosX;
				posY = initialPosY;
				posZ = 0.0f;
			} else {
				
				float dTimeInSec = (nowTime - prevTime) / 1000.0f;
				prevTime = nowTime;
				
				// The base is copied so defaultGravityVel stays the per-second drift for every
				// frame. The resistance step below reads the model matrix built on the previous
				// frame, because that matrix is rebuilt only afterward.
				tempGravityVel[0] = defaultGravityVel[0];
				tempGravityVel[1] = defaultGravityVel[1];
				tempGravityVel[2] = defaultGravityVel[2];
				
				// 경과 시간만큼 이동량 계산
				VectorUtils.mul(tempGravityVel, dTimeInSec);
				
				// 회전에 따른 감소도 적용
				applySurfaceResistance(tempGravityVel, getModelMatrix(), RESISTANCE_VELOCITY_Y_MAX_RATIO);
				
				// 회전 적용
				final float rotateDegreePerSec = rotCalc.applyRotation(dTimeInSec);
				this.rotate += rotateDegreePerSec;
			
				// movement 적용
				posX = posX + tempGravityVel[0];
				posY = posY + tempGravityVel[1];
				posZ = posZ + tempGravityVel[2];
				
			}
			
			// update into model matrix
			position[0] = posX;
			position[1] = posY;
			position[2] = posZ;
			
			final float[] modelMatrix = getModelMatrix();
			// The matrix is rebuilt from identity each frame. Because translateM, rotateM and
			// scaleM each multiply on the right, a vertex is scaled first, then rotated about the
			// axis (0, 1, 1), then moved to the position.
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
			Matrix.rotateM(modelMatrix, 0, rotate, 0.0f, 1.0f, 1.0f);
			Matrix.scaleM(modelMatrix, 0, defaultScale, defaultScale, 1);
			
		}

		
	}

	/**
	 * Measures the angle between straight down and down as transformed by the model matrix. It
	 * maps that angle linearly so that π/2 becomes resistanceYRatio, then scales x and z up and y
	 * down by the result. For example, π/4 with 0.7 gives 0.35, so x grows by 35% and y keeps 65%.
	 */
	private void applySurfaceResistance(float[] velocity, float[] lastMatrix, float resistanceYRatio) {
		float[] directionVector = new float[]{ 0.0f, -1.0f, 0.0f};
		float[] trasformedDirVec = new float[]{ 0.0f, 0.0f, 0.0f};
		
		// 회전행렬 중 방향벡터를 적용  0, -1, 0  (Y축 감소 방향)
		VectorUtils.transformVector3(trasformedDirVec, lastMatrix, directionVector);
		
		float rad = VectorUtils.angleBetween(directionVector, trasformedDirVec);
		
		float sin = (float) (rad / (Math.PI/2.0f));

		float ratio = sin * resistanceYRatio;
		
		velocity[0] += velocity[0] * ratio;
		velocity[1] += velocity[1] * ratio * -1.0f;
		velocity[2] += velocity[2] * ratio;
		
	}
}
