/*
 * Holds the tuning ranges for a touch particle effect and turns them into one randomized
 * ParticleParams per particle. The setters store the ranges as min/max pairs, plus flags and
 * colors. createNewParticleParams draws a value from each pair through Utils, and divides rates by
 * 1000 and scales by 100 before copying them into the particle's params. Textures collect in a
 * list that the emitter reads once, when it is built. setColors must be called with non-empty
 * arrays before any particle is created, or the color lookup fails.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.content.Context;
import android.graphics.Bitmap;

import com.quabevik.aqua.launcher.gl.Utils;

import java.util.ArrayList;
import java.util.List;

public class ParticleEmitterOptionImpl implements ParticleEmitterOption {
    private List<Bitmap> textureBitmaps = new ArrayList<Bitmap>();
    private int paricleCount; // particle count of pool
    private float rotationAccelMin;
    private float rotationAccelMax;
    private float velocityRotDegreePerMs;
    private long timeToLive;
    private float velocityXMin;
    private float velocityXMax;
    private float velocityYMin;
    private float velocityYMax;
    private float accelXMin;
    private float accelXMax;
    private float accelYMin;
    private float accelYMax;
    private float startScaleMin;
    private float startScaleMax;
    private float endScaleMin;
    private float endScaleMax;
    private boolean keepDirection;
    private float keepDirectionAccelMin;
    private float keepDirectionAccelMax;
    private int[] endColor;
    private int[] startColor;
    private float scale;
    private int particleCountPerSec;
    private int particleCountPerEmitting;
    private float followingTouchFactor;
    private float glitterCount;
    private boolean keepScale;
    private Context context;
    private int firstShotParticleCount;

    public ParticleEmitterOptionImpl(Context context) {
        this.context = context;
    }

    public void setFirstShotParticleCount(int firstShotParticleCount) {
        this.firstShotParticleCount =  firstShotParticleCount;

    }

    /**
     * Sets how many particles the emitter pools; the emitter never has more than this many alive
     * at once.
     */
    public void setParicleCount(int paricleCount) {
        this.paricleCount = paricleCount;
    }

    public void setParticleCountPerSec(int particleCountPerSec) {
        this.particleCountPerSec = particleCountPerSec;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void setRotationAccel(float min, float max) {
        this.rotationAccelMin = min;
        this.rotationAccelMax = max;
    }

    /**
     * Takes the rate per second; createNewParticleParams divides it by 1000, so every particle
     * gets the same rate per millisecond.
     */
    public void setVelocityRotDegree(float velocityRotDegreePerSec) {
        this.velocityRotDegreePerMs = velocityRotDegreePerSec;
    }

    public void setVelocityX(float velocityMin, float velocityMax) {
        this.velocityXMin = velocityMin;
        this.velocityXMax = velocityMax;
    }

    public void setVelocityY(float velocityMin, float velocityMax) {
        this.velocityYMin = velocityMin;
        this.velocityYMax = velocityMax;
    }

    public void setAccelationX(float min, float max) {
        this.accelXMin = min;
        this.accelXMax = max;
    }

    public void setAccelationY(float min, float max) {
        this.accelYMin = min;
        this.accelYMax = max;
    }

    public void setKeepScale(boolean keepScale) {
        this.keepScale = keepScale;
    }

    public void setStartScale(float min, float max) {
        this.startScaleMin = min;
        this.startScaleMax = max;
    }

    public void setEndScale(float min, float max) {
        this.endScaleMin = min;
        this.endScaleMax = max;
    }

    public void setKeepDirection(boolean keepDirection) {
        this.keepDirection = keepDirection;
    }

    public void setGlitterCount(float glitterCount) {
        this.glitterCount = glitterCount;
    }

    @Override
    public int getParticleCount() {
        return this.paricleCount;
    }

    @Override
    public int getParticleCountPerSeconds() {
        return this.particleCountPerSec;
    }


    public void setParticleCountPerEmitting(int particleCountPerEmitting) {
        this.particleCountPerEmitting = particleCountPerEmitting;

    }


    @Override
    public int getParticleCountPerEmitting() {
        return this.particleCountPerEmitting;
    }

    @Override
    public int getFirstShotParticleCount() {
        return this.firstShotParticleCount;
    }

    public void setColors(int[] start, int[] end) {
        this.startColor = start;
        this.endColor = end;
    }

    public void setFollowingTouchFactor(float factor) {
        this.followingTouchFactor = factor;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling this twice keeps both sets
     * of textures.
     */
    public void setTextureBitmap(Bitmap[] textures) {
        for(Bitmap b : textures)
            textureBitmaps.add(b);
    }


    @Override
    public ParticleParams createNewParticleParams(int emitterX, int emitterY) {
        ParticleParams params = new ParticleParams();
        params.lifeTimeInMs = timeToLive;
        params.initPosition[0] = emitterX;
        params.initPosition[1] = emitterY;
        params.initPosition[2] = 0;
        // Ranges are given per second, and each particle update multiplies by elapsed
        // milliseconds. A drawn 300 becomes 0.3, which moves a particle 4.8 units over a 16 ms
        // frame.
        params.velocity[0] = Utils.getRandomFloat(this.velocityXMin, this.velocityXMax) / 1000;
        params.velocity[1] = Utils.getRandomFloat(this.velocityYMin, this.velocityYMax) / 1000;
        params.velocity[2] = 0;

        // With keepDirection, one random factor is used for both axes. TouchParticle multiplies it
        // by the start velocity, so the particle speeds up along its first heading instead of
        // drifting.
        if(keepDirection) {
            params.accelation[0] = Utils.getRandomFloat(keepDirectionAccelMin, keepDirectionAccelMax) / 1000;
            params.accelation[1] = params.accelation[0];
            params.accelation[2] = 0;
        } else {
            params.accelation[0] = Utils.getRandomFloat(this.accelXMin , this.accelXMax) / 1000;
            params.accelation[1] = Utils.getRandomFloat(this.accelYMin , this.accelYMax) / 1000;
            params.accelation[2] = 0;
        }

        // Scale ranges are divided by 100, so a range of 50 to 150 gives factors from 0.5 to 1.5.
        params.startScale = Utils.getRandomFloat(startScaleMin, startScaleMax) / 100;
        // keepScale pins the end scale to the start scale that was just drawn, and the end range
        // is ignored.
        if (keepScale) {
            params.endScale = params.startScale;
        } else {
            params.endScale = Utils.getRandomFloat(endScaleMin, endScaleMax) / 100;
        }
        // Rotation speed is the same for every particle; only the rotation acceleration is drawn
        // at random.
        params.velocityRotDegreePerMs = this.velocityRotDegreePerMs / 1000;
        params.accelRotDegreePerMs = (Utils.getRandomFloat(this.rotationAccelMin, this.rotationAccelMax)) / 1000;

        params.keepDirection = this.keepDirection;
        params.followingTouchFactor = this.followingTouchFactor;

        // One index pairs the start and end colors. If endColor is shorter, its last entry is
        // used: with three start colors and one end color, index 2 ends on endColor[0].
        int colorIndex = Utils.getRandomInt(0, this.startColor.length);
        params.startColor = this.startColor[colorIndex];
        params.endColor = (this.endColor.length > colorIndex) ? this.endColor[colorIndex] : this.endColor[this.endColor.length -1];

        params.glitterCount = this.glitterCount;

        return params;
    }

    public void setKeepDirectionAccel(float min, float max) {
        this.keepDirectionAccelMin = min;
        this.keepDirectionAccelMax = max;
    }

    @Override
    public List<Bitmap> getTextureBitmaps() {
        // Returns the stored list itself, so later setTextureBitmap calls show up in what a caller
        // holds.
        return this.textureBitmaps;
    }
}
