/*
 * Tracks running AsyncTasks under keys held weakly and allows at most one task per key. Adding a
 * task under a key cancels and replaces the task already stored there, and clearAll cancels every
 * task.
 */
package com.quabevik.common.util;

import android.os.AsyncTask;

import java.util.WeakHashMap;

public class AsyncTaskSet {

	private final WeakHashMap<Object, AsyncTask> taskSet = new WeakHashMap<Object, AsyncTask>();

	// Keeps one name string per task class so its weak entry in taskSet stays reachable.
	private final WeakHashMap<Class, String> classKeys = new WeakHashMap<Class, String>();

    /**
     * Without an explicit key, the task's class simple name serves as the key, so a new task of
     * the same class cancels the previous one.
     */
    public synchronized void addTask(AsyncTask task) {
        String key = classKeys.get(task.getClass());
        if (key == null) {
            key = task.getClass().getSimpleName();
            classKeys.put(task.getClass(), key);
        }

        removeTask(key);
        taskSet.put(key, task);
    }

    public synchronized void addTask(Object key, AsyncTask task) {
        removeTask(key);
        taskSet.put(key, task);
    }

    public synchronized void removeTask(Object task) {
        AsyncTask asyncTask = taskSet.remove(task);
        if (asyncTask != null)
            asyncTask.cancel(true);
    }

    public synchronized boolean hasTask(Object task) {
        return taskSet.containsKey(task);
    }

    public synchronized void clearAll() {
        for (AsyncTask task : taskSet.values())
            task.cancel(true);
        taskSet.clear();
    }
	
}
