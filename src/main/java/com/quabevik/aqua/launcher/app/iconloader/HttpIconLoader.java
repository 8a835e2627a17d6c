/*
 * Serves icons for the http, https and package-icon schemes from the recommended-apps icon cache
 * only. loadIcon is the one method that returns a result: it looks up a cached bitmap and never
 * fetches anything. loadBitmap and getIconSize always return null.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.CacheLoadException;

import java.io.IOException;

public class HttpIconLoader extends IconLoaderBase {

	/** Looks a bitmap up in a cache by the icon's path; null on a miss. */
	interface ImageCacheInterface {
		Bitmap onLoadCache(String httpImagePath);
	}

	private ImageCacheInterface httpImageCache;
	private Context context;
	
	public HttpIconLoader(Context context) {
		super(context);
		this.context = context;
		
		this.httpImageCache = new ImageCacheInterface() {
			@Override
			public Bitmap onLoadCache(String httpImagePath) {
				// The cache key is the URI's last path segment. For a URI whose path ends in
				// /com.example.app, the key is com.example.app.
				String packageNameFromPath = Uri.parse(httpImagePath).getLastPathSegment();
				
				return LauncherApplication.getInstance().getRecommendedAppsIconCache().getIconBitmapOnCache(packageNameFromPath);
			}
		};
	}

	/**
	 * desiredSize, desiredDensity and extra are ignored. The bitmap is returned at its cached
	 * width and height.
	 */
	@Override
	public BitmapResult loadIcon(String uriString, int desiredSize, int desiredDensity, Object extra) throws IOException, CacheLoadException {
		Bitmap b = null;
		
		b = httpImageCache.onLoadCache(uriString);
		
		if (b != null) {
			return new BitmapResult(b, b.getWidth(), b.getHeight());
		}
		
		// A cache miss is reported by throwing, not by returning null.
		throw new CacheLoadException();
	}

	@Override
	public Bitmap loadBitmap(String uriString, Object extra) {
		return null;
	}

	@Override
	public Point getIconSize(String uriString, Object extra) {
		return null;
	}

}
