/*
 * Footer row that inflates the loading layout and binds nothing, since it has no per-row data.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.buzzhome.R;

public class LoadingFooterRow implements TimelineRow {
    /**
     * Empty on purpose: the footer view shows the same content on every bind.
     */
    @Override
    public void bindView(Context context, BaseAdapter baseAdapter, View view, View.OnClickListener onClickListener, int position) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.listview_loading_footer;
    }
}
