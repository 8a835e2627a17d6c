package app.customtabs.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.api.ApiClient;
import app.api.ApiServiceProvider;
import app.completion.TokenCompletionListener;
import app.continuation.TokenContinuation;
import app.customtabs.CustomTabsCallback;
import app.customtabs.CustomTabsService;
import app.data.AppDataStore;
import app.errors.ErrorLogger;
import app.functions.Action;
import app.functions.UnaryCallback;
import app.iid.AppMetadata;
import app.iid.RpcClient;
import app.inject.Provider;
import kotlin.jvm.internal.Intrinsics;
import app.util.LauncherUtils;
import common.HeartbeatPublisher;
import app.store.EventDatabase;
import app.store.SchemaManager;
import app.store.StoreConfig;
import app.support.FirebaseAppHolder;
import app.tasks.TaskUtils;
import app.tasks.ValueHolder;
import app.time.Clock;
import app.workspaceedit.listeners.IconStyleItem;
import app.workspaceedit.listeners.MenuItem2;
import app.workspaceedit.listeners.NoneIconStyleItem;

import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleListWithUpdateResult;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDownloader;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.EmptyList;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpServerErrorException;

/**
 * The five Object fields hold different things depending on the constructor. Each method casts
 * them to what one particular constructor stored, so calling it on an instance built by another
 * constructor throws ClassCastException.
 */
public class IconStyleSyncTask implements Provider {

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
     * Requires the (Context, UnaryCallback, Action, Action) constructor. An empty cache yields an
     * empty list with no "none" item. Otherwise the list starts with the "none" item, followed by
     * one item per style.
     */
    public void loadIconStyles() {
        Iterable<IconStyleInfo> iconStyles = IconStyleCache.getIconStyles();
        if (((List)iconStyles).isEmpty()) {
            ((UnaryCallback)callback).invoke(EmptyList.INSTANCE);
            return;
        }

        List<MenuItem2> iconStyleItems = kotlin.collections.CollectionsKt.arrayListOf((MenuItem2[]) new MenuItem2[]{new NoneIconStyleItem((Context)context, (Action) cacheHolder)});
        for (IconStyleInfo iconStyle : iconStyles) {
            // Styles with an empty or null id produce no item.
            if (!TextUtils.isEmpty(iconStyle.getId())) {
                String styleId = iconStyle.getId();
                Intrinsics.checkNotNullExpressionValue(styleId, "iconStyle.id");
                iconStyleItems.add(new IconStyleItem(styleId, (Context)context, (Action)cacheHolder));
            }
        }

        ((UnaryCallback)callback).invoke(iconStyleItems);
    }

    /**
     * Reports through loadIconStyles when the downloader recorded no errors, otherwise through the
     * settings action.
     */
    public void syncIconStyles() {
        IconStyleDownloader indicator = (IconStyleDownloader) provider;
        Context context = (Context)this.context;
        Objects.requireNonNull(indicator);
        Intrinsics.checkNotNullParameter(context, "context");
        boolean success;
        // Locks on the class so that syncs from different instances never update the cache at the
        // same time.
        synchronized(IconStyleDownloader.class) {
            List<IconStyleInfo> currentIconStyles = IconStyleCache.getIconStyles();
            // Only styles newer than the newest cached one are requested. Example: cached dates
            // 100 and 250 give 250. With an empty cache the value stays 0.
            long maxDateUpdated = 0;
            for (IconStyleInfo item : currentIconStyles) {
                long value = item.getDateUpdated();
                if (maxDateUpdated < value) {
                    maxDateUpdated = value;
                }
            }

            ApiServiceProvider indicator2 = LauncherApplication.HomeSettingsHelper.requireInstance().getHomepackbuzzClient().serviceProvider;
            try {
                IconStyleListWithUpdateResult it = ((ApiClient) indicator2).getIconStylesUpdatedSince(maxDateUpdated);
                ((IconStyleDownloader) indicator).trimStorage(context);
                ExecutorService ex = Executors.newCachedThreadPool();
                List<IconStyleInfo> list = it.getContent();
                Intrinsics.checkNotNullExpressionValue(list, "result.content");
                indicator.updateStyles(context, currentIconStyles, list, ex);
                IconStyleCache.reloadIconStyles();
            } catch (HttpServerErrorException e) {
                ErrorLogger.log(e);
            }

            // Read inside the lock, before another sync can change the error list.
            success = ((IconStyleDownloader)indicator).errors.isEmpty();
        }

        // The callbacks run after the lock is released.
        if (success) {
            loadIconStyles();
        } else {
            ((Action)settings).invoke();
        }
    }

    /**
     * Requires the five-argument constructor, in this order: FirebaseInstanceId, instance id,
     * authorized entity, scope, completion callback. The authorized entity is sent as both sender
     * and subtype.
     */
    public ValueHolder fetchAuthToken() {
        FirebaseInstanceId instance = (FirebaseInstanceId) context;
        String instanceId = (String) callback;
        String authorizedEntity = (String) settings;
        String scope = (String) cacheHolder;
        com.google.firebase.iid.a_2.a_3 callback = (com.google.firebase.iid.a_2.a_3) provider;
        RpcClient fid = instance.d;
        Objects.requireNonNull(fid);
        Bundle extras = new Bundle();
        extras.putString("scope", scope);
        extras.putString("sender", authorizedEntity);
        extras.putString("subtype", authorizedEntity);
        extras.putString("appid", instanceId);
        FirebaseAppHolder app = fid.app;
        app.checkNotDeleted();
        extras.putString("gmp_app_id", app.options.applicationId);
        AppMetadata info = fid.metadata;
        int gmsVersion;
        // The GMS version code is looked up once and cached. If the package is missing it stays 0,
        // "gmsv" is sent as "0", and the lookup is retried on the next call.
        synchronized(info) {
            if (info.gmsVersionCode == 0) {
                PackageInfo packageInfo = info.getPackageInfo("com.google.android.gms");
                if (packageInfo != null) {
                    info.gmsVersionCode = packageInfo.versionCode;
                }
            }

            gmsVersion = info.gmsVersionCode;
        }

        extras.putString("gmsv", Integer.toString(gmsVersion));
        extras.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        extras.putString("app_ver", fid.metadata.getAppVersionCode());
        AppMetadata util = fid.metadata;
        String versionName;
        // The version name is filled lazily under the same lock as its readers.
        synchronized(util) {
            if (util.appVersionName == null) {
                util.populateAppVersionInfo();
            }

            versionName = util.appVersionName;
        }

        extras.putString("app_ver_name", versionName);
        app = fid.app;
        app.checkNotDeleted();
        String firebaseAppName = app.name;

        String encodedFid;
        try {
            // getBytes() uses the platform default charset, so names with non-ASCII characters may
            // hash differently across devices.
            byte[] bytes = firebaseAppName.getBytes();
            // Only a SHA-1 digest of the app name is sent. Its 20 bytes encode to 27 characters
            // without padding.
            byte[] firebaseAppNameBytes = MessageDigest.getInstance("SHA-1").digest(bytes);
            // URL_SAFE | NO_WRAP | NO_PADDING
            int flags = 11;
            encodedFid = Base64.encodeToString(firebaseAppNameBytes, flags);
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-1 provider still lets the request go out, with this marker in place of
            // the hash.
            encodedFid = "[HASH-ERROR]";
        }

        extras.putString("firebase-app-name-hash", encodedFid);

        try {
            // Waits for the installation token. Interruption or failure is logged, and the request
            // is sent without the auth header.
            String token = TaskUtils.await(fid.installations.getToken(false)).getToken();
            if (!TextUtils.isEmpty(token)) {
                extras.putString("Goog-Firebase-Installations-Auth", token);
            } else {
                Log.w("FirebaseInstanceId", "FIS auth token is empty");
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.e("FirebaseInstanceId", "Failed to get FIS auth token", e);
        }

        extras.putString("cliv", "fiid-21.1.0");
        HeartBeatInfo heartbeatInfo = fid.heartBeatInfoProvider.get();
        HeartbeatPublisher publisher = fid.userAgentProvider.get();
        // Heartbeat fields are added only when both providers return a value and the "fire-iid"
        // heartbeat is not NONE.
        if (heartbeatInfo != null && publisher != null) {
            HeartBeatInfo.HeartBeat heartbeat = heartbeatInfo.b("fire-iid");
            if (heartbeat != HeartBeatInfo.HeartBeat.NONE) {
                extras.putString("Firebase-Client-Log-Type", Integer.toString(heartbeat.getCode()));
                extras.putString("Firebase-Client", publisher.getUserAgent());
            }
        }

        // The response mapping and the completion listener run directly on the thread that
        // finishes the previous step.
        return fid.rpc.send(extras).continueWith(Runnable::run, new AppDataStore(fid, 10)).onSuccessTask(instance.a, new TokenContinuation(instance, authorizedEntity, scope, instanceId)).addOnCompleteListener(Runnable::run, new TokenCompletionListener(instance, callback));
    }

    /**
     * Requires the five-provider constructor. Each call builds a new EventDatabase from current
     * provider values.
     */
    @Override
    public Object get() {
        Clock logger = (Clock) ((Provider) this.context).get();
        Clock contributions = (Clock) ((Provider) this.callback).get();
        StoreConfig game = (StoreConfig) ((Provider) this.settings).get();
        SchemaManager input = (SchemaManager) ((Provider) this.cacheHolder).get();
        Provider colorInfo = (Provider) this.provider;
        return new EventDatabase(logger, contributions, game, input, colorInfo);
    }

    /**
     * Creates its own downloader in provider, which syncIconStyles reads.
     */
    public IconStyleSyncTask(Context context, UnaryCallback callback, Action settings, Action cacheHolder) {
        this.context = context;
        this.callback = callback;
        this.settings = settings;
        this.cacheHolder = cacheHolder;
        this.provider = new IconStyleDownloader();
    }

    /**
     * callback and settings receive the same "routes" object. A missing key throws
     * RuntimeException wrapping the JSONException. Any "logging" text other than "true", ignoring
     * case, gives false.
     */
    public IconStyleSyncTask(JSONObject jsonObject) {
        try {
            context = Boolean.valueOf(jsonObject.getString("logging"));
            callback = jsonObject.getJSONObject("routes");
            settings = jsonObject.getJSONObject("routes");
            cacheHolder = jsonObject.getJSONObject("defaultRoute");
            provider = jsonObject.getJSONObject("srcParamMaps");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Session holder read directly by CustomTabsServiceConnection: callback is the service,
     * settings the session callback, cacheHolder the component, provider the session id (may be
     * null). context is a plain placeholder object.
     */
    public IconStyleSyncTask(CustomTabsService connection, CustomTabsCallback callback, ComponentName client, PendingIntent sessionId) {
        this.context = new Object();
        this.callback = connection;
        this.settings = callback;
        this.cacheHolder = client;
        this.provider = sessionId;
    }

}
