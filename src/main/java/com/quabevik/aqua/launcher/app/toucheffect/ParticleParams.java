/*
 * Mutable per-particle data filled by createNewParticleParams and read by TouchParticle.update.
 * Each array holds x, y and z, and the rates are per millisecond.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

public class ParticleParams {
    public float lifeTimeInMs;
    public float[] initPosition = new float[3];
    public float[] velocity = new float[3];
    public float[] accelation = new float[3];
    public float accelRotDegreePerMs;
    public float velocityRotDegreePerMs;
    public float startScale;
    public float endScale;
    public boolean keepDirection = false;
    public int startColor;
    public int endColor;
    public float followingTouchFactor;
    public float glitterCount;
}
