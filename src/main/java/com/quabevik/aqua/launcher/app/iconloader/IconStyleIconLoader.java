/*
 * Renders styled icons. The style named in the URI is drawn over a drawable or bitmap passed as
 * extra. Results are kept in the base class's bitmap cache at the computed mipmap level. loadIcon
 * first tries that cached level, then the original-size entry, and only then renders at the
 * drawer's intrinsic size. It downsamples the result and stores it under the mipmap-level key.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.folder.FolderIconDrawable;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDrawer;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import java.io.IOException;

public class IconStyleIconLoader extends IconLoaderBase {

	private Context context;

	public IconStyleIconLoader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Point getIconSize(String uriString, Object extra) {
		Point size = new Point();

		Drawable drawable = null;
		// Only a Drawable extra affects the size. A Bitmap or any other extra is measured as null.
		if (extra instanceof Drawable) {
			drawable = (Drawable) extra;
		}

		new IconStyleDrawer(context).getIntrinsicSize(drawable, size);

		return size;
	}

	@Override
	public BitmapResult loadIcon(String uriString, int width,
			int height, Object extra) throws IOException {
		Point intrinsicSize = getIconSize(uriString, extra);
		int originWidth = intrinsicSize.x;
		int originHeight = intrinsicSize.y;

		// A FolderIconDrawable extra skips both cache reads, so it is redrawn on every call. The
		// downsampled result is still stored in the cache.
		boolean ignoreReferredBitmap = extra instanceof FolderIconDrawable;

		// get cached mipmap bitmap holder
		int mipmapLevel = calculateSampleSize(originWidth, originHeight, width,
				height);
		CacheKey key = new CacheKey(uriString, extra, mipmapLevel);
		Bitmap mipmapBitmap = !ignoreReferredBitmap ? getCachedBitmap(key)
				: null;

		if (mipmapBitmap == null) {
			// get cached origin size bitmap holder
			CacheKey originSizeKey = new CacheKey(uriString, extra, 1);
			// Level 1 is the original-size entry. The render below stores only the downsampled
			// bitmap, under key, so this entry is found only when mipmapLevel is itself 1.
			Bitmap originSizeBitmap = !ignoreReferredBitmap ? getCachedBitmap(originSizeKey)
					: null;

			if (originSizeBitmap == null) {
				// need to create the origin size bitmap(because we can not get
				// the cached one)

				// create the origin size bitmap
				originSizeBitmap = Bitmap.createBitmap(originWidth, originHeight,
						Bitmap.Config.ARGB_8888);
				
				// create the canvas for drawing in originSizeBitmap
				Canvas canvas = new Canvas(originSizeBitmap);
				// prepare parameters for drawing

				// iconStyleInfo
				String iconStyleId = IconUtils.getIconStyleName(uriString);
				IconStyleInfo iconStyleInfo = IconStyleCache.INSTANCE
						.getIconStyle(iconStyleId);

				// drawable
				Drawable drawable = null;
				// A Bitmap extra is wrapped in a ScaledBitmapDrawable. Any other extra draws the
				// style with a null drawable.
				if (extra instanceof Drawable) {
					drawable = (Drawable) extra;
				} else if (extra instanceof Bitmap) {
					drawable = new ScaledBitmapDrawable((Bitmap) extra);
				}

				// bounds
				Rect bounds = new Rect(0, 0, originWidth, originHeight);
				
				// draw using common draw routine
				IconStyleDrawer iconStyleDrawHelper = new IconStyleDrawer(context);
				boolean success = iconStyleDrawHelper.draw(canvas, drawable, iconStyleInfo, bounds);
				// A failed draw throws rather than returning a blank bitmap.
				if (!success) {
					throw new RuntimeException("styled icon draw failed, of " + uriString + ". drawable is " + drawable);
				}
			}

			if (originSizeBitmap != null) {
				float scale = 1.5f;

				// create the mipmap bitmap from the origin size bitmap using the calculated mipmapLevel
				mipmapBitmap = downsampleBitmap(originSizeBitmap,
						mipmapLevel, scale);

				if (mipmapBitmap != null) {
					// put with the key
					putCachedBitmap(key, mipmapBitmap);
				}
			}
		}

		// The reported width and height are the intrinsic size, not the downsampled bitmap's size.
		return mipmapBitmap != null ? new BitmapResult(mipmapBitmap, originWidth, originHeight) : null;
	}

	@Override
	public Bitmap loadBitmap(String uriString, Object extra)
			throws IOException {
		// Passes -1 for both sizes and returns only the bitmap. Any extra is passed through
		// unchanged.
		BitmapResult mipmapBitmap = loadIcon(uriString, -1, -1, extra);
		return mipmapBitmap != null ? mipmapBitmap.bitmap : null;
	}

}
