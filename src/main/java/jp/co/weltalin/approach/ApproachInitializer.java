/*
 * Binds the shared ApproachSession to the application context and a new data accessor on the first
 * call; later calls return the same session unchanged.
 */
package jp.co.weltalin.approach;

import android.content.Context;

import jp.co.weltalin.approach.accessor.ApproachDataAccessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApproachInitializer {
    /**
     * One cached thread pool is passed to every accessor this class creates.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public static ApproachSession initialize(Context context) {
        // The accessor is built on every call, even when the session is already initialized and
        // the new one goes unused.
        ApproachDataAccessor accessor = new ApproachDataAccessor(context, executor);
        ApproachSession instance;
        synchronized (ApproachSession.lock) {
            instance = ApproachSession.instance;
            // A null appContext means the session is not yet initialized; holding the lock keeps
            // two threads from both filling it.
            if (instance.appContext == null) {
                instance.appContext = context.getApplicationContext();
                instance.accessor = accessor;
            }
        }
        return instance;
    }
}
