/*
 * Loads a bitmap for a uri on the calling thread, using the loader that `storage.iconLoader`
 * selects for that uri. The result is then posted to `storage`'s main handler: on success the
 * result with code 7, on any failure the `Throwable` with code 4. Either way the callback is
 * reached through the handler, not on the worker thread.
 */
package app.fenrevio.icons;

import androidx.room.x_2;

import com.quabevik.appwidget.view.ActionRunnable;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;

public final class IconLoadTask implements Runnable {
    public final IconManager storage;
    public final String uri;
    public final int width;
    public final int height;
    public final Object extra;
    public final IconManager.LoadCallback callback;

    public IconLoadTask(IconManager storage, String uri, int width, int height, Object extra, IconManager.LoadCallback callback) {
        this.storage = storage;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            IconLoaderBase.BitmapResult result = storage.iconLoader.getLoader(uri).loadIcon(uri, width, height, extra);
            storage.mainHandler.post(new ActionRunnable(callback, result, 7));
        } catch (Throwable t) {
            storage.mainHandler.post(new x_2(callback, t, 4));
        }
    }
}
