package app.task2;

import java.util.ArrayDeque;

/** Runs its tasks one at a time, in order; each task calls runNext() when it has delivered. */
public class TaskQueue {
    private final ArrayDeque<BaseTask> pending = new ArrayDeque<>();
    public BaseTask current;

    public synchronized void add(BaseTask task) {
        pending.add(task);
        if (current == null) {
            runNext();
        }
    }

    public synchronized void runNext() {
        current = pending.poll();
        if (current != null) {
            current.callback = this;
            current.execute();
        }
    }
}
