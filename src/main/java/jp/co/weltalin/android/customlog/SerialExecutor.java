/*
 * Serializes tasks onto one pool thread: execute queues each task inside a wrapper whose finally
 * calls runNext, so the next task reaches the pool only after the previous one finishes, even if
 * it throws. queue and active share the instance lock, and INSTANCE is a ready shared executor.
 */
package jp.co.weltalin.android.customlog;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs submitted tasks one at a time, in submission order.
public class SerialExecutor implements Executor {
    public static final SerialExecutor INSTANCE = new SerialExecutor();
    public Runnable active;
    public ExecutorService pool = Executors.newFixedThreadPool(1);
    public final LinkedList<Runnable> queue = new LinkedList<>();

    public final synchronized void runNext() {
        Runnable poll = this.queue.poll();
        this.active = poll;
        if (poll != null) {
            this.pool.execute(poll);
        }
    }

    @Override
    public synchronized void execute(final Runnable task) {
        this.queue.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    SerialExecutor.this.runNext();
                }
            }
        });
        // Starts the chain only when nothing is running; otherwise the finishing wrapper picks the
        // task up.
        if (this.active == null) {
            runNext();
        }
    }
}
