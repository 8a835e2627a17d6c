/*
 * Shows an icon named by a source URI string, drawing either a decoded bitmap or a delegate
 * drawable, and loads that content when the bounds first arrive or change size. The constructor
 * asks the icon loader for a size hint so the intrinsic size is known before any load.
 * onBoundsChange calls reload, and loadImage picks a loading path by URI scheme: executors, a
 * posted main-handler callback, or a load on the calling thread. Every path ends in onLoadResult,
 * which installs a bitmap, a delegate or the default drawable and notifies the static weakly held
 * listeners. Subclasses supply the default resource, an exception filter and an error hook.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;

import app.fenrevio.icons.AnimatedIconDecodeTask;
import app.fenrevio.icons.IconLoadTask;
import app.fenrevio.icons.IconManager;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import com.quabevik.common.util.AsyncTaskExecutor;
import com.quabevik.common.util.ThreadPoolManager;

import logging.ErrorLogger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class AsyncIconDrawable extends Drawable {
    /**
     * Shared by all instances and held through weak references, so a listener referenced nowhere
     * else is not kept alive and drops out at the next prune.
     */
    public static final Set<WeakReference<DrawableLoadListener>> listeners = new HashSet<WeakReference<DrawableLoadListener>>();

    /**
     * Static, so shared by every instance; together with loadEnabled it decides isLoadable. It
     * starts true and the constructor only ever sets it to true.
     */
    public static boolean ownResources = true;
    /**
     * Static flag so that at most one survey event is logged per process, whichever error key
     * comes first.
     */
    public static boolean otherErrorReported = false;

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public IconManager loader;
    public Object loadParam;
    public boolean loadEnabled = true;
    /**
     * Null or empty makes loadImage return at once, so such a drawable never loads.
     */
    public final String source;

    /**
     * The bitmap and delegate are kept exclusive: setDelegate clears the bitmap and setBitmapData
     * clears the delegate.
     */
    public Bitmap bitmap;
    public Drawable delegate;
    /**
     * Used by getIntrinsicWidth/Height only while there is no delegate.
     */
    public int intrinsicWidth;
    public int intrinsicHeight;

    /**
     * Cleared at the start of loadImage; while set, any bounds change triggers a reload even at an
     * unchanged size.
     */
    public boolean needsReload;

    /**
     * Size at the last reload started from onBoundsChange, so bounds moves that keep the same size
     * do not reload.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public AsyncIconDrawable(String source, boolean loadEnable, Object loadParam) {
        this.source = source;
        loader = LauncherApplication.getInstance2().getIconManager();
        this.loadParam = loadParam;
        loadEnabled = loadEnable;

        intrinsicWidth = 0;
        intrinsicHeight = 0;
        Point prior = null;
        bitmap = null;

        if (source != null) {
            try {
                // Any failure while asking for the size hint is logged and treated as no hint,
                // leaving the intrinsic size at 0x0.
                prior = loader.iconLoader.getLoader(source).getIconSize(source, loadParam);
            } catch (Throwable t) {
                ErrorLogger.logError(t);
            }

            if (prior != null) {
                intrinsicWidth = prior.x;
                intrinsicHeight = prior.y;
            } else {
                // Without a hint, a res URI whose first path segment equals this app's package
                // name sets ownResources.
                Uri uri = Uri.parse(this.source);
                if (uri.getScheme().equals("res")) {
                    String packageName = uri.getPathSegments().get(0);
                    if (packageName.equals(LauncherApplication.getInstance2().getPackageName())) {
                        ownResources = true;
                    }
                }
            }
        }
    }

    /**
     * Called after every setDelegate and setBitmapData, with the drawable that changed.
     */
    public static interface DrawableLoadListener {
        void onDrawableUpdated(AsyncIconDrawable drawable);
    }

    public static void pruneListeners() {
        // Dead references are gathered first and removed afterwards, because removing from the set
        // while iterating it would throw.
        HashSet<WeakReference<DrawableLoadListener>> deadReferences = new HashSet<WeakReference<DrawableLoadListener>>();

        for (WeakReference<DrawableLoadListener> wr : listeners) {
            if (wr.get() == null) {
                deadReferences.add(wr);
            }
        }

        listeners.removeAll(deadReferences);
    }

    public static void notifyListeners(AsyncIconDrawable drawable) {
        // Iterates a copy so a listener may register or unregister inside its callback without
        // disturbing the loop.
        Set<WeakReference<DrawableLoadListener>> copy = new HashSet<WeakReference<DrawableLoadListener>>(listeners);
        for (WeakReference<DrawableLoadListener> wr : copy) {
            DrawableLoadListener listener = wr.get();
            if (listener != null) {
                listener.onDrawableUpdated(drawable);
            }
        }
        pruneListeners();
    }


    /**
     * Returns the paint that really draws: the delegate's own paint for bitmap and nine-patch
     * delegates, null for any other delegate type, and this drawable's paint when there is no
     * delegate; callers must handle null.
     */
    public Paint getPaint2() {
        if (delegate != null) {
            if (delegate instanceof BitmapDrawable)
                return ((BitmapDrawable) delegate).getPaint();
            else if (delegate instanceof NinePatchDrawable)
                return ((NinePatchDrawable) delegate).getPaint();
            else
                return null;
        } else
            return paint;
    }

    @Override
    public void draw(Canvas arg0) {
        Rect bounds = getBounds();
        // The delegate wins over the bitmap; with neither, nothing is drawn. The bitmap is
        // stretched over the whole bounds.
        if (delegate != null) {
            delegate.setBounds(bounds);
            delegate.draw(arg0);
        } else if (bitmap != null) {
            arg0.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    /**
     * True selects the asynchronous paths in loadImage and invalidates after new content is set;
     * false loads on the calling thread and skips invalidation.
     */
    public final boolean isLoadable() {
        return (loadEnabled && ownResources);
    }

    @Override
    public int getIntrinsicHeight() {
        return delegate != null ? delegate.getIntrinsicHeight() : intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return delegate != null ? delegate.getIntrinsicWidth() : intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Without a delegate the bitmap may carry alpha, so translucent is reported.
        return delegate != null ? delegate.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return delegate != null ? delegate.getPadding(padding) : super.getPadding(padding);
    }

    public void reload() {
        loadImage(true);
    }

    /**
     * The subclass filter runs only when there is no result, and may return null to suppress the
     * error. An OutOfMemoryError with reloadOnMemError set triggers one retry with the flag off,
     * so a second one takes the error branch. Other errors call onLoadError, apply the default
     * drawable and log a survey key; an IOException, for instance, gives
     * "icon_drawable_IOException".
     */
    public void onLoadResult(final Object result, Throwable exception, final boolean reloadOnMemError) {
        if (result == null)
            exception = filterException(exception);

        if (exception != null) {
            if(exception instanceof IconLoaderBase.NinepatchDrawbleDetectedException) {
                // A nine-patch source is loaded again as a resource drawable so its stretch areas
                // and padding are kept.
                Drawable drawable = loader.loadResourceDrawable(source);
                setDelegate(drawable);
            } else {
                ErrorLogger.logError(exception);
                if (exception instanceof OutOfMemoryError && reloadOnMemError) {
                    // free memory and retry once
                    System.gc();
                    loadImage(false);
                } else {
                    onLoadError(exception);
                    applyDefaultDrawable();

                    String errorKey = "icon_drawable_" + exception.getClass().getSimpleName();
                    if (!otherErrorReported) {
                        UltTracker.logSurvey(LauncherApplication.getInstance2(), errorKey);
                        otherErrorReported = true;
                    }
                }
            }
        } else if (result != null) {
            // A result of any other type is ignored, leaving the previous content in place.
            if (result instanceof IconLoaderBase.BitmapResult)
                setBitmapData((IconLoaderBase.BitmapResult)result);
            else if (result instanceof Drawable)
                setDelegate((Drawable)result);
            else if (result instanceof AnimatedImage)
                setAnimatedImage((AnimatedImage) result, false);
        } else {
            // Reached when neither a result nor an exception remains, for instance after the
            // filter dropped the error.
            applyDefaultDrawable();

            if (!otherErrorReported) {
                UltTracker.logSurvey(LauncherApplication.getInstance2(), "icon_drawable_other");
                otherErrorReported = true;
            }
        }
    }

    public abstract void onLoadError(Throwable exception);

    public abstract Throwable filterException(Throwable exception);

    public void loadImage(final boolean reloadOnMemError) {
        if(TextUtils.isEmpty(source))
            return;

        needsReload = false;

        // The bounds size is passed as the target decode size, so it is 0x0 if bounds were never
        // set.
        Rect bounds = getBounds();
        if(isLoadable()) {
            String scheme = Uri.parse(source).getScheme();
            if ("res".equals(scheme) || "animatedmyicon".equals(scheme) || "animatedimage".equals(scheme)) {
                IconManager.LoadCallback callback = new IconManager.LoadCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onLoadResult(result, null, reloadOnMemError);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        onLoadResult(null, exception, reloadOnMemError);
                    }
                };
                // These schemes first try the resource drawable on the calling thread; a hit is
                // still delivered through a main-handler post, so onLoadResult runs after this
                // method returns rather than inside it.
                Drawable drawable = loader.loadResourceDrawable(source);
                if (drawable == null) {
                    Uri uri = Uri.parse(source);
                    String sourceScheme = uri.getScheme();
                    if (sourceScheme.equals("res")) {
                        // The decoding task gets the bounds size; the res path does not.
                        ThreadPoolManager.getNetworkExecutor().execute(() -> loader.loadResourceIcon(uri, callback));
                    } else if (sourceScheme.equals("animatedimage") || sourceScheme.equals("animatedmyicon")) {
                        ThreadPoolManager.getGeneralExecutor().execute(new AnimatedIconDecodeTask(loader, source, sourceScheme, bounds.width(), bounds.height(), callback));
                    }
                } else {
                    loader.mainHandler.post(() -> callback.onSuccess(drawable));
                }
            } else {
                // All other schemes decode through IconLoadTask on the image-decoding executor,
                // with the bounds size and loadParam.
                IconLoadTask loadingTask = new IconLoadTask(loader, source, bounds.width(), bounds.height(), loadParam, new IconManager.LoadCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onLoadResult(result, null, reloadOnMemError);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        onLoadResult(null, exception, reloadOnMemError);
                    }
                });
                AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.ImageDecoding, loadingTask);
            }
        } else {
            // Not loadable: the icon is loaded on the calling thread and the result or error goes
            // through the same onLoadResult.
            IconLoaderBase.BitmapResult result = null;
            Throwable loadError = null;
            try {
                result = loader.iconLoader.getLoader(source).loadIcon(source, bounds.width(), bounds.height(), loadParam);
            } catch(Throwable t) {
                loadError = t;
            }
            onLoadResult(result, loadError, reloadOnMemError);
        }
    }

    public abstract int getDefaultResId();

    public void applyDefaultDrawable() {
        int defaultResId = getDefaultResId();
        // A resource id of 0 means no default, so the current content is left as it is.
        if (defaultResId != 0)
            setDelegate(LauncherApplication.getInstance2().getResources().getDrawable(defaultResId));
    }

    /**
     * Hook for subclasses; the base class drops animated results.
     */
    public void setAnimatedImage(AnimatedImage image, final boolean memcache) {
        // do nothing
    }

    public void setDelegate(Drawable drawable) {
        // The intrinsic size is zeroed because getIntrinsicWidth/Height read from the delegate
        // while one is set; a null drawable leaves nothing to draw.
        intrinsicWidth = 0;
        intrinsicHeight = 0;
        bitmap = null;
        delegate = drawable;

        notifyListeners(this);
        if (isLoadable())
            invalidateSelf();
    }

    public void setBitmapData(IconLoaderBase.BitmapResult result) {
        bitmap = result.bitmap;
        intrinsicWidth = result.width;
        intrinsicHeight = result.height;
        delegate = null;

        notifyListeners(this);
        if (isLoadable())
            invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Reloads when nothing has loaded yet or the size differs from the last reload. Example:
        // bounds (0,0,96,96) with no content reloads; moving to (10,10,106,106) after content
        // arrived keeps 96x96 and does not.
        boolean boundsChanged = (bitmap == null && delegate == null) || (lastWidth != bounds.width() || lastHeight != bounds.height());
        if (needsReload || boundsChanged) {
            lastWidth = bounds.width();
            lastHeight = bounds.height();

            reload();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter go to both the delegate and the own paint, so they survive a
        // switch between bitmap and delegate.
        if (delegate != null)
            delegate.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (delegate != null)
            delegate.setColorFilter(cf);
        paint.setColorFilter(cf);
    }
}
