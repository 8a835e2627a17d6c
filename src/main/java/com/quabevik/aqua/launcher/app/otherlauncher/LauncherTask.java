/*
 * Bundles several unrelated background jobs behind one Callable. The constructor stores an owner
 * and a task id, and call() casts owner to the type the chosen job needs, so a mismatched pair
 * fails with ClassCastException and a null owner fails the Kotlin null check. Results come back as
 * plain Object: a list of launcher infos, the icon manager's result for a saved crop, a widget
 * list, a list of gallery images, or a Fragment. The jobs read from their owner's view, settings,
 * content resolver or intent, and job 2 also changes the owner's loading flag and adapter.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quabevik.aqua.launcher.app.AvailableLauncherWorkspaceImporter;
import com.quabevik.aqua.launcher.app.ItemExtractorFromOtherLauncherInfo.LauncherKind;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.CropView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.LocalWidgetListService;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImageLoader;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.SingleImage;

import app.crop.CropWallpaperFragment;


import app.fenrevio.icons.ImageUris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.kisekae.appwidget.view.all.AllAppWidgetListFragment;
import jp.co.weltalin.android.kisekae.appwidget.view.detail.DetailAppWidgetListFragment;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import logging.ErrorLogger;


import app.util3.CommonUtils2;

import app.widget2.WidgetMetaData;
import jp.co.weltalin.cybevio.data.util.DataUtils;

/*
 * 各 Callable の処理をまとめたクラス
 *
 * R8 had also merged the Firebase heartbeat library's own step (task 4: read, clear and pack the
 * stored heartbeats) into this class; nothing of the app creates a task 4, the library runs its
 * own copy, so that step is left to the library.
 */
public final class LauncherTask implements Callable {
    public final int taskId;
    /**
     * Expected to be a Context, CropWallpaperFragment, LocalWidgetListService, GalleryImageLoader
     * or AllWidgetActivity for task 0, 1, 2, 3 or any other id.
     */
    public final Object owner;

    public LauncherTask(final Object owner, final int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public final Object call() throws Exception {
        // 0 finds other launchers, 1 saves a cropped wallpaper, 2 loads saved widgets, 3 lists
        // gallery images, and anything else picks a widget list fragment.
        switch (taskId) {
            case 0: {
                final Context context = (Context) owner;
                Intrinsics.checkNotNullParameter(context, "$context");
                // Lists content providers with a null process name and zero uid and flags; if none
                // come back, the result is Kotlin's shared empty list.
                final List<ProviderInfo> providers = context.getPackageManager().queryContentProviders(null, 0, 0);
                Intrinsics.checkNotNullExpressionValue(providers, "context.packageManager.q\u2026tentProviders(null, 0, 0)");
                if (providers.isEmpty()) {
                    return EmptyList.INSTANCE;
                }
                final List<LauncherKind> launcherKinds = LauncherKindRegistry.launcherKinds;
                Intrinsics.checkNotNullExpressionValue(launcherKinds, "launcherKinds");
                final ArrayList<Object> launcherInfos = new ArrayList<Object>();
                // For each registered kind, in registry order, the inner loop takes the first
                // provider that matches, or null when none does.
                for (final LauncherKind launcherKind : (ArrayList<LauncherKind>) launcherKinds) {
                    final Iterator<ProviderInfo> iterator = providers.iterator();
                    Object match;
                    while (true) {
                        if (!iterator.hasNext()) {
                            match = null;
                            break;
                        }
                        match = iterator.next();
                        final ProviderInfo providerInfo = (ProviderInfo) match;
                        Intrinsics.checkNotNullExpressionValue(launcherKind, "launcherKind");
                        // A provider matches only when its package equals the kind's package, its
                        // authority equals the kind's settings authority, and it is exported; a
                        // non-exported provider with the right names is skipped.
                        if (!Intrinsics.areEqual(launcherKind.getPackageName(), providerInfo.packageName) || !Intrinsics.areEqual(launcherKind.getAuthority(), providerInfo.authority) || !providerInfo.exported) {
                            continue;
                        }
                        break;
                    }
                    final ProviderInfo matchedProvider = (ProviderInfo) match;
                    // The kind is cast to the importer's LauncherKind, so every registered kind
                    // must implement both interfaces, as AbsLauncherKindImpl does.
                    final OtherLauncherSelectView.LauncherInfo launcherInfo = (matchedProvider != null) ? new OtherLauncherSelectView.LauncherInfo(matchedProvider, (AvailableLauncherWorkspaceImporter.LauncherKind) launcherKind) : null;
                    if (launcherInfo != null) {
                        launcherInfos.add(launcherInfo);
                    }
                }
                // Holds at most one LauncherInfo per kind, in registry order, and is an empty list
                // when no kind matches.
                return launcherInfos;
            }
            case 1: {
                final CropWallpaperFragment cropWallpaperFragment = (CropWallpaperFragment) owner;
                Intrinsics.checkNotNullParameter(cropWallpaperFragment, "this$0");
                // The fragment keeps its CropView in its view; the image it crops is the one the
                // fragment gave the CropView.
                final View root = cropWallpaperFragment.getView();
                // A fragment without a view yet, or a view without the crop view, yields null
                // here.
                final CropView cropView = (root != null) ? (CropView) root.findViewById(R.id.cropView) : null;
                if (cropView == null) {
                    // Thrown as Kotlin's UninitializedPropertyAccessException, which escapes
                    // call() because it is outside the try.
                    Intrinsics.throwUninitializedPropertyAccessException("cropView");
                    throw null;
                }
                final Rect activeCropRect = cropView.getCropRect();
                Bitmap cropped;
                final FileOutputStream fileOutputStream;
                try {
                    final Bitmap bitmap = cropView.getImageBitmap();
                    if (bitmap == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("targetBitmap");
                        throw null;
                    }
                    // createBitmap needs the rectangle inside the bitmap's bounds; otherwise it
                    // throws, and the catch below logs the error and returns null.
                    cropped = Bitmap.createBitmap(bitmap, activeCropRect.left, activeCropRect.top, activeCropRect.width(), activeCropRect.height());
                    // Scales the crop to the screen width, keeping its ratio: a crop 540 pixels
                    // wide on a 1080-pixel screen gives 2.0, so 540 by 960 becomes 1080 by 1920; a
                    // screen width of 0 gives 0.0 and skips scaling.
                    final double scale = cropWallpaperFragment.getResources().getDisplayMetrics().widthPixels / (double) cropped.getWidth();
                    if (scale > 0.0) {
                        cropped = Bitmap.createScaledBitmap(cropped, (int)(cropped.getWidth() * scale), (int)(cropped.getHeight() * scale), true);
                    }
                    // A random UUID file name in the cache directory keeps each saved crop from
                    // overwriting an earlier one.
                    fileOutputStream = new FileOutputStream(new File(cropWallpaperFragment.requireContext().getCacheDir(), UUID.randomUUID().toString()));
                } catch (Exception ex) {
                    ErrorLogger.log(ex.toString());
                    return null;
                }
                try {
                    // Written as JPEG at quality 100. If writing throws, the stream is closed with
                    // that throwable and it is rethrown: an Exception is logged and gives null,
                    // while an Error escapes call().
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } catch (Throwable t) {
                    try {
                        DataUtils.closeFinally(fileOutputStream, t);
                        throw t;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex.toString());
                        return null;
                    }
                }
                try {
                    DataUtils.closeFinally(fileOutputStream, null);
                    // The in-memory cropped bitmap is handed to the icon manager as a user image,
                    // and addBitmap's return value becomes the result of the task.
                    return LauncherApplication.AppRuntime.getInstance().getIconManager().addBitmap(ImageUris.userType, cropped);
                } catch (Exception ex) {
                    ErrorLogger.log(ex.toString());
                }
                return null;
            }
            case 2: {
                final LocalWidgetListService localWidgetListService = (LocalWidgetListService) owner;
                Intrinsics.checkNotNullParameter(localWidgetListService, "this$0");
                // Set before the settings are read; this job does not reset it.
                localWidgetListService.loading.set(true);
                final List<WidgetMetaData> widgets = localWidgetListService.settings.getAll();
                // With no saved widgets the result is null and the adapter keeps its current
                // widgets; otherwise the adapter is emptied before the list is returned.
                if (widgets.isEmpty()) {
                    return null;
                }
                localWidgetListService.adapter.clearWidgets();
                return widgets;
            }
            case 3: {
                final GalleryImageLoader galleryImageLoader = (GalleryImageLoader) owner;
                Intrinsics.checkNotNullParameter(galleryImageLoader, "this$0");
                final ArrayList<SingleImage> images = new ArrayList<SingleImage>();
                // Reads the id, name, bucket and date of all external images, newest first by
                // date_added.
                final Cursor cursor = galleryImageLoader.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "bucket_display_name", "date_added" }, null, null, "date_added DESC");
                // A null cursor gives an empty list, not null.
                if (cursor != null) {
                    try {
                        // A missing column throws here; the catch closes the cursor with that
                        // throwable and rethrows it out of call().
                        final int idColumn = cursor.getColumnIndexOrThrow("_id");
                        final int bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
                        while (cursor.moveToNext()) {
                            final long imageId = cursor.getLong(idColumn);
                            // An id of 42 gives the external images URI with 42 appended.
                            final Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                            Intrinsics.checkNotNullExpressionValue(imageUri, "withAppendedId(\n        \u2026     id\n                )");
                            final String bucketName = cursor.getString(bucketColumn);
                            // Images without a bucket name get a fixed fallback label instead of
                            // null.
                            images.add(new SingleImage(imageId, (bucketName == null) ? "\u30ae\u30e3\u30e9\u30ea\u30fc" : bucketName, imageUri));
                        }
                    } catch (Throwable t) {
                        DataUtils.closeFinally(cursor, t);
                        throw t;
                    }
                    DataUtils.closeFinally(cursor, null);
                }
                return images;
            }
            default: {
                final AllWidgetActivity allWidgetActivity = (AllWidgetActivity) owner;
                Intrinsics.checkNotNullParameter(allWidgetActivity, "this$0");
                final Intent intent = allWidgetActivity.getIntent();
                final Serializable typeExtra;
                if (intent != null) {
                    // A missing intent, a missing extra, or an extra of another type all leave the
                    // type null and give the unfiltered all-widgets list.
                    typeExtra = intent.getSerializableExtra("WIDGET_TYPE");
                }
                else {
                    typeExtra = null;
                }
                AppWidgetListType appWidgetListType = null;
                if (typeExtra instanceof AppWidgetListType) {
                    appWidgetListType = (AppWidgetListType) typeExtra;
                }
                final Fragment fragment;
                if (appWidgetListType == null) {
                    fragment = new AllAppWidgetListFragment();
                }
                else {
                    final Intent intent2 = allWidgetActivity.getIntent();
                    final boolean isChooser = ((intent2 != null) ? intent2.getBooleanExtra("IS_CHOOSER", false) : false);
                    // N_A gives the all-widgets list limited to built-in widgets through the
                    // only_built_in argument, whatever IS_CHOOSER says.
                    if (appWidgetListType == AppWidgetListType.N_A) {
                        fragment = new AllAppWidgetListFragment();
                        final Pair[] array = { new Pair<>("only_built_in", Boolean.TRUE) };
                        fragment.setArguments(CommonUtils2.pairsToBundle(array));
                    }
                    else if (isChooser) {
                        // Any other type opens the detail list for that type in chooser mode;
                        // outside chooser mode it falls back to the unfiltered all-widgets list.
                        fragment = DetailAppWidgetListFragment.companion.newInstance(allWidgetActivity, appWidgetListType);
                    }
                    else {
                        fragment = new AllAppWidgetListFragment();
                    }
                }
                return fragment;
            }
        }
    }
}
