package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.util.List;

public class ItemIconDetailDialog extends BuzzAlertDialog {

	private IconManager iconManager;
	private OnImageItemClickListener onImageItemClickListener;

	private IconThumbnailLoader iconThumbnailLoader;

	private GridItemAdatper itemAdapter;
	private GridView gridView;

	private List<ImageData> itemList;
	private List<UsedIcon> usedIcons;
	private String iconType;
	
	private ThumbnailDrawable.DrawType thumbnailDrawType = ThumbnailDrawable.DrawType.centerInside;

    /**
     * The preset type gets 4 columns; every other type, the user type included, gets 3.
     */
    private static final int NUMBER_OF_COLUMNS_IN_TYPE_MYICON = 4;
    private static final int NUMBER_OF_COLUMNS_IN_TYPE_PANELBG = 3;
	
	public ItemIconDetailDialog(Context context
			, IconManager iconManager
			, List<ImageData> itemList
			, List<UsedIcon> usedIcons
			, String iconType) {
		super(context);
		this.itemList = itemList;
		this.iconType = iconType;
		this.usedIcons = usedIcons;
		this.iconManager = iconManager;

		iconThumbnailLoader = new IconThumbnailLoader(iconManager);
		// iconType must be non-null, since equals is called on it here and in the layout choices.
		if (iconType.equals(ImageUris.userType))
		    thumbnailDrawType = ThumbnailDrawable.DrawType.centerCrop;
		iconThumbnailLoader.setThumbnailDrawType(thumbnailDrawType);
	}

	public void setOnImageItemClickListener(OnImageItemClickListener listener) {
		onImageItemClickListener = listener;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancels pending thumbnail loads when the dialog stops; bitmaps already loaded stay in
		// the shared static cache.
		iconThumbnailLoader.cancelLoad();
	}


	@Override
	protected void onPreSetupViews() {
		LayoutInflater inflater = this.getLayoutInflater();

		View rootView = inflater.inflate(R.layout.itemicon_allicon_grid_popup, null);

		gridView = (GridView) rootView.findViewById(R.id.itemicon_allicon_grid);
		if (iconType.equals(ImageUris.presetType)) {
			gridView.setNumColumns(NUMBER_OF_COLUMNS_IN_TYPE_MYICON);
		} else {
		    gridView.setNumColumns(NUMBER_OF_COLUMNS_IN_TYPE_PANELBG);
		}
		itemAdapter = new GridItemAdatper(itemList);
	
		gridView.setRecyclerListener(new AbsListView.RecyclerListener() {
		    
		    @Override
		    public void onMovedToScrapHeap(View view) {
		        // Reads the ImageData that fillImageContent stored on clickView's tag, so a cell
		        // scrolled off screen stops loading its old image.
		        if (view.getTag() instanceof ItemViewHolder) {
		            
		            ItemViewHolder holder = (ItemViewHolder) view.getTag();
		            if (holder.clickView.getTag() instanceof ImageData) {
		                ImageData imageData = (ImageData) holder.clickView.getTag();
		                iconThumbnailLoader.cancel(imageData.getUri());
		            }
		        }
		    }
		});
		gridView.setAdapter(itemAdapter);
		
		View cancelView = rootView.findViewById(R.id.itemicon_close);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ItemIconDetailDialog.this.dismiss();
			}
		});

		setCustomView(rootView);
	}

	private void fillImageContent(ImageData imageData, ViewGroup rootView) {
		View markView = rootView.findViewById(R.id.itemicon_used_marker);
        	if(markView != null) {
        		// A new UsedIcon is built from the URI and looked up with contains, so the match
        		// depends on UsedIcon's equality.
        		UsedIcon usedIconInfo = new UsedIcon(imageData.getUri());
        		if(usedIcons.contains(usedIconInfo)) {
        			markView.setVisibility(View.VISIBLE);
        		} else {
        			// INVISIBLE rather than GONE keeps the marker's space, so cell layout is the
        			// same for used and unused icons.
        			markView.setVisibility(View.INVISIBLE);
        		}
        	}

        	View copyrightMarkView = rootView.findViewById(R.id.itemicon_copyright_protect_marker);

		copyrightMarkView.setVisibility(imageData.isProhibited() ?
				View.VISIBLE :
				View.GONE);

		View clickView = rootView.findViewById(R.id.itemicon_icon_selector_view);
		// This tag is read by imageClickListener and by the recycler listener.
		clickView.setTag(imageData);
		clickView.setOnClickListener(imageClickListener);

		// A cell is shown selected only for an EditableImageData that is both editable and
		// checked; plain ImageData is never selected.
		boolean checked = (imageData instanceof EditableImageData
				&& ((EditableImageData) imageData).isEditable() &&
					((EditableImageData) imageData).isChecked());
		clickView.setSelected(checked);

		ImageView iconImageView = (ImageView) rootView.findViewById(R.id.itemicon_icon_image);

		if (iconThumbnailLoader != null) {
		    iconThumbnailLoader.loadIconImage(imageData, iconImageView);
		}

	}

	private class ItemViewHolder {
		View usedMarkerView;
		View clickView;
		ImageView imageView;
	}

    /**
     * A tap is ignored when the view has no ImageData tag or no listener is set.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData imageData = (ImageData) v.getTag();
            if (imageData != null && onImageItemClickListener != null)
                onImageItemClickListener.onImageItemClicked(imageData);
        }
    };

    class GridItemAdatper extends BaseAdapter {

		List<ImageData> childrenIconList;

		public GridItemAdatper(List<ImageData> itemList) {
			super();
			// The adapter keeps the list passed to the dialog, not a copy, so its count follows
			// that list.
			this.childrenIconList = itemList;
		}

		@Override
		public int getCount() {
			return childrenIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return childrenIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context itemContext = parent.getContext();
			ViewGroup rootView = null;

			if(convertView == null) {
			    int itemLayoutResId = 0;
	            // The cell layout is chosen only when inflating; reused views are taken as they
	            // are, since iconType is fixed for the dialog.
	            if (iconType.equals(ImageUris.presetType)) {
	                itemLayoutResId = R.layout.itemicon_allicon_popup_item_icon;
	            } else {
	                itemLayoutResId = R.layout.itemicon_allicon_popup_item_panelbg;
	            }
	            LayoutInflater inflater = LayoutInflater.from(itemContext);
	            rootView = (ViewGroup) inflater.inflate(itemLayoutResId, parent, false);

				ItemViewHolder holder = new ItemViewHolder();
				holder.usedMarkerView = rootView.findViewById(R.id.itemicon_used_marker);
				holder.clickView = rootView.findViewById(R.id.itemicon_icon_selector_view);
				holder.imageView = (ImageView) rootView.findViewById(R.id.itemicon_icon_image);

				rootView.setTag(holder);
			} else {
				rootView = (ViewGroup) convertView;
				ItemViewHolder holder = (ItemViewHolder) convertView.getTag();

			}
			ImageData imageData = childrenIconList.get(position);

			// Every bind runs fillImageContent again, which resets the markers, the selection and
			// the thumbnail for the new position.
			fillImageContent(imageData, rootView);

			return rootView;
		}

	}

	interface OnImageItemClickListener {
		public void onImageItemClicked(ImageData itemData);
	}
}
