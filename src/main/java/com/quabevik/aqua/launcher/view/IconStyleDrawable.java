/*
 * Loads an icon asynchronously and falls back to a fixed drawable, which is also installed as the
 * default delegate. Load failures are classified and handed to the loader's shared
 * IconStyleErrorHandler. When the fallback invalidates itself, the icon is marked for reload and
 * loaded again.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.app.iconloader.IconStyleErrorHandler;
import com.quabevik.common.util.TimberLog;
import app.effect.FileUtils2;

import java.io.IOException;

public class IconStyleDrawable extends AsyncIconDrawable implements Drawable.Callback {
	public Drawable drawable;
	
	public IconStyleDrawable(String iconUri, Drawable drawable) {
		super(iconUri, true, drawable);
		this.drawable = drawable;
		
		// apply callback to the drawable
		if (drawable != null) {
			// Registering as the callback routes the fallback's invalidations to
			// invalidateDrawable below.
			drawable.setCallback(this);
		}
	}

	@Override
	public int getDefaultResId() {
		return 0;
	}

	@Override
	public void applyDefaultDrawable() {
		setDelegate(drawable);
	}

	@Override
	public void onLoadError(Throwable errorException) {
		IconStyleErrorHandler errorHandler = loader.styleErrorHandler;
		// Locking the shared handler keeps classification, rescheduling and registration from
		// different icons from interleaving.
		synchronized (errorHandler) {
			TimberLog.d("IconStyleErrorHandler", "handlerError :" + errorException + ", uri : " + source);
			IconStyleErrorHandler.ErrorReason reason;
			// An IOException counts as a storage problem only when external storage is reported
			// unavailable; otherwise it falls through to Invalid.
			if (errorException instanceof IOException && FileUtils2.isExternalStorageUnavailable()) {
				reason = IconStyleErrorHandler.ErrorReason.ExternalStorageNotAvailable;
			} else if (errorException instanceof OutOfMemoryError) {
				reason = IconStyleErrorHandler.ErrorReason.OutOfMemory;
			} else {
				reason = IconStyleErrorHandler.ErrorReason.Invalid;
			}
			// restart the delayed report of collected errors
			errorHandler.getHandler().removeCallbacks(errorHandler.getRetryRunnable());
			// Removing and then reposting means a burst of errors runs the retry runnable once,
			// 100 ms after the last error.
			errorHandler.getHandler().postDelayed(errorHandler.getRetryRunnable(), 100L);
			errorHandler.addDrawable(source, this);
		}
	}

	@Override
	public Throwable filterException(Throwable errorException) {
		return errorException;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		if(who != drawable)
			// ignore the drawable that is not handled by this class
			return;
		
		needsReload = true; 
		loadImage(true);
	}

	/**
	 * Scheduling requests from the fallback are dropped, so its animation frames are not advanced
	 * through this drawable.
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
	}
}
