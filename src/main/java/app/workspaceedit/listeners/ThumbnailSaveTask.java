/*
 * Builds a wallpaper thumbnail and stores it, as a Callable whose result is the stored image's
 * Uri. The current wallpaper bitmap is cropped to the requested width and height against the
 * computed screen size. The resulting bitmap is then added to the icon manager under the user
 * image type.
 */
package app.workspaceedit.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.animation2.SsoLoginUtils;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import logging.ErrorLogger;

public final class ThumbnailSaveTask implements Callable<Uri> {
    public final Context context;
    public final int width;
    public final int height;

    public ThumbnailSaveTask(Context context, int width, int height) {
        super();
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Uri call() {
        Context context = this.context;
        int width = this.width;
        int height = this.height;
        Bitmap wallpaperBitmap = WorkspaceEditUtils.currentWallpaperBitmap(context);
        Uri result = null;
        // With no wallpaper bitmap, the call returns null and nothing is stored.
        if (wallpaperBitmap != null) {
            int[] screen = new int[2];
            // Fills screen with two values, read back as width then height, computed from the
            // wallpaper's dimensions.
            SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance(), wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight(), screen);
            CroppedBitmapIcon icon = new CroppedBitmapIcon(wallpaperBitmap, width, height, screen[0], screen[1], 0.5f);
            // Sets the icon's creation time to 0 before its bitmap is stored.
            icon.createdAt = 0;
            IconManager iconManager = LauncherApplication.getInstance().getIconManager();
            Bitmap value = icon.bitmap;
            try {
                result = iconManager.addBitmap(ImageUris.userType, value);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }

        }

        return result;
    }

}
