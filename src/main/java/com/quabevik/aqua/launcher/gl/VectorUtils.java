package com.quabevik.aqua.launcher.gl;

/** Operations on 3-component vectors (x, y, z) held in float arrays. */
public final class VectorUtils {

    private VectorUtils() {
    }

    /** Rotates the vector in place about the z axis by the angle, in radians. */
    public static void rotateZ(float[] vector, float radians) {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float x = vector[0];
        float y = vector[1];
        vector[0] = x * cos - y * sin;
        vector[1] = x * sin + y * cos;
    }
}
