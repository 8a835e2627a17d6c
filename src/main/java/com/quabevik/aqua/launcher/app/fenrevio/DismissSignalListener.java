/*
 * Wakes one thread waiting on the given condition when a dialog is dismissed. It takes the lock
 * first because Condition implementations may require the lock to be held when signalling.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class DismissSignalListener implements DialogInterface.OnDismissListener {

    public final Lock lock;
    public final Condition condition;


    public DismissSignalListener(Lock lock, Condition condition) {
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        lock.lock();
        condition.signal();
        lock.unlock();
    }
}
