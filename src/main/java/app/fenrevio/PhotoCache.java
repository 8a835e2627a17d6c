/*
 * Holds a user id, photo URL and bitmap guarded by the object's own lock, with a five-minute
 * freshness window. Refreshers write the fields inside synchronized blocks, then call
 * notifyListeners, which posts the callback to handler's thread. The no-argument Handler binds to
 * the constructing thread's Looper, so the cache must be created on a thread that has one.
 */
package app.fenrevio;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.room.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PhotoCache {
    public static final int DEFAULT_STATE = 0;
    public static final long TTL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    public long userId;
    public Bitmap photo;
    public String photoUrl;
    public final long maxAgeMillis = TimeUnit.MINUTES.toMillis(30);
    public final List<Listener> listeners = new ArrayList<>();
    public final Runnable expireTask = new p_2(this, 10);
    public boolean stale = true;
    /** True while a refresh of the user's photo runs. */
    public boolean loading = false;
    public long loadedAt = 0;
    public final Handler handler = new Handler();

    public interface Listener {
        void onCacheChanged(PhotoCache photoCache);
        void onLoadFailed();
        void onLoadStarted();
    }

    public synchronized void addListener(Listener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public synchronized long getUserId() {
        return this.userId;
    }

    /**
     * Removing pending posts of expireTask before posting it again keeps repeated calls down to
     * one queued run.
     */
    public synchronized void invalidate() {
        this.stale = true;
        Handler handler = this.handler;
        Runnable runnable = this.expireTask;
        handler.removeCallbacks(runnable);
        this.handler.post(runnable);
    }

    /**
     * Needs stale false and a recent load: loadedAt 1,000,000 stays valid until the clock passes
     * 1,300,000 ms. A new instance starts invalid.
     */
    public final synchronized boolean isValid() {
        return !this.stale && this.loadedAt + TTL_MILLIS >= System.currentTimeMillis();
    }

    public final void notifyListeners(int i) {
        this.handler.post(new ActionRunnable(this, i, 0));
    }
}
