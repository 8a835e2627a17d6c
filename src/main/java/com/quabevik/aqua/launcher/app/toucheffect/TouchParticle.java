/*
 * One textured plane that moves under its own ParticleParams. setParticleParams resets it hidden
 * with a cleared clock; the emitter then shows it. The first visible update copies the start
 * position and velocity and starts the clock. Later updates add acceleration and velocity scaled
 * by elapsed milliseconds, turn the particle, and hide it once its lifetime passes, which the
 * emitter takes as the signal to return it to the pool. The model matrix is rebuilt from scratch
 * at the end of every update.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.opengl.Matrix;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;

/**
 * this class presents one particle
 *
 */
public class TouchParticle extends Plane {
    /***
     * position values
     */
    private final float[] position = new float[3];
    /**
     * Zero means the particle has not started; the next update then restarts it from its initial
     * params.
     */
    private long prevTime;
    private ParticleParams params;

    private long aliveTime;

    private float rotate = 0;
    private final float[] velocity = new float[3];

    private float scale = 1.0f;

    public TouchParticle(EffectGLRenderer.GLContext context) {
        super(context);
    }

    /**
     * initialize clears params first, so the new params must be set after it.
     */
    public void setParticleParams(ParticleParams particleParams) {
        initialize();

        params = particleParams;
    }

    @Override
    public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
        super.init(prjViewMatrix, viewWidth, viewHeight);
        initialize();
    }

    private void initialize() {
        prevTime = 0;
        params = null;
        this.setVisible(false);
        Matrix.setIdentityM(getModelMatrix(), 0);
    }

    @Override
    public void update () {
        super.update();
        if(!isVisible() || params == null)
            return;

        float x = position[0];
        float y = position[1];
        float z = position[2];

        long nowTime = System.currentTimeMillis();
        // The first frame only places the particle at its start point, and no time passes yet.
        if(prevTime == 0) {
            prevTime = nowTime;
            aliveTime = 0;
            x = params.initPosition[0];
            y = params.initPosition[1];
            z = params.initPosition[2];
            velocity[0] = params.velocity[0];
            velocity[1] = params.velocity[1];
            velocity[2] = params.velocity[2];

        } else {
            long dt = nowTime - prevTime;

            aliveTime += dt;

            // Lifetime is in milliseconds: with 1000 and 16 ms frames, the frame that reaches 1008
            // ms hides the particle, and the emitter then recycles it.
            if(aliveTime > params.lifeTimeInMs) {
                this.setVisible(false);
                return;
            }

            prevTime = nowTime;

            float lifeTime = aliveTime / params.lifeTimeInMs;

            setColor(1,1,1,1);

            // The velocity grows in proportion to its own start value, so the direction holds.
            // With a start of (0.2, 0.1), a factor of 0.001 and dt 16, it gains (0.0032, 0.0016),
            // still 2:1.
            if(params.keepDirection) {
                velocity[0] += params.velocity[0] * params.accelation[0] * dt;
                velocity[1] += params.velocity[1] * params.accelation[1] * dt;
                velocity[2] += params.velocity[2] * params.accelation[2] * dt;
            } else {
                velocity[0] += params.accelation[0] * dt;
                velocity[1] += params.accelation[1] * dt;
                velocity[2] += params.accelation[2] * dt;
            }

            rotate += params.velocityRotDegreePerMs * dt;

            x += velocity[0] * dt;
            y += velocity[1] * dt;
            z += velocity[2] * dt;

        }

        position[0] = x;
        position[1] = y;
        position[2] = z;

        float[] modelMatrix = getModelMatrix();
        // Starting from identity each time keeps translations and rotations from compounding
        // across frames.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
        Matrix.rotateM(modelMatrix, 0, rotate, 0.0f, 0.0f, 1.0f);

        Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);
    }

}
