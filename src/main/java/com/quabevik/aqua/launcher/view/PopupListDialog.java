/*
 * Shows a dialog whose list rows have an optional icon, a title and an optional check mark, with a
 * progress bar that can stand in for the list while content loads. Callers fill one list that the
 * adapter reads directly, so later changes show only after notifyDataSetChanged or a new adapter.
 * The loading flag is read by onPreSetupViews when the views are built, and setLoadingComplete
 * later swaps the progress bar for the list. Row clicks toggle the check mark, notify the listener
 * and may dismiss the dialog.
 */
package com.quabevik.aqua.launcher.view;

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

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PopupListDialog extends BuzzAlertDialog {

    /**
     * Read by onPreSetupViews to choose whether the progress bar or the list is shown first.
     */
    private boolean isLoading = false;
    private boolean enableDismissWhenItemClicked = false;
    private boolean enableItemClick = true;

    private boolean enableItemIconView;
    private boolean enableItemCheckView;

    private ListView itemListView;
    private ProgressBar progressBar;
    /**
     * Created in onPreSetupViews when not loading, otherwise only in setLoadingComplete, and null
     * until then.
     */
    private BaseAdapter listItemAdatper;
    /**
     * Shared by reference with every adapter this dialog creates, so items added after display
     * appear once notifyDataSetChanged runs.
     */
    private final List<ListItem> listItems;

    private OnListItemClickListener onListItemClickListener;

    public PopupListDialog(Context context, int theme) {
        super(context, theme);
        this.listItems = new ArrayList<ListItem>();
        // Both flags are read in getView and on click, so set them before rows are built or
        // refresh the list afterwards.
        setEnableItemIconView(false);
        setEnableItemCheckView(false);
    }

    public PopupListDialog(Context context) {
        this(context, R.style.Theme_ListDialog);
    }

    public void setEnableItemIconView(boolean enable) {
        this.enableItemIconView = enable;
    }

    public void setEnableItemCheckView(boolean enable) {
        this.enableItemCheckView = enable;
    }

    public void setEnableDismissWhenItemClicked(boolean enableDismissWhenItemClicked) {
        this.enableDismissWhenItemClicked = enableDismissWhenItemClicked;
    }

    public void setEnableItemClicked(boolean enableItemClick){
        this.enableItemClick = enableItemClick;
    }

    /**
     * Items are appended in array order and duplicates are kept.
     */
    public void addListItem(ListItem[] items) {
        for(ListItem item : items)
            addListItem(item);
    }

    public void addListItem(ListItem item) {
        listItems.add(item);
    }

    public void removeAllListItems() {
        listItems.clear();
    }

    public int getListItemCount() {
        return listItems.size();
    }

    /**
     * Position must be from 0 to getListItemCount() - 1, since ArrayList.get throws otherwise.
     */
    public ListItem getListItem(int position) {
        return listItems.get(position);
    }
    
    /**
     * Before the views exist progressBar is still null, so only the flag is set and
     * onPreSetupViews applies it. Alpha 0 lets setLoadingComplete fade the list in.
     */
    public void setAsLoading() {
        isLoading = true;
        
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.itemListView.setVisibility(View.INVISIBLE);
            this.itemListView.setAlpha(0F);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }
    
    public void setLoadingComplete() {
        setLoadingComplete(true);
    }

    /**
     * With animation the list fades from alpha 0 to 1 over 1000 ms. A new adapter is attached on
     * every call, so the list shows the current items. Called before the views exist, it only
     * clears the flag.
     */
    public void setLoadingComplete(boolean doingAnimation) {
        isLoading = false;
        
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
            this.itemListView.setVisibility(View.VISIBLE);
            if (doingAnimation)
                itemListView.animate().alpha(1.0f).setDuration(1000).start();
            else
                this.itemListView.setAlpha(1.0F);
            this.listItemAdatper = createListAdapter();
            this.itemListView.setAdapter(this.listItemAdatper);
        }
    }

    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    /**
     * Does nothing until an adapter has been created.
     */
    public void notifyDataSetChanged() {
        if (listItemAdatper != null)
            listItemAdatper.notifyDataSetChanged();
    }

    protected int getContentViewResId() {
        return R.layout.popup_list_dialog;
    }

    @Override
    protected void onPreSetupViews() {
        // setup custom content
        View customView = getLayoutInflater().inflate(R.layout.popup_list_dialog, null, false);
        itemListView = (ListView)customView.findViewById(R.id.list_dialog_listview);
        progressBar = (ProgressBar)customView.findViewById(R.id.list_dialog_progress);
        // The check mark is toggled on the item and on the row view directly, before the listener
        // runs, so the listener sees the new checked state; dismissing comes last.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (enableItemCheckView) {
                    ViewHolder viewHolder = (ViewHolder)view.getTag();
                    ListItem listItem = (ListItem)parent.getItemAtPosition(position);
                    listItem.setChecked(!listItem.isChecked());
                    viewHolder.checkView.setVisibility(listItem.isChecked()? View.VISIBLE: View.INVISIBLE);
                }

                ListItem item = (ListItem) parent.getItemAtPosition(position);

                if (onListItemClickListener != null)
                    onListItemClickListener.onListItemClick(item);

                if (enableDismissWhenItemClicked)
                    dismiss();
            }
        });

        // No adapter is attached while loading; setLoadingComplete creates it later.
        if (this.isLoading) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.itemListView.setVisibility(View.INVISIBLE);
            this.itemListView.setAlpha(0F);
        } else {
            this.progressBar.setVisibility(View.GONE);
            this.itemListView.setVisibility(View.VISIBLE);
            this.listItemAdatper = createListAdapter();
            this.itemListView.setAdapter(this.listItemAdatper);
        }

        setCustomView(customView);
    }

    private BaseAdapter createListAdapter() {
        return new ListItemAdapter(PopupListDialog.this.getContext(), listItems);
    }

    /**
     * Reads the dialog's icon, check and click flags at draw time, so every row reflects their
     * current values.
     */
    class ListItemAdapter extends BaseAdapter {

        private List<ListItem> listItems;
        private Context context;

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
            // ListView hands back reused rows; the ViewHolder kept in the tag saves repeated view
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.popup_list_dialog_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView)convertView.findViewById(R.id.popup_list_dialog_item_icon);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.popup_list_dialog_item_title);
                viewHolder.checkView = (ImageView)convertView.findViewById(R.id.popup_list_dialog_item_check);
                convertView.setTag(viewHolder);
            }

            ListItem item = getItem(position);
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();

            // Every branch sets each child's visibility, so a recycled row never keeps the state
            // of the item it showed before. A missing icon is INVISIBLE and keeps its space, while
            // a disabled icon view is GONE and frees it.
            if (enableItemIconView) {
                Drawable iconRes = item.getIconRes(PopupListDialog.this.getContext());
                if (iconRes != null) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageDrawable(iconRes);
                } else {
                    viewHolder.iconView.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
            }
            viewHolder.titleView.setText(item.getTextString(this.context));

            if (enableItemCheckView) {
                viewHolder.checkView.setVisibility(item.isChecked()? View.VISIBLE: View.INVISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }

            // A touch listener returning true consumes every touch, so the ListView never sees a
            // click on the row; clearing it otherwise matters because a recycled row may still
            // carry it.
            if(!enableItemClick){
                convertView.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else{
                convertView.setOnTouchListener(null);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public ImageView checkView;
    }


    /**
     * Subclasses supply the title and icon, resolved with a Context each time a row is drawn. The
     * dialog never reads tag; it carries caller data.
     */
    public static abstract class ListItem {

        protected Object tag;
        protected boolean isChecked = false;

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }

        abstract Drawable getIconRes(Context context);
        abstract String getTextString(Context context);
    }

    /**
     * Both resource ids are resolved on each getView call, the icon only while the icon view is
     * enabled.
     */
    public static class ResListItem extends ListItem {
        int textResId;
        int iconResId;

        public ResListItem(int textResId, int iconResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.isChecked = false;
        }

        @Override
        public String getTextString(Context context) {
            return context.getResources().getString(this.textResId);
        }

        @Override
        public Drawable getIconRes(Context context) {
            return context.getResources().getDrawable(this.iconResId);
        }
    }
    
    /**
     * A null drawable leaves the icon view invisible when icons are enabled.
     */
    public static class SimpleListItem extends ListItem {
        String textString;
        Drawable iconDrawable;
        
        public SimpleListItem(String textString, Drawable iconRes) {
            this.textString = textString;
            this.iconDrawable = iconRes;
        }
        
        @Override
        public String getTextString(Context context) {
            return textString;
        }

        @Override
        public Drawable getIconRes(Context context) {
            return this.iconDrawable;
        }
    }

    /**
     * Called after any check toggle and before an optional dismiss.
     */
    public interface OnListItemClickListener {
        void onListItemClick(ListItem listItem);
    }
}
