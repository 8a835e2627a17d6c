/*
 * Shared base for the scheme-specific icon loaders. It records the screen size and density at
 * construction, picks a downsampling step count for a requested size, scales bitmaps by that
 * count, and caches decoded bitmaps through weak references. The screen size is static, so each
 * new loader overwrites it for every loader, and calculateSampleSize reads it. Subclasses
 * implement the IconLoader methods.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class IconLoaderBase implements IconLoader {
    public static int screenWidth;
    public static int screenHeight;
    public int densityDpi;

    public IconLoaderBase(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
    }

    public static class BitmapResult {
        public Bitmap bitmap;
        public int width;
        public int height;
        /**
         * Stays null unless the four-argument constructor is used.
         */
        public Rect padding;

        public BitmapResult(Bitmap bitmap, int cx, int cy) {
            this.bitmap = bitmap;
            this.width = cx;
            this.height = cy;
            this.padding = null;
        }

        public BitmapResult(Bitmap bitmap, int cx, int cy, Rect paddings) {
            this.bitmap = bitmap;
            this.width = cx;
            this.height = cy;
            this.padding = paddings;
        }
    }

    /**
     * A non-static inner class, so each key holds a reference to the loader that created it.
     */
    public class CacheKey {
        public String url;
        public Object extra;
        public int size;

        public CacheKey(String url, Object extra, int size) {
            this.url = url;
            this.extra = extra;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof CacheKey))
                return false;

            CacheKey other = (CacheKey) o;
            // extra is compared by identity, so two equal but distinct extra objects make
            // different keys. url must be non-null.
            return url.equals(other.url) && this.size == other.size && other.extra == this.extra;
        }

        @Override
        public int hashCode() {
            // extra is left out of the hash, which stays consistent with equals because equal keys
            // share url and size.
            return url.hashCode() + size;
        }
    }

    public static class NinepatchDrawbleDetectedException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Weak values let bitmaps be collected once nothing else holds them; emptied entries are swept
     * in getCachedBitmap.
     */
    public final Map<CacheKey, WeakReference<Bitmap>> cache = new HashMap<>();

    // Fits the size to the screen first, then shrinks it by 1.5 per step until it reaches the requested size
    public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // A missing or non-positive target size means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0)
            return 1;

        int w1 = width;
        int h1 = height;

        // For example, a 2160x3840 image on a 1080x1920 screen scales by 0.5 to 1080x1920. The
        // float product is truncated back into the int.
        if (w1 > screenWidth || h1 > screenHeight) {
            float scale = Math.min((float) screenWidth / (float) w1, (float) screenHeight / (float) h1);
            w1 *= scale;
            h1 *= scale;
        }

        int factor = 7;
        float xFactor = 1.5f;
        // Each step divides by 1.5, and the step count is returned once the size is within 5% of
        // the request. For example, 1080x1920 with a 400x400 request goes to 720x1280, then
        // 480x853, then 320x568. At step 4 it fails the width test, so 3 is returned.
        for (int sampleSize = 1; sampleSize <= factor; ++sampleSize) {
            if (w1 == 0 || h1 == 0)
                return sampleSize - 1 == 0 ? 1 : sampleSize - 1;

            if (reqWidth < w1 && reqHeight < h1) {
                w1 /= xFactor;
                h1 /= xFactor;
                continue;
            } else if (reqWidth - (int) (reqWidth * 0.05f) <= w1 && reqHeight - (int) (reqHeight * 0.05f) <= h1) {
                return sampleSize;
            }

            return sampleSize - 1 == 0 ? 1 : sampleSize - 1;
        }

        // Reached only when the image is still larger than the request after 7 steps.
        return factor;
    }

    /**
     * Applies the same repeated division as calculateSampleSize, sampleSize minus one times. For
     * example, sampleSize 3 with factor 1.5 turns 720x1280 into 320x568.
     */
    public Bitmap downsampleBitmap(Bitmap bitmap, int sampleSize, float factor) {
        // A sample size of 1 returns the same bitmap object with no copy.
        if (sampleSize == 1)
            return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int count = 1; count < sampleSize; ++count) {
            w /= factor;
            h /= factor;
        }

        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    // Drops entries whose bitmap was collected before looking up the key
    public synchronized Bitmap getCachedBitmap(CacheKey key) {
        // Iterates over a copied key array, so entries can be removed without a
        // ConcurrentModificationException.
        CacheKey[] keys = new CacheKey[cache.keySet().size()];
        for (CacheKey k : cache.keySet().toArray(keys)) {
            WeakReference<Bitmap> weakRef = cache.get(k);
            if (weakRef.get() == null)
                cache.remove(k);
        }

        WeakReference<Bitmap> weakRef = cache.get(key);
        // The referent can still be collected between the sweep and this get, so null is possible
        // even for a key that is present.
        if (weakRef != null)
            return weakRef.get();

        return null;
    }

    /**
     * Replaces any existing entry for an equal key.
     */
    public synchronized void putCachedBitmap(CacheKey key, Bitmap bitmap) {
        cache.put(key, new WeakReference<>(bitmap));
    }

    public final String stripQuery(String url) {
        Uri uri = Uri.parse(url);
        // Rebuilds the URI without its query; any fragment is kept.
        return uri.buildUpon().clearQuery().build().toString();
    }

    public static class DrawableInfo {
        public enum Type {
            Normal,
            NinePatch;
        }

        public Point size;
        public Type type;
    }
}
