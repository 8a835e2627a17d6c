/*
 * Runs the system app-kind resolution off the main thread, one run at a time, and hands each
 * result to every caller that asked while it ran. load queues the callback and returns at once if
 * a run is still active. Otherwise it reads the all-apps model and the Desktop tagged on the
 * workspace's desktop view, runs SystemAppResolveTask on the io scheduler and observes the result
 * on the main thread. A success goes to an ActionDispatcher built around a CallbackDispatcher,
 * which drains the callback list and resets state to 0; errors go only to ErrorLogger.log.
 */
package app.quatalio;

import android.content.Context;
import android.view.ViewGroup;

import logging.ErrorLogger;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchingLoader {
    public static MatchingLoader instance;
    /**
     * This is set to 1 when a run starts and set back to 0 by CallbackDispatcher after delivery.
     */
    public int state = 0;
    public final List<ResolveCallback> callbacks = new ArrayList<ResolveCallback>();
    /**
     * Holds the observer of the current run. A MaybeCallbackObserver disposes itself once it
     * reaches success, error or completion, so a finished run no longer blocks a new one.
     */
    public Disposable disposable;

    /**
     * The instance is created lazily; the second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static MatchingLoader getInstance() {
        if (instance == null) {
            synchronized (MatchingLoader.class) {
                if (instance == null) {
                    instance = new MatchingLoader();
                }
            }
        }

        return instance;
    }

    public synchronized void load(Context context, ResolveCallback callback, boolean forceFromSystem, FakeItemData.SystemAppKind.CachedActivityInfo cached) {
        // The callback is queued before the running check, so a caller arriving mid-run is still
        // served by that run's result.
        callbacks.add(callback);

        // A load is already running; the callback is served when it finishes.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }

        AllApps allApps = LauncherApplication.getInstance2().getAllApps();
        WorkspaceView workspaceView = LauncherApplication.getInstance2().getWorkspaceView();
        // desktop ends up null when there is no workspace view, no desktop view, or a tag that is
        // not a Desktop; the instanceof test also covers a null tag.
        ViewGroup desktopView = workspaceView == null ? null
                : workspaceView.getDesktopView();
        Desktop desktop = desktopView != null
                && desktopView.getTag() instanceof Desktop ? (Desktop) desktopView.getTag()
                : null;
        CallbackDispatcher publisher = new CallbackDispatcher(this);
        Maybe maybe = new MaybeFromCallable<>(new SystemAppResolveTask(context, allApps, desktop, forceFromSystem, cached))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        ActionDispatcher actionDispatcher = new ActionDispatcher(publisher, 12);
        // An empty result ends in completion, which runs a no-op action.
        MaybeCallbackObserver observer = new MaybeCallbackObserver(actionDispatcher, (io.reactivex.functions.Consumer<Throwable>) ErrorLogger::log, Functions.EMPTY_ACTION);
        maybe.subscribe(observer);
        disposable = observer;

        state = 1;
    }
}
