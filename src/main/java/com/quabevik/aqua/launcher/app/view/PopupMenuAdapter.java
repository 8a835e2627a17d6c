/*
 * Builds popup menu rows with an optional title and icon. Strings and drawables are loaded from
 * resource ids once and stored on the PopupEntry, so later calls and recycled rows reuse them. A
 * view is hidden when its value is null.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

public class PopupMenuAdapter extends ArrayAdapter<PopupEntry> {
    public final PopupMenuController menu;

    public PopupMenuAdapter(PopupMenuController menu, Context context, int integer, List<PopupEntry> items) {
        super(context, integer, items);
        this.menu = menu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // If selectedPosition is -1, the default row layout is used. Any other value is
            // inflated as the row's layout resource. Only new rows are affected, and recycled rows
            // keep the layout they were created with.
            int resId = menu.selectedPosition == -1 ? R.layout.action_bar_list_menu_row : menu.selectedPosition;
            convertView = inflater.inflate(resId, null);
        }

        TextView titleView = (TextView) convertView.findViewById(jp.co.weltalin.android.customlog.R.id.title);
        ImageView iconView = (ImageView) convertView.findViewById(jp.co.weltalin.android.customlog.R.id.icon);

        PopupEntry item = getItem(position);
        Context context = getContext();
        // The title string is loaded once and kept in item.title.
        if (item.titleResId != 0 && item.title == null) {
            item.title = context.getResources().getString(item.titleResId);
        }
        String title = item.title;
        Context context2 = getContext();
        // The icon drawable is loaded once into item.icon. An icon already set is
        // never replaced.
        if (item.iconResId != 0 && item.icon == null) {
            item.icon = context2.getResources().getDrawable(item.iconResId);
        }
        Drawable icon = item.icon;

        // The null checks let a row layout leave out the title or icon view.
        if (titleView != null) {
            if (title != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (iconView != null) {
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
