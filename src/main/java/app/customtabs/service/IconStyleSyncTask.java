/*
 * Holds five untyped slots that serve an icon-style refresh, a Custom Tabs session record or a
 * parsed routing config, depending on the constructor. For icon styles, syncIconStyles asks the
 * server for styles newer than the newest cached one and applies the result through
 * IconStyleDownloader under a class-wide lock. It then reloads the cache and either rebuilds the
 * menu item list through loadIconStyles and the Function1 callback, or runs the Function0 failure
 * handler. CustomTabsServiceConnection builds the session form and reads the service and the
 * callback token back out of its fields.
 */
package app.customtabs.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import app.customtabs.CustomTabsCallback;
import app.customtabs.CustomTabsService;
import logging.ErrorLogger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.workspaceedit.listeners.IconStyleItem;
import app.workspaceedit.listeners.AbsEditMenuItem;
import app.workspaceedit.listeners.NoneIconStyleItem;

import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleListWithUpdateResult;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDownloader;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpServerErrorException;

/**
 * The five Object fields hold different things depending on the constructor. Each method casts
 * them to what one particular constructor stored, so calling it on an instance built by another
 * constructor throws ClassCastException. (The shrinker had also merged Firebase IID's token fetch
 * and a data-transport store provider into this class; those libraries run their own copies.)
 */
public class IconStyleSyncTask {

    public Object context;
    public Object callback;
    public Object settings;
    public Object cacheHolder;
    public Object provider;

    public IconStyleSyncTask(Object context, Object callback, Object settings, Object cacheHolder, Object provider) {
        this.context = context;
        this.callback = callback;
        this.settings = settings;
        this.cacheHolder = cacheHolder;
        this.provider = provider;
    }

    /**
     * Requires the (Context, Function1, Function0, Function0) constructor. An empty cache yields an
     * empty list with no "none" item. Otherwise the list starts with the "none" item, followed by
     * one item per style.
     */
    public void loadIconStyles() {
        Iterable<IconStyleInfo> iconStyles = IconStyleCache.INSTANCE.getIconStyles();
        // The cast holds because the cache hands back a List, which syncIconStyles also relies on.
        if (((List)iconStyles).isEmpty()) {
            ((Function1)callback).invoke(java.util.Collections.emptyList());
            return;
        }

        List<AbsEditMenuItem> iconStyleItems = kotlin.collections.CollectionsKt.arrayListOf(new AbsEditMenuItem[]{new NoneIconStyleItem((Context)context, (Function0) cacheHolder)});
        for (IconStyleInfo iconStyle : iconStyles) {
            // Styles with a null or empty id get no item, so ids "a", "" and "b" yield the none
            // item, then a and b.
            if (!TextUtils.isEmpty(iconStyle.getId())) {
                String styleId = iconStyle.getId();
                Intrinsics.checkNotNullExpressionValue(styleId, "iconStyle.id");
                iconStyleItems.add(new IconStyleItem(styleId, (Context)context, (Function0)cacheHolder));
            }
        }

        ((Function1)callback).invoke(iconStyleItems);
    }

    /**
     * Needs the Context-based constructor: provider must be an IconStyleDownloader and context a
     * Context, or the casts throw ClassCastException.
     */
    public void syncIconStyles() {
        IconStyleDownloader indicator = (IconStyleDownloader) provider;
        Context context = (Context)this.context;
        Objects.requireNonNull(indicator);
        Intrinsics.checkNotNullParameter(context, "context");
        boolean success;
        // The lock is on the class, so syncs from different instances, each with its own
        // downloader, still never read and rewrite the cache at the same time.
        synchronized(IconStyleDownloader.class) {
            List<IconStyleInfo> currentIconStyles = IconStyleCache.INSTANCE.getIconStyles();
            // The newest dateUpdated in the cache is sent to the server: dates 5, 12 and 9 give
            // 12, and an empty cache sends 0.
            long maxDateUpdated = 0;
            for (IconStyleInfo item : currentIconStyles) {
                long value = item.getDateUpdated();
                if (maxDateUpdated < value) {
                    maxDateUpdated = value;
                }
            }

            try {
                IconStyleListWithUpdateResult it = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi().getIconStyleWithUpdateResult(maxDateUpdated);
                // Storage is trimmed only after the server has answered; a server error skips
                // trimming, updating and reloading.
                indicator.trimStorage(context);
                // A new cached thread pool is created for each sync and handed to updateStyles.
                ExecutorService ex = Executors.newCachedThreadPool();
                List<IconStyleInfo> list = it.getContent();
                Intrinsics.checkNotNullExpressionValue(list, "result.content");
                indicator.updateStyles(context, currentIconStyles, list, ex);
                IconStyleCache.reloadIconStyles();
            } catch (HttpServerErrorException e) {
                ErrorLogger.log(e);
            }

            // Success depends only on the downloader's error list being empty, not on whether the
            // request above succeeded.
            success = indicator.getErrors().isEmpty();
        }

        // Runs outside the lock; on success the menu list is rebuilt from the cache, otherwise the
        // settings Function0 runs as the failure path.
        if (success) {
            loadIconStyles();
        } else {
            ((Function0)settings).invoke();
        }
    }

    /**
     * Icon-style form: callback receives the item list, settings runs when a sync fails,
     * cacheHolder is handed to every item, and a new IconStyleDownloader becomes provider.
     */
    public IconStyleSyncTask(Context context, Function1 callback, Function0 settings, Function0 cacheHolder) {
        this.context = context;
        this.callback = callback;
        this.settings = settings;
        this.cacheHolder = cacheHolder;
        this.provider = new IconStyleDownloader();
    }

    public IconStyleSyncTask(JSONObject jsonObject) {
        try {
            // Boolean.valueOf gives true only for "true" in any letter case, and false for any
            // other string; a missing key throws JSONException, which is rethrown wrapped in
            // RuntimeException.
            context = Boolean.valueOf(jsonObject.getString("logging"));
            // callback and settings both hold the same routes object.
            callback = jsonObject.getJSONObject("routes");
            settings = jsonObject.getJSONObject("routes");
            cacheHolder = jsonObject.getJSONObject("defaultRoute");
            provider = jsonObject.getJSONObject("srcParamMaps");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Session form used by CustomTabsServiceConnection; context gets a plain Object, so any method
     * that casts it to Context throws ClassCastException.
     */
    public IconStyleSyncTask(CustomTabsService connection, CustomTabsCallback callback, ComponentName client, PendingIntent sessionId) {
        this.context = new Object();
        this.callback = connection;
        this.settings = callback;
        this.cacheHolder = client;
        this.provider = sessionId;
    }

}
