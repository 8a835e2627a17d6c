package app.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;

/**
 * The launcher's live wallpaper (jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService,
 * which draws the theme's background on the home and lock screens): whether it is the current
 * wallpaper, the intents that set it or open its settings, and turning it off.
 *
 * Also the height of the navigation bar for the home screen's bottom layer. The insets listeners
 * cache the height of a navigation notch here; 0 means none was seen and the platform's navigation
 * bar height is used.
 */
public class LiveWallpaperController {
    public static int cachedNavBarHeight = 0;

    private static final String SERVICE_CLASS = "jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService";
    private static final String SETTING_ACTIVITY_CLASS = "jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity";

    public static int getNavBarHeight(Context context) {
        if (cachedNavBarHeight != 0) return cachedNavBarHeight;

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /** True while the launcher's live wallpaper service is the current wallpaper. */
    public boolean isEnabled(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName())
                && SERVICE_CLASS.equals(info.getServiceName());
    }

    /** The live wallpaper also draws the lock screen, so it is applied there while it is enabled. */
    public boolean isLockScreenApplied(Context context) {
        return isEnabled(context);
    }

    /** Whether this device can run live wallpapers at all. */
    public boolean isLockScreenAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }

    /** The system's live wallpaper preview for the launcher's service; the user confirms it there. */
    public Intent createWallpaperIntent(Context context) {
        return new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, SERVICE_CLASS));
    }

    /** The launcher's live wallpaper setting screen. */
    public Intent createSettingIntent(Context context) {
        return new Intent().setClassName(context, SETTING_ACTIVITY_CLASS);
    }

    /** Turns the live wallpaper off by going back to the system's default wallpaper. */
    public void disableWallpaper(Context context) {
        if (!isEnabled(context)) return;
        try {
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            Log.w("LiveWallpaperController", "clear wallpaper failed", e);
        }
    }
}
