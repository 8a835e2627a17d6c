/*
 * Keeps a file-backed value that is valid only between validFrom and expiresAt, and hands it to a
 * push-registration callback. Construction clears ready under the monitor and queues work on the
 * general executor. awaitData and requestData block on the monitor until ready is true.
 * requestData delivers at once when the current time lies inside the window; otherwise
 * FetchDataTask refetches and rewrites the file on the network executor, and delivery follows.
 * Subclasses supply the file name, the request key, and the file reading and writing.
 */
package app.timedcache;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.room.s_2;

import logging.ErrorLogger;
import app.push.RegistrationCallback;
import app.push.PushRegistrationImpl;
import app.text.TextBuilders;

import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData;
import com.quabevik.aqua.launcher.app.error.InvalidTimeDeterminateDataFileException;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.TimberLog;

import java.io.File;
import java.util.Objects;

public abstract class TimeDeterminatedCache<T> {
    /**
     * ready, validFrom and expiresAt are read under this object's monitor, both here and in
     * FetchDataTask. The times are epoch milliseconds, compared with System.currentTimeMillis().
     */
    public Context context;
    public long expiresAt;
    public boolean ready;
    public long validFrom;

    public interface ResultCallback<T> {
    }

    public abstract String getFileName();

    public abstract String getRequestKey();

    public abstract T readFromFile();

    public abstract void writeToFile(File file, TimeDeterminatedServiceData timeDeterminatedServiceData) throws InvalidTimeDeterminateDataFileException;

    public abstract void prepareFile(File localCacheFile);

    public TimeDeterminatedCache(Context context2) {
        this.context = context2;
        synchronized (this) {
            this.ready = false;
        }
        ThreadPoolManager.getGeneralExecutor().execute(new s_2(this, 16));
    }

    /**
     * Built from the absolute path of the app's private files directory; FetchDataTask uses the
     * result as the parent of the file named by getFileName().
     */
    public final String getDataDirectory() {
        return TextBuilders.appendTwo(new StringBuilder().append(this.context.getFilesDir().getAbsolutePath()), File.separator, "TimeDeterminatedData/");
    }

    public final T awaitData() {
        synchronized (this) {
            // wait() releases the monitor so another thread can set ready to true. An interrupt is
            // swallowed and the loop waits again, so the caller stays blocked until ready.
            while (!this.ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            // readFromFile runs while the monitor is still held, so it cannot overlap the file
            // rewrite in FetchDataTask, which holds the same lock.
            return readFromFile();
        }
    }

    /**
     * Waits for the data, then treats it as a push API key and the callback as a
     * RegistrationCallback; any other callback type throws ClassCastException.
     */
    public final void deliverResult(ResultCallback<T> callback) {
        // Blocks until ready. When called from requestData, the monitor is already held, and Java
        // monitors are reentrant, so the call does not deadlock.
        T data = awaitData();
        RegistrationCallback pushCallback = (RegistrationCallback) callback;
        PushRegistrationImpl registration = pushCallback.registration;
        Context callbackContext = pushCallback.context;
        boolean forced = pushCallback.forced;
        String baiduKey = (String) data;
        // Four outcomes: with a key, confirm or register; with no key but a network, only log;
        // with no key and no network, wait for connectivity; with no key and a null context, do
        // nothing.
        if (baiduKey != null) {
            // Same key as stored: a non-empty stored id counts as registered and is reported
            // through onRegistered, while an empty one registers again with the key.
            if (Objects.equals(baiduKey, registration.getToken())) {
                String registrationId = registration.getStoredId();
                if (!TextUtils.isEmpty(registrationId)) {
                    Objects.requireNonNull(registrationId);
                    TimberLog.i("PushService", "Already registered : " + registrationId);
                    registration.onRegistered(registrationId, forced);
                } else {
                    try {
                        TimberLog.d("PushService", "registerService=" + baiduKey);
                        registration.pushClient.register(callbackContext, baiduKey, forced);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                }
            } else {
                // The key changed: drop the old registration before registering again
                registration.pushClient.unregister(callbackContext);
                // unregister runs outside this try, so a failure there is not caught here; only
                // failures from register are reported.
                try {
                    TimberLog.d("PushService", "registerService=" + baiduKey);
                    registration.pushClient.register(callbackContext, baiduKey, forced);
                    // The key is updated only after register returns without throwing.
                    registration.setToken(baiduKey);
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
        } else if (callbackContext != null && AppUtils.isNetworkAvailable(callbackContext)) {
            TimberLog.e("PushService",
                    "Failed Get Baidu Push Api Key, We can't handle exception..... wait until next register..");
        } else if (callbackContext != null) {
            // Retry once connectivity comes back
            callbackContext.registerReceiver(registration.getReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    public void requestData(ResultCallback<T> callback) {
        synchronized (this) {
            while (!this.ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            long ms = System.currentTimeMillis();
            // The window is inclusive at both ends. With validFrom 1000 and expiresAt 5000, a time
            // of 1000 or 5000 delivers the cached data, while 999 or 5001 starts a FetchDataTask.
            if (ms <= this.expiresAt && this.validFrom <= ms) {
                deliverResult(callback);
            } else {
                // The task fetches on the network executor and delivers from onPostExecute after
                // the rewrite. This thread returns as soon as the task is queued, which releases
                // the monitor.
                new FetchDataTask(this, callback).executeOnExecutor(ThreadPoolManager.getNetworkExecutor(), new Void[0]);
            }
        }
    }
}
