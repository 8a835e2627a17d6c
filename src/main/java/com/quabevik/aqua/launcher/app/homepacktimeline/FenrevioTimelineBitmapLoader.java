/*
 * Loads author photos and screenshots through AsyncTasks on the network executor, then draws each
 * result on the main thread only if the target view's tag still matches the URL the task started
 * with, so a recycled row drops stale images. Each task adds itself to the shared task set in
 * onPreExecute and removes itself when it finishes or is cancelled. clearLoadTask cancels whatever
 * is still in the set. The load methods catch any Throwable and return null, and the show methods
 * decide what a null result means.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.service.FenrevioScreenshotLoader;
import com.quabevik.aqua.launcher.app.service.UrlBitmapLoader;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.HashSet;
import java.util.Set;

public class FenrevioTimelineBitmapLoader {
    /**
     * Tasks that have started and not yet finished, filled in onPreExecute and emptied by
     * onPostExecute, onCancelled and clearLoadTask.
     */
    private Set<FenrevioTimelineActivity.ImageLoaderTask> task = new HashSet<>();

    // Screenshot Bitmap load
    public void loadScreenshots(Context context, String thumbnailUrl, ViewGroup container) {
        FenrevioScreenshotLoadTask screenshotLoadTask = new FenrevioScreenshotLoadTask(context, thumbnailUrl, container);
        // executeOnExecutor hands the task to ThreadPoolManager's network executor instead of
        // AsyncTask's default serial executor, so several screenshots of one row can load at once.
        screenshotLoadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
    }

    // Profile Image Bitmap load
    public void loadUserPhoto(Context context, FenrevioAuthor author, ImageView targetView) {
        UserPhotoLoadTask userPhotoLoadTask = new UserPhotoLoadTask(context, author, targetView);
        userPhotoLoadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
    }

    /** Loads an author's photo; null when there is no URL or the load fails. Runs off the main thread. */
    public Bitmap loadUserPhotoBitmap(Context context, String thumbnailUrl) {
        Bitmap bitmap = null;

        // With no URL no loader is created; the null result later draws nothing because
        // showUserPhoto requires a non-null bitmap.
        if (thumbnailUrl == null)
            return bitmap;
        try {
            UrlBitmapLoader loader = new UrlBitmapLoader(thumbnailUrl, context);
            bitmap = loader.getBitmap();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The row may have been rebound to another author; draws only if the tag still has the same
     * photo URL.
     */
    public void showUserPhoto(Bitmap bitmap, String thumbnailUrl, ImageView targetView) {
        FenrevioAuthor author = (FenrevioAuthor) targetView.getTag();

        // Example: the row was bound to author A with photo URL a, then rebound to author B with
        // URL b; A's task finishes with a, the tag now holds B, a does not equal b, so nothing is
        // drawn.
        if(author != null && thumbnailUrl != null && bitmap != null && thumbnailUrl.equals(author.getPhotoUrl())) {
            targetView.setImageBitmap(bitmap);
            // The fade starts from transparent; onSetupViews cancels any running fade and resets
            // alpha when the row is rebound.
            targetView.setAlpha(0);
            targetView.animate().alpha(1.0f).start();
        }
    }

    /** Loads a screenshot decoded for the screen width; null when the load fails. Runs off the main thread. */
    public Bitmap loadScreenshotBitmap(Context context, String thumbnailUrl) {
        Bitmap outBitmap = null;

        try {
            int reqWidth = context.getResources().getDisplayMetrics().widthPixels;
            FenrevioScreenshotLoader loader = new FenrevioScreenshotLoader(thumbnailUrl, context, reqWidth);
            outBitmap = loader.getScreenshotBitmap();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return outBitmap;
    }

    /**
     * Shows the bitmap only if the container's image view (its first child) still belongs to this
     * url. The container stays hidden until now; a null bitmap still reveals it, with no image.
     */
    public void showScreenshot(Bitmap bitmap, String thumbnailUrl, ViewGroup container) {
        // The container must have an ImageView as its first child, otherwise this cast throws.
        ImageView targetView = (ImageView) container.getChildAt(0);
        // The tag is the screenshot URL string set by onSetupViews; a container from an earlier
        // bind keeps its own URL, so its result lands only in that detached container.
        if (thumbnailUrl != null && thumbnailUrl.equals(targetView.getTag())) {
            container.setVisibility(View.VISIBLE);
            targetView.setImageBitmap(bitmap);
            container.setAlpha(0);
            container.animate().alpha(1.0f).start();
        }
    }

    /**
     * Cancelled AsyncTasks get onCancelled instead of onPostExecute, so none of these tasks
     * touches its view afterwards.
     */
    public void clearLoadTask() {
        for (FenrevioTimelineActivity.ImageLoaderTask t: task)
            t.cancel();
        task.clear();
    }

    public class UserPhotoLoadTask extends AsyncTask<Void,Void,Bitmap> implements FenrevioTimelineActivity.ImageLoaderTask{
        private Context context;
        private String thumbnailUrl;
        private ImageView targetView;

        public UserPhotoLoadTask(Context context, FenrevioAuthor author, ImageView targetView) {
            this.context = context;
            // The URL is read once here; with a null author it stays null and the task yields a
            // null bitmap.
            if( author != null)
                this.thumbnailUrl = author.getPhotoUrl();
            this.targetView = targetView;
        }

        @Override
        protected void onPreExecute() {
            // Registering on the main thread before the background work begins lets clearLoadTask
            // find and cancel the task while it is still loading.
            task.add(this);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadUserPhotoBitmap(context, thumbnailUrl);
        }

        @Override
        protected void onCancelled() {
            task.remove(this);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showUserPhoto(bitmap, thumbnailUrl, targetView);
            task.remove(this);
        }

        public void cancel() {
            // Passing true also interrupts the worker thread if the load is already running.
            cancel(true);
        }
    }

    class FenrevioScreenshotLoadTask extends AsyncTask<Void,Void,Bitmap> implements FenrevioTimelineActivity.ImageLoaderTask{
        private Context context;
        private String thumbnailUrl;
        private ImageView targetView;
        private ViewGroup container;

        public FenrevioScreenshotLoadTask(Context context, String thumbnailUrl, ViewGroup container) {
            this.context = context;
            this.thumbnailUrl = thumbnailUrl;
            this.container = container;
            // The first child is read in the constructor, so the image view must already be in the
            // container when the task is created.
            targetView = (ImageView) container.getChildAt(0);
        }

        @Override
        protected void onPreExecute() {
            task.add(this);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadScreenshotBitmap(context, thumbnailUrl);
        }

        @Override
        protected void onCancelled() {
            task.remove(this);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showScreenshot(bitmap, thumbnailUrl, container);
            task.remove(this);
        }

        public void cancel() {
            cancel(true);
        }
    }
}
