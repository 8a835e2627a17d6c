/*
 * Dialog that shows one ImageData at a larger size with a message about changing an icon or a
 * wallpaper. onPreSetupViews inflates the layout, clamps the image height and calls
 * fillDetailImageContent. That method shows the thumbnail from the shared cache at once, then runs
 * CheckAndMyIconDownloadTask on the general executor, which downloads "myicon" content when it is
 * not cached and loads the full bitmap through IconManager. onPostExecute swaps in the result only
 * while the view is still tagged with the same ImageData.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconDownloader;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.util.ThreadPoolManager;

public class ItemIconSelectionDialog extends BuzzAlertDialog {

	private ImageView detailImageView;
	private IconManager iconManager;
	private ImageData imageItem;
	private IconThumbnailLoader iconThumbnailLoader;
    private ThumbnailDrawable.DrawType thumbnailDrawType = ThumbnailDrawable.DrawType.centerInside;

	private String iconType;
	
	/**
	 * It is read in onPreSetupViews, so setMessageTextShown must be called before the views are
	 * set up.
	 */
	private boolean messageTextShown = true;

	public ItemIconSelectionDialog (Context context
			, IconManager iconManager
			, ImageData imageItem
			, String iconType) {
		super(context);
		this.imageItem = imageItem;
		this.iconType = iconType;
		this.iconManager = iconManager;

        // Here the loader is used only to read the static thumbnail cache that it shares with the
        // grid dialog.
        iconThumbnailLoader = new IconThumbnailLoader(iconManager);
        
        if (iconType.equals(ImageUris.userType)) {
            thumbnailDrawType = ThumbnailDrawable.DrawType.centerCrop;
        }
        iconThumbnailLoader.setThumbnailDrawType(thumbnailDrawType);        
	}

	public void setMessageTextShown(boolean shown) {
	    messageTextShown = shown;
	}
	
	@Override
	protected void onPreSetupViews() {

		LayoutInflater inflater = this.getLayoutInflater();

		View rootView = inflater.inflate(R.layout.itemicon_detail_popup, null);

		detailImageView = (ImageView) rootView.findViewById(R.id.itemicon_detail_imageview);
		ViewGroup.LayoutParams containerLp = detailImageView.getLayoutParams();
		
        Resources res = getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int displayDensity = metrics.densityDpi;

        imageItem.getScaledWidth(displayDensity);
        int imageHeight = imageItem.getScaledHeight(displayDensity);
        
        int heightMin = res.getDimensionPixelSize(R.dimen.itemicon_selection_dialog_image_min_height);
        int heightMax = res.getDimensionPixelSize(R.dimen.itemicon_selection_dialog_image_max_height);
        // The height is clamped to the dimension range; if min resolves to 100 px and max to 300
        // px, a scaled height of 450 becomes 300 and 50 becomes 100.
        imageHeight = Math.min(heightMax, Math.max(imageHeight, heightMin));
        
        fillDetailImageContent(imageItem, detailImageView);

		// This writes to the params object taken from the view above, so the height applies when
		// the custom view is laid out.
		containerLp.height = imageHeight;

		TextView msgText = (TextView) rootView.findViewById(R.id.icon_change_message_text);
		if (messageTextShown) {
    		// The user type shows the wallpaper message; every other type shows the icon message.
    		if (iconType.equals(ImageUris.userType)) {
    			msgText.setText(R.string.wallpaper_change_dialog_msg);
    		} else {
				msgText.setText(R.string.icon_change_dialog_msg);
    		}
		} else {
		    msgText.setVisibility(View.GONE);
		}

		setCustomView(rootView);
	}

	protected final void fillDetailImageContent(ImageData imageData, ImageView iconImageView) {
		String imageUriString = imageData.getUri();

        Bitmap bitmap = iconThumbnailLoader.getCachedBitmap(imageUriString);
        // The cached grid thumbnail is shown right away with FIT_CENTER, so the dialog is not
        // empty while the full image loads.
        if (bitmap != null) {
            setBitmapToIconView(bitmap, iconImageView, false);
            detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // The tag is the ImageData itself; onPostExecute compares it with equals before applying
        // the result.
        iconImageView.setTag(imageData);

		ProgressListener progressListener = null;
		CheckAndMyIconDownloadTask iconSettingTask = new CheckAndMyIconDownloadTask(imageData, iconImageView, progressListener);
		iconSettingTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
	}

		class CheckAndMyIconDownloadTask extends
		AsyncTask<Void, Void, Bitmap> {

		private ImageData imageData;
		private ProgressListener progressListener;
		private Throwable errorCause;
		private ImageView imageView;

		public CheckAndMyIconDownloadTask(ImageData imageData, ImageView imageView, ProgressListener progressListener) {
			this.imageData = imageData;
			this.progressListener = progressListener;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			String contentType = imageData.getContentType();
			String imageUriString = imageData.getUri();

			try {
			// A null content type throws inside the try and ends as a null result, like any other
			// failure.
			if(contentType.equals("myicon")) {
				IconCache iconLoader = new IconCache(iconManager, new IconDownloader(), null);
				if(!iconLoader.isCached(imageUriString)) {
					// With no progress listener, a null callback is passed to saveMyIcon.
					iconLoader.saveMyIcon(imageUriString, progressListener == null ? null : progressListener::onProgressUpdate);
				}
			} 
			
			IconLoaderBase.BitmapResult mipmapBitmap;				
            mipmapBitmap = iconManager.loadIconResult(imageUriString);
            		

			if(mipmapBitmap != null) {
				return mipmapBitmap.bitmap;
			}
			} catch(Throwable e) {
				// Any failure yields null, and onPostExecute then shows the error image if the view is empty.
				errorCause = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A result is applied only while the view is still tagged with this ImageData. A null
			// result shows the error image only if the view is empty, so a failed load keeps the
			// cached thumbnail.
			if(imageData.equals(imageView.getTag())
					&& (result != null || imageView.getDrawable() == null)) {
				setBitmapToIconView(result, imageView, true);
			}
		}

	}

	/**
	 * Unlike the loader's version, this sets no scale type. The fade-in is skipped when the view
	 * already has a drawable, so the full image replaces the thumbnail without a flash.
	 */
	private void setBitmapToIconView(Bitmap bitmap, ImageView imageView, boolean doingAnimation) {
		Context context = imageView.getContext();

		Drawable iconDrawable;
		if(bitmap != null) {
			iconDrawable = new ScaledBitmapDrawable(bitmap);
		} else {
			iconDrawable = context.getResources().getDrawable(R.drawable.ic_myicon_error);
		}

		if (iconDrawable != null) {
			boolean doAnimation = doingAnimation;
			if (imageView.getDrawable() != null)
				doAnimation = false;

			imageView.setImageDrawable(iconDrawable);
			if (doAnimation) {
			    imageView.setAlpha(0f);
                imageView.animate().alpha(1).start();
			} else {
			    imageView.setAlpha(1);
			}
		}

	}
	
}
