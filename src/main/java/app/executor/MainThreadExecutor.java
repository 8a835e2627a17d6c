/*
 * Task executor that pairs a SerialExecutor over the supplied executor with a main executor, which
 * posts each command to a Handler on the main looper.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import serial.SerialExecutor;

public class MainThreadExecutor implements TaskExecutor {
    /**
     * Handler used to run tasks on main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final SerialExecutor delegate;

    public MainThreadExecutor( Executor executor) {
        delegate = new SerialExecutor(executor);
    }


    /**
     * Commands posted here run on the main thread in the order they were posted.
     */
    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };
}
