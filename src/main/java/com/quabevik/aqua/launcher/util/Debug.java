package com.quabevik.aqua.launcher.util;

/**
 * Debug facts for reports: the Java heap limit and use of this process.
 */
public final class Debug {

    private Debug() {
    }

    /** "max/total/free" of the runtime heap, in megabytes, e.g. "256M/48M/12M". */
    public static String getRuntimeMemoryString() {
        Runtime runtime = Runtime.getRuntime();
        final long mb = 1024L * 1024L;
        return runtime.maxMemory() / mb + "M/" + runtime.totalMemory() / mb + "M/" + runtime.freeMemory() / mb + "M";
    }
}
