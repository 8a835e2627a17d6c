/*
 * Holds a context, a wizard state, a finish action and a BrineLorState built from that same wizard
 * state, and starts that state's work away from the main thread. load wraps a TaskRunnable over
 * the helper in a Completable that runs on the io scheduler. Completion and errors are handled on
 * the Android main thread. The subscription is added to disposables, which owns it from then on.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;

import java.util.Objects;

import app.deviceid.TaskRunnable;
import app.deviceid.UiRunnable;

public class BrineLorController {
    public final Context context;

    public final Runnable onFinish;

    public final WizardState callback;

    public final BrineLorState helper;

    /**
     * Gathers the subscriptions made by load; disposing it disposes every subscription added so
     * far.
     */
    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public boolean loaded = false;

    public boolean failed = false;

    public BrineLorController(Context context, WizardState callback, Runnable onFinish) {
        this.context = context;
        this.onFinish = onFinish;
        this.callback = callback;

        // The helper is built from the same callback object, so callback and helper share one
        // WizardState.
        this.helper = new BrineLorState(callback);
    }

    // Runs the helper's task asynchronously and hands the result back to the wizard.
    public static void load(final BrineLorController wizard) {
        final io.reactivex.disposables.CompositeDisposable disposables = wizard.disposables;
        final BrineLorState helper = wizard.helper;
        Objects.requireNonNull(helper);
        final TaskRunnable task = new TaskRunnable(helper, 1);
        // subscribeOn puts the action on an io thread, and observeOn moves the completion action
        // (first argument) and the error consumer (second argument) to the main thread.
        disposables.add(new io.reactivex.internal.operators.completable.CompletableFromAction(task)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new UiRunnable(wizard, 2), new androidx.room.c_2(wizard, 25)));
    }


}
