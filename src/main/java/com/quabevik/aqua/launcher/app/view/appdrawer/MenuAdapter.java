/*
 * Binds the controller's menu entries to the rows of the popup list. Each row view is inflated
 * once, from the controller's rowLayout or a default layout, with its views cached in a
 * MenuRowHolder tag. Reused rows are rebound from the entry at their position. The title, icon and
 * new mark are shown or hidden from the entry's resource ids and flag.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<ActionBarView2.MenuEntry> {
    public final ActionMenuController menu;


    public MenuAdapter(ActionMenuController menu, Context context, int resource, List<ActionBarView2.MenuEntry> row) {
        super(context, resource, row);
        this.menu = menu;
    }

    @Override
    public View getView(int row, View view, ViewGroup parent) {
        View rowView = view;
        // A recycled view already carries its holder, so inflation and tagging are only needed for
        // a new row.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int resource;

            if (this.menu.rowLayout == -1) {
                resource = R.layout.action_bar_list_menu_row;
            } else {
                resource = this.menu.rowLayout;
            }

            rowView = inflater.inflate(resource, parent, false);
            rowView.setTag(new ActionMenuController.MenuRowHolder(rowView));
        }

        ActionMenuController.MenuRowHolder rowHolder = (ActionMenuController.MenuRowHolder)rowView.getTag();
        Context context = getContext();
        // The entry comes from the controller's items, the same list that showAt handed to this
        // adapter.
        ActionBarView2.MenuEntry menuEntry = this.menu.items.get(row);
        TextView title = rowHolder.title;

        String titleString = null;
        // titleResId and iconResId are resource ids, where 0 means none. With titleResId 0, titleString stays
        // null and the title is hidden (GONE). An empty string resource hides it too.
        if (menuEntry.titleResId != 0) {
            titleString = context.getResources().getString(menuEntry.titleResId);
        }
        if (title != null) {
            if (TextUtils.isEmpty(titleString)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(titleString);
            }
        }

        ImageView icon = rowHolder.icon;
        Drawable iconDrawable = null;
        // A zero iconResId, or a null drawable, hides the icon.
        if (menuEntry.iconResId != 0) {
            iconDrawable = androidx.core.content.ContextCompat.getDrawable(context, menuEntry.iconResId);
        }
        if (icon != null) {
            if (iconDrawable == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(iconDrawable);
            }
        }

        View newMark = rowHolder.newMark;
        boolean flag = false;
        // A missing flag means no mark; otherwise the flag's stored value for this context
        // decides.
        if (menuEntry.flag != null && menuEntry.flag.getValue(context)) {
            flag = true;
        }

        if (newMark != null) {
            // INVISIBLE rather than GONE keeps the mark's space, so rows with and without the mark
            // lay out alike.
            newMark.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }

        return rowView;
    }
}
