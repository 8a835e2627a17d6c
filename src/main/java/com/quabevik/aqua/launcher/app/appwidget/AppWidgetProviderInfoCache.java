/*
 * Keeps an in-memory map of the installed widget providers, keyed by provider component. The map
 * is rebuilt by validate only when the invalidated flag is set. Providers come from
 * AppWidgetManager, or, when that fails, from parsing each package's appwidget-provider meta-data
 * XML by hand. After each rebuild, the registered listeners are notified on the main thread. When
 * the provider count has not changed, a check 10 seconds later compares field by field and
 * schedules a new validation if anything differs; failed loads are retried after the same delay.
 * Reads, rebuilds and listener changes are synchronized on the instance.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.cache.DimensionUtil;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.util.ThreadPoolManager;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AppWidgetProviderInfoCache {
    public static final String TAG = "AppWidgetProviderInfoCache";
    public static final boolean DEBUG = true;

    public static interface CacheUpdateListener {
        void onCacheUpdated();
    }

    public Context context;
    private AppWidgetManager appWidgetManager;
    /**
     * Starts as true so that the first validate builds the map. invalidate only sets this flag;
     * nothing is rebuilt until validate runs again.
     */
    public boolean invalidated = true;

    /**
     * Tied to the main looper, so every runnable posted here runs on the main thread, including
     * the delayed sync check and its provider lookup.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * If two providers share a component, the later one in the list replaces the earlier.
     */
    public final Map<ComponentName, AppWidgetProviderInfo> cachedProviders = new HashMap<ComponentName, AppWidgetProviderInfo>();
    /**
     * The map is used as a weak set, with each key mapped to null. A listener with no other
     * strong reference can vanish without being removed.
     */
    private final WeakHashMap<CacheUpdateListener, CacheUpdateListener> cacheUpdateListeners = new WeakHashMap<CacheUpdateListener, CacheUpdateListener>();

    /**
     * The handler runs this on the main thread, but it only passes validate to the general
     * executor, so the provider query and the XML parsing run off the main thread.
     */
    public final Runnable validateRunnable = new Runnable() {
        @Override
        public void run() {
            ThreadPoolManager.getGeneralExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    validate();
                }
            });
        }
    };

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            List<CacheUpdateListener> listeners;
            // The listeners are copied under the lock so that callbacks run without holding it and
            // can add or remove listeners safely.
            synchronized (AppWidgetProviderInfoCache.this) {
                listeners = new ArrayList<CacheUpdateListener>(cacheUpdateListeners.keySet());
            }
            for (CacheUpdateListener listener : listeners)
                listener.onCacheUpdated();
        }
    };

    public final Runnable checkAppWidgetInfoSyncRunnable = new Runnable() {
        @Override
        public void run() {
            checkAppWidgetProviderInfoSync();
        }
    };

    public AppWidgetProviderInfoCache(Context context, AppWidgetManager appWidgetManager) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
    }

    public synchronized Collection<AppWidgetProviderInfo> getAllProviders() {
        // Returns a copy, so callers can iterate it without the lock while a rebuild replaces the
        // map.
        return new ArrayList<AppWidgetProviderInfo>(cachedProviders.values());
    }

    public synchronized AppWidgetProviderInfo getAppWidgetProviderInfo(ComponentName cmpName) {
        // Returns null if the component is not cached, including before the first successful
        // validate.
        return cachedProviders.get(cmpName);
    }

    public synchronized void addCacheUpdateListener(CacheUpdateListener cacheUpdateListener) {
        // Only the key matters; the value is always null.
        cacheUpdateListeners.put(cacheUpdateListener, null);
    }

    public synchronized void removeCacheUpdateListener(CacheUpdateListener cacheUpdateListener) {
        cacheUpdateListeners.remove(cacheUpdateListener);
    }

    public void invalidate() {
        this.invalidated = true;
    }

    /**
     * Synchronized, so readers block until a rebuild in progress finishes.
     */
    public synchronized void validate() {
        if (invalidated == false) {
            if (DEBUG)
                Log.d(TAG, "already validated");
            return;
        }

        // The flag is cleared before loading, and the catch block sets it again if the load
        // throws.
        invalidated = false;
        try {
            List<AppWidgetProviderInfo> appWidgetProviders;
            boolean checkSync = false;

            appWidgetProviders = getInstalledProviders(context);
            Log.d(TAG, "rebuild appwidget provider infos " + appWidgetProviders.size());

            // An unchanged count does not prove the providers are unchanged, so verify them later
            if (appWidgetProviders.size() == cachedProviders.size()) {
                checkSync = true;
            }

            // The map is replaced as a whole, so providers missing from the new list are dropped.
            cachedProviders.clear();
            for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviders)
                cachedProviders.put(appWidgetProviderInfo.provider, appWidgetProviderInfo);

            // Removing before posting means several rebuilds that happen before the main thread
            // runs the runnable produce a single notification.
            handler.removeCallbacks(notifyRunnable);
            handler.post(notifyRunnable);

            if (checkSync) {
                handler.removeCallbacks(checkAppWidgetInfoSyncRunnable);
                // The 10000 ms delay schedules the field-by-field check 10 seconds after this
                // rebuild.
                handler.postDelayed(checkAppWidgetInfoSyncRunnable, 10000);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // On failure, the flag is set again, any pending validation or sync check is
            // cancelled, and validateRunnable retries in 10 seconds, moving the work back to the
            // executor.
            invalidate();
            handler.removeCallbacks(validateRunnable);
            handler.removeCallbacks(checkAppWidgetInfoSyncRunnable);
            handler.postDelayed(validateRunnable, 10000);
        }
    }

    /**
     * Compares a fresh provider list with a snapshot of the cache and, on any difference,
     * schedules validate in 10 seconds. If the lookup throws, this check is rescheduled instead
     * and the list stays null, so no comparison is made.
     */
    public void checkAppWidgetProviderInfoSync() {
        List<AppWidgetProviderInfo> appWidgetProviders = null;
        try {
            appWidgetProviders = getInstalledProviders(context);
        } catch (Throwable e) {
            e.printStackTrace();
            handler.removeCallbacks(checkAppWidgetInfoSyncRunnable);
            handler.postDelayed(checkAppWidgetInfoSyncRunnable, 10000);
        }

        if (appWidgetProviders != null) {
            Map<ComponentName, AppWidgetProviderInfo> cachedInfos;

            synchronized (this) {
                // The cache is copied under the lock so that the comparison loop does not block
                // readers.
                cachedInfos = new HashMap<ComponentName, AppWidgetProviderInfo>(cachedProviders);
            }

            for (AppWidgetProviderInfo newInfo : appWidgetProviders) {
                AppWidgetProviderInfo cachedInfo = cachedInfos.get(newInfo.provider);
                boolean isSame = false;

                // A provider that is in the fresh list but has no cached entry stays isSame false,
                // so it counts as a mismatch.
                if (cachedInfo != null) {
                    isSame = compareAppWidgetProviderInfoSimple(newInfo, cachedInfo);
                }

                // The first mismatch ends the check: it marks the cache invalid, cancels any
                // pending validation or check, and schedules one validation.
                if (isSame == false) {
                    Log.d(TAG, "Sync Test Not Passed!! Reserve validate");
                    invalidate();
                    handler.removeCallbacks(validateRunnable);
                    handler.removeCallbacks(checkAppWidgetInfoSyncRunnable);
                    handler.postDelayed(validateRunnable, 10000);
                    return;
                }
            }
            Log.d(TAG, "Sync Test Passed");
        } else {
            Log.d(TAG, "Sync Test Passed");
        }
    }

    /**
     * Compares only configure, icon id, label, update period and minimum size; other fields such
     * as previewImage or resizeMode are not looked at. The null cases of configure and label are
     * treated as equal only when both sides are null.
     */
    private boolean compareAppWidgetProviderInfoSimple(AppWidgetProviderInfo lhs, AppWidgetProviderInfo rhs) {
        return (lhs.configure != null ? lhs.configure.equals(rhs.configure) : rhs.configure == null) &&
               lhs.icon == rhs.icon &&
               TextUtils.equals(lhs.label, rhs.label) &&
               lhs.updatePeriodMillis == rhs.updatePeriodMillis &&
               lhs.minWidth == rhs.minWidth &&
               lhs.minHeight == rhs.minHeight;
    }

    /**
     * Falls back to manual parsing when the manager call throws or returns null. In either case
     * LauncherUtils.clearBinderTransactionBuffer is called before returning.
     */
    public List<AppWidgetProviderInfo> getInstalledProviders(Context context) {
        List<AppWidgetProviderInfo> infos = null;
        try {
            infos = appWidgetManager.getInstalledProviders();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (infos == null) {
            infos = getInstalledProvidierByManualParsing(context);
        }

        LauncherUtils.clearBinderTransactionBuffer();
        return infos;
    }

    /**
     * Goes through every installed package, looks for its receivers of ACTION_APPWIDGET_UPDATE,
     * and builds an AppWidgetProviderInfo from each receiver's provider XML. An error on one
     * receiver is reported and only that receiver is skipped. An error outside the loop is
     * reported and whatever was parsed so far is returned.
     */
    private List<AppWidgetProviderInfo> getInstalledProvidierByManualParsing(Context context) {
        List<AppWidgetProviderInfo> parsedAppWidgetProviderInfos = new ArrayList<AppWidgetProviderInfo>();

        try {
            List<PackageInfo> packages;
            packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_RECEIVERS);

            for (PackageInfo packageInfo : packages) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setPackage(packageInfo.packageName);
                List<ResolveInfo> broadcastReceivers = context.getPackageManager().queryBroadcastReceivers(intent,
                        PackageManager.GET_META_DATA);

                for (ResolveInfo ri : broadcastReceivers) {
                    ActivityInfo activityInfo = ri.activityInfo;
                    XmlResourceParser parser = null;
                    try {
                        parser = activityInfo.loadXmlMetaData(context.getPackageManager(),
                                AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
                        // Receivers without provider meta-data are skipped; the finally block
                        // still runs with a null parser.
                        if (parser == null) {
                            continue;
                        }

                        int type;
                        // Skips ahead to the first start tag. Only a root element named
                        // appwidget-provider is parsed; any other receiver is skipped and its
                        // parser is closed in finally.
                        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                        }
                        String nodeName = parser.getName();
                        if (!"appwidget-provider".equals(nodeName)) {
                            continue;
                        }

                        AppWidgetProviderInfo appWidgetProviderInfo = new AppWidgetProviderInfo();
                        // From Lollipop on, the receiver's ActivityInfo is stored in the declared
                        // providerInfo field by reflection. If that throws, the catch below skips
                        // this receiver.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Field providerInfo = AppWidgetProviderInfo.class.getDeclaredField("providerInfo");
                            providerInfo.setAccessible(true);
                            providerInfo.set(appWidgetProviderInfo, activityInfo);
                        }

                        // The widget app's own resources are used, so label ids resolve in that
                        // app and dimensions are converted with its display metrics.
                        Resources res = context.getPackageManager().getResourcesForApplication(activityInfo.applicationInfo);
                        DisplayMetrics dm = res.getDisplayMetrics();
                        appWidgetProviderInfo.provider = new ComponentName(activityInfo.packageName, activityInfo.name);
                        // The icon is taken from the resolved receiver rather than from the XML.
                        appWidgetProviderInfo.icon = ri.getIconResource();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            // Reference values come back as "@" and a decimal id, e.g.
                            // "@2131165184" gives 2131165184. A plain-text label is used as given.
                            if (attrName.equals("label")) {
                                String labelValue = parser.getAttributeValue(i);
                                appWidgetProviderInfo.label = labelValue.startsWith("@")
                                        ? res.getString(Integer.parseInt(labelValue.substring(1)))
                                        : labelValue;
                            } else if (attrName.equals("minWidth")) {
                                // Dimension strings are converted to pixels by
                                // DimensionUtil.parseDimension, using the widget app's display
                                // metrics; the same applies to the three sizes below.
                                appWidgetProviderInfo.minWidth = DimensionUtil.parseDimension(
                                        parser.getAttributeValue(i), dm);
                            } else if (attrName.equals("minHeight")) {
                                appWidgetProviderInfo.minHeight = DimensionUtil.parseDimension(
                                        parser.getAttributeValue(i), dm);
                            } else if (attrName.equals("minResizeWidth")) {
                                appWidgetProviderInfo.minResizeWidth = DimensionUtil.parseDimension(
                                        parser.getAttributeValue(i), dm);
                            } else if (attrName.equals("minResizeHeight")) {
                                appWidgetProviderInfo.minResizeHeight = DimensionUtil.parseDimension(
                                        parser.getAttributeValue(i), dm);
                            } else if (attrName.equals("updatePeriodMillis")) {
                                appWidgetProviderInfo.updatePeriodMillis = parser.getAttributeIntValue(i, 0);
                            } else if (attrName.equals("initialLayout")) {
                                // Like a label reference: the leading "@" is removed and the rest
                                // is parsed as a decimal resource id. A NumberFormatException
                                // skips the receiver; the same applies to previewImage and
                                // autoAdvanceViewId below.
                                appWidgetProviderInfo.initialLayout = Integer.parseInt(
                                        parser.getAttributeValue(i).substring(1));
                            } else if (attrName.equals("configure")) {
                                // The attribute value is used as given, as the class name within
                                // the widget's package.
                                appWidgetProviderInfo.configure = new ComponentName(activityInfo.packageName,
                                        parser.getAttributeValue(i));
                            } else if (attrName.equals("previewImage")) {
                                appWidgetProviderInfo.previewImage = Integer.parseInt(
                                        parser.getAttributeValue(i).substring(1));
                            } else if (attrName.equals("resizeMode")) {
                                appWidgetProviderInfo.resizeMode = parser.getAttributeIntValue(i,
                                        AppWidgetProviderInfo.RESIZE_NONE);
                            } else if (attrName.equals("autoAdvanceViewId")) {
                                appWidgetProviderInfo.autoAdvanceViewId = Integer.parseInt(
                                        parser.getAttributeValue(i).substring(1));
                            } else if (attrName.equals("initialKeyguardLayout")) {
                                // Below API level 17, this attribute and widgetCategory are read
                                // but not stored.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    appWidgetProviderInfo.initialKeyguardLayout = Integer.parseInt(
                                            parser.getAttributeValue(i).substring(1));
                                }
                            } else if (attrName.equals("widgetCategory")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    appWidgetProviderInfo.widgetCategory = parser.getAttributeIntValue(i,
                                            AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
                                }
                            }
                        }

                        // When the XML has no label, the receiver's own label is used.
                        if (appWidgetProviderInfo.label == null)
                            appWidgetProviderInfo.label = activityInfo.loadLabel(context.getPackageManager()).toString();

                        parsedAppWidgetProviderInfos.add(appWidgetProviderInfo);
                    } catch (Throwable e) {
                        LauncherApplication.getInstance().sendErrorReport(e);
                    } finally {
                        if (parser != null) {
                            parser.close();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LauncherApplication.getInstance().sendErrorReport(e);
        }
        return parsedAppWidgetProviderInfos;
    }
}
