/*
 * Runs tasks passed to execute one at a time, in submission order, on a one-thread scheduler.
 * schedule hands delayed tasks straight to that scheduler, outside the queue.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SerialExecutor implements Executor {
    public final Queue<Runnable> queue = new ArrayDeque<>();
    public Runnable current;
    public ScheduledExecutorService scheduler;

    public SerialExecutor() {
        scheduler = Executors.newScheduledThreadPool(1);
    }

    public final synchronized void runNext() {
        current = queue.poll();
        if (current != null) {
            scheduler.execute(current);
        }
    }

    public synchronized void schedule(Runnable task, long delayMillis) {
        scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void execute(final Runnable task) {
        // Each task is wrapped so that runNext starts the next one even if it throws. current
        // stays non-null while a task runs, so execute starts the queue only when idle. Example: A
        // runs, B is queued, and B starts when A finishes.
        queue.add(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    runNext();
                }
            }
        });
        if (current == null) {
            runNext();
        }
    }
}
