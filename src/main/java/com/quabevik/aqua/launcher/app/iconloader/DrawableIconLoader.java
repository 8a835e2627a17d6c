/*
 * Loads icons from drawable resources of installed packages, addressed by a uri whose first two
 * path segments are the package name and the resource name. getDrawableInfo loads the drawable
 * once to record its intrinsic size and whether it is a nine-patch, and keeps that per
 * query-stripped uri. loadIcon and loadBitmap use that size to pick a sample size.
 * loadDrawableBitmap then produces the bitmap, reusing base-class cache entries for that sample
 * size or for sample size 1 before it loads the drawable again.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;

import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import app.cache.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawableIconLoader extends IconLoaderBase {
	/**
	 * Keyed by the query-stripped uri string. Only drawables that were found are stored, so a
	 * missing one is looked up again on every call.
	 */
	public Map<String, DrawableInfo> drawableInfoCache = new HashMap<String, DrawableInfo>();
	public Context context;
	
	public DrawableIconLoader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public BitmapResult loadIcon(String uriString, int reqWidth, int reqHeight, Object cache) {
		uriString = stripQuery(uriString);

		Uri uri = Uri.parse(uriString);
		
		DrawableInfo drawableInfo = getDrawableInfo(uri);
		if (drawableInfo == null) {
			return null;
		}

		// Nine-patch icons are refused here by an exception, while loadBitmap still renders them
		// at a fixed size.
		if (drawableInfo.type == DrawableInfo.Type.NinePatch) {
			throw new NinepatchDrawbleDetectedException();
		}
		
		Point sz = drawableInfo.size;
		int w = sz.x;
		int h = sz.y;

		int sampleSize = calculateSampleSize(w, h, reqWidth, reqHeight);
		Bitmap bitmap = loadDrawableBitmap(uri, sampleSize);
		// The result carries the drawable's intrinsic size, not the size of the possibly
		// downsampled bitmap.
		return bitmap != null ? new BitmapResult(bitmap, w, h) : null;
	}

	@Override
	public Point getIconSize(String uriString, Object cache) {
		// The query is left on here; getDrawableInfo strips it for its cache key, and the path
		// segments it reads never include the query.
		Uri uri = Uri.parse(uriString);
		DrawableInfo drawableInfo = getDrawableInfo(uri);
		if (drawableInfo != null) {
			return drawableInfo.size;
		}
		return null;
	}

	@Override
	public Bitmap loadBitmap(String uriString, Object cache) {
		uriString = stripQuery(uriString);
		Uri uri = Uri.parse(uriString);

		DrawableInfo drawableInfo = getDrawableInfo(uri);
		if (drawableInfo == null) {
			return null;
		}
		
		Point sz = drawableInfo.size;
		
		// Nine-patch drawables are rendered at a fixed 128x128 size.
        int width = 128;
        int height = 128;
		if (drawableInfo.type != DrawableInfo.Type.NinePatch) {
	        width = sz.x;
	        height = sz.y;
		}
        
		int sampleSize = calculateSampleSize(width, height, 128, 128);
		return loadDrawableBitmap(uri, sampleSize);
	}

	public final Bitmap loadDrawableBitmap(Uri uri, int sampleSize) {
		String uriString = stripQuery(uri.toString());
		CacheKey destKey = new CacheKey(uriString, null, sampleSize);
		Bitmap dest = getCachedBitmap(destKey);
    	if (dest == null) {
			// A full-size entry (sample size 1) serves as the source for any other sample size, so
			// the drawable is reloaded only when neither entry is cached.
			Bitmap src = getCachedBitmap(new CacheKey(uriString, null, 1));
			if (src == null) {
				List<String> segments = uri.getPathSegments();
				String packageName = segments.get(0);
				String resourceName = segments.get(1);

				Drawable drawable = SystemUtil.loadDrawable(context.getApplicationContext(), packageName, resourceName);
				// Bitmap-backed drawables reuse their own bitmap. Any other drawable is drawn at
				// its intrinsic size (128 for a dimension it lacks) into a new ARGB_8888 bitmap.
				if (drawable instanceof ScaledBitmapDrawable) {
					src = ((ScaledBitmapDrawable)drawable).bitmap;
				} else if (drawable instanceof BitmapDrawable) {
					src = ((BitmapDrawable)drawable).getBitmap();
				} else {
					src = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 128,
							drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 128,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(src);
					drawable.setBounds(0, 0, src.getWidth(), src.getHeight());
					drawable.draw(canvas);
				}
			}
			
			// Only dest goes into the cache. A freshly loaded source is not stored under its own
			// key, except when the sample size is 1 and both keys match.
			if (src != null) {
				dest = downsampleBitmap(src, sampleSize, 1.5F);
				if (dest != null) {
					putCachedBitmap(destKey, dest);
				}
			}
    	}
		return dest;
	}
	
	public final DrawableInfo getDrawableInfo(Uri uri) {
		String uriString = stripQuery(uri.toString());
		DrawableInfo di = drawableInfoCache.get(uriString);
		if (di == null) {
			List<String> segments = uri.getPathSegments();
			String packageName = segments.get(0);
			String resourceName = segments.get(1);

			Drawable drawable = SystemUtil.loadDrawable(context.getApplicationContext(), packageName, resourceName);
			if (drawable != null) {
				di = new DrawableInfo();
				// Intrinsic sizes are taken as reported, so a drawable without an intrinsic
				// dimension records -1 for it here.
				di.size = new Point(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				if (drawable instanceof NinePatchDrawable) {
					di.type = DrawableInfo.Type.NinePatch;
				} else {
					di.type = DrawableInfo.Type.Normal;
				}
			}
			
			if (di != null) drawableInfoCache.put(uriString, di);
		}
		return di;
	}
}
