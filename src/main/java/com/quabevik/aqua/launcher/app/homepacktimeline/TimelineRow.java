/*
 * Contract for timeline rows: the layout to inflate and how to bind that view at a position.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

public interface TimelineRow {
    void bindView(Context context, BaseAdapter baseAdapter, View view, View.OnClickListener onClickListener, int position);

    int getLayoutResId();
}
