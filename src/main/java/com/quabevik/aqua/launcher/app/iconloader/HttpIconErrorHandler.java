/*
 * Collects icon drawables whose load failed and retries them later through a main-looper handler.
 * handleError queues bitmap drawables and schedules a debounced retry, while addListener only
 * queues package icons under a string key. Media mount and connectivity broadcasts clear the
 * throttle records and schedule a retry too. resolveIconErrors drains both queues, refreshes every
 * failed bitmap drawable, and reloads each package key at most once per minute. Keys not yet due
 * are put back for a later pass.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.aqua.launcher.view.LoadBitmapDrawable;
import com.quabevik.aqua.launcher.view.PackageIconDrawable;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.TimberLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpIconErrorHandler {
    public Context context;
    /**
     * Bound to the main looper, so retry posts and drawable reloads run on the main thread.
     */
    public Handler handler;

    public static enum ErrorReason {
        ExternalStorageNotAvailable, InvalidCantRestore, Invalid, OutOfMemory, CacheLoad, Unknown;
    }

    public class ErrorRecord {
        public final Set<PackageIconDrawable> listeners = new HashSet<PackageIconDrawable>();
        public boolean failed = false;
        public long firstFailureTime = -1;
        public long lastFailureTime = -1;
    }

    /**
     * Package icons waiting for a retry, grouped by key. The HashSet for each key ignores a
     * drawable added twice.
     */
    public final Map<String, Set<PackageIconDrawable>> listenersByKey = new HashMap<String, Set<PackageIconDrawable>>();
    /**
     * Per-key throttle state. It is cleared on media mount and on connectivity change, so the next
     * pass reloads every key at once.
     */
    public final Map<String, ErrorRecord> errorsByKey = new HashMap<String, ErrorRecord>();
    /**
     * scheduleRetry removes and reposts this same instance, which is what collapses repeated
     * triggers.
     */
    public final Runnable retryTask = new TaggedRunnable(this, 5);

    public HttpIconErrorHandler(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        // Media broadcasts carry a file data scheme, so the filter must declare it for them to
        // match.
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addDataScheme("file");
        // The same receiver is registered under two filters, and onReceive tells the actions
        // apart.
        this.context.registerReceiver(connectivityReceiver, mediaFilter);

        IntentFilter conFilter = new IntentFilter();
        conFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(connectivityReceiver, conFilter);
    }

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean retryRequest = false;
            // A mount always schedules a retry. ACTION_MEDIA_REMOVED also matches the filter but
            // reaches neither branch, so it clears nothing and schedules nothing.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                retryRequest = true;
                errorsByKey.clear();
            } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // A connectivity change clears the throttle records either way, but schedules a
                // retry only when the network is available.
                retryRequest = AppUtils.isNetworkAvailable(context);
                errorsByKey.clear();
            }

            if (retryRequest) {
                scheduleRetry();
            }
        }
    };

    /** LoadBitmapDrawables whose icon failed to load; the next retry pass refreshes them. */
    public final Set<LoadBitmapDrawable> failedBitmapDrawables = new HashSet<LoadBitmapDrawable>();

    /**
     * Takes the lock because resolveIconErrors copies and clears the same set.
     */
    public void handleError(Throwable errorCause, LoadBitmapDrawable drawable) {
        synchronized (this) {
            failedBitmapDrawables.add(drawable);
        }
        scheduleRetry();
    }

    /**
     * Not synchronized itself: resolveIconErrors calls it inside its own lock when requeuing. It
     * does not schedule a retry.
     */
    public final void addListener(String key, PackageIconDrawable drawable) {
        Set<PackageIconDrawable> listeners;
        if (listenersByKey.containsKey(key)) {
            listeners = listenersByKey.get(key);
        } else {
            listeners = new HashSet<PackageIconDrawable>();
            listenersByKey.put(key, listeners);
        }
        listeners.add(drawable);
    }

    /**
     * The retry pass that retryTask starts off the main thread, as the icon-style and my-icon
     * handlers have theirs: the waiting drawables are taken under this handler's lock, and each
     * package whose retry is due is reloaded on the main thread, then not retried for another
     * minute. Packages not yet due go back to wait for the next pass.
     */
    public final void resolveIconErrors() {
        TimberLog.d("HttpIconErrorHandler", "start resolveIconErrors()");
        HashMap<String, Set<PackageIconDrawable>> pending;
        synchronized (this) {
            // Copied and cleared under the lock, so failures that arrive during the pass start a
            // fresh batch.
            pending = new HashMap<String, Set<PackageIconDrawable>>(listenersByKey);
            listenersByKey.clear();
        }
        final Set<LoadBitmapDrawable> failedBitmaps;
        synchronized (this) {
            failedBitmaps = new HashSet<LoadBitmapDrawable>(failedBitmapDrawables);
            failedBitmapDrawables.clear();
        }
        for (final LoadBitmapDrawable drawable : failedBitmaps) {
            // Every failed bitmap drawable is refreshed on each pass, with no per-drawable
            // throttling.
            handler.post(drawable::refresh);
        }
        for (Map.Entry<String, Set<PackageIconDrawable>> entry : pending.entrySet()) {
            ErrorRecord record = errorsByKey.get(entry.getKey());
            if (record == null) {
                record = new ErrorRecord();
            }
            // firstFailureTime holds the earliest time of the next reload; a new record starts at
            // -1, so it is due at once. For example, a key reloaded at t=1000 ms is set to 61000
            // and requeued on any pass before then.
            if (System.currentTimeMillis() > record.firstFailureTime) {
                record.firstFailureTime = System.currentTimeMillis() + 60000;
                errorsByKey.put(entry.getKey(), record);
                final Set<PackageIconDrawable> drawables = entry.getValue();
                // This set was taken out of listenersByKey, so the reload runs over a snapshot
                // outside the lock.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PackageIconDrawable drawable : drawables) {
                            drawable.reload();
                        }
                    }
                });
            } else {
                synchronized (this) {
                    for (PackageIconDrawable drawable : entry.getValue()) {
                        // Requeued drawables wait for another trigger, because this pass schedules
                        // none.
                        addListener(entry.getKey(), drawable);
                    }
                }
            }
        }
    }

    // Repeated triggers within the delay collapse into a single retry
    public void scheduleRetry() {
        // For example, three triggers 30 ms apart leave a single retry running 100 ms after the
        // last one.
        handler.removeCallbacks(retryTask);
        handler.postDelayed(retryTask, 100);
    }
}
