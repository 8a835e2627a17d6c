package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import jp.co.weltalin.android.saloon.ui.BuzzWordAdapter;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

/**
 * Serves two adapters. Mode 0 handles a fenrevio row, and any other mode handles a buzz word row.
 * owner and data must match the mode, or the casts throw ClassCastException.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object data;
    public final int position;
    public final int mode;

    @Override
    public void onClick(View view) {
        if (mode==0){
            FenrevioGrid.FenrevioAdapter adapter = ((FenrevioGrid.FenrevioAdapter) owner);
            FenrevioEntry fenrevio = ((FenrevioEntry) data);
            // The position was captured when the listener was created, not read at click time.
            int position = this.position;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adapter, "this$0");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fenrevio, "$fenrevio");
            adapter.getOnItemClick().invoke(fenrevio, position);
        }else {
            BuzzWordAdapter adapter = ((BuzzWordAdapter) owner);
            BuzzWordAdapter.BuzzWordViewHolder viewHolder = ((BuzzWordAdapter.BuzzWordViewHolder) data);
            int position = this.position;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adapter, "this$0");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewHolder, "this$1");
            Function3<String, String, Integer, Unit> onItemClick = adapter.getOnItemClick();
            // Without a handler the click does nothing and nothing is logged.
            if(onItemClick != null) {
                String searchText = viewHolder.getTitleView().getText().toString();
                // The tag must be non-null, or toString throws NullPointerException.
                String itemId = viewHolder.itemView.getTag().toString();
                onItemClick.invoke(searchText, itemId, position);
                Context context = LauncherApplication.AppRuntime.getInstance().getApplicationContext();
                // The logged position is one-based.
                UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SEARCH_FROM, UltConst.Key.POSITION, String.valueOf(position + 1));
            }
        }
    }

    public ItemClickListener(RecyclerView.Adapter owner, Object data, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
        this.position = position;
    }
}
