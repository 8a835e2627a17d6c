package com.quabevik.aqua.launcher.app.fenrevio;

import app.cookie.Holder;
import app.util.LauncherUtils;
import app.viewmodel3.FolderViewModel;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import logging.ErrorLogger;
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import kotlin.jvm.internal.Intrinsics;
import binders.ColorFilterBinder;

import java.util.concurrent.Callable;

/**
 * kind selects the task and the type of target: 0 expects a FenrevioInstallContext, any other
 * value a ColorFilterBinder.
 */
public final class LazyLoadCallable implements Callable {
    public final int kind;
    public final long id;
    public final Object target;


    public LazyLoadCallable(Object obj, long j, int i) {
        this.kind = i;
        this.target = obj;
        this.id = j;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                FenrevioInstallContext context = (FenrevioInstallContext) this.target;
                long j = this.id;
                Intrinsics.checkNotNullParameter(context, "this$0");
                // Uses only the first result's creator. Nothing here is caught, so any failure
                // propagates to the caller of call().
                return ((DefaultHomepackbuzzClientApi) LauncherApplication.HomeSettingsHelper.requireInstance().getHomepackbuzzClient().getApi()).getDetailedFenrevio(LauncherUtils.findItemsById(j), "creator").get(0).getCreator().getId();
            default:
                ColorFilterBinder binder = (ColorFilterBinder) this.target;
                Object obj = null;
                long j2 = this.id;
                Intrinsics.checkNotNullParameter(binder, "this$0");
                // On failure the exception is logged, the view model emits, and null is returned.
                try {
                    obj = ((Holder) binder.holder).loadRecommendations(j2);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    ((FolderViewModel) binder.viewModel).emit();
                }
                return obj;
        }
    }
}
