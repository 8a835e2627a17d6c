package com.quabevik.aqua.launcher.gl;

import java.util.Random;

/** Random numbers for the particle effects. */
public final class Utils {
    private static final Random random = new Random();

    private Utils() {
    }

    /** A random int from min (included) to max (excluded), e.g. an index into a list of max items. */
    public static int getRandomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }

    /** A random float from min (included) to max (excluded); min when the range is empty. */
    public static float getRandomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
