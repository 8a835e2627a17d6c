/*
 * Shows a placeholder app item as a dialog with a preview image, a title, a store button and a
 * delete button. The constructor logs a tracking page view. initViews wires the buttons and then
 * resolves the title. It uses a per-package cache when that holds a non-blank entry, an immediate
 * error callback when the network is down, and otherwise an asynchronous HTTP fetch of the store
 * page. Tasks given to subscribeTask run on the main thread, and their subscriptions are collected
 * in one composite disposable.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeableItem;

import java.util.List;
import java.util.Objects;

import app.function.ThrowingRunnable;
import app.clicks.ClickDispatcher;
import apps.loader.AppEntry;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import jp.co.weltalin.android.ult.UltConst;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;
import app.brirozo.TitleCache;
import app.brirozo.TitleFetchCallback;
import app.brirozo.HttpClientHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.workspaceedit.listeners.SettingChangeHandler;
import app.quasalio.EltaZaLinks;
import app.quasalio.UltTracker;

public class BriroZoAppDialog extends BriroZoDialog {
    public static final int INIT_MARKER;

    /**
     * Supplies the HTTP client for the title fetch, and is also handed to the fetch callback
     * together with the package name.
     */
    public HttpClientHolder httpHelper = new HttpClientHolder();
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    public TextView titleView;
    public ImageView previewView;
    public final EltaZaLinks ultTracker;

    static {
        INIT_MARKER = 0;
    }

    public BriroZoAppDialog(Context context, FakeableItem fakeable, boolean addShowButton) {
        super(context, fakeable, addShowButton);

        ultTracker = new EltaZaLinks(context);
        Objects.requireNonNull(ultTracker);
        UltConst.PageType pageType = EltaZaLinks.pageType;
        // The sender for this page type is cleared before the view is logged with the tracker's
        // links.
        UltTracker.clearSender(pageType);
        UltTracker tracker = UltTracker.INSTANCE;
        UltTracker.logView(context, pageType, ultTracker.getLinks());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fake_resolve_dialog;
    }

    @Override
    public void setIcon(Drawable drawable) {
        previewView.setImageDrawable(drawable);
    }

    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.fake_resolve_app_name);
        previewView = (ImageView)findViewById(R.id.fake_resolve_app_preview);
        // The integer passed to each shared listener class picks which of its branches runs for
        // this dialog, so the store and delete buttons get different actions.
        findViewById(R.id.fake_resolve_show_market).setOnClickListener(new ActionClickListener(this, 6));
        titleView.setSelected(true);
        findViewById(R.id.delete_item).setOnClickListener(new ClickDispatcher(this, 5));
        titleView.setVisibility(View.INVISIBLE);

        HttpClientHolder helper = httpHelper;
        FakeableItem item = fakeable;
        // onTitle receives a resolved title string. onError is WidgetState kind 0, which receives
        // a throwable. Every lookup path ends in one of these two, including the asynchronous
        // fetch.
        SettingChangeHandler onTitle = new SettingChangeHandler(this, 2);
        WidgetState onError = new WidgetState(this, 0);
        Objects.requireNonNull(helper);
        // A null anywhere along the item, its fake data, component name or package name skips the
        // lookup entirely, so no callback runs.
        if (item != null) {
            FakeItemData fakeData = item.getFakeData();
            if (fakeData != null) {
                ComponentName appComponentName = fakeData.getAppComponentName();
                if (appComponentName != null) {
                    String packageName = appComponentName.getPackageName();
                    if (packageName != null) {
                        String cachedTitle = TitleCache.cache.get(packageName);
                        // A blank cached entry counts as a miss: for example "  " falls through to
                        // the network check instead of being shown.
                        if (cachedTitle != null && !kotlin.text.StringsKt.isBlank(cachedTitle)) {
                            onTitle.invoke(cachedTitle);
                        } else if (!LauncherApplication.isNetworkAvailable(LauncherApplication.Holder.getContext())) {
                            onError.invoke(new RuntimeException("Network cannot use."));
                        } else {
                            // Fetch the title from the store page when it is not cached yet
                            OkHttpClient client = helper.getClient();
                            Request.Builder builder = new Request.Builder();
                            builder.url("https://play.google.com/store/apps/details?hl=ja&id=" + packageName);
                            Call call = client.newCall(builder.build());
                            // enqueue returns immediately and OkHttp invokes the callback later on
                            // its own background thread, so the title can arrive after initViews
                            // has returned.
                            TitleFetchCallback callback = new TitleFetchCallback(onError, helper, packageName, onTitle);
                            ((RealCall) call).enqueue(callback);
                        }
                    }
                }
            }
        }
        // Runs right after the lookup is started, without waiting for an asynchronous fetch to
        // finish.
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setItems(List<AppEntry> items) { }

    @Override
    public void showLoading() { }

    @Override
    public void showInfo(GooglePlayAppInfoCache.GooglePlayAppInfo info) {
        titleView.setText(info.getTitle());
    }

    /**
     * Wraps the task in a Completable subscribed on the main thread and keeps the resulting
     * Disposable in the shared composite.
     */
    public final void subscribeTask(ThrowingRunnable task) {
        Disposable disAct =
                new CompletableFromAction(task).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        subscriptions.add(disAct);
    }
}
