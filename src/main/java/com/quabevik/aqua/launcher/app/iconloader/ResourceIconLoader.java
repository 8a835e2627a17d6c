/*
 * Loads icons from drawable resources of an installed package, named by a URI whose first two path
 * segments are the package and the resource name. getResourceDrawablesSizeAndType caches each
 * drawable's intrinsic size and nine-patch flag per stripped URI, and getIconSize, loadIcon and
 * loadBitmap all start from it. Level bitmaps are rendered from the drawable and kept in the
 * base-class cache, using the same level-1-then-downsample scheme as the image loader. loadIcon
 * refuses nine-patch drawables by throwing, while loadBitmap renders any drawable toward a 128x128
 * thumbnail.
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

import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceIconLoader extends IconLoaderBase {

    /**
     * Nothing is ever removed from this map. Only found drawables are stored, so a missing
     * resource is looked up again on every call.
     */
    private Map<String, DrawableInfo> resourceIconInfoCache = new HashMap<String, DrawableInfo>();

    private Context context;

    public ResourceIconLoader(Context context) {
        super(context);

        this.context = context;
    }

    private Bitmap getBitmapByMipMapLevelFromResourceDrawable(Uri uri, int mipmapLevel) throws IOException {
        String uriString = uri.toString();
        uriString = stripQuery(uriString);

        // The key comes from the stripped URI, so URIs that differ only in their query share
        // cached bitmaps.
        CacheKey key = new CacheKey(uriString.toString(), null, mipmapLevel);
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null) {
            CacheKey originSizeMipMapKey = new CacheKey(uriString, null, 1);
            Bitmap originBitmap = getCachedBitmap(originSizeMipMapKey);
            if (originBitmap == null)
                originBitmap = createOriginBitmapOfResourceDrawable(uri);
            if (originBitmap != null) {
                bitmap = downsampleBitmap(originBitmap, mipmapLevel, 1.5f);

                if (bitmap != null)
                    putCachedBitmap(key, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Needs at least two path segments. Bitmap-backed drawables hand back their own bitmap. Any
     * other drawable is drawn into an ARGB_8888 bitmap at its intrinsic size (128 for a dimension
     * it lacks).
     */
    private Bitmap createOriginBitmapOfResourceDrawable(Uri uri) {
        // Unlike getResourceDrawablesSizeAndType, this does not check for a null drawable.
        List<String> paths = uri.getPathSegments();
        String packageName = paths.get(0);
        String resourceName = paths.get(1);

        Drawable drawable = LauncherUtils.getResourceDrawable(context.getApplicationContext(), packageName, resourceName);

        Bitmap bitmap;
        // Bitmap-backed drawables give back their own bitmap, which is not copied here, so
        // downsampling starts from the resource's pixels.
        if (drawable instanceof ScaledBitmapDrawable) {
            bitmap = ((ScaledBitmapDrawable) drawable).bitmap;
        } else if (drawable instanceof BitmapDrawable){
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 128,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 128,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Returns null when the drawable cannot be found. The size is taken as getIntrinsicWidth and
     * getIntrinsicHeight report it, and Android gives -1 for a drawable without an intrinsic size.
     */
    private DrawableInfo getResourceDrawablesSizeAndType(Uri uri) {
        String uriString = uri.toString();
        uriString = stripQuery(uriString);

        DrawableInfo info = resourceIconInfoCache.get(uriString);
        if (info == null) {
            List<String> paths = uri.getPathSegments();
            String packageName = paths.get(0);
            String resourceName = paths.get(1);
            Drawable drawable = LauncherUtils.getResourceDrawable(context.getApplicationContext(), packageName, resourceName);
            if (drawable != null) {
                info = new DrawableInfo();
                info.size = new Point(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                if (drawable instanceof NinePatchDrawable) {
                    info.type = DrawableInfo.Type.NinePatch;
                } else {
                    info.type = DrawableInfo.Type.Normal;
                }
            }
            if (info != null)
                resourceIconInfoCache.put(uriString, info);
        }
        return info;
    }

    @Override
    public Point getIconSize(String uriString, Object extra) {
        Uri uri = Uri.parse(uriString);
        DrawableInfo info = getResourceDrawablesSizeAndType(uri);
        return info != null ? info.size : null;
    }

    @Override
    public BitmapResult loadIcon(String uriString, int width, int height, Object extra) throws IOException {
        BitmapResult bitmap = null;

        Uri uri = Uri.parse(stripQuery(uriString));
        DrawableInfo info = getResourceDrawablesSizeAndType(uri);
        if (info != null) {
            if (info.type == DrawableInfo.Type.NinePatch) {
                // Callers get an exception instead of a bitmap for nine-patch drawables, so they
                // must catch it and draw those another way.
                throw new NinepatchDrawbleDetectedException();
            }

            Point size = info.size;
            int originWidth = size.x;
            int originHeight = size.y;

            // The level is chosen from the drawable's intrinsic size against the requested width
            // and height.
            int mipMapLevel = calculateSampleSize(originWidth, originHeight, width, height);
            Bitmap levelBitmap = getBitmapByMipMapLevelFromResourceDrawable(uri, mipMapLevel);
            if (levelBitmap != null) {
                bitmap = new BitmapResult(levelBitmap, originWidth, originHeight);
            }
        }

        return bitmap;
    }

    @Override
    public Bitmap loadBitmap(String uriString, Object extra) throws IOException {
        Bitmap bitmap;

        Uri uri = Uri.parse(stripQuery(uriString));
        DrawableInfo info = getResourceDrawablesSizeAndType(uri);
        if (info == null) {
            bitmap = null;
        } else {
            Point size = info.size;
            int originWidth = size.x;
            int originHeight = size.y;

            // Nine-patch drawables are treated as if their size were the 128 thumbnail size.
            if (info.type == DrawableInfo.Type.NinePatch) {
                originWidth = 128;
                originHeight = 128;
            }

            // A 128x128 target is requested. For a nine-patch the 128x128 origin set above makes
            // the level match an unscaled source, whatever the drawable reports.
            int mipMapLevel = calculateSampleSize(originWidth, originHeight, 128, 128);
            bitmap = getBitmapByMipMapLevelFromResourceDrawable(uri, mipMapLevel);
        }

        return bitmap;
    }
}
