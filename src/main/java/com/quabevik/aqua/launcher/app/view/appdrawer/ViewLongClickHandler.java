/*
 * Handles long clicks for two owners chosen by mode: mode 0 forwards the click to an
 * AppsRecyclerAdapter's listener, and any other mode starts a drag in a FavoriteAppsView.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;

import com.quabevik.aqua.launcher.model.AbsItem;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ViewLongClickHandler implements View.OnLongClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final boolean onLongClick(View view) {
        switch(this.mode) {
            case 0:
                AppsRecyclerAdapter appsAdapter = (AppsRecyclerAdapter)target;
                Intrinsics.checkNotNullParameter(appsAdapter, "this$0");

                AppsRecyclerAdapter.AppDrawerActionListener listener = appsAdapter.getListener();
                if (listener != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    listener.onItemLongClick(view);
                }
                // The click is consumed even when no listener is set, so the view never falls
                // through to its default long-click handling.
                return true;
            default:
                FavoriteAppsView favoriteAppsView = (FavoriteAppsView)target;
                Objects.requireNonNull(favoriteAppsView);

                // Only views tagged with an AbsItem can be dragged; other views leave the long
                // click unconsumed.
                if (view.getTag() instanceof AbsItem) {
                    favoriteAppsView.startDrag(view);
                    return true;
                } else {
                    return false;
                }
        }
    }

    public ViewLongClickHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
