/*
 * A process-wide holder for the application context and data accessor, shared through the static
 * instance and guarded by the static lock. Both fields stay null until ApproachInitializer fills
 * them.
 */
package jp.co.weltalin.approach;

import android.content.Context;

import jp.co.weltalin.approach.accessor.ApproachDataAccessor;

public class ApproachSession {
    public static ApproachSession instance;
    public static Object lock;
    public Context appContext;
    public ApproachDataAccessor accessor;

    static {
        // This is created in the static initializer, so instance is non-null before any initialize
        // call reads it.
        instance = new ApproachSession();
        lock = new Object();
    }

    public ApproachSession() {
        this.appContext = null;
        this.accessor = null;
    }
}
