/*
 * Forwards a long click on an app drawer row to an optional three-argument handler with the row's
 * view, its item and its current adapter position. The handler's Boolean result is returned as
 * whether the click was consumed.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;

import com.quabevik.aqua.launcher.model.AbsItem;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final Function3 handler;
    public final AppDrawerRecyclerAdapter.AppItemViewHolder holder;
    public final AbsItem item;

    @Override
    public final boolean onLongClick(View v) {
        Function3 handler = this.handler;
        AppDrawerRecyclerAdapter.AppItemViewHolder holder = this.holder;
        AbsItem item = this.item;

        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");

        // With no handler the long click is not consumed, so the view's default handling goes on.
        if (handler == null) return false;

        View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");

        return ((Boolean) handler.invoke(itemView, item, holder.getAdapterPosition())).booleanValue();
    }

    public ItemLongClickListener(Function3 handler,  AppDrawerRecyclerAdapter.AppItemViewHolder holder, AbsItem item) {
        this.handler = handler;
        this.holder = holder;
        this.item = item;
    }
}
