/*
 * Resolves one animated image for a uri off the main thread and hands it to a callback on the main
 * handler of `storage`. A lock on the `AnimatedImageCache` class lets concurrent tasks for the
 * same uri share one decode. Under that lock the task takes an already decoded image, or joins a
 * decode listed in `pendingLoads`, or submits a new decode and lists it there. It then waits
 * outside the lock, copies the image and posts the result together with an error value.
 */
package app.fenrevio.icons;

import androidx.annotation.NonNull;

import com.quabevik.aqua.launcher.app.BackgroundTask;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.animicon.AnimatedPngImage;
import com.quabevik.aqua.launcher.app.error.InvalidFenrevioMyIconException;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.animation.AnimatedImageCache;
import logging.ErrorLogger;

public final class AnimatedIconDecodeTask implements Runnable {

    @NonNull
    public final IconManager storage;
    @NonNull
    public final String uri;
    @NonNull
    public final String type;
    public final int width;
    public final int height;
    @NonNull
    public final IconManager.LoadCallback callback;

    public AnimatedIconDecodeTask(@NonNull IconManager storage, @NonNull String uri, @NonNull String type, int width, int height, @NonNull IconManager.LoadCallback callback) {
        this.storage = storage;
        this.uri = uri;
        this.type = type;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result;
        // reuse a decoded image, join a pending decode, or start a new one
        synchronized (AnimatedImageCache.class) {
            // A map entry whose `get()` yields null counts as a miss, so the code falls through to
            // a pending or new decode.
            if (AnimatedImageCache.animatedImages.containsKey(uri) && AnimatedImageCache.animatedImages.get(uri).get() != null) {
                result = AnimatedImageCache.animatedImages.get(uri).get();
            } else if (AnimatedImageCache.pendingLoads.containsKey(uri)) {
                result = AnimatedImageCache.pendingLoads.get(uri);
            } else {
                // The future is put into `pendingLoads` before the lock is released, so a second
                // task for this uri joins it instead of decoding again.
                result = ThreadPoolManager.getAnimatedImageDecodeExecutor().submit(new AnimatedImageCache.LoadAnimatedImageTask(uri));
                ((Map) AnimatedImageCache.pendingLoads).put(uri, result);
            }
        }

        // Only a `FutureTask` is waited on, and only outside the lock, so a slow decode does not
        // hold up lookups for other uris.
        if (result instanceof FutureTask) {
            try {
                // Interruption and decode failure are both reported and turned into a null result.
                result = ((FutureTask<?>) result).get();
            } catch (InterruptedException e) {
                ErrorLogger.report(e);
                result = null;
            } catch (ExecutionException e) {
                ErrorLogger.report(e);
                result = null;
            }
        }

        // A null result becomes an `InvalidFenrevioMyIconException` only for type
        // "animatedmyicon"; any other type posts null with no error.
        InvalidFenrevioMyIconException error = result == null && type.equals("animatedmyicon")
                ? new InvalidFenrevioMyIconException(uri) : null;

        if (result instanceof AnimatedImage) {
            // The size limits are set on the copy, not on the object taken from the cache or the
            // future.
            result = ((AnimatedImage) result).copy();
            if (result instanceof AnimatedPngImage) {
                AnimatedPngImage image = (AnimatedPngImage) result;
                image.setMaxWidth(width);
                image.setMaxHeight(height);
            }
        }

        storage.mainHandler.post(new BackgroundTask(error, callback, result, 1));
    }
}
