package app.work.tracking;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import concurrent.ConstraintListener;

/**
 * A runnable that stops the {@link ConstraintTrackingWorker} if it is flagged for stopping,
 * and otherwise hands the callback to it.
 */
public class ConstraintTrackingTask implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ConstraintListener callback;

    public ConstraintTrackingTask(ConstraintTrackingWorker worker, ConstraintListener callback) {
        this.worker = worker;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The check of worker.D and the chosen action both run while holding worker.C. Other code
        // that locks worker.C cannot run between them.
        synchronized (worker.C) {
            if (worker.D) {
                // Stop
                worker.i();
            } else {
                // Set Listener
                worker.E.l(callback);
            }
        }
    }
}
