/*
 * Holds an animation's image assets by id and manages their bitmaps. The constructor ensures the
 * asset folder ends in '/' and takes the context, asset map and delegate from a host View. With
 * any other callback it logs a warning and keeps an empty map with no context. updateBitmap stores
 * a decoded bitmap on its asset, and recycleBitmaps releases all bitmaps; both run under one
 * static lock.
 */
package animation.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import ads.banner.MiscUtils;

import animation.ImageAsset;
import animation.ImageAssetDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageAssetCache {
    /**
     * Static, so every cache instance shares it; updateBitmap and recycleBitmaps both hold it
     * while touching asset bitmaps.
     */
    public static final Object lock = new Object();
    public final Map<String, ImageAsset> imagesById;
    public final Context context;
    public String imageAssetFolder;
    public ImageAssetDelegate imageDelegate;

    public ImageAssetCache(Drawable.Callback callback, String imageAssetFolder, ImageAssetDelegate imageAssetDelegate, Map<String, ImageAsset> map) {
        this.imageAssetFolder = imageAssetFolder;
        if (!TextUtils.isEmpty(imageAssetFolder)) {
            String str = this.imageAssetFolder;
            // Only a non-empty folder reaches this check, so charAt never sees an empty string; a
            // folder such as "images" is rebuilt through MiscUtils.appendChar with '/'.
            if (str.charAt(str.length() - 1) != '/') {
                this.imageAssetFolder = MiscUtils.appendChar(new StringBuilder(), this.imageAssetFolder, '/');
            }
        }
        if (!(callback instanceof View)) {
            Log.w("LOTTIE", "LottieDrawable must be inside of a view for images to work.");
            // The passed map and delegate are dropped here, so this cache starts empty and
            // imageDelegate stays null.
            this.imagesById = new HashMap<>();
            this.context = null;
            return;
        }
        this.context = ((View) callback).getContext();
        this.imagesById = map;
        this.imageDelegate = imageAssetDelegate;
    }

    public final Bitmap updateBitmap(String str, Bitmap bitmap) {
        synchronized (lock) {
            this.imagesById.get(str).bitmap = bitmap;
        }
        return bitmap;
    }

    public void recycleBitmaps() {
        synchronized (lock) {
            Iterator<Map.Entry<String, ImageAsset>> it = this.imagesById.entrySet().iterator();
            while (it.hasNext()) {
                ImageAsset entry = it.next().getValue();
                Bitmap bitmap = entry.bitmap;
                if (bitmap != null) {
                    bitmap.recycle();
                    // Clearing the reference keeps a recycled bitmap from being handed out again.
                    entry.bitmap = null;
                }
            }
        }
    }
}
