/*
 * Loads icons backed by ImageData records, found through the DAO by the uri with its query
 * stripped; only preset and user images are served. Crop parameters in the uri produce a
 * transformed copy of the record whose offsets, size and rotation drive both measureSize and the
 * crop in decodeBitmap. loadIcon measures, picks a sample size and decodes through the base-class
 * cache. loadBitmap prefers the stored thumbnail and rebuilds it from the full image when it is
 * missing. decodeBitmap reads either a plain image file or, through IconReader, an icon file, then
 * crops, rotates and shrinks the result to fit the screen.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.common.ui.imagecrop.BitmapResizingUtils;
import com.quabevik.common.util.BitmapUtils;

import app.effect.FileUtils2;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import iconfile.IconHeader;
import iconfile.IconReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageDataIconLoader extends IconLoaderBase {
	public Context context;
    public ImageDataDao imageDataDao;

	public ImageDataIconLoader(Context context) {
		super(context);
		this.context = context;
        LauncherApplication appModel = LauncherApplication.getInstance2();
        // The DAO comes from the application instance, so the application must be set up before
        // this loader is built.
        this.imageDataDao = appModel.getImageDataDao();
	}

    @Override
	public BitmapResult loadIcon(String uriString, int reqWidth, int reqHeight, Object cache) throws IOException {
		// Image data is looked up by the uri without its query parameters.
		String strippedUri = stripQuery(uriString);
    	ImageData imageData = imageDataDao.findByUri(strippedUri);

		if (imageData == null) {
			return null;
		}
		String resourceType = imageData.getType();
		// Any other resource type yields null rather than an error.
		if (!resourceType.equals(ImageUris.presetType) && !resourceType.equals(ImageUris.userType)) {
			return null;
		}

		String imagePath = imageData.getData();
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}

		boolean needToApplyUriTransforms = false;

		Uri uri = Uri.parse(uriString);
		if (IconUtils.hasCropParams(uri)) {
			// The copy's uri is the full uri including its query, so each crop gets its own cache
			// key below, separate from the uncropped image.
			imageData = applyUriTransform(imageData, uri);
			needToApplyUriTransforms = true;
		}

		Point size = measureSize(uriString, imageData, isDpiConversionEnabled());
		int w = size.x;
		int h = size.y;

		int sampleSize = calculateSampleSize(w, h, reqWidth, reqHeight);
		// The cache key uses the record's uri rather than the stripped lookup uri, so cropped and
		// uncropped variants don't share entries.
		String imageUuid = imageData.getUri();

		CacheKey destKey = new CacheKey(imageUuid, null, sampleSize);
    	Bitmap dest = getCachedBitmap(destKey);
    	if (dest == null) {
    		// This flag switches decodeBitmap from a plain file decode to the IconReader
    		// path.
    		boolean premultipliedAlpha = IconUtils.isMyIconUriString(imageUuid);

			Bitmap src = getCachedBitmap(new CacheKey(imageUuid, null, 1));
			if (src == null) {
				src = decodeBitmap(imageData, new File(imagePath), needToApplyUriTransforms, premultipliedAlpha);
			}
    		if (src != null) {
    			dest = downsampleBitmap(src, sampleSize, 1.5F);
    			if (dest != null) {
    				putCachedBitmap(destKey, dest);
    			}
	    	}
    	}
		// w and h are the measured size from measureSize, which can differ from the bitmap's real
		// size after sampling and screen-fit scaling.
		return dest != null ? new BitmapResult(dest, w, h, null) : null;
	}

	@Override
	public Point getIconSize(String uriString, Object cache) {
    	ImageData imageData = imageDataDao.findByUri(stripQuery(uriString));
		return measureSize(uriString, imageData, isDpiConversionEnabled());
	}

	@Override
	public Bitmap loadBitmap(String uriString, Object cache) throws IOException {
		Uri uri = uriString != null ? Uri.parse(uriString) : null;
		boolean shouldLoadIcon = uri != null && IconUtils.hasCropParams(uri);

		// Cropped images skip the thumbnail and are built from the full image instead.
		if (shouldLoadIcon) {
			BitmapResult br = loadIcon(uriString, -1, -1, cache);
			if (br != null) {
				return BitmapResizingUtils.resizeBitmap(br.bitmap, 0, 16384);
			} else return null;
		}

		// Image data is looked up by the uri without its query parameters.
		uriString = stripQuery(uriString);

		ImageData imageData = imageDataDao.findByUri(uriString);

		if (imageData == null) {
			return null;
		}
		String resourceType = imageData.getType();
		if (!resourceType.equals(ImageUris.presetType) && !resourceType.equals(ImageUris.userType)) {
			return null;
		}

		Bitmap bitmap = null;
		boolean loaded = true;

		// First, load the thumbnail
		String thumbPath = imageData.getThumb();
		if (!TextUtils.isEmpty(thumbPath)) {
			try {
				boolean premultipliedAlpha = IconUtils.isMyIconUriString(uriString);
				bitmap = decodeBitmap(imageData, new File(thumbPath), false, premultipliedAlpha);
			}
			catch (Exception e) {
				// An IOException while storage is unavailable marks the load as failed, so the
				// thumbnail is not deleted and rebuilt below while the file may only be
				// unreachable.
				if (e instanceof IOException && FileUtils2.isStorageUnavailable()) loaded = false;
			}
		}

		// Regeneration happens only for image uris, and only when no thumbnail bitmap could be
		// decoded.
		if (bitmap == null && IconUtils.isImageUriString(uriString) && loaded) {
			// Was thumb missing? Regenerate it then...

			if (!TextUtils.isEmpty(thumbPath)) {
				File file = new File(thumbPath);
				file.delete();
			}

			BitmapResult br = loadIcon(uriString, -1, -1, cache);
			if (br != null) {
	            IconManager im = LauncherApplication.getInstance2().getIconManager();
	            bitmap = BitmapResizingUtils.resizeBitmap(br.bitmap, 0, 16384);
				if (bitmap != null) {
					File file = im.createThumbFile();
					FileUtils2.prepareFile(file);
					// If saving fails, the new file is removed and null is returned even though a
					// bitmap was built; on success the record's thumbnail path is updated through
					// the DAO.
					if (!IconManager.ImageEncoder.saveBitmap(context, file, bitmap, false)) {
						file.delete();
						return null;
					}
					imageData.setThumb(file.getAbsolutePath());
					imageDataDao.update(imageData);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Works on a copy, so the record returned by the DAO keeps its stored offsets and size. The
	 * crop fields and the degree are overwritten only when the uri yields a crop rect.
	 */
	public final ImageData applyUriTransform(ImageData imageData, Uri uri) {
		ImageData clonedImageData = new ImageData();
		clonedImageData.copyFrom(imageData);
		clonedImageData.setUri(uri.toString());

		Rect crop = IconUtils.getCropRect(uri);
		float degree = IconUtils.getCropDegree(uri);
		if (crop != null) {
			clonedImageData.setDx(crop.left);
			clonedImageData.setDy(crop.top);
			clonedImageData.setWidth(crop.width());
			clonedImageData.setHeight(crop.height());
			clonedImageData.setDegree(degree);
		}
		return clonedImageData;
	}

	public final Bitmap decodeBitmap(ImageData imageData, File imageFile, boolean applyUriTransforms, boolean premultipliedAlpha) throws IOException {
		String imageId = imageData.getUri();
		// decode
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 drops the alpha channel and halves memory per pixel compared to ARGB_8888;
		// dithering softens the reduced colour depth.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;

        Bitmap bitmap = null;
        if (!premultipliedAlpha) {
            FileInputStream in = new FileInputStream(imageFile);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } else {
			final String themeId = IconUtils.getFirstSegmentOf(imageId);

			// IconManager picks the key for the format the file is stored in
			IconReader opener = IconManager.openIconReader(themeId, imageFile);
			IconHeader header = opener.header;

			bitmap = BitmapFactory.decodeStream(opener, null, options);
			if (bitmap != null) {
				// The density comes from the icon file's header, so the bitmap scales according to
				// the dpi it was stored at.
				bitmap.setDensity(header.dpi);
			}

            opener.close();
        }

		if (bitmap == null) {
			return null;
		}

		if (applyUriTransforms) {
			// crop
			int srcX = imageData.getDx();
			int srcY = imageData.getDy();
			int srcWidth = imageData.getWidth();
			int srcHeight = imageData.getHeight();
			float degree = imageData.getDegree();
			Matrix m = new Matrix();
			if (degree != 0f) {
				m.preRotate(degree);
			}

			Bitmap cropped = null;
			try {
				// Bitmap.createBitmap throws IllegalArgumentException when the crop rectangle
				// falls outside the decoded bitmap; that is caught and the uncropped bitmap is
				// kept.
				cropped = Bitmap.createBitmap(bitmap, srcX, srcY, srcWidth, srcHeight, m, true);
			} catch (IllegalArgumentException e) {
			}

			// createBitmap can return the same instance when nothing changes, so the source is
			// recycled only when a new bitmap came back.
			if (cropped != null && cropped != bitmap) {
				bitmap.recycle();
				bitmap = cropped;
			}
		}

		// resize
		int width = screenWidth;
		int height = screenHeight;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap finalBitmap = null;
    	// The bitmap keeps its aspect ratio while fitting the screen, e.g. 2160x1920 on a
    	// 1080x1920 screen gives ratio min(0.5, 1.0) = 0.5 and a 1080x960 result; smaller bitmaps
    	// are left unscaled.
    	if (w > width || h > height) {
    		float ratio = Math.min((float)width/w, (float)height/h);
    		finalBitmap =
    			Bitmap.createScaledBitmap(bitmap,
    					(int)(w*ratio), (int)(h*ratio), true);
    	}
    	if (finalBitmap != null && finalBitmap != bitmap) {
    		bitmap.recycle();
    		bitmap = finalBitmap;
    	}

		return bitmap;
	}

	/**
	 * Returns null when there is no record. With crop params, the size is the bounding box of the
	 * crop rectangle after rotation: a 100x50 crop rotated 90 degrees measures 50x100. That branch
	 * reads the preference directly, so the dpiConversion argument only affects uncropped images.
	 */
	public final Point measureSize(String uriString, ImageData imageData, boolean dpiConversion) {
		Point sz = new Point();

		Uri uri = Uri.parse(uriString);
		if (IconUtils.hasCropParams(uri)) {
			if (imageData == null) return null;

			imageData = applyUriTransform(imageData, uri);
			Matrix m = new Matrix();
			if (imageData.getDegree() != 0f) {
				m.preRotate(imageData.getDegree());
			}

			RectF rect = new RectF(imageData.getDx(), imageData.getDy(),
					imageData.getDx() + imageData.getWidth(), imageData.getDy() + imageData.getHeight());
			m.mapRect(rect);

			int srcDensity = imageData.getDpi();
			if (isDpiConversionEnabled() && srcDensity != densityDpi) {
				sz.x = BitmapUtils.convertDimensition(srcDensity, densityDpi, (int) rect.width());
				sz.y = BitmapUtils.convertDimensition(srcDensity, densityDpi, (int) rect.height());
			} else {
				sz.x = (int) rect.width();
				sz.y = (int) rect.height();
			}
		} else {
			if (imageData == null) return null;

			if (dpiConversion) {
				int scaledWidth = imageData.getScaledWidth(densityDpi);
				int scaledHeight = imageData.getScaledHeight(densityDpi);
				sz = new Point(scaledWidth, scaledHeight);
			}
			else {
				sz = new Point(imageData.getWidth(), imageData.getHeight());
			}
		}
		return sz;
	}

    public final boolean isDpiConversionEnabled() {
		// The icon size optimization preference switches dpi-based size conversion on in
		// measureSize.
		return LauncherPrefsKeys.NotificationPrefs.iconSizeOptimization.getValue(context);
    }
}
