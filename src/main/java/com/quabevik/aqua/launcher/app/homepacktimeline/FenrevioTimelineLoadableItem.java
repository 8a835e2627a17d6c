/*
 * Contract for a timeline row: which layout it inflates and how it binds that layout for a given
 * adapter position.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

public interface FenrevioTimelineLoadableItem {
    public int getLayoutResId();
    public void onSetupViews(Context context, BaseAdapter adapter, View convertView, View.OnClickListener clickListener, int position);
}
