/*
 * Loads an icon from the recommended-app icon cache, keyed by the last path segment of the URL. A
 * cached file that cannot be decoded is deleted. Any miss or decode failure is reported by
 * throwing CacheLoadException rather than returning null, and the size and plain-bitmap queries
 * return null.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import apps.loader.RecommendIconCache;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.CacheLoadException;

import java.io.File;
import java.util.Objects;

public class CacheIconLoader extends IconLoaderBase {
    public final androidx.room.b_2 cacheStore = androidx.room.b_2.D;

    public CacheIconLoader(Context context) {
        super(context);
    }

    @Override
    public BitmapResult loadIcon(String url, int reqWidth, int reqHeight, Object extra) {
        Objects.requireNonNull(this.cacheStore);
        // For example, a URL ending in /icons/abc.png yields the key abc.png; the host and query
        // play no part.
        String cacheKey = Uri.parse(url).getLastPathSegment();
        RecommendIconCache iconCache = LauncherApplication.getInstance2().recommendedAppsIconCache.getValue();
        File cacheFile = iconCache.getIconFile(cacheKey);
        Bitmap bitmap = null;
        if(cacheFile.exists()) {
            bitmap = iconCache.loadBitmap(cacheFile);
            // An unreadable cache file is removed so that it can be fetched again
            if(bitmap == null) {
                cacheFile.delete();
            }
        }

        if(bitmap == null) {
            throw new CacheLoadException();
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Width and height are the decoded bitmap's own size; reqWidth and reqHeight are not
            // applied.
            return new IconLoaderBase.BitmapResult(bitmap, width, height);
        }
    }

    @Override
    public Point getIconSize(String url, Object extra) {
        return null;
    }

    @Override
    public Bitmap loadBitmap(String url, Object extra) {
        return null;
    }
}
