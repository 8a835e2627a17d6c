package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;

/**
 * Looks up the creator id of one fenrevio on the calling thread and returns it boxed.
 */
public final class CreatorIdCallable implements Callable {
    public final BrineLorUtils owner;
    public final long targetId;

    @Override // java.util.concurrent.Callable
    public final Object call() {
        BrineLorUtils utils = this.owner;
        long targetId = this.targetId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(utils, "this$0");
        HomepackbuzzClientApi api = LauncherApplication.AppRuntime.getInstance().getHomepackbuzzClient().getApi();
        Set set = Collections.singleton(targetId);
        // Only the first returned fenrevio is used. The response must hold at least one entry with
        // a creator.
        return ((DefaultHomepackbuzzClientApi) api).getDetailedFenrevio(set, "creator").get(0).getCreator().getId();
    }

    public CreatorIdCallable(BrineLorUtils owner, long targetId) {
        this.owner = owner;
        this.targetId = targetId;
    }
}
