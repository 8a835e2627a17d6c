/*
 * Downloads a batch of icon styles for one style id and then refreshes them. The owner's provider
 * does the download on a new cached thread pool and blocks until it finishes, the shared icon
 * style cache is reloaded, and then the owner loads the styles. Any Throwable along the way is
 * logged and ends the run.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;

import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDownloader;

import app.customtabs.service.IconStyleSyncTask;
import logging.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IconStyleInitTask implements Runnable {

    public final IconStyleSyncTask owner;
    public final Context context;
    public final int styleId;

    @Override
    public final void run() {
        IconStyleSyncTask task = this.owner;
        Context context = this.context;
        int themeId = this.styleId;

        try {
            ExecutorService ex = Executors.newCachedThreadPool();
            ((IconStyleDownloader) task.provider).downloadBatchAndWait(context, themeId, ex);
            // Reloading before loadIconStyles lets the load see what was just downloaded.
            IconStyleCache.reloadIconStyles();
            task.loadIconStyles();
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public IconStyleInitTask(IconStyleSyncTask iconStyleSyncTask, Context context, int styleId) {
        this.owner = iconStyleSyncTask;
        this.context = context;
        this.styleId = styleId;
    }
}
