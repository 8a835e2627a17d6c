/*
 * Callback that stores a reported exception as the export task's loadError and then wakes every
 * thread waiting on the shared condition, holding the lock around signalAll as lock-bound
 * conditions require.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import kotlin.Unit;

public final class ErrorSignalAction implements Function1 {
    public final ExportWorkspaceTask target;
    public final Lock lock;
    public final Condition condition;

    @Override
    public final Object invoke(Object value) {
        ExportWorkspaceTask task = target;
        Lock taskLock = lock;
        Condition taskCondition = condition;
        Exception exception = (Exception)value;
        // A checked exception fails this cast; the value is set before locking, so a waiter sees
        // it once it reacquires the lock.
        task.loadError = (RuntimeException)exception;
        taskLock.lock();
        taskCondition.signalAll();
        taskLock.unlock();
        return Unit.INSTANCE;
    }

    public ErrorSignalAction(ExportWorkspaceTask target, Lock lock, Condition condition) {
        this.target = target;
        this.lock = lock;
        this.condition = condition;
    }
}
