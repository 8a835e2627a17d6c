/*
 * Footer row shown while more timeline entries load; it binds nothing, and since it is not a
 * downloaded fenrevio, willShowDateDivider gives the row below it no divider.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.libcore.R;

public class FenrevioTimelineLoadingItem implements FenrevioTimelineLoadableItem {

    @Override
    public int getLayoutResId() {
        return R.layout.listview_loading_footer;
    }

    @Override
    public void onSetupViews(Context context, BaseAdapter adapter, View convertView, View.OnClickListener clickListener, int position) {
        // do nothing
    }
}
