/*
 * Runs keyed bitmap loads on the network executor, fetching each bitmap through the supplied
 * LoadCallback in the background and reporting it on the main thread to the listener given for
 * that load. Running tasks are held in an AsyncTaskSet by key, so one load can be cancelled by its
 * key, or all loads at once.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.quabevik.common.util.AsyncTaskSet;
import com.quabevik.common.util.ThreadPoolManager;

public class ImageDownloadTaskSet {
    private AsyncTaskSet asyncTaskSet = new AsyncTaskSet();
    private Context context;
    private LoadCallback loadCallback;

    public ImageDownloadTaskSet(Context context, LoadCallback loadCallback) {
        this.context = context;
        this.loadCallback = loadCallback;
    }

    /**
     * Only one task per key: a load whose key is still in the set throws, so callers must cancel
     * the earlier load for that key first.
     */
    public void loadImage(Object key, String uri, OnDownloadImageListener onDownloadImageListener) {
        if( asyncTaskSet.hasTask(key)) {
            throw new IllegalStateException("Already Added task, please check flow of download images.");
        }

        LoadTask loadTask = new LoadTask(uri, onDownloadImageListener);
        loadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
        asyncTaskSet.addTask(key, loadTask);
    }

    public void cancelLoadImage(Object key) {
        asyncTaskSet.removeTask(key);
    }

    public void cancelAll() {
        asyncTaskSet.clearAll();
    }



    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String uri;
        private OnDownloadImageListener listener;
        private Throwable errorCause;

        public LoadTask(String uri, OnDownloadImageListener listener) {
            this.listener = listener;
            this.uri = uri;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap resultBitmap = null;
            try {
                // getBitmap runs off the main thread, so the callback may block on network or
                // disk.
                resultBitmap = loadCallback.getBitmap(uri);
            } catch(Throwable tr) {
                tr.printStackTrace();
                errorCause = tr;
            }
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap with no exception calls neither listener method.
            if(result != null) {
                listener.onDownloadCompleted(result);
            } else if(errorCause != null) {
                listener.onDownloadFailed(errorCause);
            }
        }
    }

    public interface LoadCallback {
        Bitmap getBitmap(String uri);
    }

    public interface OnDownloadImageListener {
        void onDownloadCompleted(Bitmap bitmap);
        void onDownloadFailed(Throwable throwable);
    }

}
