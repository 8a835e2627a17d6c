package app.wallpaper;

import android.content.Context;
import android.content.res.Resources;

/**
 * Height of the navigation bar for the home screen's bottom layer. The insets listeners cache the
 * height of a navigation notch here; 0 means none was seen and the platform's navigation bar
 * height is used.
 */
public class LiveWallpaperController {
    public static int cachedNavBarHeight = 0;

    public static int getNavBarHeight(Context context) {
        if (cachedNavBarHeight != 0) return cachedNavBarHeight;

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
