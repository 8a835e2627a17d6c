/*
 * Shows a list of selectable items in a dialog, with optional icons and check marks and a loading
 * state. initViews, overriding the base class, inflates the layout. It then either shows the
 * progress bar over a hidden, transparent list, or binds an ItemAdapter over the items list.
 * Either way it stores the view as customView. The adapter reads the dialog's iconsVisible,
 * checkable and touchable flags each time it binds a row, so a change applies to rows bound
 * afterwards. Item clicks go to a SettingsItemClickListener built with this dialog.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevik.appwidget.view.SettingsItemClickListener;
import com.quabevik.aqua.launcher.app.view.ConsumeTouchListener;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AlertController2;

public class ListDialog extends AlertController2 {
    /**
     * The adapter is given this same list object, so items added later show once the adapter is
     * notified.
     */
    public final List<Item> items = new ArrayList<ListDialog.Item>();
    
    public BaseAdapter adapter;
    /**
     * Read only in initViews. While it is true, no adapter is created and adapter stays null.
     */
    public boolean loading = false;
    public boolean dismissible = false;
    public boolean touchable = true;
    public boolean iconsVisible = false;
    public boolean checkable = false;
    public ListView listView;
    public ProgressBar progressBar;
    public OnItemSelectedListener listener;
    
    /**
     * Subclasses supply the title and icon on demand from a Context. checked only matters when the
     * dialog is checkable, and tag is left for caller data.
     */
    public abstract static class Item {
        public boolean checked = false;
        public Object tag;
        
        public abstract String getTitle(Context context);
        
        public abstract Drawable getIcon(Context context);
    }
    
    public static class TextItem extends Item {
        public String text;
        public Drawable icon;
        
        public TextItem(String text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }
        
        @Override
        public String getTitle(Context context) {
            return text;
        }
        
        @Override
        public Drawable getIcon(Context context) {
            return icon;
        }
    }
    
    public static interface OnItemSelectedListener {
        void onItemSelected(Item item);
    }
    
    /**
     * Stored as the row's tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView check;
    }
    
    public class ItemAdapter extends BaseAdapter {
        public List<Item> items;
        public Context context;
        
        public static final int viewTypeCount = 0;
        public ItemAdapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The id is just the position, so it does not stay with an item when the list changes.
            return pos;
        }
        
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Only fresh rows are inflated; a recycled convertView already carries its holder.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.popup_list_dialog_item,
                        parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView)view.findViewById(R.id.popup_list_dialog_item_icon);
                holder.title = (TextView)view.findViewById(R.id.popup_list_dialog_item_title);
                holder.check = (ImageView)view.findViewById(R.id.popup_list_dialog_item_check);
                view.setTag(holder);
            }

            Item item = items.get(pos);
            holder = (ViewHolder)view.getTag();
            // INVISIBLE keeps the icon column's space for items without an icon, so titles stay
            // aligned. GONE removes the column when icons are off.
            if (iconsVisible) {
                Drawable icon = item.getIcon(getContext());
                if (icon != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(icon);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setText(item.getTitle(context));
            if (checkable) {
                // INVISIBLE keeps the check mark's space reserved on unchecked rows.
                holder.check.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            // Both branches set the listener because rows are recycled; otherwise a reused row
            // would keep the previous row's listener.
            if (!touchable) {
                view.setOnTouchListener(ConsumeTouchListener.INSTANCE_0);
            } else {
                view.setOnTouchListener(null);
            }
            
            return view;
        }
    }
    
    @Override
    public void initViews() {
        View view = getLayoutInflater().inflate(R.layout.popup_list_dialog, null, false);
        listView = (ListView) view.findViewById(R.id.list_dialog_listview);
        progressBar = (ProgressBar) view.findViewById(R.id.list_dialog_progress);
        listView.setOnItemClickListener(new SettingsItemClickListener(this, 2));
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            listView.setAlpha(0);
        } else {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new ItemAdapter(getContext(), items);
            listView.setAdapter(adapter);
        }
        
        customView = view;
    }
    
    public ListDialog(Context context) {
        super(context, R.style.Theme_ListDialog);
    }
    
    public Item getItemAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return items.get(index);
    }
    
    public int getItemCount() {
        return items.size();
    }
}
