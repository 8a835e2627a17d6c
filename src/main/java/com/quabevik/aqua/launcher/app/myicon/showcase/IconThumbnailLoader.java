/*
 * Loads thumbnails for ImageData entries into ImageViews. loadIconImage first checks a static LRU
 * cache keyed by URI and, on a miss, starts an ImageLoadTask on the image decoding executor. In
 * the background the task picks a source by URI: MediaStore mini thumbnails for external image
 * content, otherwise the IconManager, which first downloads a fenrevio icon that is not stored
 * locally. onPostExecute caches every non-null result, but applies it only if the view's tag still
 * holds the same URI, so recycled views never show a stale image. loadTaskPool maps URIs to
 * running tasks so that cancel and cancelLoad can stop them.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloader;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.common.util.ThreadPoolManager;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IconThumbnailLoader {

	/**
	 * Because sizeOf returns the byte count, the limit is 5 * 1024 * 1024 = 5,242,880 bytes of
	 * bitmaps; a 100x100 ARGB_8888 bitmap takes 40,000 bytes, so about 131 of them fit before the
	 * least recently used is evicted.
	 */
	private static final int BITMAP_CACHE_SIZE = 5 * 1024 * 1024;
	/**
	 * The cache is static, so every loader instance shares it; a thumbnail cached by the grid
	 * dialog is found by getCachedBitmap in the selection dialog.
	 */
	final static LruCache<String, Bitmap> sThumbnailBitmapCache = new LruCache<String, Bitmap>(BITMAP_CACHE_SIZE) {
        @Override
        protected int sizeOf(String uri, Bitmap bitmap) {
            return bitmap.getByteCount();
        };
    };

	private IconCache iconLoader;
	private IconManager iconManager;
	/**
	 * Tasks are keyed by URI, so a second task for the same URI replaces the first entry; the
	 * older task's later callbacks then leave the map alone because the entry no longer points to
	 * them.
	 */
	private final Map<String, ImageLoadTask> loadTaskPool = new HashMap<String, ImageLoadTask>();
    /**
     * Only centerInside and centerCrop are mapped to scale types; any other value leaves the
     * view's scale type as it was.
     */
    private ThumbnailDrawable.DrawType drawType = ThumbnailDrawable.DrawType.centerInside;

	public IconThumbnailLoader(IconManager iconManager) {
        this.iconManager = iconManager;
        // This IconCache is used only on the fenrevio download path, to save the original icon's
        // thumb.
        iconLoader = new IconCache(iconManager, new IconDownloader(), null);
	}

    public void setThumbnailDrawType(ThumbnailDrawable.DrawType drawType) {
        this.drawType = drawType;
    }
	
	public void loadIconImage(ImageData imageData, ImageView imageView) {
	    // A null imageData returns without touching the view, so it keeps whatever it showed
	    // before.
	    if (imageData == null) return;
	    
		String uriString = imageData.getUri();
		// The tag is set before any task starts; onPostExecute compares it with the task's URI to
		// decide whether the view still wants this image.
		imageView.setTag(uriString);
		// Stops a fade-in left from an earlier bind of this recycled view, so that animation
		// cannot keep changing alpha after the new bind.
		imageView.animate().cancel();

		Bitmap bitmap = sThumbnailBitmapCache.get(uriString);
		// On a miss this sets null, which clears the previous image, so a recycled view stays
		// blank while loading.
		imageView.setImageBitmap(bitmap);
		if (bitmap == null) {
    		ImageLoadTask loadTask = new ImageLoadTask(imageData, imageView);
    		loadTask.executeOnExecutor(ThreadPoolManager.getImageDecodingExecutor());
		} else {
		    // A cache hit is shown at once with no fade-in.
		    setBitmapToIconView(bitmap, imageData, imageView, false);
		}
	}

	public Bitmap getCachedBitmap(String uriString) {
	    return sThumbnailBitmapCache.get(uriString);
	}

	public void cancel(String uri) {
		// If no task is registered for the URI, nothing happens.
		ImageLoadTask task = loadTaskPool.get(uri);
		if (task != null)
			task.cancel(true);
	}
	
	public void cancelLoad() {
		for (ImageLoadTask task : loadTaskPool.values()) {
			task.cancel(true);
		}
	}	

	private void setBitmapToIconView(Bitmap bitmap, ImageData imageData, ImageView imageView, boolean doingAnimation) {
		Context context = imageView.getContext();

		Drawable iconDrawable;
		// A null bitmap means loading failed; the error drawable is then shown unscaled with
		// CENTER.
		if(bitmap != null) {
			iconDrawable = new ScaledBitmapDrawable(bitmap);
            if (drawType == ThumbnailDrawable.DrawType.centerInside) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (drawType == ThumbnailDrawable.DrawType.centerCrop) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
		} else {
			iconDrawable = context.getResources().getDrawable(R.drawable.ic_myicon_error);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
		}

		if (iconDrawable != null) {
			imageView.setImageDrawable(iconDrawable);

			// Fresh loads fade in from alpha 0 to 1; otherwise alpha is reset to 1 in case an
			// earlier fade was cancelled partway.
			if (doingAnimation) {
			    imageView.setAlpha(0f);
                imageView.animate().alpha(1).start();
			} else {
			    imageView.setAlpha(1);
			}
		}

	}


	/**
	 * Runs on a worker thread. Every failure ends as null, which setBitmapToIconView turns into
	 * the error image.
	 */
	protected final Bitmap getImageIconBitmapOnBackground(Context context,
			ImageData imageData) {
		Bitmap bitmap = null;

		String iconUri = imageData.getUri();
		// For a URI such as ".../images/media/42", the last segment 42 is parsed as the image id.
		// A non-numeric segment throws, and the throwable is caught and gives null.
		if(iconUri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
			Uri externalIconUri = Uri.parse(iconUri);
			String lastPath = externalIconUri.getLastPathSegment();
			try {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.valueOf(lastPath), MediaStore.Images.Thumbnails.MINI_KIND, null);
			} catch (Throwable e) {
			    e.printStackTrace();
			    bitmap = null;
			}

		} else {
		    IconManager iconManager = this.iconManager;

		    try {
		        // Failures here are swallowed on purpose, so that the download branch below still
		        // runs when the bitmap is null.
		        bitmap = iconManager.loadBitmap(iconUri);
		    } catch (Throwable e) {
		    }

			// A fenrevio icon that is not stored locally is fetched first as the original. Its
			// ImageData is registered if the DAO has none. If the URI carries crop info, the
			// cropped variant is then loaded as well.
			if(bitmap == null && IconUtils.isMyIconUriString(iconUri)) {
			    String validIconUri = iconManager.normalizeUri(iconUri);
			    ImageData iconData = iconManager.dao.findByUri(validIconUri);
			    try {
			        boolean hasImageDataOnDAO = true;
			    	if (iconData == null) {
			    		iconData = imageData;
			    		hasImageDataOnDAO = false;
			    	}

			        String originIconUri = validIconUri;
			        // The thumb is on cache when the row names a thumb file that exists.
			        if(TextUtils.isEmpty(iconData.getThumb()) || !new File(iconData.getThumb()).exists()) {
			            // The caller's ImageData is added only when the DAO has no row for the
			            // normalized URI, so repeated misses do not insert it twice.
			            if (!hasImageDataOnDAO)
			                iconManager.dao.add(iconData);
			            iconLoader.saveThumb(originIconUri, null);
			        }

			        String customIconUri = iconUri;
			        // A URI with crop parameters loads the cropped variant, which is saved only if
			        // not yet cached; without them, the original just fetched is loaded.
			        if (IconUtils.hasCropParams(Uri.parse(customIconUri))) {
			            IconCache customIconLoader = new IconCache(iconManager, new IconDownloader(), null);
			            if (!customIconLoader.isCached(customIconUri))
			                customIconLoader.saveMyIcon(customIconUri, null);

                        bitmap = iconManager.loadBitmap(customIconUri);
			        } else {
                        bitmap = iconManager.loadBitmap(originIconUri);
			        }


			    } catch (Throwable e) {
			        e.printStackTrace();
			        if(e instanceof IOException && !LauncherApplication.isExternalStorageWritable())
			            new ExternalStorageNotAvailableException(e);

			        bitmap = null;
			    }
			}
		}

		return bitmap;
	}
	/**
	 * Lifecycle: onPreExecute registers the task, doInBackground loads the bitmap, and
	 * onPostExecute or onCancelled unregisters it if the pool still points at it.
	 */
	class ImageLoadTask extends
	AsyncTask<Void, Void, Bitmap> {

private ImageData imageData;
private ImageView targetView;

public ImageLoadTask(ImageData imageData,
		ImageView targetView) {
	super();
	this.imageData = imageData;
	this.targetView = targetView;

}

@Override
protected void onPreExecute() {
	// This runs on the main thread before the background work starts, so cancel(uri) can reach the
	// task while it loads.
	loadTaskPool.put(imageData.getUri(), this);
}

@Override
protected Bitmap doInBackground(Void... params) {
	return getImageIconBitmapOnBackground(targetView.getContext(), imageData);
}

@Override
protected void onCancelled() {
	// the pool is keyed by uri; only drop the entry if it still refers to this task
	String uri = imageData.getUri();
	if (loadTaskPool.get(uri) == this)
		loadTaskPool.remove(uri);

}

@Override
protected void onPostExecute(Bitmap result) {
	String loadingReqUri = (String) targetView.getTag();
	// The result is cached even when the view has moved on, so a later bind of the same URI hits
	// the cache.
	if (result != null)
        sThumbnailBitmapCache.put(imageData.getUri(), result);

	// A null or different tag means the view was rebound to another item; the bitmap is then only
	// cached.
	if(loadingReqUri != null && loadingReqUri.equals(imageData.getUri())) {
	    setBitmapToIconView(result, imageData, targetView, true);
	}
	String uri = imageData.getUri();
	if (loadingTaskMatches(uri))
		loadTaskPool.remove(uri);
}

private boolean loadingTaskMatches(String uri) {
	return loadTaskPool.get(uri) == this;
}

}

}
