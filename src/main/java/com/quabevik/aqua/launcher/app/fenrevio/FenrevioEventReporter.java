package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;

import java.util.Map;

import app.function.ValueConsumer;
import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;

/**
 * Logs a gallery install with its theme and account ids: owner is a FenrevioInstallContext and
 * timestampMs the theme id. (The merged event-store cleanup role, which nothing created, is left
 * out.)
 */
public final class FenrevioEventReporter implements ValueConsumer {

    public final Object owner;

    public final long timestampMs;

    public FenrevioEventReporter(Object owner, long timestampMs) {
        this.owner = owner;
        this.timestampMs = timestampMs;
    }

    @Override
    public final void accept(Object value) {
        FenrevioInstallContext galleryPageHolder = (FenrevioInstallContext) this.owner;
        // In this path the field holds the theme id, not a time.
        long themeId = this.timestampMs;
        // value must be a non-null Long account id, or the cast or unboxing throws.
        long accountId = ((Long) value).longValue();
        Context context = galleryPageHolder.context;
        UltConst.PageType ultConst$PageType = FenrevioInstallContext.galleryPageType;
        // Both ids are sent as decimal strings under the theme and account keys.
        Map ultParams = kotlin.collections.MapsKt.mapOf(new Pair[]{
                new Pair<>(UltConst.Key.GA_THM.getValue(), String.valueOf(themeId)),
                new Pair<>(UltConst.Key.GA_ACCT.getValue(), String.valueOf(accountId))});
        UltTracker.logEvent(context, ultConst$PageType, UltConst.EventName.GALLERY_INSTALL_FENREVIO, ultParams);
    }
}
