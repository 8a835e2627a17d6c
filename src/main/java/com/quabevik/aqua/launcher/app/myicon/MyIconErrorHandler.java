/*
 * Classifies failed icon loads, keeps each failing target under its URI and retries the targets
 * later on the main thread. handleError records a target and schedules retryTask. retryTask calls
 * retry on every pending target, throttled per URI by RetryState. storageReceiver resets the
 * throttles and reschedules the task when external storage is mounted or the network returns.
 * pendingByUri and retryStates are shared by these three paths.
 */
package com.quabevik.aqua.launcher.app.myicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.error.InvalidFenrevioMyIconException;
import com.quabevik.aqua.launcher.app.error.InvalidLocalMyIconException;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.TimberLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.effect.FileUtils2;

public class MyIconErrorHandler {
    public static interface ErrorTarget {
        String getUri();
        void retry();
    }

    /**
     * Targets waiting for a retry, keyed by URI. Each value is a HashSet, so a target equal to one
     * already present is kept only once.
     */
    public final Map<String, Set<ErrorTarget>> pendingByUri = new HashMap<String, Set<ErrorTarget>>();
    /**
     * Per-URI times of retry attempts, used only for the 1500 ms throttle.
     */
    public final Map<String, RetryState> retryStates = new HashMap<String, RetryState>();

    public Handler handler;
    public Context context;

    public static enum ErrorReason {
        ExternalStorageNotAvailable, InvalidCantRestore, Invalid, OutOfMemory, Unknown
    }

    public class RetryState {
        /**
         * -1 means no attempt has been made yet.
         */
        public long firstFailedAt = -1;
        public long lastFailedAt = -1;
    }

    public final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            Set<String> removeTargets = new HashSet<String>();

            for( Map.Entry<String, Set<ErrorTarget>> entry : pendingByUri.entrySet() ) {
                RetryState retryState = retryStates.get(entry.getKey());
                if( retryState == null ) {
                    retryState = new RetryState();
                    retryStates.put(entry.getKey(), retryState);
                }

                long currentTime = System.currentTimeMillis();
                // A URI retried less than 1500 ms ago is skipped on this run. retryTask does not
                // post itself again, so a skipped URI waits until the next scheduleRetry call.
                if( retryState.lastFailedAt != -1 && currentTime - retryState.lastFailedAt < 1500 )
                    continue;

                if( retryState.firstFailedAt == -1 )
                    retryState.firstFailedAt = currentTime;
                retryState.lastFailedAt = currentTime;

                Set<ErrorTarget> errorTargets = entry.getValue();
                for( ErrorTarget eachErrorTarget : errorTargets )
                    eachErrorTarget.retry();

                final int RETRY_MAX_COUNT = 5;
                // A URI is dropped once five or more targets are pending under it. With fewer, it
                // stays pending and is retried again on later runs.
                if( errorTargets.size() >= RETRY_MAX_COUNT )
                    removeTargets.add(entry.getKey());
            }

            // Removal happens after the loop, because removing from pendingByUri while iterating
            // its entry set would throw ConcurrentModificationException.
            for( String uri : removeTargets ) {
                Set<ErrorTarget> set = pendingByUri.get(uri);

                for( ErrorTarget eachErrorTarget : set )
                    retryStates.remove(eachErrorTarget.getUri());

                pendingByUri.remove(uri);
                set.clear();
            }
        }
    };

    public BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean retry = false;
            // A mount resets every throttle and retries at once. A connectivity change also resets
            // them but retries only when a network is available. ACTION_MEDIA_REMOVED is received
            // but triggers no retry.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                retry = true;
                retryStates.clear();
            } else if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
                retry = AppUtils.isNetworkAvailable(context);
                retryStates.clear();
            }
            if( retry )
                scheduleRetry();
        }
    };

    public MyIconErrorHandler(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media intents carry a file: data URI, and a filter that lists a scheme matches only
        // intents whose data has that scheme. The connectivity action carries no data, so it needs
        // its own filter.
        filter.addDataScheme("file");
        this.context.registerReceiver(storageReceiver, filter);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(storageReceiver, connectivityFilter);
    }

    /**
     * The first matching case wins. An IOException while external storage is unavailable gives
     * ExternalStorageNotAvailable, any other IOException or an invalid-icon exception gives
     * Invalid, OutOfMemoryError gives OutOfMemory, and anything else gives Unknown. The target is
     * queued for retry whatever the reason.
     */
    public synchronized ErrorReason handleError(Throwable error, ErrorTarget errorTarget) {
        TimberLog.d("MyIconErrorHandler", "handlerError :" + error + ", uri : " + errorTarget.getUri());

        ErrorReason errorReason = ErrorReason.Unknown;

        do {
            if( (error instanceof IOException) && FileUtils2.isExternalStorageUnavailable() ) {
                errorReason = ErrorReason.ExternalStorageNotAvailable;
                break;
            }

            if( (error instanceof IOException) || (error instanceof InvalidLocalMyIconException) || (error instanceof InvalidFenrevioMyIconException) ) {
                errorReason = ErrorReason.Invalid;
                break;
            }

            if( error instanceof OutOfMemoryError ) {
                errorReason = ErrorReason.OutOfMemory;
                break;
            }
        } while( false );

        scheduleRetry();
        addPending(errorTarget.getUri(), errorTarget);

        return errorReason;
    }

    public final void addPending(String uri, ErrorTarget errorTarget) {
        Set<ErrorTarget> pendingSet = null;
        if( pendingByUri.containsKey(uri) )
            pendingSet = pendingByUri.get(uri);
        else {
            pendingSet = new HashSet<ErrorTarget>();
            pendingByUri.put(uri, pendingSet);
        }
        pendingSet.add(errorTarget);
    }

    public void scheduleRetry() {
        handler.removeCallbacks(retryTask);
        // Removing the pending task before posting coalesces bursts, so ten errors within 100 ms
        // lead to a single run of retryTask, 100 ms after the last one.
        handler.postDelayed(retryTask, 100);
    }
}
