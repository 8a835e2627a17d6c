/*
 * Mutable per-particle state that ParticleView advances each frame from its ParticleParams, with
 * an evaluator that blends start and end colors.
 */
package app.particles;

import android.animation.TypeEvaluator;

public class Particle {
    public final float[] position = new float[3];

    public final float[] velocity = new float[3];

    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    public ParticleParams params;
    public float rotation = 0;
    public float scale;
    public int color;
    public long age;
    /**
     * Holds an Integer index into the emitter's bitmap list, set when the particle spawns.
     */
    public Object frameIndex;

    /**
     * Interpolates each ARGB channel of two packed colors separately.
     */
    public static class ArgbEvaluator implements TypeEvaluator {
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

            // Each channel moves from start by the truncated fraction of the difference; at 0.5 an
            // alpha going from 255 to 0 gives 255 + (int)(-127.5) = 128.
            return ((startA + (int)(fraction * (endA - startA))) << 24) |
                    ((startR + (int)(fraction * (endR - startR))) << 16) |
                    ((startG + (int)(fraction * (endG - startG))) << 8) |
                    ((startB + (int)(fraction * (endB - startB))));
        }
    }
}
