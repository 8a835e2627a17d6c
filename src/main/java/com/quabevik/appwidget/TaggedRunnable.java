/*
 * Runs one deferred launcher action per instance. The constructor stores an action number and a
 * target object, and run() switches on that number, casts the target to the type that case expects
 * and works on it. The cases range from clearing widget previews and reloading icons to retrying
 * failed icon downloads, finishing page loads in views, saving item order and scheduling a
 * repeating background download. Instances share no state; each case touches only its target and
 * the app-wide singletons it fetches. run() does not switch threads itself, except where a case
 * hands work to a background executor or scheduler.
 */
package com.quabevik.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.deviceid.ArgRunnable;
import app.dialog.ProgressDialog;
import app.effect.FileUtils2;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloadProgress;
import app.fenrevio.icons.IconDownloader;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.push.PushRegistrationImpl;
import analytics.AppChangeTracker;
import logging.ErrorLogger;
import app.selrovel.SelroVelClient;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetProviderInfoCache;
import com.quabevik.aqua.launcher.app.iconloader.HttpIconErrorHandler;
import com.quabevik.aqua.launcher.app.iconloader.IconStyleErrorHandler;
import com.quabevik.aqua.launcher.app.iconloader.IndexedRunnable;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorWizardController;
import com.quabevik.aqua.launcher.app.brinelor.view.TutorialIconEditFragment;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorHandler;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockPanelBgView;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerCallback;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.app.wallpaper.SearchHistoryStore;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.view.FenreVioApplyView;
import com.quabevik.aqua.launcher.view.FenreVioPanelCallbacks;
import com.quabevik.aqua.launcher.view.IconStyleDrawable;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.AsyncTaskExecutor;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.TimberLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.weltalin.android.lib.selrovel.services.SelroVelService;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.collections.MapsKt;

/** Runs one of several deferred actions, chosen by {@code tag}, on {@code target}. */
public final class TaggedRunnable implements Runnable {
    /**
     * Selects which case run() performs. Any value other than 0 to 20 and 22 falls through to the
     * default case. (The shrinker had merged a data-transport scheduling step in as 21; that
     * library runs its own.)
     */
    public final int tag;
    /**
     * The object the chosen case casts and acts on. Its runtime type must match what the tag's
     * case expects, or run() fails with a ClassCastException. Case 7 expects a set of drawables,
     * case 16 a collection of items and case 22 a Context, while case 3 ignores it.
     */
    public final Object target;

    /**
     * Neither argument is checked here, so a bad tag and target pairing only shows up when run()
     * reaches the cast.
     */
    public TaggedRunnable(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int tag = this.tag;
        Object target = this.target;
        // Every case ends in a return, so no case falls through into the next.
        switch (tag) {
            case 0:
                BuzzHomeAppWidgetManager.WidgetHolder widgetHolder = (BuzzHomeAppWidgetManager.WidgetHolder) target;
                // The view is emptied before the bitmap is recycled, because a view still drawing
                // a recycled bitmap fails. Nulling the holder's field afterwards keeps later code
                // from using the recycled bitmap.
                widgetHolder.imageView.setImageBitmap(null);
                Bitmap bitmap = widgetHolder.bitmap;
                if (bitmap != null) {
                    bitmap.recycle();
                    widgetHolder.bitmap = null;
                    return;
                }
                return;
            case 1:
                AnimatedIconDrawable animatedIconDrawable = (AnimatedIconDrawable) target;
                // The current image is cleared before loadImage(false) runs, so the drawable holds
                // no stale image while the load proceeds.
                animatedIconDrawable.animatedImage = null;
                animatedIconDrawable.loadImage(false);
                return;
            case 2:
                ((AppWidgetProviderInfoCache) target).validate();
                return;
            case 3:
                // GcmRegistrationManager.cancelNotifications: this device's push token is dropped.
                com.google.firebase.messaging.FirebaseMessaging.getInstance().deleteToken();
                return;
            case 4:
                ((ProgressDialog) target).setIndeterminateMode(true);
                return;
            case 5:
                HttpIconErrorHandler httpIconErrorHandler = (HttpIconErrorHandler) target;
                // With no listeners left, the stored errors have nobody to notify, so they are
                // dropped.
                if (httpIconErrorHandler.listenersByKey.isEmpty()) {
                    httpIconErrorHandler.errorsByKey.clear();
                }
                // A resolve pass starts on the background executor only when listeners remain and
                // storage is not low. Otherwise the errors stay stored for a later run.
                if (!FileUtils2.isStorageLow() && !httpIconErrorHandler.listenersByKey.isEmpty()) {
                    AsyncTaskExecutor.execute(httpIconErrorHandler::resolveIconErrors);
                    return;
                }
                return;
            case 6:
                IconStyleErrorHandler iconStyleErrorHandler = (IconStyleErrorHandler) target;
                TimberLog.d("IconStyleErrorHandler", "start resolveIconErrors()");
                HashMap pendingByStyleId;
                // The pending map is copied and cleared under the handler's lock. Failures
                // reported during this pass go into the emptied map while the pass works on its
                // private copy.
                synchronized (iconStyleErrorHandler) {
                    pendingByStyleId = new HashMap(iconStyleErrorHandler.getViewsByStyleId());
                    iconStyleErrorHandler.getViewsByStyleId().clear();
                }
                for (String styleId : (Set<String>) pendingByStyleId.keySet()) {
                    Map<String, IconStyleErrorHandler.CacheEntry> map = iconStyleErrorHandler.getCachesByStyleId();
                    IconStyleErrorHandler.CacheEntry cacheEntry = map.get(styleId);
                    if (cacheEntry == null) {
                        // Each style id gets one CacheEntry, created on first use and kept in the
                        // cache map across runs.
                        cacheEntry = iconStyleErrorHandler.new CacheEntry();
                        map.put(styleId, cacheEntry);
                    }
                    IconStyleErrorHandler.CacheEntry entry = cacheEntry;
                    TimberLog.d("IconStyleErrorHandler", "start resolveIcon in network:" + styleId);
                    synchronized (cacheEntry) {
                        entry.getDrawables().addAll((Collection) MapsKt.getValue(pendingByStyleId, styleId));
                        // The pending flag allows at most one background job per style at a time.
                        // Drawables that arrive while a job is pending are only added to the
                        // entry's set.
                        if (!entry.getPending()) {
                            entry.setPending(true);
                            // The job runs on RxJava's io scheduler, and a thrown error goes to
                            // ErrorLogger.log instead of reaching the caller.
                            new io.reactivex.internal.operators.completable.CompletableFromAction(new ArgRunnable(iconStyleErrorHandler, styleId, entry, 2)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(IndexedRunnable.EMPTY, (io.reactivex.functions.Consumer<Throwable>) ErrorLogger::log);
                        }
                    }
                }
                TimberLog.d("IconStyleErrorHandler", "resolveIconErrors cycle complete");
                return;
            case 7:
                Set<IconStyleDrawable> drawables = (Set<IconStyleDrawable>) target;
                // Each drawable reloads on the calling thread, in the set's iteration order.
                for (IconStyleDrawable drawable : drawables) {
                    drawable.reload();
                }
                return;
            case 8:
                BrineLorWizardController brineLorWizardController = (BrineLorWizardController) target;
                // pageLoader is nulled before notifyReady(), so any code reached through the
                // notification already sees no loader.
                brineLorWizardController.pageLoader = null;
                brineLorWizardController.notifyReady();
                return;
            case 9:
                TutorialIconEditFragment tutorialIconEditFragment = (TutorialIconEditFragment) target;
                ViewGroup viewGroup = tutorialIconEditFragment.desktopView;
                viewGroup.invalidate();
                DockPanelBgView dockPanelBgView = tutorialIconEditFragment.tutorialDockPanel;
                DesktopView desktopView = tutorialIconEditFragment.desktopView;
                // The dock panel's drawable cache is cleared and the panel is pointed at the
                // current desktop view before it is invalidated, so its next draw uses both.
                // tutorialDockPanel is one object seen as both a DockPanelBgView and a
                // LinearLayout.
                dockPanelBgView.drawableCache.clear();
                dockPanelBgView.desktopView = desktopView;
                LinearLayout linearLayout = tutorialIconEditFragment.tutorialDockPanel;
                linearLayout.invalidate();
                return;
            case 10:
                MyIconErrorHandler myIconErrorHandler = (MyIconErrorHandler) target;
                TimberLog.d("MyIconErrorHandler", "start resolveIconErrors()");
                HashMap pendingByUri;
                // As with the style handler, the pending map is snapshotted and cleared under the
                // handler's lock, so errors reported during this pass wait for the next one.
                synchronized (myIconErrorHandler) {
                    pendingByUri = new HashMap(myIconErrorHandler.pendingByUri);
                    myIconErrorHandler.pendingByUri.clear();
                }
                IconManager iconManager = LauncherApplication.getInstance2().getIconManager();
                // Network state is read once per pass, not once per uri.
                boolean isNetworkAvailable = AppUtils.isNetworkAvailable(myIconErrorHandler.context);
                IconCache iconCache = new IconCache(iconManager, new IconDownloader(), null);
                for (String uri : (Set<String>) pendingByUri.keySet()) {
                    boolean resolved = false;
                    long currentTimeMillis = System.currentTimeMillis();
                    MyIconErrorHandler.RetryState retryState = myIconErrorHandler.retryStates.get(uri);
                    if (retryState == null) {
                        retryState = myIconErrorHandler.new RetryState();
                    }
                    // A uri is retried only after firstFailedAt has passed, and a resolved uri
                    // sets that one minute ahead. For example, a uri resolved at t=1,000,000 ms is
                    // skipped by a pass at t=1,030,000 and may be retried by one at t=1,060,001.
                    boolean retryDue = currentTimeMillis > retryState.firstFailedAt;
                    // Image uri strings need no download, so once due they count as resolved at
                    // once.
                    if (IconUtils.isImageUriString(uri)) {
                        if (retryDue) {
                            resolved = true;
                        }
                    } else if (retryDue) {
                        // Any Throwable from the cache or save calls is swallowed and leaves
                        // resolved false, so the uri's targets are queued again below.
                        try {
                            // An icon already in the cache counts as resolved without using the
                            // network.
                            if (iconCache.isCached(uri)) {
                                resolved = true;
                            } else if (isNetworkAvailable && currentTimeMillis > retryState.lastFailedAt) {
                                IconDownloadProgress iconDownloadProgress = new IconDownloadProgress(myIconErrorHandler, uri);
                                if (IconUtils.isAnimatedImageUri(uri)) {
                                    iconCache.saveAnimated(uri, iconDownloadProgress);
                                } else {
                                    iconCache.saveMyIcon(uri, iconDownloadProgress);
                                }
                                retryState.lastFailedAt = currentTimeMillis + 300000;
                                resolved = true;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    TimberLog.d("MyIconErrorHandler", "resolveIcon :" + uri + ", resolved : " + resolved);
                    if (resolved) {
                        retryState.firstFailedAt = System.currentTimeMillis() + 60000;
                        // A RetryState is stored only when the uri resolved, so an unresolved uri
                        // with no saved state starts from a fresh one on the next pass.
                        myIconErrorHandler.retryStates.put(uri, retryState);
                        for (MyIconErrorHandler.ErrorTarget errorTarget : (Set<MyIconErrorHandler.ErrorTarget>) pendingByUri.get(uri)) {
                            // Each retry is posted to the handler rather than called here, so it
                            // runs on the handler's thread.
                            myIconErrorHandler.handler.post(errorTarget::retry);
                        }
                    } else {
                        // Unresolved targets go back through addPending under the same lock the
                        // snapshot took, so they join any errors queued in the meantime.
                        synchronized (myIconErrorHandler) {
                            for (MyIconErrorHandler.ErrorTarget errorTarget2 : (Set<MyIconErrorHandler.ErrorTarget>) pendingByUri.get(uri)) {
                                myIconErrorHandler.addPending(uri, errorTarget2);
                            }
                        }
                    }
                }
                TimberLog.d("MyIconErrorHandler", "resolveIconErrors cycle complete");
                return;
            case 11:
                HomepackbuzzActivity.BackBridge backBridge = (HomepackbuzzActivity.BackBridge) target;
                // The bridge's activity is its outer instance, reached through the bridge: a
                // refused page back goes back in the activity's window.
                backBridge.onBackPressed(false);
                return;
            case 12:
                FooterEditorHomeScreenView footerEditorHomeScreenView = (FooterEditorHomeScreenView) target;
                FenreVioPanelCallbacks fenreVioPanelCallbacks = footerEditorHomeScreenView.fenreVioPanelCallbacks;
                // A view with no callbacks set does nothing.
                if (fenreVioPanelCallbacks != null) {
                    fenreVioPanelCallbacks.hideAll();
                    return;
                }
                return;
            case 13:
                AddEditDialog addEditDialog = (AddEditDialog) target;
                AppChangeTracker appChangeTracker = addEditDialog.iconCache;
                // The dialog's iconCache field holds an AppChangeTracker, and this case only logs
                // the single event with the value n/a.
                appChangeTracker.trackEvent(UltConst.EventName.NO_SETTING, "n/a");
                return;
            case 14:
                LoadBalanceFixedGridAdapterView loadBalanceFixedGridAdapterView = (LoadBalanceFixedGridAdapterView) target;
                // INVISIBLE, unlike GONE, keeps the progress bar's space in the layout while the
                // paged view and the indicator, where present, are shown.
                loadBalanceFixedGridAdapterView.progressBar.setVisibility(View.INVISIBLE);
                View pagedView = loadBalanceFixedGridAdapterView.getPagedView();
                if (pagedView != null) {
                    pagedView.setVisibility(View.VISIBLE);
                }
                View pageIndicatorView = loadBalanceFixedGridAdapterView.getPageIndicatorView();
                if (pageIndicatorView != null) {
                    pageIndicatorView.setVisibility(View.VISIBLE);
                }
                // loadStatus is set before the listener is called, so the listener already sees
                // the new status. pendingTask then runs on the view's message queue 300 ms later.
                loadBalanceFixedGridAdapterView.loadStatus = 3;
                loadBalanceFixedGridAdapterView.loadCompleteListener.onLoadComplete();
                loadBalanceFixedGridAdapterView.postDelayed(loadBalanceFixedGridAdapterView.pendingTask, 300L);
                return;
            case 15:
                AllAppsNewView allAppsNewView = (AllAppsNewView) target;
                // The drawer's callback is the one setAppDrawerCallback gave its apps list too.
                AppDrawerCallback appDrawerCallback = allAppsNewView.getAllAppView() != null ? allAppsNewView.getAllAppView().getAppDrawerCallback() : null;
                // The drawer is closed only when both the apps list and its callback exist, and
                // the folder view is handled either way.
                if (appDrawerCallback != null) {
                    appDrawerCallback.closeDrawer();
                }
                FolderDetailView folderDetailView = allAppsNewView.folderDetailView;
                if (folderDetailView != null) {
                    // Passing null removes any drag-over view set on the folder.
                    folderDetailView.setActionDragOverView(null);
                    return;
                }
                return;
            case 16:
                // Items are saved one at a time on the calling thread, each with the field names
                // order and containerId passed to save. An empty collection saves nothing.
                for (AbsItem item : (Collection<AbsItem>) target) {
                    LauncherApplication.getInstance2().getItemDao().save(item, "order", "containerId");
                }
                return;
            case 17:
                AllAppsView allAppsView = (AllAppsView) target;
                // Returns the apps list to its first page.
                allAppsView.getPagedView().setCurrentPage(0);
                return;
            case 18:
                SearchHistoryStore searchHistoryStore = (SearchHistoryStore) target;
                PrefsHelper.BoolKey historyEnabledKey = SearchHistoryStore.SEARCH_HISTORY_ENABLED;
                // Clearing and reloading both happen under the store's lock. The finally block
                // marks the store loaded and calls notifyAll even when load() throws, so threads
                // waiting on the store wake up. After a failure the history stays empty or only
                // partly loaded.
                synchronized (searchHistoryStore) {
                    try {
                        searchHistoryStore.history.clear();
                        searchHistoryStore.load();
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    } finally {
                        searchHistoryStore.loaded = true;
                        searchHistoryStore.notifyAll();
                    }
                }
                return;
            case 19:
                PushRegistrationImpl pushRegistrationImpl = (PushRegistrationImpl) target;
                try {
                    // The stored id is handed to the token provider when it is non-empty and then
                    // cleared, while an empty or null id is just cleared. If storeToken throws,
                    // the catch skips storeId(null), so the id stays stored.
                    String storedId = pushRegistrationImpl.getStoredId();
                    if (!TextUtils.isEmpty(storedId)) {
                        pushRegistrationImpl.getTokenProvider().storeToken(storedId);
                    }
                    pushRegistrationImpl.storeId(null);
                    return;
                } catch (Exception e) {
                    TimberLog.e("PushService", "", e);
                    return;
                }
            case 20:
                FenreVioApplyView fenreVioApplyView = (FenreVioApplyView) target;
                // The two animations start one after the other, in this order.
                fenreVioApplyView.playAppendAnimation();
                fenreVioApplyView.playOverwriteAnimation();
                return;
            case 22:
                Context context = (Context) target;
                SelroVelClient selroVelConfig = SelroVelClient.getInstance(context);
                // The small icon and feed url are set on the shared client. The url is also
                // written to its preferences under key_json_url, and apply() saves that in the
                // background.
                selroVelConfig.smallIcon = R.drawable.notification_small_icon;
                String jsonUrl = selroVelConfig.jsonUrl = context.getString(R.string.power_connect_feed_url);
                SharedPreferences.Editor edit = selroVelConfig.settings.preferences.edit();
                edit.putString("key_json_url", jsonUrl);
                edit.apply();
                // An empty feed string ends this case with a RuntimeException, after the
                // preference write but before any alarm or work is scheduled.
                if (TextUtils.isEmpty(selroVelConfig.jsonUrl)) {
                    throw new RuntimeException("failed. set json url");
                }
                Context serviceContext = selroVelConfig.contextRef.get();
                Intent intent = new Intent(serviceContext, SelroVelService.class);
                intent.setAction("jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_DOWNLOAD");
                // Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent per service and
                // action, so running this case again replaces the alarm rather than adding a
                // second one.
                PendingIntent service = PendingIntent.getService(serviceContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) serviceContext.getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    // repeat the campaign download every six hours
                    alarmManager.setInexactRepeating(1, 21600000L + System.currentTimeMillis(), 21600000L, service);
                }
                // The same intent is queued at once as work under job id 4151. JobIntentService
                // expects one job id per service class, so every enqueue for this service has to
                // use 4151.
                androidx.core.app.JobIntentService.enqueueWork(serviceContext, new ComponentName(serviceContext, SelroVelService.class), 4151, intent);
                return;
            default:
                // (The shrinker's other merged step here, a search provider's search(), is left
                // out: no such class exists in this tree, and nothing creates a TaggedRunnable
                // with a tag outside the cases above.)
                return;
        }
    }
}
