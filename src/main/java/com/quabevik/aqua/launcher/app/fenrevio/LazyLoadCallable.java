package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

/**
 * Looks up the creator id of one fenrevio for a FenrevioInstallContext (kind 0, the only kind
 * created; the merged recommendation-loading role, which nothing created, is left out).
 */
public final class LazyLoadCallable implements Callable {
    public final int kind;
    public final long id;
    public final Object target;


    public LazyLoadCallable(Object target, long id, int kind) {
        this.kind = kind;
        this.target = target;
        this.id = id;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        FenrevioInstallContext context = (FenrevioInstallContext) this.target;
        long id = this.id;
        Intrinsics.checkNotNullParameter(context, "this$0");
        // Uses only the first result's creator. Nothing here is caught, so any failure
        // propagates to the caller of call().
        return ((DefaultHomepackbuzzClientApi) LauncherApplication.HomeSettingsHelper.requireInstance().getHomepackbuzzClient().getApi()).getDetailedFenrevio(java.util.Collections.singleton(id), "creator").get(0).getCreator().getId();
    }
}
