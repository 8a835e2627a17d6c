/*
 * Base dialog that shows an item's fake-data target: a title from the stored package data, store
 * info and an icon, plus a list from AppKindResolver, while subclasses supply the layout and every
 * view update through the abstract methods. onCreate resolves the package name, then shows cached
 * store info or runs fetchTask on the network executor. When fetchEnabled is set, it also shows
 * loading and starts the resolver. Background results return through mainHandler or the RxJava
 * main-thread scheduler, and failures fall back to the item's own fake icon.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.room.c0_2;

import app.launcher.kind.AppKindLoader;
import apps.loader.AppEntry;
import apps.loader.AppEntryGroup;
import apps.loader.AppKindResolver;
import apps.loader.RecommendedAppsLoader;
import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.view.ActionRunnable;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.common.util.AsyncTaskExecutor;

import app.dialog.TrackingDialog;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.support.CommonUtils2;
import app.cache.SystemUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BriroZoDialog extends TrackingDialog {
    public List<AppEntry> candidates;
    /**
     * Filled only in the constructor from AppKindLoader's cached kinds for the fake data's
     * component; null when the item has no fake data or the cache lacks that component, and handed
     * unchanged to AppKindResolver.
     */
    public String appLabel;
    public FakeableItem fakeable;
    public List<AppEntry> itemList;
    public String packageName;
    public GooglePlayAppInfoCache infoCache;
    public BriroZoDialog.BriroZoCallback callback;
    public static final int DEFAULT_FLAG = 0;
    public AppEntryGroup mainGroup;
    public AppEntryGroup extraGroup;
    public boolean fetchEnabled;
    public final Runnable fetchTask;
    public Handler mainHandler;

    public BriroZoDialog(Context context, FakeableItem item, boolean fetchEnabled) {
        super(context, R.style.Theme_BriroZoDialog);

        this.mainGroup = new AppEntryGroup();
        this.extraGroup = new AppEntryGroup();
        this.fetchEnabled = true;
        this.fetchTask = new IconFetchRunnable(this);
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the dialog must be built on the main thread for IconFetchRunnable's posts to reach the
        // UI.
        this.mainHandler = new Handler();
        this.fakeable = item;
        this.fetchEnabled = fetchEnabled;

        if (item.getFakeData() != null) {
            ComponentName cn = item.getFakeData().getAppComponentName();
            List<ComponentName> cnList = Arrays.asList(cn);
            Map<ComponentName, String> labels = AppKindLoader.getCachedAppKinds(cnList);
            this.appLabel = labels.get(cn);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutId());
        this.initViews();
        this.infoCache = new GooglePlayAppInfoCache(this.getContext().getCacheDir().getPath());
        FakeItemData fakeData = this.fakeable.getFakeData();
        if (fakeData != null) {
            try {
                this.packageName = resolvePackageName(this.getContext(), fakeData);
                FakePackageData pkgData = LauncherApplication.getInstance2().getFakePackageDataDao().findOne(this.packageName);
                if (pkgData != null) {
                    this.setTitle(pkgData.getLabel());
                }

                // A cache hit shows the info at once; a miss runs fetchTask on the network
                // executor, which resolves the package again off the main thread and posts the
                // outcome back through mainHandler.
                GooglePlayAppInfoCache.GooglePlayAppInfo info = this.infoCache.getAppInfo(this.packageName, Locale.getDefault());
                if (info != null) {
                    this.applyGooglePlayInfo(info);
                } else {
                    AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.Network, this.fetchTask);
                }
            } catch (IllegalArgumentException e) {
                // Reached when any call in the try block throws IllegalArgumentException, such as
                // resolvePackageName; the fake icon is shown and no title, store info or fetch
                // follows.
                this.applyFakeIcon();
            }
        } else {
            // Without fake data the user gets an error toast and the dialog is cancelled; the
            // fake-data check in the next block keeps the resolver from starting in that case.
            SystemUtil.showLongToast(this.getContext(), R.string.error_msg_unknown);
            this.cancel();
        }

        if (this.fetchEnabled && this.fakeable.getFakeData() != null) {
            this.showLoading();
            AppKindResolver resolver = new AppKindResolver(this.getContext(), this.fakeable.getFakeData().getAppComponentName(), this.appLabel, new LoadResultCallback(this));
            resolver.resolveAsync();
        }
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void showInfo(GooglePlayAppInfoCache.GooglePlayAppInfo info);

    public abstract void setItems(List<AppEntry> items);

    public abstract void showLoading();

    public abstract void setIcon(Drawable icon);

    public abstract void setTitle(String title);

    public final void applyFakeIcon() {
        Drawable icon = this.fakeable.getFakeIcon();
        // An error drawable is rebuilt from its source, so this dialog gets a new instance instead
        // of the one the item holds.
        if (icon instanceof MyIconErrorDrawable) {
            this.setIcon(new MyIconErrorDrawable(((MyIconErrorDrawable) icon).source));
        } else {
            this.setIcon(icon);
        }

    }

    public final void applyGooglePlayInfo(GooglePlayAppInfoCache.GooglePlayAppInfo info) {
        this.showInfo(info);
        String iconUrl = info.getIconUrl();
        // An empty or null URL falls back to the fake icon; otherwise IconDownloadTask runs on the
        // io scheduler and its result arrives on the main thread, where a null result completes
        // the Maybe without calling either consumer.
        if (TextUtils.isEmpty(iconUrl)) {
            this.applyFakeIcon();
        } else {
            IconDownloadTask downloadTask = new IconDownloadTask(this, iconUrl);

            new MaybeFromCallable<>(downloadTask)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new c0_2(this, 7),
                            new CallbackDispatcher(this, 9));
        }

    }

    public static void fetchIcon(BriroZoDialog dialog, String keyword) {
        if (dialog.fakeable.getFakeData() != null) {
            // The icon size is the platform's app_icon_size in pixels, and results go to
            // AppendLoadCallback; nothing loads when the item has no fake data.
            int iconSize = dialog.getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            RecommendedAppsLoader loader = new RecommendedAppsLoader(keyword, dialog.fakeable.getFakeData().getAppComponentName(), iconSize, new AppendLoadCallback(dialog));
            loader.loadRecommendedApps();
        }

    }

    public static String resolvePackageName(Context context, FakeItemData data) {
        String packageName = null;
        if (data.getAppComponentName() != null && CommonUtils2.hasPackage(context, packageName = data.getAppComponentName().getPackageName())) {
            packageName = null;
        }

        // Throws when the check above leaves no name; onCreate catches this exact type and
        // IconFetchRunnable catches any Throwable, so both callers fall back to the fake icon.
        if (packageName == null) {
            throw new IllegalArgumentException("packageName can't be null");
        } else {
            return packageName;
        }
    }


    public interface BriroZoCallback {
        void onReady(BriroZoDialog dialog);
        void onReadyWithPackage(BriroZoDialog dialog, String packageName);
    }

    public interface BriroZoDialogRecommendLoadListener {
        void onLoadedRecommendItems(List<com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem> items);
    }

    public static final class IconFetchRunnable implements Runnable {
        public final BriroZoDialog dialog;

        IconFetchRunnable(BriroZoDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                // Runs on the executor thread, so UI work is posted to mainHandler: the resolved
                // name goes to an ActionRunnable, and any Throwable goes to FakeIconErrorRunnable.
                FakeItemData data = dialog.fakeable.getFakeData();
                if (data != null) {
                    String packageName = resolvePackageName(dialog.getContext(), data);
                    dialog.mainHandler.post(new ActionRunnable(this, packageName, 2));
                }
            } catch (Throwable error) {
                dialog.mainHandler.post(new FakeIconErrorRunnable(this, error));
            }
        }
    }
}
