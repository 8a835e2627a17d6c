/*
 * Builds the action bar menu rows. Each row shows an optional title and an optional icon, and the
 * views for either are hidden when the entry has no resource id. A row view passed back by the
 * list is reused, and only a missing one is inflated anew. Nothing is cached, so strings and
 * drawables are loaded from resources on each call.
 */
package com.quabevik.aqua.launcher.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

public class ActionBarMenuAdapter extends ArrayAdapter<ActionBarView2.MenuEntry> {
    /**
     * Source of the row data. getView reads bar.menuItems by position instead of the adapter's own
     * list, so the two lists must stay in step.
     */
    public final ActionBarView2 bar;

    public ActionBarMenuAdapter(ActionBarView2 bar, Context context, int integer, List<ActionBarView2.MenuEntry> items) {
        super(context, integer, items);
        this.bar = bar;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, which is what the InflateParams suppression covers.
            convertView = inflater.inflate(R.layout.action_bar_list_menu_row, null);
        }

        ActionBarView2.MenuEntry item = bar.menuItems.get(position);

        TextView titleView = (TextView) convertView.findViewById(jp.co.weltalin.android.customlog.R.id.title);
        Context context = getContext();
        // titleResId 0 means no title, and the title view is hidden.
        String title = item.titleResId != 0 ? context.getResources().getString(item.titleResId) : null;
        // The null checks let a row layout leave out the title or icon view.
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }

        ImageView iconView = (ImageView) convertView.findViewById(jp.co.weltalin.android.customlog.R.id.icon);
        // iconResId 0 hides the icon view.
        Drawable icon = item.iconResId != 0 ? androidx.core.content.ContextCompat.getDrawable(getContext(), item.iconResId) : null;
        if (iconView != null) {
            if (icon == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            }
        }

        return convertView;
    }

}
