/*
 * Holds one particle's state and advances it over time from a ParticleParams. setParticleParams
 * resets position, velocity, color and scale from the params. Each update adds the elapsed time
 * and interpolates color and scale by the fraction of life used. It then applies acceleration, an
 * optional pull toward the emitter point and a turn of the velocity before moving the position.
 * isDead reports when the elapsed time passes the lifetime, and the getters expose the state for
 * drawing.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.animation.TypeEvaluator;
import android.graphics.Color;

import com.quabevik.aqua.launcher.gl.VectorUtils;

public class Particle {

    /**
     * Stored as x, y, z; getPosition returns this array itself, so callers see later updates.
     */
    private final float[] position = new float[3];
    private float scale;
    private float rotate = 0;
    private final float[] velocity = new float[3];
    private long aliveTime;
    private int color;
    private ParticleParams params;
    private Object tag;
    
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setParticleParams(ParticleParams particleParams) {
        this.params = particleParams;
        initialize();
    }

    private void initialize() {
        aliveTime = 0;
        // Without params the particle rests at the origin with scale 1 and white color, and update
        // and isDead treat it as inert and never dead.
        if(params == null) {
            position[0] = 0;
            position[1] = 0;
            position[2] = 0;
            velocity[0] = 0;
            velocity[1] = 0;
            velocity[2] = 0;
            rotate = 0;
            scale = 1;
            color = Color.WHITE;
            return;
        }
        aliveTime = 0;
        
        position[0] = params.initPosition[0];
        position[1] = params.initPosition[1];
        position[2] = params.initPosition[2];
        
        velocity[0] = params.velocity[0];
        velocity[1] = params.velocity[1];
        velocity[2] = params.velocity[2];
        
        rotate = 0;

        color = params.startColor;
        scale = params.startScale;
    }

    /**
     * Strictly greater: a particle with a 1000 ms lifetime is still alive at exactly 1000 ms.
     */
    public boolean isDead() {
        return params != null && aliveTime > params.lifeTimeInMs;
    }

    public void update(long dt, int emitterX, int emitterY) {
        if(params == null)
            return;

        float x = position[0];
        float y = position[1];
        float z = position[2];
        
        aliveTime += dt;

        // Past its lifetime the particle keeps its last state; the emitter recycles it once isDead
        // reports true.
        if (aliveTime > params.lifeTimeInMs) {
            return; // dying particle
        }

        float dx = (emitterX - x);
        float dy = (emitterY - y);
        float factor = aliveTime / params.lifeTimeInMs;
        
        if (params.glitterCount > 0) {
            // Color swings between the start and end colors glitterCount times: with glitterCount
            // 2 it reaches the end color at a quarter and three quarters of the lifetime and is
            // back at the start color at half and at the end.
            float glitterFactor = (float) Math.abs(Math.sin((float) Math.PI * params.glitterCount * factor));
            color = (Integer) evaluator.evaluate(glitterFactor, params.startColor, params.endColor);
        } else {
            color = (Integer) evaluator.evaluate(factor, params.startColor, params.endColor);
        }
        
        scale = evaluate(factor, params.startScale, params.endScale);

        // velocity setting
        if (params.keepDirection) {
            // With keepDirection, each axis's acceleration is scaled by that axis's initial
            // velocity, so speed grows along the launch direction; otherwise the acceleration is
            // added directly.
            velocity[0] += params.velocity[0] * params.accelation[0] * dt;
            velocity[1] += params.velocity[1] * params.accelation[1] * dt;
            velocity[2] += params.velocity[2] * params.accelation[2] * dt;
        } else {
            velocity[0] += params.accelation[0] * dt;
            velocity[1] += params.accelation[1] * dt;
            velocity[2] += params.accelation[2] * dt;
        }

        // set velocity towards to touch
        if (params.followingTouchFactor > 0 && dt > 0) {
            // Adds a pull toward the emitter point in proportion to the current offset; dividing
            // by dt makes a shorter frame add a larger nudge, and the dt > 0 check avoids dividing
            // by zero.
            velocity[0] += (dx / 1000.f / dt) * params.followingTouchFactor;
            velocity[1] += (dy / 1000.f / dt) * params.followingTouchFactor;
        }

        // rotate setting
        rotate += params.accelRotDegreePerMs * dt;

        float vRotDegPerMs = params.velocityRotDegreePerMs * dt;
        // Turns the velocity about the z axis by this frame's angle, converted from degrees to
        // radians, so the path curves.
        VectorUtils.rotateZ(velocity, (float)(vRotDegPerMs * Math.PI/180.f));

        // calculate new position
        x += velocity[0] * dt;
        y += velocity[1] * dt;
        z += velocity[2] * dt;

        // update position
        position[0] = x;
        position[1] = y;
        position[2] = z;
    }

    public int getColor() {
        return color;
    }

    public float[] getPosition() {
        return position;
    }
    
    public float getRotate() {
        return rotate;
    }
    
    public float getScale() {
        return scale;
    }
    
    /**
     * Linear interpolation: fraction 0.5 between 1 and 3 gives 2.
     */
    float evaluate(float fraction, float startFloat, float endFloat) {
        return startFloat + fraction * (endFloat - startFloat);
    }
    
    /**
     * Blends ARGB colors channel by channel, so alpha fades along with red, green and blue.
     */
    public static class ArgbEvaluator implements TypeEvaluator {
        private static final ArgbEvaluator sInstance = new ArgbEvaluator();
        
        public static ArgbEvaluator getInstance() {
            return sInstance;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;
    
            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;
    
            // Each channel is interpolated on its own and truncated toward zero; for example
            // fraction 0.5 from red 0 to 255 gives 127.
            return ((startA + (int)(fraction * (endA - startA))) << 24) |
                    ((startR + (int)(fraction * (endR - startR))) << 16) |
                    ((startG + (int)(fraction * (endG - startG))) << 8) |
                    (startB + (int)(fraction * (endB - startB)));
        }
    }
}
