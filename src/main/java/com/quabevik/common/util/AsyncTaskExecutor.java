/*
 * Routes runnables to one of three executors from ThreadPoolManager by task type, using General
 * when no type is given.
 */
package com.quabevik.common.util;

public class AsyncTaskExecutor {

    public enum TaskType {
        General,
        Network,
        ImageDecoding,
    }

    public static void execute(Runnable runnable) {
        execute(TaskType.General, runnable);
    }

    public static void execute(TaskType type, Runnable runnable) {
        if (type == TaskType.General) {
            ThreadPoolManager.getGeneralExecutor().execute(runnable);
        } else if (type == TaskType.Network) {
            ThreadPoolManager.getNetworkExecutor().execute(runnable);
        } else if (type == TaskType.ImageDecoding) {
            ThreadPoolManager.getImageDecodingExecutor().execute(runnable);
        } else {
            // Reached only for a null type, since each of the three enum constants is handled
            // above.
            throw new IllegalArgumentException("Unknown type");
        }
    }

}
