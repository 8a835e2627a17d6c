/*
 * A list dialog that shows ListItem entries in a ListView, with optional icons, check marks, click
 * handling and a progress spinner while loading. Items live in one list that each adapter shares
 * by reference, so adding items after the adapter exists needs notifyDataSetChanged.
 * onPreSetupViews inflates the layout, wires item clicks, and either shows the spinner or builds
 * the adapter. setAsLoading and setLoadingComplete only change views once they exist; before that
 * they set the flag that onPreSetupViews reads.
 */
package com.quabevik.common.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevik.common.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PopupListDialog extends BuzzAlertDialog {
    
    /**
     * Item text and icon are resolved on demand from a context, so subclasses can hold either
     * literal values or resource ids.
     */
    public abstract static class ListItem { 
        abstract String getTextString(Context context);
        abstract Drawable getIconRes(Context context);
        protected Object tag;
        protected boolean isChecked;

        {
            isChecked = false;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;            
        }
        
        public boolean isChecked() {
            return isChecked;
        }

        public void setTag(Object tag) {
            this.tag = tag;            
        }
        
        public Object getTag() {
            return this.tag;
        }

        /**
         * Hook called after the standard binding in getView, letting an item adjust its row views.
         */
        public void onGetView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            // empty
        }
    }

    public static class SimpleListItem extends ListItem {
        String textString;
        Drawable iconDrawable;
        
        public SimpleListItem(String text, Drawable icon) {
            this.textString = text;
            this.iconDrawable = icon;
        }

        @Override
        public String getTextString(Context context) {
            return textString;
        }

        @Override
        public Drawable getIconRes(Context context) {
            return iconDrawable;
        }
    }
    
    public static class ResListItem extends ListItem {

        int textResId;
        int iconResId;

        public ResListItem(int textResource, int iconResource) {
            this.textResId = textResource;
            this.iconResId= iconResource;
            isChecked = false;
       }

        @Override
        public String getTextString(Context context) {
            return context.getResources().getString(textResId);
        }

        @Override
        public Drawable getIconRes(Context context) {
            return context.getResources().getDrawable(iconResId);
        }
    }
    
    /**
     * Inner class because it reads the dialog's enable flags on every getView, so a flag change
     * shows on the next refresh.
     */
    class ListItemAdapter extends BaseAdapter {

        private Context context;
        private List<ListItem> listItems;

        public ListItemAdapter(Context context, List<ListItem> listItems) {
            this.context = context;
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public ListItem getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated once and then recycled; the holder stored in the view's tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_dialog_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.iconView = (ImageView)convertView.findViewById(R.id.popup_list_dialog_item_icon);
                holder.titleView = (TextView)convertView.findViewById(R.id.popup_list_dialog_item_title);
                holder.checkView = (ImageView)convertView.findViewById(R.id.popup_list_dialog_item_check);
                convertView.setTag(holder);
            }

            ListItem item = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            
            if (enableItemIconView) {
                Drawable iconRes = item.getIconRes(getContext());
                // A missing icon keeps its space (INVISIBLE) so titles stay aligned, while
                // disabling icons removes the space (GONE).
                if (iconRes != null) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageDrawable(iconRes);
                } else {
                    holder.iconView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            
            holder.titleView.setText(item.getTextString(context));

            if (enableItemCheckView) {
                holder.checkView.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }

            // The listener is set or cleared on every bind because recycled rows may carry the
            // other state from a previous position.
            if (!enableItemClick) {
                // consume touches so the item cannot be clicked
                convertView.setOnTouchListener(new View.OnTouchListener () {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                convertView.setOnTouchListener(null);  
            }
            
            item.onGetView(position, convertView, parent, holder);
            return convertView;
        }
    }
    
    /**
     * Non-static, so instances belong to a dialog instance; the same holder is passed to
     * ListItem.onGetView.
     */
    public class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public ImageView checkView;
    }
    
    public interface OnListItemClickListener {
        void onListItemClick(int clickedPosition, ListItem clickedItem);
    }
    
    public PopupListDialog(Context context) {
        this(context, R.style.Theme_ListDialog);
    }

    /**
     * Icons and check marks start disabled; callers must enable them before the list is bound for
     * them to appear.
     */
    public PopupListDialog(Context context, int theme) {
        super(context, theme);
        setEnableItemIconView(false);
        setEnableItemCheckView(false);
    }
    
    private boolean isLoading = false;
    private boolean enableItemIconView;
    private boolean enableItemCheckView;
    private boolean enableDismissWhenItemClicked = false;
    private boolean enableItemClick = true;

    private BaseAdapter listItemAdatper;
    private ProgressBar progressBar;
    private ListView itemListView;
    private final List<ListItem> listItems = new ArrayList<ListItem>();
    private OnListItemClickListener onListItemClickListener;
    
    public void setEnableItemIconView(boolean enableItemIconView) {
        this.enableItemIconView = enableItemIconView;
    }
    
    public void setEnableItemCheckView(boolean enableItemCheckView) {
        this.enableItemCheckView = enableItemCheckView;
    }


    public void setEnableDismissWhenItemClicked(boolean enableDismissWhenItemClicked) {
        this.enableDismissWhenItemClicked = enableDismissWhenItemClicked;
    }
    
    public void setEnableItemClicked(boolean enableItemClick) {
        this.enableItemClick = enableItemClick;
    }

    public void addListItem(ListItem[] items) {
        for (ListItem item : items)
            addListItem(item);
    }

    /**
     * Adds to the list the adapter already reads from, so the rows only update after
     * notifyDataSetChanged.
     */
    public void addListItem(Collection<ListItem> items) {
        this.listItems.addAll(items);
    }
    
    public void addListItem(ListItem item) {
        this.listItems.add(item);
    }
    

    public void removeAllListItems() {
        this.listItems.clear();
    }
    
    public int getListItemCount() {
        return listItems.size();
    }
    
    public ListItem getListItem(int index) {
        return listItems.get(index);
    }

    
    /**
     * Before the views exist only the flag is set, and onPreSetupViews then starts in loading
     * mode.
     */
    public void setAsLoading() {
        isLoading = true;
        
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.INVISIBLE);
            itemListView.setAlpha(0);
        }
    }
    
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoadingComplete() {
        setLoadingComplete(true);
    }

    /**
     * Creates and sets a new adapter only when the views exist. With animation the list fades from
     * alpha 0 to 1 over 1000 ms.
     */
    public void setLoadingComplete(boolean doingAnimation) {
        isLoading = false;
        
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            itemListView.setVisibility(View.VISIBLE);

            if (doingAnimation) {
                itemListView.animate().alpha(1).setDuration(1000).start();
            } else {
                itemListView.setAlpha(1);
            }

            listItemAdatper = createListAdapter();
            itemListView.setAdapter(listItemAdatper);
        }
    }
    
    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.onListItemClickListener = listener;
    }
    
    /**
     * Does nothing until the list has an adapter, which is set when the views are built with
     * loading turned off or when loading completes.
     */
    public void notifyDataSetChanged() {
        if (listItemAdatper != null) {
            listItemAdatper.notifyDataSetChanged();
        }
    }

    protected int getContentViewResId() {
        return R.layout.popup_list_dialog;
    }

    @Override
    protected void onPreSetupViews() {
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.popup_list_dialog, null, false);
        this.itemListView = (ListView)customView.findViewById(R.id.list_dialog_listview);
        this.progressBar = (ProgressBar)customView.findViewById(R.id.list_dialog_progress);
        
        this.itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Toggles the item and updates the clicked row's check view directly instead of
                // rebinding the whole list.
                if (enableItemCheckView) {
                    ViewHolder holder = (ViewHolder)view.getTag();
                    ListItem item = (ListItem)adapterView.getItemAtPosition(position);
                    item.setChecked(!item.isChecked());
                    holder.checkView.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
                }

                // The listener sees the check state already toggled, and dismissal happens only
                // after the listener returns.
                ListItem listItem = (ListItem)adapterView.getItemAtPosition(position);
                if (onListItemClickListener != null)
                    onListItemClickListener.onListItemClick(position, listItem);

                if (enableDismissWhenItemClicked)
                    dismiss();
            }
        });

        // In loading mode no adapter is set yet; setLoadingComplete creates it later.
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);

            itemListView.setVisibility(View.INVISIBLE);
            itemListView.setAlpha(0);
        } else {
            progressBar.setVisibility(View.GONE);

            itemListView.setVisibility(View.VISIBLE);
            listItemAdatper = createListAdapter();
            itemListView.setAdapter(listItemAdatper);
        }
        setCustomView(customView);
    }

    private BaseAdapter createListAdapter() {
        return new ListItemAdapter(getContext(), listItems);
    }
    
}
