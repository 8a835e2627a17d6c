/*
 * Reacts to a one-shot event by binding the chosen device app to the theme's app icon whose id
 * matches the adapter's app id. onChanged logs an OK click with the app's title and package, then
 * searches the shared ThemeMaterials holder for the matching AppIcon. It copies the device app's
 * package, icon, label, component and customize kind onto that icon in place. Last, it refreshes
 * AppIconViewModel and pops the back stack, and it does both even when no icon matches.
 */
package app.changer;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.fenrevio.icons.IconManager;
import app.material.AppIconViewModel;
import app.telvatra.TelvaTraHelper;
import app.ult.tracking.AppChangerTracking;
import app.quasalio.UltTracker;
import oneshot.SingleUseValue;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;

import java.util.Iterator;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AppIconUpdateListener implements Observer {
    /**
     * The captured values each have a role: the adapter supplies the tracker and the target app
     * id, the activity hosts the screen, and the provider yields the view model that is refreshed
     * at the end.
     */
    public final DeviceAppAdapter this$0;
    public final androidx.fragment.app.FragmentActivity $activity;
    public final DeviceApp $deviceApp;
    public final ViewModelProvider $viewModelProvider;

    public AppIconUpdateListener(DeviceAppAdapter deviceAppAdapter, androidx.fragment.app.FragmentActivity activity, DeviceApp deviceApp, ViewModelProvider viewModelProvider) {
        this.this$0 = deviceAppAdapter;
        this.$activity = activity;
        this.$deviceApp = deviceApp;
        this.$viewModelProvider = viewModelProvider;
    }

    @Override
    public final void onChanged(Object o) {
        SingleUseValue singleUseValue = (SingleUseValue) o;
        // Work happens only when take() returns a non-null value; a null result means the event is
        // ignored entirely.
        if (singleUseValue.take() != null) {
            AppChangerTracking tracker = this.this$0.getTracker();
            String title = this.$deviceApp.getTitle();
            String packageName = this.$deviceApp.getPackageName();
            Objects.requireNonNull(tracker);
            UltConst.PageType ultPageType = AppChangerTracking.INSTANCE.getPageType();
            UltConst.Sec ultSec = AppChangerTracking.INSTANCE.getSec();
            UltConst.Slk ultSlk = UltConst.Slk.OK;
            // The extra map holds two entries, keyed by the TITLE and PACKAGE key values, so one
            // click records both the app's title and its package name.
            UltTracker.logClickCustom(this.$activity, ultPageType, ultSec, ultSlk, MapsKt.mapOf(new Pair(UltConst.Key.TITLE.getValue(), title), new Pair(UltConst.Key.PACKAGE.getValue(), packageName)));
            Objects.requireNonNull(ThemeMaterials.Companion);
            // A linear search: the first icon whose id equals the adapter's app id wins. If none
            // matches, item stays null, which skips every update below.
            Iterator<AppIcon> it = ThemeMaterials.Companion.getHolder().getAppIcons().iterator();
            AppIcon item = null;
            while (it.hasNext()) {
                AppIcon next = it.next();
                if (next.getId() == this.this$0.getAppId()) {
                    item = next;
                    break;
                }
            }
            String str = null;
            if (item != null) {
                // applicationId takes the DeviceApp package name, while packageName below comes
                // from the ComponentName, so the two fields can hold different values.
                item.setApplicationId(this.$deviceApp.getPackageName());
            }
            if (item != null) {
                IconManager iconManager = LauncherApplication.HomeSettingsHelper.requireInstance().getIconManager();
                Drawable icon = this.$deviceApp.getIcon();
                // The drawable is converted to a bitmap and passed to the IconManager, and the
                // icon stores the string form of the result. A null drawable passes null to
                // addPresetResource.
                item.setCustomIconBitmap(iconManager.addPresetResource(icon != null ? TelvaTraHelper.toBitmap(icon, 0, 0, null, 7) : null).toString());
            }
            if (item != null) {
                item.setLabel(this.$deviceApp.getTitle());
            }
            if (item != null) {
                ComponentName componentName = this.$deviceApp.getComponentName();
                if (componentName != null) {
                    str = componentName.getPackageName();
                }
                // A missing component or package name is stored as an empty string rather than
                // null; the activity name below follows the same rule.
                if (str == null) {
                    str = "";
                }
                item.setPackageName(str);
            }
            if (item != null) {
                ComponentName componentName2 = this.$deviceApp.getComponentName();
                String className = componentName2 != null ? componentName2.getClassName() : null;
                item.setActivityName(className != null ? className : "");
            }
            if (item != null) {
                // Tags the icon with the APP customize kind, recording that a device app supplied
                // it.
                item.setCustom(AppIconCustomize.APP);
            }
            // The icon object was edited in place, so the refresh must come after those edits for
            // the list to show them; the screen is left only afterwards.
            this.$viewModelProvider.get(AppIconViewModel.class).refresh();
            this.$activity.getSupportFragmentManager().popBackStack();
        }
    }
}
