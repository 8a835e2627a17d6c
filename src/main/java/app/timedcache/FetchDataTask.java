package app.timedcache;

import android.os.AsyncTask;

import logging.ErrorLogger;

import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.InvalidTimeDeterminateDataFileException;

import java.io.File;
import java.util.Objects;

/**
 * Refreshes the cache's local file from the network on a background thread, then delivers the
 * result on the main thread.
 */
public class FetchDataTask extends AsyncTask<Void, Void, Void> {
    public final TimeDeterminatedCache cache;
    public final TimeDeterminatedCache.ResultCallback callback;

    public FetchDataTask(TimeDeterminatedCache cache2, TimeDeterminatedCache.ResultCallback callback2) {
        this.cache = cache2;
        this.callback = callback2;
    }

    @Override
    public Void doInBackground(Void... args) {
        try {
            String dataDirectory = this.cache.getDataDirectory();
            File localCacheFile = new File(dataDirectory, this.cache.getFileName());
            long now = System.currentTimeMillis();
            boolean stale;
            // Fetch again only when the cached data is outside its validity window. The window is
            // read under the cache's monitor, and the fetch runs without it, so awaitData and
            // requestData on other threads don't wait on the network; only the rewrite holds it.
            synchronized (this.cache) {
                stale = now > this.cache.expiresAt || this.cache.validFrom > now;
            }
            if (stale) {
                String requestKey = this.cache.getRequestKey();
                // GET https:/api/v0/parameter/<requestKey> on the theme service
                TimeDeterminatedServiceData serviceData = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi().getTimeDeterminatedServiceData(requestKey);
                synchronized (this.cache) {
                    localCacheFile.mkdirs();
                    // Any existing entry at this path is removed before the fresh data is written.
                    if (localCacheFile.exists()) {
                        localCacheFile.delete();
                    }
                    try {
                        this.cache.writeToFile(localCacheFile, serviceData);
                    } catch (InvalidTimeDeterminateDataFileException e) {
                        ErrorLogger.report(e);
                    }
                }
            }
        } catch (Throwable t) {
            // Every failure, including the network fetch, is only logged; onPostExecute still
            // runs and delivers whatever the file then holds.
            ErrorLogger.report(t);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        this.cache.deliverResult(this.callback);
    }
}
