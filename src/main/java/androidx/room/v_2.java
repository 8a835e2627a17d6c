/*
 * Packs several unrelated deferred tasks into one Runnable: the integer kind, set once in the
 * constructor, selects a branch in run(), and each branch casts the three untyped argument slots
 * to its own types. The kinds record battery changes and refresh widgets, log taps on certain
 * widget providers, store pending install-shortcut records, show an upload progress dialog, load
 * an icon bitmap over the network, deliver that icon to a callback, and write bytes to a file.
 * Kind 5 returns its result by posting a new kind 6 instance to the icon manager's main handler,
 * so the load and the callback can run on different threads.
 */
package androidx.room;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.AppWidgetHelper.BatteryReceiver;
import com.quabevik.appwidget.WidgetRefreshTask;
import com.quabevik.aqua.launcher.app.CancelAction;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.HomeTask;
import com.quabevik.aqua.launcher.app.InstallShortcutReceiver;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.InstallShortcutData;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.TimberLog;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import app.cache.DialogUtils;
import app.effect.FileUtils2;
import app.dialog.ProgressDialog;
import app.fenrevio.icons.IconManager;
import logging.ErrorLogger;
import app.animation.InstanceHolder;
import app.animation.NoOpProgressListener;
import app.quasalio.UltTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.weltalin.android.ult.UltConst;

/**
 * Each kind reads first, second and third as the types its case casts them to, so the constructor arguments
 * must match the kind's case. (Room's query step that the shrinker merged in as kind 0 is Room's
 * own and is left to Room.)
 */
public final class v_2 implements Runnable {
    /**
     * Holds the kind's first argument. The default branch never reads it, and kind 6 reads an
     * optional throwable from it.
     */
    public final Object first;
    public final Object second;
    /**
     * May be null. Kind 6 passes it to the callback as the result, and the default branch skips
     * writing when it is null.
     */
    public final Object third;
    /**
     * Selects the branch in run(). Values 1 to 6 each have their own case, and every other value,
     * including 0, falls through to the file-writing default.
     */
    public final int kind;

    /**
     * Arguments are stored in order as first, second and third. The kind picks which case in run() handles
     * them.
     */
    public v_2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    // Runs the deferred task selected by the kind given at construction.
    @Override
    public final void run() {
        // Only kind 5 sets this. It carries the loaded drawable, or null, to the kind 6 task that
        // kind 5 posts.
        Object obj;
        switch (this.kind) {
            case 1:
                // Kind 1 expects a battery receiver, the broadcast intent it received and an
                // application context.
                BatteryReceiver batteryReceiver = (BatteryReceiver) this.first;
                Intent intent = (Intent) this.second;
                Context appContext = (Context) this.third;
                boolean changed;
                // Only battery broadcasts update the stored level. Any other action takes the
                // timestamp path below.
                if (TextUtils.equals(intent.getAction(), "android.intent.action.BATTERY_CHANGED")) {
                    try {
                        // Integer division turns the raw level into a percentage, so level 45 with
                        // scale 50 gives 90. A scale of 0, which is also the default when the
                        // extra is absent, throws ArithmeticException, and the catch below handles
                        // it.
                        int intExtra = (intent.getIntExtra("level", 0) * 100) / intent.getIntExtra("scale", 0);
                        // A zero or negative percentage, or one equal to the last recorded value,
                        // counts as no change, so a repeated level does not refresh the widget.
                        if (intExtra <= 0 || batteryReceiver.owner.lastLevel == intExtra) {
                            changed = false;
                        } else {
                            // The new percentage is persisted first, and then the in-memory copy
                            // that the duplicate check above reads is updated.
                            AppWidgetHelper.batteryLevelKey.setValue(appContext, Integer.valueOf(intExtra));
                            batteryReceiver.owner.lastLevel = intExtra;
                            changed = true;
                        }
                    } catch (Exception e) {
                        // Any failure while reading the extras, such as division by zero, counts
                        // as no change.
                        changed = false;
                    }
                } else {
                    // For other actions, a change is reported whenever the clock has moved since
                    // the last recorded update, even by one millisecond.
                    long currentTimeMillis = System.currentTimeMillis();
                    AppWidgetHelper appWidgetHelper2 = batteryReceiver.owner;
                    if (appWidgetHelper2.lastUpdateMillis != currentTimeMillis) {
                        appWidgetHelper2.lastUpdateMillis = currentTimeMillis;
                        changed = true;
                    } else {
                        changed = false;
                    }
                }
                // Stored state is updated before this check. Only the widget refresh is skipped
                // while the screen is off or the home screen is not started.
                if (!AppUtils.isDeviceScreenOn(appContext) || !AppWidgetHelper.getInstance(appContext).started) {
                    String TAG = AppWidgetHelper.TAG;
                    TimberLog.d(TAG, "device is not interactive state or home activity is not showing, ignore update");
                    return;
                } else if (changed) {
                    // The refresh runs later on the helper's handler, not inside this task.
                    batteryReceiver.owner.handler.post(new WidgetRefreshTask(appContext, 1));
                    return;
                } else {
                    return;
                }
            case 2:
                // Kind 2 expects the activity, a possibly null view and the widget item that the
                // view shows.
                HomeActivity homeActivity = (HomeActivity) this.first;
                View view = (View) this.second;
                AppWidgetItem appWidgetItem = (AppWidgetItem) this.third;
                // Without a view, nothing is logged.
                if (view != null) {
                    boolean isBrowserWidget = false;
                    ComponentName packageProvider = appWidgetItem.getProviderName();
                    // Logging applies only when the provider belongs to one fixed package and
                    // FileUtils2.isEnabled() returns true. A null provider name compares as null
                    // and fails the check.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(packageProvider == null ? null : packageProvider.getPackageName(), "jp.co.weltalin.android.ybrowser") && FileUtils2.isEnabled()) {
                        isBrowserWidget = true;
                    }
                    if (isBrowserWidget) {
                        ComponentName providerName = appWidgetItem.getProviderName();
                        // The portal provider component logs the portal slot. Any other component
                        // of that package is checked against two search provider names.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(providerName == null ? null : providerName.flattenToString(),
                                "jp.co.weltalin.android.ybrowser/jp.co.weltalin.android.ybrowser.appwidget.provider.PortalWidgetProvider")) {
                            UltTracker.logEventSlk(homeActivity, UltConst.PageType.FAKE_DIALOG, UltConst.EventName.FAKE_ICON, UltConst.Key.RESOLVE, UltConst.Slk.WIDGET_PORTAL);
                        } else {
                            boolean isSearchWidget = false;
                            ComponentName providerName2 = appWidgetItem.getProviderName();
                            // Either of the two search provider component names sets
                            // isSearchWidget. Any other component of the package logs nothing.
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(providerName2 == null ? null : providerName2.flattenToString(),
                                    "jp.co.weltalin.android.ybrowser/jp.co.weltalin.android.ybrowser.appwidget.provider.SearchWidgetProvider")) {
                                ComponentName providerName3 = appWidgetItem.getProviderName();
                                if (kotlin.jvm.internal.Intrinsics.areEqual(providerName3 != null ? providerName3.flattenToString() : null,
                                        "jp.co.weltalin.android.ybrowser/jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider")) {
                                    isSearchWidget = true;
                                }
                            } else {
                                isSearchWidget = true;
                            }
                            if (isSearchWidget) {
                                UltTracker.logEventSlk(homeActivity, UltConst.PageType.FAKE_DIALOG, UltConst.EventName.FAKE_ICON, UltConst.Key.RESOLVE, UltConst.Slk.WIDGET_SEARCH);
                            }
                        }
                    }
                }
                return;
            case 3:
                // Kind 3 expects the enqueuer, the key intent string that identifies a shortcut
                // record, and the record's serialized data.
                InstallShortcutReceiver.ShortcutEnqueuer shortcutEnqueuer = (InstallShortcutReceiver.ShortcutEnqueuer) this.first;
                String keyIntentString = (String) this.second;
                byte[] shortcutBytes = (byte[]) this.third;
                InstallShortcutDataDao installShortcutDataDao = LauncherApplication.getInstance2().getInstallShortcutDataDao();
                // An existing record only has its timestamp refreshed, so a duplicate adds no row
                // and does not wake the home screen.
                if (installShortcutDataDao.isExist(keyIntentString)) {
                    // Both branches lock on the receiver class, so their writes and pruning do not
                    // interleave with other code that holds the same lock.
                    synchronized (InstallShortcutReceiver.class) {
                        installShortcutDataDao.updateDateUpdated(keyIntentString, String.valueOf(System.currentTimeMillis()));
                        shortcutEnqueuer.pruneOldEntries();
                    }
                    return;
                }
                // A new record is stored with the current time as its update stamp, and then old
                // entries are pruned.
                synchronized (InstallShortcutReceiver.class) {
                    InstallShortcutData installShortcutData = new InstallShortcutData();
                    installShortcutData.setIntentString(keyIntentString);
                    installShortcutData.setData(shortcutBytes);
                    installShortcutData.setDateUpdated(String.valueOf(System.currentTimeMillis()));
                    installShortcutDataDao.add(installShortcutData);
                    shortcutEnqueuer.pruneOldEntries();
                }
                // After a new record is stored, a running home activity is notified on its UI
                // thread. Otherwise the launcher activity is started.
                HomeActivity homeActivity2 = LauncherApplication.getInstance2().getHomeActivity();
                if (homeActivity2 != null) {
                    homeActivity2.runOnUiThread(new HomeTask(homeActivity2, 3));
                    return;
                }
                Context context = LauncherApplication.HomeSettingsHelper.requireInstance();
                Context requireInstance = LauncherApplication.HomeSettingsHelper.requireInstance();
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an activity.
                context.startActivity(new Intent(requireInstance, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            case 4:
                // Kind 4 expects the uploader, its progress dialog and the thread doing the
                // upload.
                FenrevioUploader fenrevioUploader = (FenrevioUploader) this.first;
                ProgressDialog progressDialog = (ProgressDialog) this.second;
                Thread thread = (Thread) this.third;
                progressDialog.setMessage(fenrevioUploader.context.getString(R.string.fenrevio_upload_progress));
                // Horizontal style in indeterminate mode shows a moving bar with no percentage.
                progressDialog.style = ProgressDialog.STYLE_HORIZONTAL;
                progressDialog.setIndeterminateMode(true);
                // The back key shows a cancel prompt, and the action behind that prompt is built
                // from the upload thread.
                DialogUtils.setBackKeyListener(progressDialog, R.string.toast_ask_cancel_upload_by_backkey, new CancelAction(thread, 1));
                DialogUtils.showDialog(progressDialog);
                return;
            case 5:
                // Kind 5 expects the icon manager, the icon's resource URI and the callback that
                // receives the result.
                IconManager iconManager = (IconManager) this.first;
                Uri uri = (Uri) this.second;
                IconManager.LoadCallback loadCallback = (IconManager.LoadCallback) this.third;
                // Only URIs whose first path segment contains the launcher's package are fetched.
                // Any other URI delivers a null result.
                if (((String) uri.getPathSegments().get(0)).contains("com.quabevik.aqua.launcher")) {
                    String path = uri.getPath();
                    // Keeps the text after "drawable/", which is 9 characters long, so the path
                    // /pkg/drawable/icon.png becomes icon.png. Without that marker, the whole path
                    // is used.
                    int indexOf = path.indexOf("drawable/");
                    if (indexOf > -1) {
                        path = path.substring(indexOf + 9);
                    }
                    // Creates the shared holder lazily if no instance exists yet.
                    if (InstanceHolder.sInstance == null) {
                        InstanceHolder.sInstance = new InstanceHolder();
                    }
                    Context iconContext = iconManager.context;
                    // Downloaded files go into a res folder under the app cache directory, which
                    // is created on first use.
                    File resDir = new File(iconContext.getCacheDir(), "res");
                    if (!resDir.exists()) {
                        resDir.mkdir();
                    }
                    // The resource path names the cache file, so a later download of the same path
                    // writes to the same file.
                    File resourceFile = new File(resDir, path);
                    DefaultHomepackbuzzClientApi apiClient = (DefaultHomepackbuzzClientApi) LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
                    try {
                        // The same path is appended to a fixed API prefix. A failed download
                        // clears resourceFile, so no decode is attempted.
                        apiClient.downloadFile(Uri.parse("https:/api/v0/launcher_res/" + path), resourceFile, NoOpProgressListener.INSTANCE);
                    } catch (Exception e) {
                        resourceFile = null;
                    }
                    BitmapDrawable bitmapDrawable = null;
                    if (resourceFile != null) {
                        // Decoding can return null for a file it cannot read, and that null is
                        // passed on as the result.
                        bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(resourceFile.getAbsolutePath());
                        if (bitmapDrawable != null) {
                            // Marks the bitmap as xhdpi (320 dpi) and lets the drawable scale it
                            // to the device's display density.
                            bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
                            bitmapDrawable.setTargetDensity(iconContext.getResources().getDisplayMetrics());
                        }
                    }
                    obj = bitmapDrawable;
                } else {
                    obj = null;
                }
                // Posts a kind 6 task with no throwable, so the callback always receives onSuccess
                // with either the drawable or null.
                iconManager.mainHandler.post(new v_2(null, loadCallback, obj, 6));
                return;
            case 6:
                // Kind 6 expects an optional throwable, the callback and the result.
                Throwable th = (Throwable) this.first;
                IconManager.LoadCallback loadCallback2 = (IconManager.LoadCallback) this.second;
                Object result = this.third;
                // A non-null throwable takes priority. onSuccess is called only when first is null.
                if (th != null) {
                    loadCallback2.onError(th);
                    return;
                } else {
                    loadCallback2.onSuccess(result);
                    return;
                }
            default:
                // The default case reads only second, as the target file, and third, as its
                // content.
                File file = (File) this.second;
                byte[] fileBytes = (byte[]) this.third;
                // Null content leaves the file untouched.
                if (fileBytes != null) {
                    try {
                        // Opening the stream creates the file or truncates an existing one.
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            fileOutputStream.write(fileBytes);
                        } catch (Throwable writeError) {
                            try {
                                throw writeError;
                            } finally {
                                kotlin.io.CloseableKt.closeFinally(fileOutputStream, writeError);
                            }
                        }
                        // On success, the stream is closed with no pending error.
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
                    } catch (IOException e) {
                        ErrorLogger.log(e);
                    }
                }
                return;
        }
    }
}
