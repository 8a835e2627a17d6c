package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.util.List;

import logging.ErrorLogger;

/**
 * Loads the country's default themes from the theme service into the wizard model on a worker
 * thread, then tells the listener on the main thread. A failed load leaves the model's list as it
 * was; a cancelled one tells nobody.
 */
public class DefaultFenrevioLoader {

	public interface OnLoadingCompleteListener {
		void onLoadingComplete(BrineLorModel brineLorModel);
	}

	private final Context context;
	private final BrineLorModel model;
	private final OnLoadingCompleteListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean running;
	private volatile boolean canceled;

	public DefaultFenrevioLoader(Context context, BrineLorModel model, OnLoadingCompleteListener listener) {
		this.context = context;
		this.model = model;
		this.listener = listener;
	}

	public void load() {
		if (running) return;
		running = true;
		new Thread(() -> {
			List<CountryDefaultFenrevioResponse> list = null;
			try {
				list = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi().getCountryDefaultHomepacks();
			} catch (RuntimeException e) {
				ErrorLogger.logError(e);
			}
			final List<CountryDefaultFenrevioResponse> loaded = list;
			handler.post(() -> {
				running = false;
				if (canceled) return;
				if (loaded != null) {
					model.setCountryFenrevioList(loaded);
				}
				listener.onLoadingComplete(model);
			});
		}, "DefaultFenrevioLoader").start();
	}

	public boolean isRunning() {
		return running;
	}

	public void cancel() {
		canceled = true;
	}
}
