package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.launcher.app.iconstyle.IconStyleDrawHelper;
import com.quabevik.aqua.launcher.app.iconstyle.IconStyleInfoCache;
import app.fenrevio.icons.IconUtils;

import java.io.File;
import java.io.IOException;

/**
 * Loads an icon style's title image from its style storage and caches scaled copies per mipmap
 * level.
 */
public class IconStyleTitleImageLoader extends IconLoaderBase {
	
	private Context context;
	
	public IconStyleTitleImageLoader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Point getImageIntrinsicSize(String uriString, Object extra) {
		Point size = new Point();

		Drawable drawable = null;
		// The size always comes from a null drawable; extra is not consulted.
		new IconStyleDrawHelper(context).getIntrinsicSize(drawable, size);

		return size;
	}

	@Override
	public MipmapBitmap getBitmap(String uriString, int width,
			int height, Object extra) throws IOException {
		Point intrinsicSize = getImageIntrinsicSize(uriString, extra);
		int originWidth = intrinsicSize.x;
		int originHeight = intrinsicSize.y;

		// get cached mipmap bitmap holder
		int mipmapLevel = getIconMipMapLevel(originWidth, originHeight, width,
				height);
		IconBitmapKey key = new IconBitmapKey(uriString, extra, mipmapLevel);
		Bitmap mipmapBitmap = getReferedIconBitmap(key);

		if (mipmapBitmap == null) {
			// get cached origin size bitmap holder
			IconBitmapKey originSizeKey = new IconBitmapKey(uriString, extra, 1);
			Bitmap originSizeBitmap = getReferedIconBitmap(originSizeKey);

			if (originSizeBitmap == null) {
				// need to load the title bitmap(because we can not get
				// the cached one)

				Bitmap titleBitmap = Bitmap.createBitmap(originWidth, originHeight,
						Bitmap.Config.ARGB_8888);
				
				// iconStyleInfo
				String iconStyleId = IconUtils.getIconStyleName(uriString);
				// The style must already be in IconStyleInfoCache, because its title filename is
				// read without a check.
				IconStyleInfo iconStyleInfo = IconStyleInfoCache.getInstance()
						.getIconStyle(iconStyleId);
				
				// loading image
				final String titleImageFilename = iconStyleInfo.getTitleImageFilename();
				File styleDir = IconStyleInfoCache.getStyleStorage(context, iconStyleId);
				File titleImageFile = new File(styleDir, titleImageFilename);
				Bitmap titleImageBitmap = BitmapFactory.decodeFile(titleImageFile.getAbsolutePath());
				
				// Null if decoding fails. The method then returns null and caches nothing.
				originSizeBitmap = titleImageBitmap;
			}

			if (originSizeBitmap != null) {
				float scale = 1.5f;

				// create the mipmap bitmap from the origin size bitmap using the calculated mipmapLevel
				mipmapBitmap = createMipMapBitmap(originSizeBitmap,
						mipmapLevel, scale);

				if (mipmapBitmap != null) {
					// put with the key
					putReferedIconBitmap(key, mipmapBitmap);
				}
			}
		}

		// Reports the intrinsic size even when the decoded image has a different size.
		return mipmapBitmap != null ? new MipmapBitmap(mipmapBitmap, originWidth, originHeight) : null;
	}

	@Override
	public Bitmap getThumbnailBitmap(String uriString, Object extra)
			throws IOException {
		MipmapBitmap mipmapBitmap = getBitmap(uriString, -1, -1, extra);
		return mipmapBitmap != null ? mipmapBitmap.getBitmap() : null;
	}
}
