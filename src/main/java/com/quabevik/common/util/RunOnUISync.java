/*
 * Runs work on the handler's thread and blocks the caller until it finishes, then returns its
 * value or rethrows its failure. runWork posts the body and waits on this object's monitor, and
 * runWorkBody stores the result or the error and wakes it.
 */
package com.quabevik.common.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class RunOnUISync {

    private final Handler handler;

    private boolean workComplete;
    private Throwable errorCause;

    public RunOnUISync(Handler handler) {
        this.handler = handler;
    }

    public <T> T runWork(final ExecuteOnUIThreadRunnable<T> work) {
        final List<T> out = new ArrayList<T>();
        final Runnable workBodyRunnable = () -> runWorkBody(out, work);
        T workBodyOut = null;

        synchronized (this) {
            workComplete = false;
            errorCause = null;

            handler.post(workBodyRunnable);

            // wait releases the monitor so the posted body can enter; interrupts are swallowed and
            // the wait resumes. A call from the handler's own thread would keep the body from ever
            // running.
            while (!workComplete)
                try {
                    wait();
                } catch (InterruptedException e) {
                }

            if (errorCause != null) {
                throw new RuntimeException(errorCause);
            }

            workBodyOut = out.get(0);
        }
        return workBodyOut;
    }


    private <T> void runWorkBody(List<T> out, ExecuteOnUIThreadRunnable<T> work) {
        synchronized (this) {
            try {
                out.add(work.onExecuteUIThread());
            } catch(Throwable e) {
                errorCause = e;
            } finally {
                workComplete = true;
                notifyAll();
            }
        }
    }

    public static interface ExecuteOnUIThreadRunnable<T> {
        public T onExecuteUIThread();
    }

}
