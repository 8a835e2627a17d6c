/*
 * Checks how the live wallpaper reacts to becoming visible while another launcher answers the home
 * intent. The test first makes the package manager resolve the home intent to a different app,
 * then selects LiveWallpaperService as the wallpaper. Only after both are in place does it create
 * the service's engine and report it visible, since that visibility change is what the assertions
 * depend on. It then reads the service component's enabled state and the notification posted under
 * the live wallpaper id, and follows that notification's tap intent to its target activity.
 */
package jp.co.weltalin.android.kisekae.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;

import jp.co.weltalin.android.kisekae.notification.livewallpaper.LiveWallpaperNotificationStepActivity;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shown while the app is not the default home, the live wallpaper turns itself off and posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperNotDefaultTest {

    @Test
    public void notDefaultHomeDisablesServiceAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo stock = new ResolveInfo();  // the device's own launcher is still the default home
        stock.activityInfo = new ActivityInfo();
        stock.activityInfo.packageName = "com.android.launcher3";
        stock.activityInfo.name = "com.android.launcher3.Launcher";
        // With only this entry registered for MAIN plus HOME, resolving the home intent yields the
        // other package rather than this app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);
        // The same component name selects the wallpaper here and is used below to read its enabled
        // state.
        ComponentName service = new ComponentName(app, LiveWallpaperService.class);
        WallpaperManager wm = WallpaperManager.getInstance(app);
        // the user picks this live wallpaper (the system's picker holds this permission)
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // The method is looked up by name at run time and invoked on the manager; if it cannot be
        // found, getMethod throws and the test fails here.
        WallpaperManager.class.getMethod("setWallpaperComponent", ComponentName.class).invoke(wm, service);

        // The engine is taken straight from the created service with no surface attached, so only
        // the visibility callback below drives it.
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        engine.onVisibilityChanged(true);

        // An untouched component reports COMPONENT_ENABLED_STATE_DEFAULT, so this passes only if
        // the service was explicitly disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(service));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(NotificationId.LIVE_WALLPAPER.getId());
        assertNotNull(n);
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, so its
        // component is the activity a tap would open.
        assertEquals(LiveWallpaperNotificationStepActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
