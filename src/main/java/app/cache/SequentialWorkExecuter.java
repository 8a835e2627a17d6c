/*
 * Runs a queue of works one after another on a background thread, handing some steps to the
 * handler's thread and blocking until they signal back. Works are added before execute(); the
 * worker then polls them in order. They share one WorkState, whose results map collects each
 * finished work's pendingResults. A stop or cancel request ends the run after the current work and
 * posts a task carrying state.error; otherwise a final task is posted after the last work. cancel
 * and cancelOrAbort reach the running state through currentState, which the worker sets and clears
 * under the executer's monitor.
 */
package app.cache;

import android.os.Handler;
import android.os.Process;

import androidx.room.u_2;
import androidx.room.x_2;

import com.quabevik.aqua.launcher.app.BackgroundTask;
import com.quabevik.appwidget.view.ActionRunnable;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class SequentialWorkExecuter
{
    /**
     * Filled only while not executing; after that only the worker thread polls it.
     */
    public final Queue<Work> works = new ArrayDeque<Work>();
    public Object lock = new Object();
    /**
     * Set by signal and reset by awaitSignal, both under lock; this is the condition the worker
     * waits on.
     */
    public boolean finished;
    public boolean executing;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the executer,
     * and that thread must have a Looper.
     */
    public Handler handler = new Handler();
    public WorkState currentState;
    public WorkListener workListener;

    /**
     * The worker stores itself here before posting the work, so the work can call
     * executer.signal() when it is done.
     */
    public static abstract class AbstractWork implements Work
    {
        public SequentialWorkExecuter executer;
    }
    
    public class WorkState
    {
        public WorkThread thread;
        /**
         * Volatile because the worker reads these flags while other threads set them.
         */
        public volatile boolean cancelled = false;
        public volatile boolean stopped = false;
        public Throwable error;
        public Map<String, Object> results = new HashMap<String, Object>();
        /**
         * Written by the current work and merged into results only when that work ends without a
         * stop request. Later works then see the entries, and a stopped work's entries are
         * dropped.
         */
        public Map<String, Object> pendingResults = new HashMap<String, Object>();

        public WorkState(WorkThread thread)
        {
            this.thread = thread;
        }
        
        public static boolean isStopRequested(WorkState state)
        {
            return state.cancelled || state.stopped;
        }
        
        /**
         * Marks the run as cancelled but keeps the error, which the worker's stop branch then
         * passes on.
         */
        public void setError(Throwable error)
        {
            this.cancelled = true;
            this.error = error;
        }
        
        /**
         * Unlike setError, this clears the error. The interrupt doesn't end awaitSignal, which
         * swallows InterruptedException and keeps waiting for signal.
         */
        public void cancel()
        {
            this.cancelled = true;
            this.error = null;

            if (this.thread != null)
                this.thread.interrupt();
        }
    }

    public static interface Work
    {
        void run(WorkState state);
    }

    public static interface PhasedWork extends Work
    {
        @Override
        void run(WorkState state);
        void execute(WorkState state);
        void finish(WorkState state);
    }

    public static interface WorkListener
    {
        void onError(Throwable e);
        void onComplete(WorkState state);
    }

    public SequentialWorkExecuter addWork(Work work)
    {
        if (executing)
            throw new IllegalAccessError("Don't add work while execute");
        works.add(work);
        return this;
    }

    public synchronized void cancel()
    {
        cancelOrAbort(false);
    }

    /**
     * abort true cancels and interrupts. false only sets stopped, so the current work finishes and
     * no further work starts.
     */
    public synchronized void cancelOrAbort(boolean abort)
    {
        if (abort)
        {
            if (currentState != null)
                currentState.cancel();
        }
        else
        {
            if (currentState != null)
                currentState.stopped = true;
        }
    }
    
    public void execute()
    {
        if (executing)
            throw new IllegalAccessError("Don't try execute twice");
        executing = true;

        if (works.isEmpty())
            throw new IllegalStateException("No works!!!!");
        
        new WorkThread("SequentialWorkExecuter").start();
    }

    public final void signal()
    {
        synchronized (lock)
        {
            finished = true;
            lock.notify();
        }
    }

    /**
     * Resets finished first, so only a signal sent after this call releases the wait; the loop
     * also guards against spurious wakeups.
     */
    public final void awaitSignal()
    {
        synchronized (lock)
        {
            finished = false;
            while (finished != true)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    public class WorkThread extends Thread
    {
        public WorkThread(String name)
        {
            super(name);
        }

        @Override
        public void run()
        {
	        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    		
            final WorkState state = new WorkState(this);
            synchronized (SequentialWorkExecuter.this)
            {
                currentState = state;
            }
            
            Work work = works.poll();
            while (work != null)
            {
                // Holding lock across the post and awaitSignal keeps signal() from running until
                // wait() releases the lock, so no signal is lost between the post and the wait.
                synchronized (lock)
                {
                    // AbstractWork is tested first, so a work that is both an AbstractWork and a
                    // PhasedWork takes this branch.
                    if (work instanceof AbstractWork)
                    {
                        AbstractWork work1 = (AbstractWork) work;
                        work1.executer = SequentialWorkExecuter.this;

                        // notifyOnDone is false, so the work must call signal itself unless it
                        // requests a stop; otherwise the worker waits forever.
                        handler.post(new WorkRunnable(SequentialWorkExecuter.this, work, state, false));
                        awaitSignal();
                    }
                    else if (work instanceof PhasedWork)
                    {
                        PhasedWork work1 = (PhasedWork) work;
                        
                        // Three steps: a posted task before, run() on this worker thread, then a
                        // posted task after. Each later step is skipped once a stop is requested.
                        handler.post(new u_2(SequentialWorkExecuter.this, work1, state, 3));
                        awaitSignal();
                        
                        if (!WorkState.isStopRequested(state))
                        {
                            work1.run(state);
                            
                            if (!WorkState.isStopRequested(state))
                            {
                                handler.post(new BackgroundTask(SequentialWorkExecuter.this, work1, state, 5));
                                awaitSignal();
                            }
                        }
                    }
                    else
                    {
                        // Plain works run directly on the worker thread, with no handoff.
                        work.run(state);
                    }
                }

                if (WorkState.isStopRequested(state))
                {
                    final Throwable error = state.error;

                    handler.post(new ActionRunnable(SequentialWorkExecuter.this, error, 11));
                    
                    synchronized (SequentialWorkExecuter.this)
                    {
                        currentState = null;
                    }
                    return;
                }
                
                work = works.poll();
                
                state.results.putAll(state.pendingResults);
                state.pendingResults.clear();
            }
            
            // Reached only when every work finished without a stop request.
            handler.post(new x_2(SequentialWorkExecuter.this, state, 6));
            synchronized (SequentialWorkExecuter.this)
            {
                currentState = null;
            }
        }
    }
}
