/*
 * Loads the title image of the icon style named in the URI. The image is decoded from that style's
 * directory and downsampled to the computed mipmap level. Downsampled bitmaps are cached by the
 * base class. The lookup order matches the styled-icon loader, but the cache is always read, and
 * the reported size is the drawer's intrinsic size for a null drawable.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDrawer;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import app.fenrevio.icons.IconUtils;

import java.io.File;
import java.io.IOException;

public class IconStyleTitleImageLoader extends IconLoaderBase {
	
	private Context context;
	
	public IconStyleTitleImageLoader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Point getIconSize(String uriString, Object extra) {
		Point size = new Point();

		Drawable drawable = null;
		// extra is ignored here, so every title image reports the same intrinsic size.
		new IconStyleDrawer(context).getIntrinsicSize(drawable, size);

		return size;
	}

	@Override
	public BitmapResult loadIcon(String uriString, int width,
			int height, Object extra) throws IOException {
		Point intrinsicSize = getIconSize(uriString, extra);
		int originWidth = intrinsicSize.x;
		int originHeight = intrinsicSize.y;

		// get cached mipmap bitmap holder
		int mipmapLevel = calculateSampleSize(originWidth, originHeight, width,
				height);
		CacheKey key = new CacheKey(uriString, extra, mipmapLevel);
		// Unlike the styled-icon loader, no extra type bypasses the cache.
		Bitmap mipmapBitmap = getCachedBitmap(key);

		if (mipmapBitmap == null) {
			// get cached origin size bitmap holder
			CacheKey originSizeKey = new CacheKey(uriString, extra, 1);
			Bitmap originSizeBitmap = getCachedBitmap(originSizeKey);

			if (originSizeBitmap == null) {
				// need to load the title bitmap(because we can not get
				// the cached one)

				Bitmap titleBitmap = Bitmap.createBitmap(originWidth, originHeight,
						Bitmap.Config.ARGB_8888);
				
				// iconStyleInfo
				String iconStyleId = IconUtils.getIconStyleName(uriString);
				IconStyleInfo iconStyleInfo = IconStyleCache.INSTANCE
						.getIconStyle(iconStyleId);
				
				// loading image
				final String titleImageFilename = iconStyleInfo.getTitleImageFilename();
				File styleDir = IconStyleCache.INSTANCE.getStyleDir(context, iconStyleId);
				File titleImageFile = new File(styleDir, titleImageFilename);
				Bitmap titleImageBitmap = BitmapFactory.decodeFile(titleImageFile.getAbsolutePath());
				
				// If the file is missing or cannot be decoded, decodeFile returns null. Nothing is
				// then cached, and loadIcon returns null.
				originSizeBitmap = titleImageBitmap;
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

		// The reported size is the intrinsic size, not the decoded image's own size.
		return mipmapBitmap != null ? new BitmapResult(mipmapBitmap, originWidth, originHeight) : null;
	}

	@Override
	public Bitmap loadBitmap(String uriString, Object extra)
			throws IOException {
		// Passes -1 for both sizes. A null result from loadIcon becomes a null bitmap.
		BitmapResult mipmapBitmap = loadIcon(uriString, -1, -1, extra);
		return mipmapBitmap != null ? mipmapBitmap.bitmap : null;
	}
}
