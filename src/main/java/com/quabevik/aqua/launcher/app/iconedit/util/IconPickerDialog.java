/*
 * Shows a dialog with a four-column grid of icon images, marking images already in use and images
 * flagged as prohibited. The tapped image is reported through OnIconSelectedListener, and then the
 * dialog dismisses. Each cell stores its ImageData as the tag of its selector view. The shared
 * click listener reads it from there, and RecycleListener reaches it through the ViewHolder to
 * cancel a scrolled-off cell's thumbnail load. onStop cancels every thumbnail load still pending.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ImageData;

import app.dialog.AlertController2;
import app.fenrevio.icons.IconManager;

import java.util.List;

public class IconPickerDialog extends AlertController2 {

    public static final int DEFAULT_FLAGS = 0;

    public List<ImageData> imageDatas;
    public ThumbnailDrawable$DrawType drawType = ThumbnailDrawable$DrawType.centerInside;
    public ThumbnailLoader thumbnailLoader;
    /**
     * One listener is shared by all cells. A tap with no selectionListener set, or on a view whose
     * tag is not ImageData, does nothing and leaves the dialog open.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData imageData = (ImageData) v.getTag();
            if (imageData != null && selectionListener != null) {
                selectionListener.onIconSelected(imageData);
                dismiss();
            }
        }
    };
    public List<UsedIcon> usedIcons;

    public OnIconSelectedListener selectionListener;
    public GridView gridView;
    public IconAdapter iconAdapter;

    public IconPickerDialog(Context context, IconManager imageLoader, List<ImageData> imageData, List<UsedIcon> usedIcons) {
        super(context, R.style.Theme_BuzzAlertDialog);
        this.imageDatas = imageData;
        this.usedIcons = usedIcons;
        this.thumbnailLoader = new ThumbnailLoader(imageLoader);
        // The loader's draw type is copied from this dialog's default, centerInside, so loaded
        // bitmaps are scaled to fit inside each cell.
        this.thumbnailLoader.drawType = drawType;
    }

    @Override
    public void initViews() {
        // The layout is inflated with a null parent. The result is passed on through the inherited
        // customView field at the end.
        View view = getLayoutInflater().inflate(R.layout.itemicon_allicon_grid_popup, null);
        gridView = (GridView) view.findViewById(R.id.itemicon_allicon_grid);
        gridView.setNumColumns(4);

        iconAdapter = new IconAdapter(imageDatas);
        // Setting the recycler listener makes cells leaving the grid cancel their pending
        // thumbnail requests.
        gridView.setRecyclerListener(new RecycleListener(this));
        gridView.setAdapter(iconAdapter);
        View closeBtn = view.findViewById(R.id.itemicon_close);
        closeBtn.setOnClickListener(new ActionClickListener(this, 12));

        customView = view;
    }

    public static interface OnIconSelectedListener {
        public void onIconSelected(ImageData imageData);
    }

    /**
     * Each item view holds one of these as its tag. selectorView is its only reference, and
     * RecycleListener reads the ImageData from that view's tag.
     */
    public class ViewHolder {
        public View selectorView;
    }

    public class IconAdapter extends BaseAdapter {
        public List<ImageData> imageDatas;

        public IconAdapter(List<ImageData> imageData) {
            this.imageDatas = imageData;
        }

        @Override
        public int getCount() {
            return imageDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return imageDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ViewHolder viewHolder;

            ViewGroup itemView;
            // A new cell is inflated and tagged with its ViewHolder only when there is no view to
            // reuse. Every cell, new or reused, is rebound below.
            if (convertView == null) {
                itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.itemicon_allicon_popup_item_icon, parent, false);
                viewHolder = new ViewHolder();
                View usedMaker = itemView.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.itemicon_used_marker);
                viewHolder.selectorView = itemView.findViewById(R.id.itemicon_icon_selector_view);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.itemicon_icon_image);
                itemView.setTag(viewHolder);
            } else {
                itemView = (ViewGroup) convertView;
                viewHolder = (ViewHolder)convertView.getTag();
            }

            ImageData imageData = imageDatas.get(position);
            View usedMaker = itemView.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.itemicon_used_marker);
            if(usedMaker != null) {
                if(usedIcons.contains(new UsedIcon(imageData.getUri())))
                    usedMaker.setVisibility(View.VISIBLE);
                else
                    usedMaker.setVisibility(View.INVISIBLE);
            }

            itemView.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.itemicon_copyright_protect_marker).setVisibility(imageData.isProhibited() ? View.VISIBLE : View.GONE);

            View selectorView = itemView.findViewById(R.id.itemicon_icon_selector_view);
            // The tag is overwritten on each bind, so a reused cell's click and recycle handling
            // follow the image it now shows.
            selectorView.setTag(imageData);
            selectorView.setOnClickListener(itemClickListener);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.itemicon_icon_image);

            if(thumbnailLoader != null)
                thumbnailLoader.load(imageData, imageView);

            return itemView;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        thumbnailLoader.cancelAll();
    }
}
