/*
 * A focusable popup window that shows a list of menu items, each titled by the item itself, for
 * example from a string resource. The constructor picks a plain or check-mark adapter, inflates
 * the list and attaches a PopupItemClickListener of kind 0, which reads the items and the listener
 * from this popup when a row is tapped. The popup has a fixed width from a dimension resource and
 * a height that wraps its rows.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

public class ContextMenuPopup extends PopupWindow {
    public MenuItemAdapter adapter;
    public final List<MenuItem> items;
    public final MenuItemListener listener;
    /**
     * Index of the row that gets the check arrow in check mode; the initial value -1 matches no
     * row.
     */
    public int selectedIndex;
    public final ContextMenuPopup self;

    public ContextMenuPopup(Context context, List<MenuItem> list, MenuItemListener menuItemListener, boolean z) {
        super(context);
        this.self = this;
        this.selectedIndex = -1;
        this.items = list;
        this.listener = menuItemListener;
        // z chooses the adapter: false gives plain rows, and true gives rows that can show a check
        // arrow.
        if (!z) {
            this.adapter = new MenuItemAdapter(context, list);
        } else {
            this.adapter = new CheckItemAdapter(context, list);
        }
        // The list layout is inflated with no parent, so its root element must be a ListView for
        // this cast to succeed.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.menu_popup_listview, null);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new PopupItemClickListener(this, 0));
        listView.setDivider(context.getResources().getDrawable(R.drawable.listview_new_divider));
        setContentView(listView);
        setTouchable(true);
        setFocusable(true);
        setWidth((int) context.getResources().getDimension(R.dimen.menu_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.content_menu_popup_window_bg));
    }

    public static class TextMenuItem implements MenuItem {
        public final int titleResId;

        public TextMenuItem(int titleResId) {
            this.titleResId = titleResId;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(this.titleResId);
        }
    }

    public interface MenuItem {
        String getTitle(Context context);
    }

    public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

        public MenuItemAdapter(Context context, List<MenuItem> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int n, View view, ViewGroup viewGroup) {
            View view2;
            // A recycled row is reused and only a null one is inflated, so every row passed back
            // in must come from this same layout.
            if (view == null) {
                view2 = LayoutInflater.from(this.getContext()).inflate(R.layout.menu_popup_item, viewGroup, false);
            } else {
                view2 = view;
            }
            MenuItem menuItem = this.getItem(n);
            view2.setTag(menuItem);
            TextView textView = (TextView) view2.findViewById(jp.co.weltalin.android.customlog.R.id.text);
            textView.setText(menuItem.getTitle(this.getContext()));
            return view2;
        }
    }

    public class CheckItemAdapter extends MenuItemAdapter {

        public CheckItemAdapter(Context context, List<ContextMenuPopup.MenuItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int n, View view, ViewGroup viewGroup) {
            View view2 = view;
            if (view == null) {
                view2 = LayoutInflater.from(this.getContext()).inflate(R.layout.menu_popup_check_item, viewGroup, false);
            }
            MenuItem menuItem = this.getItem(n);
            view2.setTag(menuItem);
            TextView textView = (TextView) view2.findViewById(jp.co.weltalin.android.customlog.R.id.text);
            textView.setText(menuItem.getTitle(this.getContext()));
            // selectedIndex is read each time a row is bound, so a change shows only after the
            // list redraws its rows. For example, with selectedIndex 2 only the third row gets the
            // arrow and every other row has it cleared, which matters because rows are recycled.
            if (ContextMenuPopup.this.selectedIndex == n) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_arrow_drawable, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return view2;
        }
    }

    public static interface MenuItemListener {
    }
}
