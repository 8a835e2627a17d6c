/*
 * Serves the same bundled transparency bitmap for every uri. loadIcon caches it under the
 * query-stripped uri with sample size 1 and reports the bitmap's own dimensions. getIconSize gives
 * no size, and loadBitmap reads the resource directly without going through the cache.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.buzzhome.R;

public class TransparentIconLoader extends IconLoaderBase {
    public Context context;

    public TransparentIconLoader(Context context) {
        super(context);
        this.context = context;
    }

	@Override
	public BitmapResult loadIcon(String uriString, int reqWidth, int reqHeight, Object cache) {
		uriString = stripQuery(uriString);
		
		CacheKey destKey = new CacheKey(uriString, null, 1);
    	Bitmap dest = getCachedBitmap(destKey);
    	if (dest == null) {
    		Drawable drable = context.getResources().getDrawable(R.drawable.icon_transparency);
    		// The cast requires the resource to be a BitmapDrawable, and the cached bitmap is that
    		// drawable's own bitmap.
    		dest = ((BitmapDrawable)drable).getBitmap();
    		putCachedBitmap(destKey, dest);
    	}
		BitmapResult bitmapResult = new BitmapResult(dest, dest.getWidth(), dest.getHeight());
		return bitmapResult;
	}

	@Override
	public Point getIconSize(String uriString, Object cache) {
		// Callers always get null here, so any size must come from the bitmap returned by
		// loadIcon.
		return null;
	}

	@Override
	public Bitmap loadBitmap(String uriString, Object cache) {
		Drawable drable = context.getResources().getDrawable(R.drawable.icon_transparency);
		Bitmap src = ((BitmapDrawable)drable).getBitmap();
		return src;
	}
}
