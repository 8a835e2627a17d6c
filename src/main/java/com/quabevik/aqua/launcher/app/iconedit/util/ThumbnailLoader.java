/*
 * Loads icon thumbnails into ImageViews, either from a shared bitmap cache or by fetching them on
 * the io scheduler and delivering results on the main thread. load tags the view with the image
 * URI. onBitmapLoaded binds a result only while that tag still matches, so a recycled view does
 * not show another cell's image. Requests in flight are kept by URI in pendingRequests, where
 * RecycleListener, cancelAll and onBitmapLoaded dispose and remove them.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.homepacktimeline.BitmapLoadTask;
import com.quabevik.aqua.launcher.app.homepacktimeline.TimelineCallback;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloader;
import app.fenrevio.icons.IconManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;

import java.util.HashMap;
import java.util.Map;

public class ThumbnailLoader {

    /**
     * The cache is static, so all loaders share it, and its size is measured in bytes via
     * getByteCount. The limit is 5 * 1024 * 1024 = 5,242,880 bytes. For example, twenty 256x256
     * ARGB_8888 bitmaps of 262,144 bytes each fit before the least recently used one is evicted.
     */
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(5 * 1024 * 1024) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public IconManager imageLoader;
    public ThumbnailDrawable$DrawType drawType = ThumbnailDrawable$DrawType.centerInside;
    public final Map<String, Disposable> pendingRequests = new HashMap<>();
    public IconCache mBitmapLoader;

    public ThumbnailLoader(IconManager iconManager) {
        imageLoader = iconManager;
        mBitmapLoader = new IconCache(iconManager, new IconDownloader(), null);
    }

    public void cancelAll() {
        for (Disposable disposable : pendingRequests.values()) {
            disposable.dispose();
        }
        pendingRequests.clear();
    }

    public void load(ImageData imageData, ImageView imageView) {

        if(imageData == null || imageView == null)
            return;

        String uniqueKey = imageData.getUri();

        imageView.setTag(uniqueKey);
        imageView.animate().cancel();
        Bitmap cachedBitmap = bitmapCache.get(uniqueKey);

        // On a cache miss this sets the view to null, so a reused view stops showing its previous
        // image while the load runs.
        imageView.setImageBitmap(cachedBitmap);

        if(cachedBitmap == null) {
            io.reactivex.Maybe maybe = new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(new BitmapLoadTask(this, imageView, imageData, 1))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            // RxJava's MaybeCallbackObserver takes success, error and completion handlers.
            // ThumbnailBindRunnable is the completion handler, run when the load yields no bitmap.
            MaybeCallbackObserver observer = new MaybeCallbackObserver<>(
                    new TimelineCallback(this, imageData, imageView, 1),
                    androidx.room.e_2.E,
                    new ThumbnailBindRunnable(this, imageData, imageView));
            maybe.subscribe(observer);
            pendingRequests.put(imageData.getUri(), observer);
        }else {
            applyBitmap(cachedBitmap, imageView);
        }
    }

    public final void applyBitmap(Bitmap bitmap, ImageView container) {
        Context context = container.getContext();
        Drawable drawable;

        if (bitmap != null) {
            drawable = new ScaledBitmapDrawable(bitmap);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_myicon_error);
        }

        // For a null bitmap, the error icon stays CENTER at its own size. A real bitmap uses
        // CENTER_INSIDE or CENTER_CROP, depending on drawType.
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
        if(bitmap != null) {
            if(drawType == ThumbnailDrawable$DrawType.centerInside)
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
            else if(drawType == ThumbnailDrawable$DrawType.centerCrop)
                scaleType = ImageView.ScaleType.CENTER_CROP;
        }

        container.setScaleType(scaleType);

        if (drawable != null) {
            // Clearing the tag marks the view as bound, so a later result for the old URI no
            // longer matches in onBitmapLoaded.
            container.setTag(null);
            container.setImageDrawable(drawable);
        }
    }

    public final void onBitmapLoaded(ImageData imageData, ImageView imageView, Bitmap reqBitmap) {
        String key = (String) imageView.getTag();

        // Cached under imageData's URI, not the view's current tag. A null bitmap is never cached,
        // so a failure is tried again on the next load.
        if (reqBitmap != null) {
            bitmapCache.put(imageData.getUri(), reqBitmap);
        }

        // The result is bound only while the view still waits for this URI. A view rebound to
        // another image, or already bound, keeps what it shows.
        if (key != null && key.equals(imageData.getUri())) {
            applyBitmap(reqBitmap, imageView);
        }

        String uri = imageData.getUri();
        // The finished request is disposed and dropped, so the map does not keep a completed
        // request for this URI.
        Disposable disposable = pendingRequests.get(uri);
        if (disposable != null) {
            disposable.dispose();
            pendingRequests.remove(uri);
        }
    }
}
