/*
 * One row of a grouped wallpaper list holding up to NUMBER_OF_ITEMS thumbnails. The constructor
 * reads the spacing and edge paddings from resources once. setPositionInGroup marks the row as
 * first and/or last of its group, and onSetupView uses those flags when it sets the row's vertical
 * padding, so they must be set before binding. onSetupView also shows one thumbnail slot per image
 * and hides the rest. A tap passes the row and the tapped ImageData to the item context's click
 * listener.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;

/**
 * a row of up to NUMBER_OF_ITEMS image-datas; unused slots are hidden.
 */
/*package*/ class GroupRowItem extends WallpaperItem {
    public static final int NUMBER_OF_ITEMS = 3;

    /**
     * only the first NUMBER_OF_ITEMS entries are shown, because the bind loop is bounded by the
     * holder's slot count.
     */
    private ImageData[] imageDatas;

    private int spacing;
    private boolean groupTop;
    private boolean groupBottom;
    private int topEdgePadding;
    private int bottomEdgePadding;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() instanceof ImageData) {
                ImageData imageData = (ImageData) v.getTag();
                if(imageData != null) {
                    getItemContext().itemImageClicklistener.onItemClicked(v, GroupRowItem.this, imageData);
                }
            }
        }
    };

    public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_group_row, parent, false);
        return new ItemViewHolder(itemLayout);
    }

    public GroupRowItem(ItemContext itemContext, long fenrevioId, ImageData[] images) {
        super(itemContext, fenrevioId);

        this.imageDatas = images;

        // sizes are read from resources once per row at construction, not on every bind.
        spacing = itemContext.appContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_item_default_spacing);
        topEdgePadding = itemContext.appContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_list_content_padding);
        bottomEdgePadding = itemContext.appContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_group_item_bottom_padding);
    }

    /**
     * declares whether this item is the top and/or bottom row of its item-group
     */
    public void setPositionInGroup(boolean groupTop, boolean groupBottom) {
        // a one-row group passes true for both flags, and that row then gets both edge paddings.
        this.groupTop = groupTop;
        this.groupBottom = groupBottom;
    }

    public ImageData[] getImageDatas() {
        return imageDatas;
    }

    @Override
    public void onSetupView(RecyclerView.ViewHolder viewHolder) {
        final ItemViewHolder holder = (ItemViewHolder)viewHolder;

        for(int i=0; i<holder.thumbnailViews.length;i++) {
            View v = holder.thumbnailViews[i];
            // e.g. with two images, slots 0 and 1 are shown and slot 2 is set INVISIBLE; invisible
            // views keep their space, so the shown images stay in their columns.
            if(i < imageDatas.length) {
                v.setVisibility(View.VISIBLE);
                    fillImageContent(imageDatas[i], v, (ImageView) v.findViewById(R.id.thumbnail), itemClickListener);
            } else {
                v.setVisibility(View.INVISIBLE);
            }

        }

        // the left and right padding from the layout are kept; only top and bottom are recomputed
        // on every bind, so a recycled holder does not keep the previous row's padding.
        int paddingLeft = viewHolder.itemView.getPaddingLeft();

        // between rows each side gets half the spacing, e.g. 12px spacing gives 6px top and 6px
        // bottom, which puts 12px between adjacent rows.
        int paddingTop = spacing/2;
        int paddingRight = viewHolder.itemView.getPaddingRight();
        int paddingBottom = spacing/2;

        if(groupTop) {
            paddingTop = topEdgePadding;
        }
        if(groupBottom) {
            paddingBottom = bottomEdgePadding;
        }

        viewHolder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * the array size follows NUMBER_OF_ITEMS, while the constructor fills exactly three ids,
         * so changing the constant needs matching layout ids here.
         */
        private View[] thumbnailViews = new View[NUMBER_OF_ITEMS];

        public ItemViewHolder(View itemView) {
            super(itemView);

            thumbnailViews[0] = itemView.findViewById(R.id.thumbnail_group0);
            thumbnailViews[1] = itemView.findViewById(R.id.thumbnail_group1);
            thumbnailViews[2] = itemView.findViewById(R.id.thumbnail_group2);
        }
    }
}
