/*
 * Turns callbacks from several launcher screens into fixed actions on one captured target object.
 * The constructor stores that target and a case number. accept switches on the case number to
 * handle a load or crop error or to show a fragment. subscribe, onPrefsChange and onTravel ignore
 * the case number and cast the target to the type they need. onTravel converts each shortcut met
 * during a model-tree walk into an AppIcon and stores it in the items of
 * DefaultApps.Companion.getEMPTY().
 */
package app.dispatch;


import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppItemMapping;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.app.wallpaper.ImageListLoader;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.util.PrefsHelper;

import app.function.ValueConsumer;
import app.crop2.CropWallpaperFragment;
import app.referrer.ReferrerFetcher;




import logging.ErrorLogger;

import java.util.List;


import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;



/**
 * Shared callback adapter; {@code caseId} selects which behaviour runs against the captured {@code target}.
 * The Crashlytics and datatransport callbacks the shrinker merged in here are the Firebase libraries' own
 * and stay there.
 */
public final class DispatchAdapter implements ModelTreeUtil.OnTraverseListener, ValueConsumer, PrefsHelper.OnPrefsChangeListener, SingleOnSubscribe {
    /**
     * Read only by accept: the values 1, 3 and 5 pick the error handlers, and any other value,
     * including 0, 2 or 4, reaches the default fragment branch.
     */
    public final int caseId;
    /**
     * Cast to a different type at each entry point, so a target of the wrong type for the method
     * called throws ClassCastException.
     */
    public final Object target;
    public DispatchAdapter(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }
    @Override
    public final void accept(Object obj) {
        switch (this.caseId) {
            case 1:
                // The fragment's activity must be a SingleImageThemeCreatorActivity; its progress
                // dialog is dismissed before the error is logged.
                CropWallpaperFragment cropWallpaperFragment = (CropWallpaperFragment) this.target;
                Throwable error = (Throwable) obj;
                SingleImageThemeCreatorActivity singleImageThemeCreatorActivity = (SingleImageThemeCreatorActivity) cropWallpaperFragment.getActivity();
                singleImageThemeCreatorActivity.dismissProcessDialog();
                ErrorLogger.logError(error);
                break;
            case 3:
                // The error is logged, then the callback, if one is set, gets a null bitmap array
                // with Boolean.TRUE. When no callback is set, only the log entry remains.
                WallpaperDetailFragment.DetailLoadTask detailLoadTask = (WallpaperDetailFragment.DetailLoadTask) this.target;
                Throwable loadError = (Throwable) obj;
                ErrorLogger.logException(loadError);
                Function2<Bitmap[], Boolean, Unit> biResultCallback = detailLoadTask.callback;
                if (biResultCallback != null) {
                    biResultCallback.invoke(null, Boolean.TRUE);
                    break;
                }
                break;
            case 5:
                // After logging, a non-null listener is still called through onSuccess, so its
                // caller carries on past the failed fetch.
                ReferrerFetcher referrerFetcher = (ReferrerFetcher) this.target;
                Throwable referrerError = (Throwable) obj;
                ErrorLogger.logException(referrerError);
                ReferrerFetcher.ReferrerListener referrerListener = referrerFetcher.getListener();
                if (referrerListener != null) {
                    referrerListener.onSuccess();
                    break;
                }
                break;
            default:
                // Here obj is a Fragment: null closes the activity, otherwise the fragment is
                // added into the window's root content view.
                AllWidgetActivity allWidgetActivity = (AllWidgetActivity) this.target;
                Fragment fragment = (Fragment) obj;
                if (fragment == null) {
                    allWidgetActivity.finish();
                    return;
                }
                FragmentManager manager = allWidgetActivity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(android.R.id.content, fragment);
                // commit only schedules the transaction; the fragment is attached later on the
                // main thread.
                transaction.commit();
                break;
        }
    }
    @Override
    public final void subscribe(SingleEmitter emitter) {
        // Checks disposal before loading and again before each emit, so a subscriber that has
        // disposed gets neither a result nor an error.
        ImageListLoader imageListLoader = (ImageListLoader) this.target;
        if (!emitter.isDisposed()) {
            try {
                List load = imageListLoader.yasCore.load();
                if (load == null) {
                    // A null from load becomes Kotlin's empty list, because a Single cannot emit
                    // null through onSuccess.
                    load = EmptyList.INSTANCE;
                }
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(load);
                }
            } catch (Exception e) {
                // Only Exception is caught and sent as onError; other Throwables thrown by load
                // are not caught here.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }
    }
    @Override
    public final void onPrefsChange(Context context, PrefsHelper.Key key) {
        WorkspaceEditView workspaceEditView = (WorkspaceEditView) this.target;
        int defaultValue = WorkspaceEditView.defaultValue;
        // Keys are compared by identity; only the lock-workspace option refreshes the main menu
        // adapter, and every other key is ignored.
        if (key == LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace) {
            workspaceEditView.mainMenuAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        // Only ShortcutItem instances are handled; every other item type is skipped without any
        // effect.
        Resources resources = (Resources) this.target;
        if (absItem instanceof ShortcutItem) {
            // Stays -1 when AppItemMapping has no entry for the shortcut.
            Integer num = -1;
            ShortcutItem shortcutItem = (ShortcutItem) absItem;
            ComponentName componentName = shortcutItem.getComponentName();
            String packageName = componentName != null ? componentName.getPackageName() : null;
            int noPackageName = 1;
            // noPackageName stays 1 when there is no component, no package name, or StringsKt.isBlank holds for the
            // package name.
            if (!(packageName == null || StringsKt.isBlank(packageName))) {
                noPackageName = 0;
            }
            // Items without a usable package name are registered under the launcher's own package.
            if (noPackageName != 0) {
                AppItemMapping.Companion companion = AppItemMapping.Companion;
                AppItemMapping fromShortcutItem = companion.fromShortcutItem(shortcutItem);
                if (fromShortcutItem != null) {
                    num = Integer.valueOf(fromShortcutItem.getId());
                }
                String customTitle = shortcutItem.getCustomTitle();
                if (customTitle == null) {
                    customTitle = shortcutItem.getOriginalTitle();
                }
                ComponentName componentName2 = shortcutItem.getComponentName();
                String packageName2 = componentName2 == null ? null : componentName2.getPackageName();
                if (packageName2 == null) {
                    packageName2 = "com.quabevik.aqua.launcher.buzzhome";
                }
                ComponentName componentName3 = shortcutItem.getComponentName();
                String className = componentName3 != null ? componentName3.getClassName() : null;
                if (className == null) {
                    className = "";
                }
                // This icon has the launcher's own package as its first argument and no icon URI.
                // It carries the original intent's action, and the package falls back to the
                // launcher package when the component is missing.
                AppIcon appIcon = new AppIcon("com.quabevik.aqua.launcher.buzzhome", num, customTitle, null, packageName2, className, shortcutItem.getOriginalIntent().getAction(), AppIconCustomize.NONE);
                // The THEME_1 preset is applied through the icon manager with the captured
                // Resources before the icon is stored.
                PresetResources.THEME_1.applyTo(LauncherApplication.HomeSettingsHelper.requireInstance().getIconManager(), resources, appIcon);
                int id = appIcon.getId();
                // Stored under the icon's own id; this return skips the package-based path below.
                DefaultApps.Companion.getEMPTY().getItems().put(id, appIcon);
                return;
            }
            FakeItemData fakeData = shortcutItem.getFakeData();
            Icon.MyIcon myIcon = null;
            // A bitmap from the fake data is registered as a preset resource, and the returned Uri
            // becomes the icon.
            Bitmap icon = fakeData == null ? null : fakeData.getIcon();
            if (icon != null) {
                Uri uri = LauncherApplication.HomeSettingsHelper.requireInstance().getIconManager().addPresetResource(icon);
                myIcon = new Icon.MyIcon(uri);
            }
            AppItemMapping.Companion companion = AppItemMapping.Companion;
            AppItemMapping fromShortcutItem = companion.fromShortcutItem(shortcutItem);
            Integer mappedId = fromShortcutItem == null ? null : Integer.valueOf(fromShortcutItem.getId());
            // Same -1 fallback as above, for shortcuts with no mapping.
            if (mappedId == null) {
                mappedId = -1;
            }
            // Prefer the icon from the fake data, falling back to a custom icon of the item.
            Uri iconUri;
            if ((myIcon == null ? null : myIcon.getUri()) == null) {
                Icon customIcon = shortcutItem.getCustomIcon();
                Icon.MyIcon customMyIcon = customIcon instanceof Icon.MyIcon ? (Icon.MyIcon) customIcon : null;
                iconUri = customMyIcon == null ? null : customMyIcon.getUri();
            } else {
                iconUri = myIcon.getUri();
            }
            // Stays null when neither the fake data nor a custom icon of type MyIcon gives a URI,
            // and that null is passed to AppIcon.
            String iconUriString = iconUri == null ? null : iconUri.toString();
            AppIcon appIcon;
            // Mail-app shortcuts get the package, title and class name of the fixed mail mapping,
            // whatever title or component the shortcut has.
            if (companion.isMailApp(shortcutItem)) {
                appIcon = new AppIcon(AppItemMapping.YAHOO_MAIL.getPackageName(), mappedId, "Y!\u30e1\u30fc\u30eb", iconUriString, AppItemMapping.YAHOO_MAIL.getPackageName(), "YMailStartActivity", null, AppIconCustomize.NONE);
            } else {
                // Reached only when the package name is non-blank, so getComponentName is non-null
                // here.
                String packageName3 = shortcutItem.getComponentName().getPackageName();
                String customTitle = shortcutItem.getCustomTitle();
                if (customTitle == null) {
                    customTitle = shortcutItem.getOriginalTitle();
                }
                ComponentName componentName4 = shortcutItem.getComponentName();
                String packageName4 = componentName4 == null ? null : componentName4.getPackageName();
                if (packageName4 == null) {
                    packageName4 = "";
                }
                ComponentName componentName5 = shortcutItem.getComponentName();
                String className = componentName5 != null ? componentName5.getClassName() : null;
                if (className == null) {
                    className = "";
                }
                appIcon = new AppIcon(packageName3, mappedId, customTitle, iconUriString, packageName4, className, null, AppIconCustomize.NONE);
            }
            int id = appIcon.getId();
            // Stored under the icon's id, just like the icon built for shortcuts without a package
            // name.
            DefaultApps.Companion.getEMPTY().getItems().put(id, appIcon);
        }
    }
}
