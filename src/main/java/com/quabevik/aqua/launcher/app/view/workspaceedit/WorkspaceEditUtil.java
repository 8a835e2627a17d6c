/*
 * Builds panel background icons from the current wallpaper and copies panel backgrounds between
 * panels of a desktop. PanelBgMyIconTasks loads the wallpaper bitmap in the background and turns
 * it into a cropped, half-scale icon. It registers that icon with the icon manager and passes the
 * resulting Uri to its listener on completion. doCopyPanelBg gives a panel the background of a
 * neighbouring panel.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import app.animation2.SsoLoginUtils;

import java.io.IOException;

public class WorkspaceEditUtil {

    public interface PanelBgMyIconListener {
        public void onComplete(Uri uri);
    }

    /**
     * The listener must be non-null; it receives a null Uri if storing the icon failed.
     */
    public static class PanelBgMyIconTasks extends AsyncTask<Void, Void, Uri> {
        private Context context;
        private int targetWidth;
        private int targetHeight;
        private PanelBgMyIconListener listener;

        public PanelBgMyIconTasks(Context context, int targetWidth, int targetHeight, PanelBgMyIconListener listener) {
            this.context = context;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.listener = listener;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            Bitmap bitmap = getWallpaperBitmap(wallpaperManager);
            Uri uri = generatePanelBgMyIcon(bitmap, targetWidth, targetHeight, 0);
            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            listener.onComplete(result);
        }
    }

    /**
     * A BitmapDrawable's bitmap is returned as is, and any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap getWallpaperBitmap(WallpaperManager manager) {
        Drawable drawable = manager.getDrawable();
        int iHeight = drawable.getIntrinsicHeight();
        int iWidth = drawable.getIntrinsicWidth();
        
        Bitmap b;
        if (drawable instanceof BitmapDrawable) {
            b = ((BitmapDrawable) drawable).getBitmap();
        } else {
            b = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            drawable.setBounds(0, 0, iWidth, iHeight);
            drawable.draw(c);
        }
        
        // Drops the manager's reference to the loaded wallpaper; the bitmap returned here is still
        // held by the caller.
        manager.forgetLoadedWallpaper();
        
        return b;
    }
    
    public static Uri generatePanelBgMyIcon(Bitmap wallpaper, int panelW, int panelH, int id) {
        final float scale = 0.5f;

        int[] dimension = new int[2];
        // dimension receives a width and height computed from the wallpaper size, which set the
        // crop size alongside the panel size.
        SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance(), wallpaper.getWidth(), wallpaper.getHeight(), dimension);

        CroppedBitmapIcon wallpaperPanelBgMockIcon = new CroppedBitmapIcon(wallpaper, panelW, panelH, dimension[0], dimension[1], scale);

        wallpaperPanelBgMockIcon.createdAt = id;
        IconManager iconMgr = LauncherApplication.getInstance().getIconManager();
        Bitmap iconResource = wallpaperPanelBgMockIcon.bitmap;

        Uri uri = null;
        try {
            // On IOException the trace is printed and null is returned.
            uri = iconMgr.addBitmap(ImageUris.userType, iconResource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return uri;
    }

    /**
     * Returns true if a background was copied. A later panel takes the previous panel's background
     * only, with no further search. The first panel searches forward: with [target, no background,
     * has background], index 1 fails and index 2 is copied. A panel not in the desktop gets
     * nothing.
     */
    public static boolean doCopyPanelBg(Desktop desktop, Panel panel) {
        boolean result = false;

        int index = desktop.indexOfChild(panel);
        if (index > 0) {
            result = copyPanelBg(desktop, panel, --index);
        } else if (index == 0) {
            do {
                if (++index >= desktop.getChildCount()) {
                    break;
                }
                result = copyPanelBg(desktop, panel, index);
            } while (result == false);
        }

        return result;
    }

    /**
     * False when the source panel has no background, which leaves the target panel unchanged.
     */
    private static boolean copyPanelBg(Desktop desktop, Panel panel, int index) {
        boolean result = true;

        Panel originalPanel = (Panel) desktop.getChildAt(index);
        Icon icon = originalPanel.getBackground();

        if (icon == null) {
            result = false;
        } else {
            panel.setBackground(icon);
        }

        return result;
    }

}
