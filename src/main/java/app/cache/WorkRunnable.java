/*
 * Handler-side wrapper that runs one work with the shared WorkState, then wakes the waiting worker
 * thread when told to or when a stop was requested. With notifyOnDone false, the work itself must
 * call executer.signal() or request a stop.
 */
package app.cache;

public final class WorkRunnable implements Runnable {
    public final SequentialWorkExecuter executer;
    public final SequentialWorkExecuter.WorkState state;
    public final SequentialWorkExecuter.Work work;
    public final boolean notifyOnDone;

    @Override
    public final void run() {
        work.run(state);
        if (notifyOnDone || SequentialWorkExecuter.WorkState.isStopRequested(state)) {
            executer.signal();
        }
    }

    public WorkRunnable(SequentialWorkExecuter sequentialWorkExecuter, SequentialWorkExecuter.Work work, SequentialWorkExecuter.WorkState state, boolean notifyOnDone) {
        executer = sequentialWorkExecuter;
        this.work = work;
        this.state = state;
        this.notifyOnDone = notifyOnDone;
    }
}
