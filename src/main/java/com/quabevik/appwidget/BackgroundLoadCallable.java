/*
 * Loads data in the background for one of three targets, chosen by kind, and returns it from
 * call(). Kind 0 resolves a widget's stored key, loads or downloads its config and names the
 * result. Kind 1 builds a touch-effect emitter from a raw XML resource. Any other kind loads the
 * crop fragment's image as a bitmap. The work blocks, so call() is meant to run on a worker
 * thread, and the caller casts the returned Object to the type its kind produces.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.GlideException;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.app.toucheffect.ParticleOptionXml;
import com.quabevik.aqua.launcher.app.view.TouchEffectView;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.crop.CropWallpaperFragment;
import app.widget2.WidgetMetaData;
import app.ads.AppUtils2;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class BackgroundLoadCallable implements Callable<Object> {

    /**
     * The object the work is done for. It is cast in call() to the type that kind expects, so a
     * target that does not match its kind fails with ClassCastException only when call() runs.
     */
    public final Object target;
    /**
     * 0 means a WidgetConfigLoader, 1 means a TouchEffectView.EmitterFactory, and every other
     * value means a CropWallpaperFragment.
     */
    public final int kind;

    public BackgroundLoadCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 0:
                WidgetConfigLoader loader = (WidgetConfigLoader) this.target;
                // The result is an inner-class instance bound to this loader. call() returns it
                // even when loading fails, with the failure stored in its error field.
                WidgetConfigLoader.WidgetLoadResult widgetLoadResult = loader.new WidgetLoadResult();
                String str = loader.widgetName;
                // A loader with no widget name is a new widget. It gets a fresh key and no data.
                if (str == null) {
                    Context context = loader.context;
                    // pick a fresh local key that no stored widget uses yet
                    while (true) {
                        String uuid = UUID.randomUUID().toString();
                        Uri build = new Uri.Builder().scheme("widget-local").appendPath(uuid).build();
                        // Random UUIDs are tried until one gives a "widget-local" URI that the
                        // widget store does not yet hold, so the new key never collides with a
                        // stored widget.
                        if (AppWidgetHelper.getInstance(context).getWidgetStore().findByUri(build.toString()) == null) {
                            widgetLoadResult.key = build.toString();
                            break;
                        }
                    }
                } else {
                    widgetLoadResult.key = str;
                    try {
                        String name = null;
                        // The config file is looked up under the original key, before any
                        // replacement below, so data loaded from a copied widget comes from the
                        // source widget's file.
                        File widgetFile = AppWidgetHelper.getInstance(loader.context).getRepository().getConfigFile(widgetLoadResult.key);
                        if (widgetFile.exists()) {
                            widgetLoadResult.data = loader.loadWidgetData(widgetFile);
                        }
                        // Only a widget-service URI with no usable local file is downloaded. The
                        // download writes into the same file, which is then parsed again.
                        if (widgetLoadResult.data == null && AppUtils2.isWidgetServiceUri(loader.widgetName)) {
                            String widgetIdFromUri = AppUtils2.getWidgetIdFromUri(loader.widgetName);
                            AppWidgetHelper.getInstance(loader.context).getDataStore().widgetApi.downloadWidget(widgetIdFromUri, widgetFile, null);
                            widgetLoadResult.data = loader.loadWidgetData(widgetFile);
                        }
                        // A local widget keeps its key and takes its display name from the store's
                        // metadata. If the store has no entry, setName receives null.
                        if (AppUtils2.isWidgetLocalUri(loader.widgetName)) {
                            WidgetMetaData metaData = AppWidgetHelper.getInstance(loader.context).getWidgetStore().findByUri(widgetLoadResult.key);
                            WidgetData widgetData = widgetLoadResult.data;
                            if (widgetData != null) {
                                if (metaData != null) {
                                    name = metaData.name;
                                }
                                widgetData.setName(name);
                            }
                        } else {
                            // Any non-local widget gets a new, unused local key, with the same
                            // search as above. Its loaded data is kept but renamed to the default
                            // name, so the result stands for a new local copy.
                            Context context3 = loader.context;
                            while (true) {
                                String uuid2 = UUID.randomUUID().toString();
                                Uri build2 = new Uri.Builder().scheme("widget-local").appendPath(uuid2).build();
                                if (AppWidgetHelper.getInstance(context3).getWidgetStore().findByUri(build2.toString()) == null) {
                                    widgetLoadResult.key = build2.toString();
                                    break;
                                }
                            }
                            WidgetData widgetData2 = widgetLoadResult.data;
                            if (widgetData2 != null) {
                                widgetData2.setName(loader.context.getString(R.string.default_name));
                            }
                        }
                    } catch (Throwable th) {
                        // Failures in lookup, download or parsing are logged and stored in the
                        // result, not thrown. key stays set, and data may be null or partly set.
                        widgetLoadResult.error = th;
                        logging.ErrorLogger.log(th);
                    }
                }
                return widgetLoadResult;

            case 1:
                TouchEffectView.EmitterFactory emitterFactory = (TouchEffectView.EmitterFactory) this.target;
                // try-with-resources closes the raw resource stream on both return paths and when
                // parsing throws.
                try (InputStream openRawResource = emitterFactory.effectView.getContext().getResources().openRawResource(emitterFactory.type.configResId)) {
                    ParticleOptionXml readParticleOptions = TouchEffectView.readParticleOptions(emitterFactory.effectView, openRawResource);
                    // Options that cannot be read give a null emitter, not an exception.
                    if (readParticleOptions != null) {
                        return emitterFactory.createEmitter(readParticleOptions, emitterFactory.type.touchIcons);
                    }
                    return null;
                }

            case 2:
            default:
                CropWallpaperFragment cropFragment = (CropWallpaperFragment) this.target;
                Bitmap bitmap = null;
                try {
                    // keeps the GlideException handler below valid for the compiler
                    if (false) {
                        throw (GlideException) null;
                    }
                    com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(cropFragment).asBitmap();
                    Uri uri = cropFragment.getImageUri();
                    if (uri != null) {
                        requestBuilder.load(uri);
                        // submit().get() blocks until Glide finishes the load, so this branch must
                        // not run on the main thread.
                        bitmap = requestBuilder.submit().get();
                    }
                    else {
                        // A fragment with no image URI throws Kotlin's uninitialized-property
                        // exception. The catch below does not handle it, so it propagates out of
                        // call().
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("uri");
                        throw null;
                    }
                }
                catch (GlideException | ExecutionException ignored) {
                }
                return bitmap;
        }
    }
}
