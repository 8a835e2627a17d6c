/*
 * Runs a FloatingThemeItemLoader for one page off the main thread and passes its
 * FloatingLoaderResult to the listener on the main thread. The loader decides where items come
 * from. The result may be null, as LiveThemeLoader returns when its request fails, and it is
 * passed on unchanged.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.content.Context;
import android.os.AsyncTask;

public class FloatingItemLoaderTask extends AsyncTask<Void, Void, FloatingLoaderResult> {

    private final Context context;
    private final FloatingThemeItemLoader floatingThemeItemLoader;
    private final Listener listener;
    private int pageIndex;

    /**
     * Only takes effect before execute(), since doInBackground reads the page index once.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public interface Listener {
        void onComplete(FloatingLoaderResult floatingLoaderResult);
    }

    public FloatingItemLoaderTask(Context context, FloatingThemeItemLoader floatingThemeItemLoader, int pageIndex, Listener listener) {
        this.context = context;
        this.pageIndex = pageIndex;
        this.floatingThemeItemLoader = floatingThemeItemLoader;
        this.listener = listener;
    }

    @Override
    protected FloatingLoaderResult doInBackground(Void... params) {
        FloatingLoaderResult floatingThemeItemLoader = this.floatingThemeItemLoader.loadItems(this.context, pageIndex);
        return floatingThemeItemLoader;
    }

    @Override
    protected void onPostExecute(FloatingLoaderResult floatingLoaderResult) {
        this.listener.onComplete(floatingLoaderResult);
    }
}
