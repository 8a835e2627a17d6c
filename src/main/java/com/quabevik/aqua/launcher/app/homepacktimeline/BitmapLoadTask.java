/*
 * Turns a source reference into a Bitmap off the main thread, choosing one of two paths by kind.
 * Kind 0 hands a screenshot URL to the timeline bitmap loader. Any other kind resolves an
 * ImageData URI for an ImageView. That path reads media-store images through the system thumbnail
 * call. Other URIs load through the icon manager, with an icon-style overlay for "res" and "file"
 * sources. A my-icon URI that loads nothing is first registered in the dao and thumbnail cache,
 * then loaded again. Failures are logged and give a null result, never an exception.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader;
import com.quabevik.aqua.launcher.model.ImageData;

import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloader;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import logging.ErrorLogger;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The three Object fields are cast in call() according to kind, so the caller must pair them to
 * match: for kind 0, owner is a FenrevioTimelineBitmapLoader, target a Context and input a String;
 * for any other kind, a ThumbnailLoader, an ImageView and an ImageData. A wrong pairing fails with
 * ClassCastException inside call().
 */
public final class BitmapLoadTask implements Callable {
    public final Object input;
    public final int kind;
    public final Object owner;
    public final Object target;

    public BitmapLoadTask(Object owner, Object target, Object input, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            // Used by FenrevioItem for each screenshot thumbnail; the String is the screenshot
            // URL.
            case 0:
                return ((FenrevioTimelineBitmapLoader) this.owner).loadScreenshotBitmap((Context) this.target, (String) this.input);
            // Every non-zero kind takes this ImageData branch; kind 1 is not checked explicitly.
            default:
                ThumbnailLoader thumbnailLoader = (ThumbnailLoader) this.owner;
                ImageView imageView = (ImageView) this.target;
                ImageData imageData = (ImageData) this.input;
                Context context = imageView.getContext();
                String uri = imageData.getUri();
                Bitmap bitmap = null;
                if (uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                    // Media store images use the system's own thumbnail
                    String lastPathSegment = Uri.parse(uri).getLastPathSegment();
                    try {
                        // The last path segment must parse as a long id. A non-numeric segment
                        // throws NumberFormatException, which the catch below logs, leaving bitmap
                        // null.
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.valueOf(lastPathSegment).longValue(), 1, null);
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                } else {
                    IconManager iconManager = thumbnailLoader.imageLoader;
                    boolean cached = false;
                    Bitmap loaded = null;
                    try {
                        // The icon manager picks a loader by URI; a null second argument means no
                        // base bitmap is passed in.
                        loaded = iconManager.iconLoader.getLoader(uri).loadBitmap(uri, null);
                        // The style is applied only to a bitmap that actually loaded and only for
                        // "res" or "file" URIs. If loading the style throws IOException, loaded
                        // keeps the unstyled bitmap instead of becoming null.
                        if (loaded != null && (uri.startsWith("res") || uri.startsWith("file"))) {
                            // Apply the configured icon style to bundled and local icons
                            String iconStyle = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context);
                            if (!TextUtils.isEmpty(iconStyle)) {
                                IconManager styleManager = thumbnailLoader.imageLoader;
                                if (styleManager != null) {
                                    try {
                                        loaded = styleManager.iconLoader.getLoader(iconStyle).loadBitmap(iconStyle, loaded);
                                    } catch (IOException unused) {
                                    }
                                }
                            }
                        }
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                    // The fallback runs only when nothing loaded and the URI is a my-icon URI; any
                    // other URI that failed returns null.
                    if (loaded == null && IconUtils.isMyIconUriString(uri)) {
                        String normalizedUri = iconManager.normalizeUri(uri);
                        ImageData storedData = iconManager.dao.findByUri(normalizedUri);
                        boolean found;
                        // A stored record replaces the passed-in ImageData, and found stops the
                        // same record from being added again below.
                        if (storedData != null) {
                            imageData = storedData;
                            found = true;
                        } else {
                            found = false;
                        }
                        try {
                            IconCache iconCache = thumbnailLoader.mBitmapLoader;
                            ImageData cachedData = iconCache.storage.dao.findByUri(normalizedUri);
                            // A thumbnail only counts as cached when the cache dao has a record
                            // with a non-empty thumb and its bitmap actually loads.
                            if (cachedData != null && !TextUtils.isEmpty(cachedData.getThumb())) {
                                try {
                                    cached = iconCache.storage.iconLoader.getLoader(normalizedUri).loadBitmap(normalizedUri, null) != null;
                                } catch (IOException e) {
                                    ErrorLogger.log(e);
                                }
                            }
                            // With no usable cached thumbnail, the item is registered if new, and
                            // its thumbnail is saved under the normalized URI.
                            if (!cached) {
                                if (!found) {
                                    // The stored URI is normalized and stamped with the current
                                    // time so it matches the lookup key used above.
                                    imageData.setUri(iconManager.normalizeUri(imageData.getUri()));
                                    imageData.setDateUpdated(System.currentTimeMillis());
                                    iconManager.dao.add(imageData);
                                }
                                thumbnailLoader.mBitmapLoader.saveThumb(normalizedUri, null);
                            }
                            // URIs carrying crop parameters are saved through a separate IconCache
                            // and then read back by the original URI, so the crop is kept. Plain
                            // URIs load by the normalized form.
                            if (IconUtils.hasCropParams(Uri.parse(uri))) {
                                IconCache cropCache = new IconCache(iconManager, new IconDownloader(), null);
                                if (!cropCache.isCached(uri)) {
                                    cropCache.saveMyIcon(uri, null);
                                }
                                bitmap = iconManager.iconLoader.getLoader(uri).loadBitmap(uri, null);
                            } else {
                                bitmap = iconManager.loadBitmap(normalizedUri);
                            }
                        } catch (Throwable th) {
                            ErrorLogger.log(th);
                        }
                    } else {
                        // Reached when the first load succeeded or the URI is not a my-icon URI,
                        // in which case loaded may be null.
                        bitmap = loaded;
                    }
                }
                return bitmap;
        }
    }
}
