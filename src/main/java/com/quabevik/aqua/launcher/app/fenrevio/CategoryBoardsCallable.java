package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusListResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView.CategorizedMyIcon;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryBoardsCallable implements Callable {
    // selects which task call() runs: 0 loads categories and boards, otherwise delegates to source
    public final int type;
    /**
     * Second argument of the job: the used panel background URIs for type 0, and a Context for any
     * other type.
     */
    public final Object extra;
    public final Object extra2;
    public final Object source;

    /**
     * Arguments are stored untyped and cast only in call(), so a type code that does not match the
     * argument classes shows up as a ClassCastException when the job runs, not here.
     */
    public CategoryBoardsCallable(Object source, Object obj2, Object obj3, int type) {
        this.type = type;
        this.source = source;
        this.extra = obj2;
        this.extra2 = obj3;
    }

    @Override
    public final Object call() {
        switch (type) {
            case 0:
                {
                    Collection collection = (Collection) this.source;
                    Collection collection2 = (Collection) this.extra;
                    Collection collection3 = (Collection) this.extra2;
                    // Kotlin null checks: if any of the three collections is null, this throws
                    // before any request is made.
                    Intrinsics.checkParameterIsNotNull(collection, "$usedMyIconUris");
                    Intrinsics.checkParameterIsNotNull(collection2, "$usedMyIconPanelBgUris");
                    Intrinsics.checkParameterIsNotNull(collection3, "$usedWidgetUris");
                    HomepackbuzzClientApi apiServiceProvider = LauncherApplication.AppRuntime.get().getHomepackbuzzClient().getApi();
                    FenrevioDataHolder fenrevioDataHolder = new FenrevioDataHolder();
                    // The cast requires the default client implementation; any other
                    // implementation of the interface throws ClassCastException here.
                    DefaultHomepackbuzzClientApi apiClient = (DefaultHomepackbuzzClientApi) apiServiceProvider;
                    Objects.requireNonNull(apiClient);
                    // URI variables map: the value stored under "type" fills the {type}
                    // placeholder of the request template.
                    HashMap hashMap = new HashMap();
                    hashMap.put("type", 2);
                    IdLabelAndStatusListResponse idLabelAndStatusListResponse = apiClient.getRestTemplate().getForObject("https:/api/v0/getCategoriesByType?type={type}", IdLabelAndStatusListResponse.class, hashMap);
                    // A null categories response fails here with an exception instead of being
                    // stored in the holder.
                    Intrinsics.checkExpressionValueIsNotNull(idLabelAndStatusListResponse, "api.getCategoriesByType(\u2026anel.TYPE_CATEGORY_STYLE)");
                    fenrevioDataHolder.labelStatuses = idLabelAndStatusListResponse;
                    IdAndLabelListResponse idAndLabelListResponse = apiClient.getRestTemplate().getForObject("https:/api/v0/auth/getBoards", IdAndLabelListResponse.class);
                    Intrinsics.checkExpressionValueIsNotNull(idAndLabelListResponse, "api.authenticatedUserBoards");
                    fenrevioDataHolder.idAndLabels = idAndLabelListResponse;
                    CategorizedMyIcon fromSelection = CategorizedMyIcon.fromSelection(collection, collection2, collection3);
                    if (fromSelection == null) {
                        fromSelection = new CategorizedMyIcon();
                    }
                    fenrevioDataHolder.copyrightList = fromSelection;
                    return fenrevioDataHolder;
                }
            default:
                {
                    // Any nonzero type: source must be the loader, extra its Context and extra2
                    // the string argument; only the first two are null-checked, so the string may
                    // reach the loader as null.
                    com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader owner = (com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader) this.source;
                    Context context = (Context) this.extra;
                    String str = (String) this.extra2;
                    Intrinsics.checkParameterIsNotNull(owner, "this$0");
                    Intrinsics.checkParameterIsNotNull(context, "$context");
                    return owner.loadUserPhotoBitmap(context, str);
                }
        }
    }
}
