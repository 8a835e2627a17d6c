/*
 * Tracks whether the all-apps list is being edited or is idle, and fans out list-change and
 * load-progress events to registered listeners. setState writes the state under lock, then reaches
 * the PackageUpdateManager through the callback's target and posts or cancels its message
 * processor. AllAppsListenerList and AllAppsLoadProgressManager each pass an event to every
 * listener in their list, iterating over a copy.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;
import java.util.Objects;

public class AllAppsManager {
    public static enum AllAppsState { Editing, Idle};

    /**
     * Declares no methods; setState expects the object stored in callback to be an
     * androidx.room.c0_2 whose target is a PackageUpdateManager.
     */
    public static interface AllAppsCallback {
    }

    public AllAppsCallback callback;
    public AllAppsState state;
    public Object lock = new Object();
    public AllAppsListenerList listeners;
    public final AllAppsLoadProgressManager allAppsLoadProgressManager = new AllAppsLoadProgressManager();

    /**
     * Starts in Editing. Only setState posts the message processor, so nothing is posted until the
     * first setState(Idle).
     */
    public AllAppsManager() {
        this.state = AllAppsState.Editing;

        this.listeners = new AllAppsListenerList();
    }

    public AllAppsLoadProgressManager getAllAppsLoadProgressManager() {
        return allAppsLoadProgressManager;
    }

    /**
     * Reads under the same lock that setState writes under, so a reader on another thread sees the
     * latest state.
     */
    public AllAppsState getState() {
        synchronized(lock) {
            return state;
        }
    }

    public void setState(AllAppsState newState) {
        TimberLog.d("AllAppsManager", "AllAppsState : " + newState);

        synchronized(lock) {
            this.state = newState;
        }

        // The field is read once into a local, so a concurrent change to callback cannot swap the
        // object between the null check and the cast.
        AllAppsCallback currentCallback = callback;
        if (currentCallback != null) {
            // Any other callback type, or a target that is not a PackageUpdateManager, fails here
            // with ClassCastException; a null target fails on the next line with
            // NullPointerException.
            PackageUpdateManager pum = (PackageUpdateManager)((androidx.room.c0_2)currentCallback).target;
            Objects.requireNonNull(pum);
            // Posts the update manager's runnable when idle, cancels it otherwise.
            if (newState == AllAppsState.Idle) {
                pum.handler.post(pum.messageProcessor);
            } else {
                pum.handler.removeCallbacks(pum.messageProcessor);
            }
        }
    }

    public interface AllAppsListener {
        void onChanged();
        void onRangeChanged(int positionStart, int itemCount);
        void onInvalidated();
    }

    /**
     * Is itself an AllAppsListener, so a single object can receive change events, and it passes
     * each one on to every listener in insertion order.
     */
    public class AllAppsListenerList implements AllAppsListener {
        public ArrayList<AllAppsListener> listeners = new ArrayList<AllAppsListener>();

        @Override
        public void onChanged() {
            // Iterating a clone lets a listener add or remove listeners while it is being told,
            // without a ConcurrentModificationException; such changes apply from the next event.
            for (AllAppsListener listener : (ArrayList<AllAppsListener>) listeners.clone()) {
                listener.onChanged();
            }
        }

        @Override
        public void onRangeChanged(int positionStart, int itemCount) {
            for (AllAppsListener listener : (ArrayList<AllAppsListener>) listeners.clone()) {
                listener.onRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onInvalidated() {
            for (AllAppsListener listener : (ArrayList<AllAppsListener>) listeners.clone()) {
                listener.onInvalidated();
            }
        }
    };

    /**
     * Told how loading the app list goes: started, count so far of max, done.
     */
    public interface AllAppsLoadProgressCallback {
        void onLoadStart();
        void onLoadProgressUpdate(int current, int max);
        void onLoadComplete();
    }

    /**
     * Passes the loader's progress to the registered callbacks. Each report goes over a copy of the
     * list, so a callback may unregister itself while it is told.
     */
    public static class AllAppsLoadProgressManager implements AllAppsLoadProgressCallback {
        /**
         * Guarded by the manager's own monitor. A callback registered twice is told twice, and
         * each unregister removes one occurrence.
         */
        private final ArrayList<AllAppsLoadProgressCallback> callbacks = new ArrayList<AllAppsLoadProgressCallback>();

        public synchronized void registerAllAppsLoadProgressCallback(AllAppsLoadProgressCallback callback) {
            callbacks.add(callback);
        }

        public synchronized void unregisterAllAppsLoadProgressCallback(AllAppsLoadProgressCallback callback) {
            callbacks.remove(callback);
        }

        /**
         * The copy is taken under the monitor, but the callbacks run after it is released; one
         * registered during a report gets only later reports.
         */
        private synchronized ArrayList<AllAppsLoadProgressCallback> copy() {
            return new ArrayList<AllAppsLoadProgressCallback>(callbacks);
        }

        @Override
        public void onLoadStart() {
            for (AllAppsLoadProgressCallback callback : copy()) {
                callback.onLoadStart();
            }
        }

        @Override
        public void onLoadProgressUpdate(int current, int max) {
            for (AllAppsLoadProgressCallback callback : copy()) {
                callback.onLoadProgressUpdate(current, max);
            }
        }

        @Override
        public void onLoadComplete() {
            for (AllAppsLoadProgressCallback callback : copy()) {
                callback.onLoadComplete();
            }
        }
    }
}
