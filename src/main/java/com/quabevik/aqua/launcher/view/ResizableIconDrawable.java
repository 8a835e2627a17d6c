/*
 * Draws an icon whose bitmap is decoded at the drawable's current bounds size, using a loader that
 * the application's icon manager picks by icon URI. A bounds change calls refresh when the size
 * differs, when the drawable is dirty, or when nothing is loaded yet. refresh decodes either on
 * the image-decoding executor, with the outcome posted to the main handler, or inline; both paths
 * end in onImageLoadCompleteListener. That method stores the bitmap, swaps in a resource drawable
 * for nine-patch icons, retries once after an out-of-memory error, or falls back to the subclass's
 * error icon. Storing a bitmap or drawable notifies a static set of weakly held listeners, and
 * draw prefers the drawable over the bitmap.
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

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import app.fenrevio.icons.IconManager;
import com.quabevik.common.util.AsyncTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class ResizableIconDrawable extends Drawable {

    @SuppressWarnings("unused")
    private static final String TAG = "ResizableIconDrawable";

    /**
     * Global switch shared by every instance; isAsync needs both this and the per-instance flag to
     * be true before decoding moves to the background.
     */
    private static boolean useAsyncLoading = true;
    
    /**
     * Holding listeners weakly means registering does not keep them alive; cleared entries are
     * pruned after each removal and each notification.
     */
    private static final Set<WeakReference<OnRefreshCompleteListener>> refreshListeners = new HashSet<WeakReference<OnRefreshCompleteListener>>();
    
    /**
     * Cleared at the start of every refresh; while true, onBoundsChange reloads even when the size
     * is unchanged.
     */
    private boolean isDirty;
    /**
     * True from the start of refresh until the load outcome is handled; in async mode it is
     * cleared on the main thread just before the completion handler runs.
     */
    private boolean doingRefresh = false;
    
    /**
     * Intrinsic size used only while no drawable is set; it comes from the loader's reported size
     * in refreshInfo or from the dimensions of the bitmap result.
     */
    private int width;
    private int height;

    private String iconUri;
    private Object extraParameter;
    private IconManager iconManager;

    /**
     * Taken from the bitmap result's padding and reset to null whenever a drawable replaces the
     * bitmap.
     */
    private Rect nonTransparentArea;
    private Bitmap bitmap;
    private Drawable drawable;
    /**
     * Bitmap filtering smooths the scaling that happens when the bitmap is drawn into bounds of a
     * different size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    
    private boolean useAsyncLoadingLocalFlag = true;
    
    /**
     * Size of the bounds used for the last load, which lets a move without a resize skip
     * reloading: bounds going from 0,0,96,96 to 10,10,106,106 stay 96x96, so no refresh once the
     * icon is ready and not dirty.
     */
    private int lastBoundWidth = 0;
    private int lastBoundHeight = 0;
    
    private boolean errorFlag = false;
    
    public static interface OnRefreshCompleteListener {
        public void onRefreshComplete(ResizableIconDrawable iconDrawable);
    }
    
    public static void setUseAsyncLoading(boolean useAsyncLoading) {
        ResizableIconDrawable.useAsyncLoading = useAsyncLoading;
    }
    
    public static boolean getUseAsyncLoadingFlag() {
        return ResizableIconDrawable.useAsyncLoading;
    }
    
    
    public static void addRefreshCompleteListener(OnRefreshCompleteListener listener) {
        refreshListeners.add(new WeakReference<OnRefreshCompleteListener>(listener));
    }
    
    /**
     * Matches by identity against each referent and stops after the first hit, so a listener added
     * twice keeps one of its two entries; breaking right after the remove avoids iterating a
     * modified set.
     */
    public static void removeRefreshCompleteListener(OnRefreshCompleteListener listener) {
        for (WeakReference<OnRefreshCompleteListener> l : refreshListeners) {
            if (l.get() == listener) {
                refreshListeners.remove(l);
                break;
            }
        }
        
        validateRefreshListeners();
    }
    
    private static void notifyRefreshComplete(ResizableIconDrawable drawable) {
        // Iterates a copy so that a callback which adds or removes listeners does not disturb the
        // loop.
        Set<WeakReference<OnRefreshCompleteListener>> clonedListeners = new HashSet<WeakReference<OnRefreshCompleteListener>>(refreshListeners);
        
        for (WeakReference<OnRefreshCompleteListener> listener : clonedListeners) {
            OnRefreshCompleteListener l = listener.get();
            if (l != null)
                l.onRefreshComplete(drawable);
        }
        
        validateRefreshListeners();
    }

    /**
     * Dead references are collected first and removed afterwards, because removing while iterating
     * the set would throw.
     */
    private static void validateRefreshListeners() {
        Set<WeakReference<OnRefreshCompleteListener>> removeTargets = new HashSet<WeakReference<OnRefreshCompleteListener>>();
        for (WeakReference<OnRefreshCompleteListener> listener : refreshListeners) {
            if (listener.get() == null)
                removeTargets.add(listener);
        }
        
        refreshListeners.removeAll(removeTargets);
    }
    
    public ResizableIconDrawable(String iconUri) {
        this(iconUri, true);
    }
    
    public ResizableIconDrawable(String iconUri, boolean useAsyncLoading) {
    	this(iconUri, useAsyncLoading, null);
    }
    
    /**
     * The loader is asked for the icon size right away through refreshInfo, but no bitmap is
     * loaded until bounds are first applied; the application instance must already exist.
     */
    public ResizableIconDrawable(String iconUri, boolean useAsyncLoading, Object extraParameter) {
        this.iconUri = iconUri;
        iconManager = LauncherApplication.getInstance().getIconManager();
        setExtraParameter(extraParameter);
        setUseAsyncLoadingLocalFlag(useAsyncLoading);

        refreshInfo();
    }
    
    public void setUseAsyncLoadingLocalFlag(boolean useAsyncLoading) {
        this.useAsyncLoadingLocalFlag = useAsyncLoading;
    }
    
    public boolean getUseAsyncLoadingLocalFlag() {
        return this.useAsyncLoadingLocalFlag;
    }
    
    public String getIconUri() {
        return iconUri;
    }
    
    public void refresh() {
        refresh(true);
    }
    
    public boolean hasError() {
        return this.errorFlag;
    }
    
    /**
     * Also true once an error icon has been stored, because that goes through setDrawable.
     */
    public boolean isReady() {
    	return (bitmap != null || drawable != null);
    }
    
    public boolean isDoingRefresh() {
    	return doingRefresh;
    }
    
    protected void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }
    
    public void setExtraParameter(Object extraParameter) {
    	this.extraParameter = extraParameter;
    }
    
    public Object getExtraParameter() {
    	return this.extraParameter;
    }

	@Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        
        boolean sizeChanged = false;
        // A drawable that is not ready always reloads, so the first bounds are loaded even if they
        // match the initial 0x0.
        if (!isReady() || lastBoundWidth != bounds.width() || lastBoundHeight != bounds.height()) {
            sizeChanged = true;
        }
        
        if (isDirty() || sizeChanged) {
            lastBoundWidth = bounds.width();
            lastBoundHeight = bounds.height();
            
            refresh();
        }
    }

    protected boolean isDirty() {
        return isDirty;
    }

    protected void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }
    
    /**
     * Clears the intrinsic size and the bitmap, then asks the loader for the icon size; a null
     * size leaves the intrinsic size at 0x0. The drawable field is left as it is.
     */
    protected void refreshInfo() {
        setIntrinsicWidth(0);
        setIntrinsicHeight(0);
        bitmap = null;
        if (iconUri != null) {
            Point size = iconManager.iconLoader.getLoader(iconUri).getIconSize(iconUri, getExtraParameter());
            if (size != null) {
                setIntrinsicWidth(size.x);
                setIntrinsicHeight(size.y);
            }
        }
    }
    
    private boolean isAsync() {
    	return this.useAsyncLoadingLocalFlag && this.getUseAsyncLoadingFlag();
    }
    
    /**
     * The dirty and error flags are reset before the load starts, so the handler that runs
     * afterwards decides their new values.
     */
    public void refresh(final boolean tryAgainWhenOutOfMemory) {
        setDirty(false);
        setErrorFlag(false);
        this.doingRefresh = true;
        
        Rect bounds = getBounds();

        // load asynchronously when both local and global flags allow it
        if (isAsync()) {
            // Decoded on the image-decoding executor; the result is handed over on the main thread.
            final String uri = iconUri;
            // The URI, bounds size and extra parameter are captured now, so the background task
            // uses the values from the time of the call even if the fields change later.
            final int width = bounds.width();
            final int height = bounds.height();
            final Object extra = extraParameter;
            AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.ImageDecoding, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the executor thread; only the outcome is posted, so every field
                        // update happens on the main thread.
                        final IconLoaderBase.BitmapResult result = iconManager.iconLoader.getLoader(uri).loadIcon(uri, width, height, extra);
                        iconManager.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResizableIconDrawable.this.doingRefresh = false;
                                onImageLoadCompleteListener(result, null, tryAgainWhenOutOfMemory);
                            }
                        });
                    } catch (final Throwable e) {
                        iconManager.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResizableIconDrawable.this.doingRefresh = false;
                                onImageLoadCompleteListener(null, e, tryAgainWhenOutOfMemory);
                            }
                        });
                    }
                }
            });
        }
        else {
            // Synchronous path: the result is stored before refresh returns.
            Throwable errorCuase = null;
            IconLoaderBase.BitmapResult mipmapBitmap = null;
            
            try {
                mipmapBitmap = iconManager.iconLoader.getLoader(iconUri).loadIcon(iconUri, bounds.width(), bounds.height(), extraParameter);
            }
            catch (Throwable t) {
                errorCuase = t;
            }
            
            this.doingRefresh = false;
            onImageLoadCompleteListener(mipmapBitmap, errorCuase, tryAgainWhenOutOfMemory);
        }
    }
    
    /**
     * handleNoResult lets the subclass turn a missing result into an error or into null. A
     * nine-patch detection is not treated as a failure and loads the resource drawable instead.
     * Any other error leads to a retry or to the error icon.
     */
    protected void onImageLoadCompleteListener(IconLoaderBase.BitmapResult result, Throwable errorCause, boolean tryAgainWhenOutOfMemory) {

        if (result == null) {
            errorCause = handleNoResult(errorCause);
        }
        

        if (errorCause != null) {
            if (errorCause instanceof IconLoaderBase.NinepatchDrawbleDetectedException) {
                setDrawable(iconManager.loadResourceDrawable(getIconUri()));
            } else {
                errorCause.printStackTrace();
                
                // The retry passes false, so a second OutOfMemoryError falls through to the error
                // branch instead of looping. In async mode the retry is queued again with the
                // current bounds.
                if (errorCause instanceof OutOfMemoryError && tryAgainWhenOutOfMemory) {
                    System.gc();
                    refresh(false);
                }
                else {
                    setErrorFlag(true);
                    onErrorOccurred(errorCause);
                    setDefaultErrorIcon();
                }
            }
        } else {
            if (result != null) {
                setMipmapIconBitmap(result);
            } else {
                // Reached when a missing result was mapped to no error.
                setDefaultErrorIcon();
            }
        }

    }

    /**
     * A resource id of 0 stores nothing, so isReady stays false and the next bounds change loads
     * again.
     */
    protected void setDefaultErrorIcon() {
        int resId = getErrorDrawableResId();
        if (resId != 0) {
            setDrawable(resId);
        }
    }
    
    protected void setDrawable(int resId) {
        setDrawable(LauncherApplication.getInstance().getResources().getDrawable(resId));
    }
    
    /**
     * The own intrinsic size is zeroed because the intrinsic getters delegate to the drawable
     * while one is set. Only asynchronous loads call invalidateSelf; a synchronous load has
     * finished before refresh returns.
     */
    protected void setDrawable(Drawable d) {
        setIntrinsicWidth(0);
        setIntrinsicHeight(0);
        bitmap = null;
        nonTransparentArea = null;
        drawable = d;
        
        notifyRefreshComplete(this);
        
        if (isAsync())
            invalidateSelf();
    }
    
    public Drawable getDrawable() {
    	return drawable;
    }
    
    /**
     * The intrinsic size comes from the result's width and height, not from the bounds that were
     * requested.
     */
    private void setMipmapIconBitmap(IconLoaderBase.BitmapResult b) {
        this.bitmap = b.bitmap;
        setIntrinsicWidth(b.width);
        setIntrinsicHeight(b.height);
        nonTransparentArea = b.padding;
        drawable = null;
        
        notifyRefreshComplete(this);
        
        if (isAsync())
            invalidateSelf();
    }
    
    /**
     * The drawable takes precedence and is stretched to the current bounds; a null source
     * rectangle scales the whole bitmap into the bounds.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        
        if (drawable != null) {
            drawable.setBounds(r);
            drawable.draw(canvas);
        }
        else if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, r, paint);
        }
    }
    
    /**
     * The filter is applied to the drawable present at call time and to the bitmap paint.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (drawable != null)
            drawable.setColorFilter(cf);

        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The bitmap path reports TRANSLUCENT whatever the bitmap contains.
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSLUCENT;
    }
    @Override
    public void setAlpha(int alpha) {
        if (drawable != null)
            drawable.setAlpha(alpha);

        paint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : width;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : height;
    }
    
    protected void setIntrinsicWidth(int width) {
        this.width = width;
    }
    
    protected void setIntrinsicHeight(int height) {
        this.height = height;
    }
    
    /**
     * Returns null when the drawable is neither a BitmapDrawable nor a NinePatchDrawable.
     */
    public Paint getPaint() {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) return ((BitmapDrawable)drawable).getPaint();
                else if (drawable instanceof NinePatchDrawable) return ((NinePatchDrawable)drawable).getPaint();
                    else return null;
        }
        else {
            return paint;
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        return (drawable != null ? drawable.getPadding(padding) : super.getPadding(padding));
    }
    
    public Rect getNonTransparentArea() {
    	return nonTransparentArea;
    }
    
    protected IconManager getIconManager() {
        return iconManager;
    }

    /**
     * A return of 0 means no error icon is set.
     */
    protected abstract int getErrorDrawableResId();
    protected abstract void onErrorOccurred(Throwable errorCause);
    /**
     * Called when the loader returned null; a non-null return is handled as the load error, and
     * null leads to the error icon without calling onErrorOccurred.
     */
    protected abstract Throwable handleNoResult(Throwable errorCause);
    
}
