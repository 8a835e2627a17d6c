/*
 * Animates one falling blossom that falls only once. When it passes the bottom or left threshold
 * it hides itself and stops moving, and SpecialSakuraFallingRender then removes it. initialize
 * picks a random texture from the shared array. The third texture gets a random scale and the
 * ramped spin cycle, and every other texture gets full scale and a steady spin. Each update moves
 * the blossom by the frame-scaled drift, bends that drift by the tilt, and rebuilds the model
 * matrix with the spin about the z axis. The plane has no texture or scale until init calls
 * initialize, so init must come before update and render.
 */
package com.quabevik.aqua.launcher.app.yj.sakura;

import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;
import com.quabevik.aqua.launcher.gl.VectorUtils;

public class SpecialSakuraPlane extends Plane {

    private static final float Y_VELOCITY_FACTOR_MIN = 0.007f; // 모니터 높이기준
    private static final float Y_VELOCITY_FACTOR_MAX = 0.0076f;
    private static final float X_VELOCITY_FACTOR = 0.012f;
    /**
     * With 0.3, tilt bends the blossom's drift less than the leaf's 0.7 does.
     */
    private static final float RESISTANCE_VELOCITY_Y_MAX_RATIO = 0.3f;
    private static final float ROTATE_VELOCITY_FACTOR = 180.0f;
    private static final float ROTATE_INITAIL_DEGREE = 15;
    private static final float TIME_TILL_END_IN_SEC = 2.0f;
    private float worldWidth, worldHeight;
    private float thresholdX, thresholdY;

    private final float[] position = new float[]{0, 0, 0};    // x, y, z

    private float rotate = 0;

    private final float[] velocity = new float[]{0, 0};     // vx, vy

    private RotationCalcurator rotCalc = new RotationCalcurator();
    private final float[] defaultGravityVel = new float[3];

    class RotationCalcurator {
        float aliveTimeSec;
        float curTimeSec;
        float velocityDegreePerSec;
        float delayTimeSec;
        private DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);
        /**
         * When false, the spin runs at a constant speed and ignores the lifetime and delay.
         */
        boolean useAliveTime = true;

        public RotationCalcurator() {
            reset();
        }

        /**
         * initialize calls this each time it chooses a texture, so the spin mode follows the
         * current texture.
         */
        public void setUseAliveTime(boolean useAliveTime) {
            this.useAliveTime = useAliveTime;
        }

        public void reset() {
            this.curTimeSec = 0.0f;
            this.aliveTimeSec = Utils.getRandomFloat(1.0f, 5.0f);
            this.delayTimeSec = Utils.getRandomFloat(0.0f, this.aliveTimeSec);
            this.velocityDegreePerSec = Utils.getRandomFloat(-ROTATE_VELOCITY_FACTOR, ROTATE_VELOCITY_FACTOR);
        }

        /**
         * With useAliveTime off, the result is the speed times the frame time; for example, 120
         * degrees per second over 0.016 s gives 1.92 degrees. The lifetime check is skipped in
         * that mode, so reset never runs and the speed drawn at construction lasts for the plane's
         * whole life.
         */
        public float applyRotation(float dTimeInSec) {
            float rotDegree = 0.0f;

            curTimeSec += dTimeInSec;

            if (!useAliveTime) {
                rotDegree = velocityDegreePerSec * dTimeInSec;
            } else if (curTimeSec > aliveTimeSec) {
                reset();
            } else if (curTimeSec < delayTimeSec) {

            } else {

                float runningTime = aliveTimeSec - delayTimeSec;
                float curTime = curTimeSec - delayTimeSec;

                // 인터폴레이션을 이용하여 회전속도 생성
                float runningHalfTime = runningTime / 2.0f;
                float t;
                // For example, a 3 s lifetime with a 1 s delay gives a 1 s half span. At
                // curTimeSec 1.25 the factor is 1-0.75^4, about 0.68, and at 2.5 it is the
                // interpolation of 0.5, which is 0.9375.
                if (curTime < runningHalfTime) {
                    t = curTime / runningHalfTime;
                    t = interpolator.getInterpolation(t);        // accelerate
                } else {
                    t = (curTime - runningHalfTime) / runningHalfTime;
                    t = interpolator.getInterpolation(1 - t);    // decelerate
                }

                rotDegree = velocityDegreePerSec * dTimeInSec * t;

            }

            return rotDegree;
        }
    }

    /**
     * This array is shared with the owner and all of its other planes, and is only read here.
     */
    private TextureManager.TextureInfo[] textures;

    public SpecialSakuraPlane(EffectGLRenderer.GLContext ctx, TextureManager.TextureInfo[] textures, float initalPosX, float initalPosY) {
        // The plane is built without a texture or scale; initialize supplies both when init runs.
        super(ctx);
        this.initialPosX = initalPosX;
        this.initialPosY = initalPosY;
        this.textures = textures;
    }

    @Override
    public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
        super.init(prjViewMatrix, viewWidth, viewHeight);
        this.worldWidth = viewWidth;
        this.worldHeight = viewHeight;

        // This is the same drift as the leaf's. For example, a 1000x2000 view ends at (-100, -400,
        // 0) units per second after the division.
        defaultGravityVel[0] = -worldWidth / 2.0f / 2.0f;
        defaultGravityVel[1] = -worldHeight / 2.0f;
        defaultGravityVel[2] = 0.0f;

        VectorUtils.div(defaultGravityVel, 2.5f);

        initialize();
    }

    private final float[] tempGravityVel = new float[3];
    private long prevTime = 0;
    private float defaultScale;

    private float initialPosX, initialPosY;

    private void initialize() {

        float velocityFactorX = worldWidth * X_VELOCITY_FACTOR;
        float velocityFactorY_min = worldHeight * Y_VELOCITY_FACTOR_MIN;
        float velocityFactorY_max = worldHeight * Y_VELOCITY_FACTOR_MAX;

        position[0] = initialPosX;
        position[1] = initialPosY;
        position[2] = 0;

        velocity[0] = Utils.getRandomFloat(-velocityFactorX, velocityFactorX);
        velocity[1] = -1.0f * Utils.getRandomFloat(velocityFactorY_min, velocityFactorY_max);

        rotate = Utils.getRandomFloat(-ROTATE_INITAIL_DEGREE, ROTATE_INITAIL_DEGREE);

        // A zero prevTime makes the first update only place the blossom and start the clock.
        prevTime = 0;

        Matrix.setIdentityM(getModelMatrix(), 0);

        // 텍스처 변경
        int textureIndex = (int) (Math.random() * textures.length);
        this.setTexture(textures[textureIndex]);

        // Only index 2 takes the leaf-like path, with a scale from 0.3 to 1.0 and the
        // lifetime-driven spin. Every other index draws at scale 1 with a steady spin.
        if (textureIndex == 2) {
            defaultScale = Utils.getRandomFloat(0.3f, 1.0f);
            rotCalc.setUseAliveTime(true);

        } else {
            defaultScale = 1;
            rotCalc.setUseAliveTime(false);
        }

        // The thresholds are computed after the texture and scale are chosen, from getWidth and
        // getHeight at that moment. For example, a 1000x2000 view and a 100x100 plane give -600
        // and 1100.
        this.thresholdX = -(worldWidth / 2.0f) - getWidth();
        this.thresholdY = (worldHeight / 2.0f) + getHeight();

    }

    @Override
    public void update() {
        super.update();

        if (isVisible()) {
            float posX = position[0];
            float posY = position[1];
            float posZ = position[2];

            // An out-of-bounds blossom hides itself and skips the step. It then stays frozen until
            // its owner removes it later in the same update pass.
            if (posY < -thresholdY || posX < thresholdX) {
                setVisible(false);

            } else {
                // velocity update
                long nowTime = System.currentTimeMillis();

                // The first frame places the blossom at its start and sets the clock without
                // applying a time step.
                if (prevTime == 0) {
                    prevTime = nowTime;

                    posX = initialPosX;
                    posY = initialPosY;
                    posZ = 0.0f;
                } else {

                    float dTimeInSec = (nowTime - prevTime) / 1000.0f;
                    prevTime = nowTime;

                    // The base is copied so defaultGravityVel stays the per-second drift. The
                    // resistance step reads the previous frame's model matrix, because that matrix
                    // is rebuilt only further down.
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
                // The matrix is rebuilt from identity each frame, so a vertex is scaled first,
                // then turned by the accumulated angle, then moved to the position. This spins the
                // blossom flat in the view plane.
                Matrix.setIdentityM(modelMatrix, 0);
                Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
                Matrix.rotateM(modelMatrix, 0, rotate, 0.0f, 0.0f, 1.0f);    // Z축 회전
                Matrix.scaleM(modelMatrix, 0, defaultScale, defaultScale, 1);
            }
        }
    }

    /**
     * Works the same way as the leaf's version. With 0.3, an angle of π/4 gives a ratio of 0.15,
     * so x grows by 15% and y keeps 85%.
     */
    private void applySurfaceResistance(float[] velocity, float[] lastMatrix, float resistanceYRatio) {
        float[] directionVector = new float[]{0.0f, -1.0f, 0.0f};
        float[] trasformedDirVec = new float[]{0.0f, 0.0f, 0.0f};

        // 회전행렬 중 방향벡터를 적용  0, -1, 0  (Y축 감소 방향)
        VectorUtils.transformVector3(trasformedDirVec, lastMatrix, directionVector);

        float rad = VectorUtils.angleBetween(directionVector, trasformedDirVec);

        float sin = (float) (rad / (Math.PI / 2.0f));

        float ratio = sin * resistanceYRatio;

        velocity[0] += velocity[0] * ratio;
        velocity[1] += velocity[1] * ratio * -1.0f;
        velocity[2] += velocity[2] * ratio;

    }
}
