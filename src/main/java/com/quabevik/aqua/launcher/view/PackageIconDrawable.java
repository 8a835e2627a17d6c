/*
 * Loads an installed app's icon asynchronously, keyed by a package-icon URI built from the package
 * name. The constructor shows a placeholder background and starts loading at once. On failure it
 * logs the error, schedules a retry on the loader's shared HttpIconErrorHandler and registers
 * itself under its package name, all while holding that handler's lock.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.CacheLoadException;
import com.quabevik.aqua.launcher.app.error.InvalidFenrevioMyIconException;
import com.quabevik.aqua.launcher.app.error.InvalidLocalMyIconException;
import com.quabevik.aqua.launcher.app.iconloader.HttpIconErrorHandler;
import com.quabevik.aqua.launcher.app.iconloader.HttpIconErrorHandler.ErrorReason;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.TimberLog;

import java.io.IOException;

import app.effect.FileUtils2;

public class PackageIconDrawable extends AsyncIconDrawable {

	public String packageName;

	public PackageIconDrawable(String packageName) {
		// The package name becomes a URI path segment, so characters such as '/' are
		// percent-encoded and cannot split it.
		super(new Uri.Builder().scheme("package-icon").appendPath(packageName).build().toString(), true, null);

		this.packageName = packageName;
		LauncherApplication app = LauncherApplication.getInstance();

		// loading 중 이미지 지정
		Drawable placeHolder = app.getResources().getDrawable(R.drawable.app_icon_bg_94x94);
		super.setDelegate(placeHolder);
		loadImage(true);
	}

	@Override
	public void setDelegate(Drawable drawable) {
		super.setDelegate(drawable);
	}

	@Override
	public void onLoadError(Throwable throwable) {
		HttpIconErrorHandler errorHandler = loader.httpErrorHandler;
		// Locking the shared handler runs logging, retry scheduling and listener registration as
		// one step among all drawables using this loader.
		synchronized (errorHandler) {
			TimberLog.d("HttpIconErrorHandler",
					"handlerError :" + throwable + ", uri : " + source);
			ErrorReason reason = ErrorReason.Unknown;

			if (throwable instanceof IOException && FileUtils2.isExternalStorageUnavailable()) {
				reason = ErrorReason.ExternalStorageNotAvailable;
			} else if (throwable instanceof IOException || throwable instanceof InvalidLocalMyIconException
					|| throwable instanceof InvalidFenrevioMyIconException) {
				reason = ErrorReason.Invalid;
			} else if (throwable instanceof OutOfMemoryError) {
				reason = ErrorReason.OutOfMemory;
			} else if (throwable instanceof CacheLoadException) {
				reason = ErrorReason.CacheLoad;
			}

			errorHandler.scheduleRetry();
			errorHandler.addListener(packageName, this);
		}
	}
	@Override public Throwable filterException(Throwable arg0) {
		// Exceptions pass through unchanged.
		return arg0;
	}
	@Override public int getDefaultResId() {
		return R.drawable.app_icon_bg_94x94;
	}

}
