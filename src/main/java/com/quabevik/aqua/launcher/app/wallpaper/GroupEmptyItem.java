/*
 * A spacer row: each bind writes the height given at construction into the footer view's layout
 * params, so one recycled holder can serve footers of different heights.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.libcore.R;

/**
 * empty item of a fixed height, used as the footer of an item-group
 */
/*package*/ class GroupEmptyItem extends WallpaperItem {

    public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_group_footer, parent, false);
        return new ItemViewHolder(itemLayout);
    }

    private int height;

    public GroupEmptyItem(int height) {
        // no item context is passed, since nothing in this item uses one.
        super(null, 0);
        this.height = height;
    }

    @Override
    public void onSetupView(RecyclerView.ViewHolder viewHolder) {
        // the layout params exist because the view was inflated with a parent; the height is
        // written into them directly.
        viewHolder.itemView.getLayoutParams().height = height;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
