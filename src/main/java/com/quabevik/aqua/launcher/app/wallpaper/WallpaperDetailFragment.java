/*
 * Builds the detail page from its arguments. It shows a cached thumbnail at once if one exists and
 * also starts an ImageDownloadTask whose result goes through WallpaperThumbnailCallback to
 * applyBitmap. It runs a DetailLoadTask on the io scheduler, and its outcome reaches
 * ScreenshotLoadCallback on the main thread. The views created in onCreateView are stored in
 * fields that those callbacks and OpenFenrevioRunnable read later, so they must be set before any
 * result arrives. Subscriptions go into disposables, which onDestroyView clears.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.dispatch.DispatchAdapter;
import app.fenrevio.icons.IconManager;

import apps.loader.BackgroundTask;

import download.ImageDownloadTask;

import com.quabevik.appwidget.view.DialogClickHandler;
import com.quabevik.appwidget.view.DialogClickListener3;
import com.quabevik.aqua.launcher.app.TouchConsumer;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailDrawable$DrawType;
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader;
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.RoundedImageView;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Detail page for one fenrevio wallpaper. It shows a thumbnail for the target URI and loads the
 * screenshots in the background. Both subscriptions are collected in disposables.
 */
public class WallpaperDetailFragment extends Fragment {
    public static final int INITIAL_STATE = 0;
    /**
     * clear() disposes the current subscriptions but keeps the container usable, so a recreated
     * view can add new ones.
     */
    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Refreshed from the arguments on every onCreateView.
     */
    public long fenrevioId;
    /**
     * Shared with ScreenshotLoadCallback, which fills it with screenshots, and with
     * OpenFenrevioRunnable, which passes it when the page opens.
     */
    public PromotionFenrevioEffectView effectView;
    public TextView descriptionText;
    /**
     * Fetched when the fragment is constructed; used both to build thumbnailLoader and to look up
     * ImageData by URI.
     */
    public IconManager settings = LauncherApplication.getInstance2().getIconManager();
    public ThumbnailLoader thumbnailLoader;
    /**
     * Both groups stay null until onCreateView gets past its argument check, so readers test them
     * for null.
     */
    public View loadingGroup;
    public View errorGroup;

    /**
     * Carries the inputs for the screenshot load. The context is held only through a
     * WeakReference, so a pending task does not keep it reachable.
     */
    public static class DetailLoadTask {
        public String[] screenshotUrls;
        public Function2<Bitmap[], Boolean, Unit> callback;
        public WeakReference<Context> contextRef;
        public long fenrevioId;
        public int thumbnailWidth;

        public DetailLoadTask(Context context, long fenrevioId, String[] screenshotUrls, Function2<Bitmap[], Boolean, Unit> callback) {
            this.contextRef = new WeakReference<Context>(context);
            this.fenrevioId = fenrevioId;
            this.screenshotUrls = screenshotUrls;
            // Half the screen width, truncated: a 1080 px wide screen gives 540.
            this.thumbnailWidth = (int) ((float) context.getResources().getDisplayMetrics().widthPixels * 0.5f);
            this.callback = callback;
        }
    }

    public WallpaperDetailFragment() {
        ThumbnailLoader createdThumbnailLoader = new ThumbnailLoader(settings);
        thumbnailLoader = createdThumbnailLoader;
        createdThumbnailLoader.drawType = ThumbnailDrawable$DrawType.centerCrop;
    }

    /**
     * A null bitmap shows the error drawable. The fade-in only applies when the view had no
     * drawable yet: a cached thumbnail set without fading means the later download result also
     * replaces it without fading. With no cached bitmap, the download result fades from alpha 0 to
     * 1.
     */
    public final void applyBitmap(Bitmap bitmap, ImageView imageView, boolean fadeIn) {
        Context context = imageView.getContext();
        Drawable scaledBitmapDrawable = bitmap != null ? new ScaledBitmapDrawable(bitmap) : context.getResources().getDrawable(R.drawable.ic_myicon_error);
        // If neither a bitmap drawable nor the error drawable is available, the view is left
        // unchanged.
        if (scaledBitmapDrawable == null) {
            return;
        }
        if (imageView.getDrawable() != null) {
            fadeIn = false;
        }
        imageView.setImageDrawable(scaledBitmapDrawable);
        if (fadeIn) {
            imageView.setAlpha(0.0f);
            imageView.animate().alpha(1.0f).start();
        } else {
            imageView.setAlpha(1.0f);
        }
    }

    /**
     * With askToSave, a dialog is shown and the open action runs only from its positive button.
     * Otherwise the fenrevio opens right away.
     */
    public final void confirmAndApply(long fenrevioId, boolean askToSave) {
        // Built once so that both the immediate path and the dialog's positive button run the same
        // action for this id.
        OpenFenrevioRunnable openFenrevioRunnable = new OpenFenrevioRunnable(this, fenrevioId);
        if (askToSave) {
            AlertController2.Builder builder = new ButtonDialogBuilder(getContext());
            builder.setTitle2(R.string.confirm_save_wallpaper_before_apply_copyright_wallpaper_dialog_title);
            builder.setTitle3(R.string.confirm_save_wallpaper_before_apply_copyright_wallpaper_dialog_desc);
            app.cache.DialogUtils.INSTANCE.showDialog(builder.setNegativeButton(R.string.cancel, new DialogClickListener3(this, 9)).setPositiveButton(R.string.save, new DialogClickHandler(this, openFenrevioRunnable, 6)).create());
        } else {
            openFenrevioRunnable.run();
        }
    }

    @Override // androidx.fragment.app.Fragment
    @SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        // Without arguments there is no view at all; the fields set below stay null.
        if (arguments == null) {
            return null;
        }
        // A null value skips the thumbnail entirely.
        final String targetUriString = arguments.getString("target_uri_string");
        // Bundle.getLong returns 0 when "fenrevio_id" is absent.
        fenrevioId = arguments.getLong("fenrevio_id");
        // Bundle.getStringArray returns null when the key is absent; the value is passed to the
        // task unchecked.
        String[] stringArray = arguments.getStringArray("screenshot_urls");
        View rootView = layoutInflater.inflate(R.layout.wallpaper_browse_detail_fragment, viewGroup, false);
        rootView.setOnTouchListener(TouchConsumer.fenrevioTouchConsumer);
        ImageView imageView = (RoundedImageView) rootView.findViewById(R.id.detail_image);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        if (targetUriString != null) {
            IconManager iconManager = settings;
            // The URI is normalized before lookup, so the DAO is queried with the same form it
            // stores.
            String normalizedUri = iconManager.normalizeUri(targetUriString);
            ImageData imageData = iconManager.dao.findByUri(normalizedUri);
            // If no image record matches the normalized URI, no thumbnail is loaded; the rest of
            // the page is still set up.
            if (imageData != null) {
                ImageData data = imageData;
                // The in-memory cache is keyed by the record's own URI, not by the argument
                // string.
                Bitmap bitmap = ThumbnailLoader.bitmapCache.get(data.getUri());
                if (bitmap != null) {
                    applyBitmap(bitmap, imageView, false);
                }
                imageView.setTag(data);
                // The download runs even after a cache hit; its disposable is tracked so
                // onDestroyView stops it.
                io.reactivex.disposables.Disposable downloadDisposable = new ImageDownloadTask(data, new WallpaperThumbnailCallback(this, imageView)).start();
                disposables.add(downloadDisposable);
            }
        }
        // Defaults to false when absent; the apply button and the effect view both receive it.
        final boolean changedWallpaper = arguments.getBoolean("changed_wallpaper", false);
        rootView.findViewById(R.id.close_button).setOnClickListener(new DispatchingClickListener(this, 0));
        rootView.findViewById(R.id.apply_button).setOnClickListener(new PrimaryFlagClickListener(this, changedWallpaper));
        PromotionFenrevioEffectView promotionFenrevioEffectView = (PromotionFenrevioEffectView) rootView.findViewById(R.id.promotion_effect_view);
        effectView = promotionFenrevioEffectView;
        promotionFenrevioEffectView.setOnClickListener(new SecondaryFlagClickListener(this, changedWallpaper));
        this.loadingGroup = rootView.findViewById(R.id.loading_group);
        this.errorGroup = rootView.findViewById(R.id.error_group);
        // Everything is hidden first. The effect view and description use INVISIBLE rather than
        // GONE, so they keep their layout space until ScreenshotLoadCallback shows them.
        this.loadingGroup.setVisibility(View.GONE);
        this.errorGroup.setVisibility(View.GONE);
        this.effectView.setVisibility(View.INVISIBLE);
        this.descriptionText.setVisibility(View.INVISIBLE);
        View loadingView = this.loadingGroup;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        DetailLoadTask detailLoadTask = new DetailLoadTask(rootView.getContext(), fenrevioId, stringArray, new ScreenshotLoadCallback(this));
        // The callable runs on an io thread, and results are moved to the main thread so the
        // callbacks can touch views.
        io.reactivex.Maybe maybe = new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(new BackgroundTask(detailLoadTask, 6)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        SettingsCallbackRouter settingsCallbackRouter = new SettingsCallbackRouter(detailLoadTask, 12);
        DispatchAdapter dispatch = new DispatchAdapter(detailLoadTask, 3);
        io.reactivex.functions.Action onComplete = Functions.EMPTY_ACTION;
        // In RxJava's MaybeCallbackObserver order, settingsCallbackRouter handles success,
        // dispatch handles errors, and completion without a value does nothing.
        MaybeCallbackObserver observer = new MaybeCallbackObserver<>(settingsCallbackRouter, dispatch, onComplete);
        maybe.subscribe(observer);
        // The observer is itself the Disposable for this subscription, so clearing disposables
        // cancels the load.
        disposables.add(observer);
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.disposables.clear();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // loadingGroup is null when onCreateView returned early, with no arguments.
        View loadingView = this.loadingGroup;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
