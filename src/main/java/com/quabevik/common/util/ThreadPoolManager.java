/*
 * Holds the app's worker thread pools. A lazily built singleton owns the general, image decoding
 * and network executors, while the animated image decoding executor sits in its own static field
 * with a separate lazy setup. Each pool is an AbsThreadPool subclass that only supplies a core
 * size, a max size and a thread name prefix, and AbsThreadPool turns these into a
 * ThreadPoolExecutor on first request. The pools hand tasks straight to threads, so work arriving
 * while every thread is busy is rejected. For the three singleton pools, a rejected task is
 * wrapped in a TaskRunnable and posted to a background handler thread 500 ms later.
 */
package com.quabevik.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import app.task.TaskRunnable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    /**
     * Delay before a rejected task is handed to rejectedHandler. It applies only to the
     * singleton's three pools.
     */
    private static final long REJECTED_TASK_RESCHEDULE_TIME_MS = 500L;

    private final AbsThreadPool generalPool;
    private final AbsThreadPool imageDecodingPool;
    private final AbsThreadPool networkThreadPool;
    private final HandlerThread rejectedTaskProcessorThread;
    /**
     * Static and outside the singleton, so getAnimatedImageDecodeExecutor can build it without
     * creating the singleton, its handler thread or the other pools.
     */
    private static AbsThreadPool animatedImageDecodingPool;
    private final Handler rejectedHandler;

    private static ThreadPoolManager instance;

    private ThreadPoolManager() {
        // The thread must be started before getLooper is called, because HandlerThread has no
        // looper to return until it runs. Nothing in this class quits it.
        rejectedTaskProcessorThread = new HandlerThread("rejectedTaskProcessThread", Process.THREAD_PRIORITY_BACKGROUND);
        rejectedTaskProcessorThread.start();
        rejectedHandler = new Handler(rejectedTaskProcessorThread.getLooper());
        networkThreadPool = new NetworkThreadPool();
        // Calling getThreadPoolExecutor here builds each executor eagerly, so the rejection
        // handler is in place before any task can be submitted.
        setupRejectedExceptionHandler(networkThreadPool.getThreadPoolExecutor());

        generalPool = new GeneralThreadPool();
        setupRejectedExceptionHandler(generalPool.getThreadPoolExecutor());

        imageDecodingPool = new ImageDecodingThreadPool();
        setupRejectedExceptionHandler(imageDecodingPool.getThreadPoolExecutor());
    }

    private void setupRejectedExceptionHandler(final ThreadPoolExecutor threadPoolExecutor) {
        // Replaces the executor's default throwing policy. The rejected runnable and its executor
        // are wrapped in a TaskRunnable with the argument 12, which is posted to the handler
        // thread after 500 ms.
        threadPoolExecutor.setRejectedExecutionHandler((r, executor) -> rejectedHandler.postDelayed(
                new TaskRunnable(threadPoolExecutor, r, 12),
                REJECTED_TASK_RESCHEDULE_TIME_MS));
    }

    /**
     * Double-checked lazy creation. The first call from any static getter builds the manager under
     * the class lock, and later calls skip the lock.
     */
    private static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized(ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public AbsThreadPool getGeneralPool() {
        return generalPool;
    }

    public AbsThreadPool getImageDecodingPool() {
        return imageDecodingPool;
    }

    private AbsThreadPool getNetworkThreadPool() {
        return networkThreadPool;
    }

    /**
     * Built once under a lock on AnimatedImageDecodingThreadPool.class, not the singleton's lock.
     * No rejection handler is set here, so this executor keeps ThreadPoolExecutor's default
     * policy, which throws RejectedExecutionException when every thread is busy.
     */
    public static ThreadPoolExecutor getAnimatedImageDecodeExecutor() {
        if (animatedImageDecodingPool == null) {
            synchronized(AnimatedImageDecodingThreadPool.class) {
                if (animatedImageDecodingPool == null) {
                    animatedImageDecodingPool = new AnimatedImageDecodingThreadPool();
                }
            }
        }
        return animatedImageDecodingPool.getThreadPoolExecutor();
    }

    public static ThreadPoolExecutor getGeneralExecutor() {
        return getInstance().getGeneralPool().getThreadPoolExecutor();
    }

    public static ThreadPoolExecutor getImageDecodingExecutor() {
        return getInstance().getImageDecodingPool().getThreadPoolExecutor();
    }

    public static ThreadPoolExecutor getNetworkExecutor() {
        return getInstance().getNetworkThreadPool().getThreadPoolExecutor();
    }

    public static void executeTask(ThreadPoolExecutor threadPoolExecutor, Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    /**
     * The constructor is private, so only classes nested in ThreadPoolManager can extend this.
     */
    public abstract static class AbsThreadPool {

        /**
         * Every pool's maximum is derived from this value. For example, 4 processors give 4 * 2 +
         * 1 = 9 threads.
         */
        public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

        private ThreadPoolExecutor threadPool;

        private AbsThreadPool() {}

        public abstract int getMaxPoolSize();
        public abstract int getCorePoolSize();
        public abstract String getThreadNamePrefix();

        /**
         * Synchronized so that concurrent first calls build only one executor. The subclass
         * getters are read only on that first call.
         */
        public synchronized final ThreadPoolExecutor getThreadPoolExecutor() {
            if (threadPool == null) {
                final int corePoolSize = getCorePoolSize();
                final int maxPoolSize = getMaxPoolSize();
                final String threadName = getThreadNamePrefix();
                final ThreadFactory threadFactory = new ThreadFactory() {
                    // Per-pool counter, so threads are named "Network #1", "Network #2" and so on
                    // as they are created.
                    private final AtomicInteger count = new AtomicInteger(1);

                    public Thread newThread(Runnable r) {
                        return new Thread(new LowPriorityRunnable(r), threadName + " #" + count.getAndIncrement());
                    }
                };
                // A SynchronousQueue stores nothing. Each task goes to an idle thread or a new one
                // up to maxPoolSize, and past that to the rejection handler. With 4 CPUs, a task
                // submitted while nine are running is rejected.
                final BlockingQueue<Runnable> taskQueue = new SynchronousQueue<>();
                // Threads beyond the single core thread end after one idle second.
                threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L,
                        TimeUnit.SECONDS, taskQueue, threadFactory) {
                    @Override
                    public void afterExecute(Runnable r, Throwable t) {
                        super.afterExecute(r, t);
                        AppUtils.clearBinderTransactionBuffer();
                    }
                };
            }
            return threadPool;
        }
    }

    public static class NetworkThreadPool extends AbsThreadPool {

        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

        private static final String NAME = "Network";
        private static final int CORE_THREAD_SIZE = 1;
        private static final int MAX_THREAD_SIZE = MAXIMUM_POOL_SIZE;

        private NetworkThreadPool() {
        }

        @Override
        public int getMaxPoolSize() {
            return MAX_THREAD_SIZE;
        }

        @Override
        public int getCorePoolSize() {
            return CORE_THREAD_SIZE;
        }

        @Override
        public String getThreadNamePrefix() {
            return NAME;
        }
    }

    public static class GeneralThreadPool extends AbsThreadPool {
        private static final String NAME = "general";
        private static final int CORE_THREAD_SIZE = 1;
        private static final int MAX_THREAD_SIZE = CPU_COUNT * 2 + 1;

        private GeneralThreadPool() {
        }

        @Override
        public int getMaxPoolSize() {
            return MAX_THREAD_SIZE;
        }

        @Override
        public int getCorePoolSize() {
            return CORE_THREAD_SIZE;
        }

        @Override
        public String getThreadNamePrefix() {
            return NAME;
        }
    }

    public static class ImageDecodingThreadPool extends AbsThreadPool {
        private static final String NAME = "ImageDecoding";
        private static final int CORE_THREAD_SIZE = 1;
        private static final int MAX_THREAD_SIZE = CPU_COUNT * 2 + 1;

        private ImageDecodingThreadPool() {
        }

        @Override
        public int getMaxPoolSize() {
            return MAX_THREAD_SIZE;
        }

        @Override
        public int getCorePoolSize() {
            return CORE_THREAD_SIZE;
        }

        @Override
        public String getThreadNamePrefix() {
            return NAME;
        }
    }

    public static class AnimatedImageDecodingThreadPool extends AbsThreadPool {
        private static final String NAME = "animatedImageDecoding";
        private static final int CORE_THREAD_SIZE = 1;
        private static final int MAX_THREAD_SIZE = CPU_COUNT * 2 + 1;

        private AnimatedImageDecodingThreadPool() {
        }

        @Override
        public int getMaxPoolSize() {
            return MAX_THREAD_SIZE;
        }

        @Override
        public int getCorePoolSize() {
            return CORE_THREAD_SIZE;
        }

        @Override
        public String getThreadNamePrefix() {
            return NAME;
        }
    }

    /**
     * run passes straight to the wrapped runnable. It sets no thread priority itself.
     */
    public static class LowPriorityRunnable implements Runnable {

        private final Runnable originRunnable;

        public LowPriorityRunnable(final Runnable originRunnable) {
            this.originRunnable = originRunnable;
        }

        @Override
        public void run() {
            originRunnable.run();
        }
    }
}
