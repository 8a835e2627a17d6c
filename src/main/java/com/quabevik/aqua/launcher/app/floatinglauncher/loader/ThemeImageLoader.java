/*
 * Loads one theme image off the main thread and shows it in an ImageView with a fade-in.
 * onPreExecute shows the optional progress dialog. doInBackground fetches the drawable through the
 * floating launcher controller, using the base URL plus the response's file name and decoration
 * type. onPostExecute stores the drawable in the shared cache, sets it on the view, fades it in
 * and dismisses the dialog. When showAnim is set, an animated drawable is restarted once the fade
 * ends.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessImageDataResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;

import java.util.Map;

public class ThemeImageLoader extends AsyncTask<Void, Void, Drawable> {

    private final ImageView imageView;
    private String baseUrl;
    private final QuickAccessImageDataResponse imageDataResponse;
    private final Context context;
    private final boolean showAnim;

    /**
     * Shared with the caller and keyed by the response object, so a later bind can reuse the
     * drawable; when it is null, nothing is cached.
     */
    private final Map<QuickAccessImageDataResponse, Drawable> drawableCache;
    private BuzzProgressDialog progressDialog;

    public ThemeImageLoader(Context context, ImageView imageView, String url, QuickAccessImageDataResponse imageDataResponse, boolean showAnim, final Map<QuickAccessImageDataResponse, Drawable> drawableCache) {
        this(context, imageView, url, imageDataResponse, showAnim, drawableCache, null);
    }

    public ThemeImageLoader(Context context, ImageView imageView, String url, QuickAccessImageDataResponse imageDataResponse, boolean showAnim, final Map<QuickAccessImageDataResponse, Drawable> drawableCache, BuzzProgressDialog progressDialog) {
        this.context = context;
        this.imageView = imageView;
        this.baseUrl = url;
        this.imageDataResponse = imageDataResponse;
        this.showAnim = showAnim;
        this.drawableCache = drawableCache;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background fetch; a null dialog means no progress is
        // shown.
        if (this.progressDialog != null) {
            DialogUtils.safeShow(this.progressDialog);
        }
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        return LauncherApplication.getInstance().getFloatingLauncherController().getDrawable(
                this.context,
                this.baseUrl,
                this.imageDataResponse.getImage_filename(),
                this.imageDataResponse.getDecoration_image_type());
    }

    @Override
    protected void onPostExecute(final Drawable drawable) {
        // The drawable is cached before it is shown, so the cache holds whatever the fetch
        // returned for this response.
        if (this.drawableCache != null) {
            this.drawableCache.put(this.imageDataResponse, drawable);
        }
        this.imageView.setImageDrawable(drawable);

        // Alpha is reset to 0 first so the fade always starts from fully transparent, even if the
        // view was already showing an earlier image.
        this.imageView.setAlpha(0f);
        this.imageView.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (ThemeImageLoader.this.showAnim) {
                    // A view's property animator is reused by later animate() calls on the same
                    // view, so the listener is detached here to keep it from firing again for
                    // those animations.
                    ThemeImageLoader.this.imageView.animate().setListener(null);

                    if (drawable instanceof Animatable) {
                        try {
                            Animatable animatable = (Animatable) drawable;
                            // Stopping before starting makes the animation replay from its first
                            // frame instead of carrying on from wherever it was.
                            animatable.stop();
                            animatable.start();
                        } catch (Exception e) {
                            LauncherApplication.getInstance().sendErrorReport(e);
                        }
                    }
                }
            }
        }).start();

        // The dialog is dismissed as soon as the fade is started, not when it ends.
        if (this.progressDialog != null) {
            DialogUtils.safeDismiss(this.progressDialog);
        }
    }
}
