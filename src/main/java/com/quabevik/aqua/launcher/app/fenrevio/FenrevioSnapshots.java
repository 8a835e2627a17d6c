/*
 * Renders a workspace page into a scaled bitmap. renderWorkspace builds a PanelPreviewOverlayView
 * for the chosen panel, lays it out at the root view's size, optionally draws the wallpaper behind
 * it and then draws the overlay. Help-import shortcut views are removed from the panel and dock
 * before drawing and added back afterwards, so they do not appear in the image. captureWorkspace
 * is the shortcut that renders the page at currentPageIndex with its panel background.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.PanelPreviewOverlayView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.AsyncIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.SystemUtil;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import app.util3.CommonUtils2;

/**
 * Static helpers that render a workspace page, optionally with wallpaper, into a bitmap for
 * fenrevio previews.
 */
public class FenrevioSnapshots {

    public static void drawWallpaper(Context context, Canvas canvas, int currentPageIndex, int pageCount, float scale) {
        // Any exception leaves the canvas without a wallpaper and is not reported.
        try {
            Bitmap wallpaper = WorkspaceEditUtils.currentWallpaperBitmap(context);
            if (wallpaper == null)
                return;

            // compute wallpaper scroll position
            int wallpaperWidth = wallpaper.getWidth();
            int wallpaperHeight = wallpaper.getHeight();

            float wallpaperPortionWidth = (float) canvas.getWidth() / scale;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

            // A ratio of 0.5 centers the wallpaper. A wallpaper smaller than the screen in either
            // direction is scaled up by the larger ratio and stays centered. Otherwise the ratio
            // follows the page, so with 5 pages, page 0 gives 0 and page 4 gives 1.
            float screenWallpaperRatio = 0.5F;
            if (wallpaperWidth < screenWidth || wallpaperHeight < screenHeight) {
                float screenToWallpaperWidthRatio = (float) screenWidth / wallpaperWidth;
                float screenToWallpaperHeightRatio = (float) screenHeight / wallpaperHeight;
                float scaleFactor = Math.max(screenToWallpaperWidthRatio, screenToWallpaperHeightRatio);
                wallpaperWidth = (int) (wallpaperWidth * scaleFactor);
                wallpaperHeight = (int) (wallpaperHeight * scaleFactor);
            }
            else {
                if (pageCount > 1) {
                    screenWallpaperRatio = ((float) currentPageIndex) / (pageCount - 1);
                }
            }

            // Example: a canvas 540 wide at scale 0.5 covers 1080 wallpaper pixels. With a 2160
            // wide wallpaper on page 2 of 5, the ratio is 0.5 and the scroll is 0.5 * (2160 -
            // 1080) = 540.
            int currentScroll = (int) (screenWallpaperRatio * (wallpaperWidth - (int) wallpaperPortionWidth));

            Paint aPaint = new Paint();
            aPaint.setFilterBitmap(true);
            Rect wallpaperRect = new Rect(0, 0, wallpaperWidth, wallpaperHeight);

            canvas.translate(-currentScroll, 0);
            canvas.drawBitmap(wallpaper, null, wallpaperRect, aPaint);
            // Undoing the translation keeps later drawing on this canvas unshifted.
            canvas.translate(currentScroll, 0);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.forgetLoadedWallpaper();
        }
        catch (Exception e) {
        }
    }

    /**
     * Only direct children are scanned; deeper views, or views whose tag is not a ShortcutItem
     * with that intent action, are never returned. A null group gives an immutable empty list.
     */
    public static List<View> findHelpImportViews(ViewGroup viewGroup) {
        if (viewGroup == null)
            return Collections.emptyList();

        List<View> helpViews = new ArrayList<View>();
        int childCount = viewGroup.getChildCount();
        for (int i=0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getTag() instanceof ShortcutItem) {
                ShortcutItem itemData = (ShortcutItem) child.getTag();
                if (itemData.getIntent() != null && "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP_IMPORT_USED_APP".equals(itemData.getIntent().getAction()))
                    helpViews.add(child);
            }
        }

        return helpViews;
    }

    public static Bitmap captureWorkspace(WorkspaceView workspaceView, int currentPageIndex, float scale, boolean includeWallpaper, boolean considerStatusbar, boolean considerDesktopOptionEvenNavBar, boolean appendStatusbar) {
        // The panel comes from the desktop view's children, and the navigation bar color is
        // treated as unchanged.
        return renderWorkspace(workspaceView, null, currentPageIndex, scale, includeWallpaper, considerStatusbar, considerDesktopOptionEvenNavBar, appendStatusbar, true, false);
    }

    public static Bitmap renderWorkspace(WorkspaceView workspaceView, DesktopPanelView desktopPanelView, int currentPageIndex, float scale, boolean includeWallpaper, boolean considerStatusbar, boolean considerDesktopOptionEvenNavBar, boolean appendStatusbar, boolean drawDesktopPanelBg, boolean isNavigationBarColorChanged) {

        try {
            AsyncIconDrawable.ownResources = false;

            Context context = workspaceView.getContext();

            View rootView = workspaceView.getRootView();

            ViewGroup desktopView = workspaceView.getDesktopView();
            ViewGroup dockView = workspaceView.getDockView();
            // Without an explicit panel, the page is the desktop view's child at currentPageIndex;
            // an index outside its child count gives getChildAt's null.
            DesktopPanelView panelView = desktopPanelView != null ? desktopPanelView : (DesktopPanelView) desktopView.getChildAt(currentPageIndex);

            PanelPreviewOverlayView overlayView = new PanelPreviewOverlayView(context, workspaceView, panelView, false, isNavigationBarColorChanged, appendStatusbar);
            overlayView.setDrawPanelBg(drawDesktopPanelBg);

            List<View> helpViews = findHelpImportViews(panelView);
            List<View> dockHelpViews = findHelpImportViews(dockView);
            // Removed views are added back after drawing with addView, which appends them, so
            // their order among the children can change.
            for(View v : helpViews) {
                panelView.removeView(v);
            }
            for(View v : dockHelpViews) {
                dockView.removeView(v);
            }

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(rootView.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
            int maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(rootView.getMeasuredHeight(), View.MeasureSpec.AT_MOST);

            // A spec that is not positive is replaced by the raw display size, which also serves
            // as the layout size when the root view has no width or height yet.
            if (maxWidthMeasureSpec <= 0)
                maxWidthMeasureSpec = displayMetrics.widthPixels;
            if (maxHeightMeasureSpec <= 0)
                maxHeightMeasureSpec = displayMetrics.heightPixels;

            overlayView.measure(maxWidthMeasureSpec, maxHeightMeasureSpec);
            overlayView.layout(0, 0, rootView.getWidth() == 0 ? maxWidthMeasureSpec : rootView.getWidth(), rootView.getHeight() == 0 ? maxHeightMeasureSpec : rootView.getHeight());

            int canvasWidth = overlayView.getWidth();
            int canvasHeight = overlayView.getHeight();

            boolean addStatusbar = considerStatusbar && workspaceView.getDisplayOptions().showIcons;
            float statusbarHeight = CommonUtils2.getStatusBarHeight(context);

            // Example: canvas height 1920, status bar 72 and navigation bar 144 give offsetY 1920
            // - 72 - 144 = 1704. At scale 0.5 the bitmap is 540 x 852 for a canvas 1080 wide.
            int offsetY = addStatusbar ? (int) (canvasHeight - statusbarHeight) : canvasHeight;

            int navigationBarHeight = 0;
            // When considerDesktopOptionEvenNavBar is true, the navigation bar is never
            // subtracted. Otherwise it is subtracted only when the device has one, icons are shown
            // or the bar color changed, and transparency is on or the color changed.
            if (!considerDesktopOptionEvenNavBar) {
                if ((workspaceView.getDisplayOptions().showIcons || isNavigationBarColorChanged)
                        && SystemUtil.hasNavigationBar(context)
                        && (LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(context) || isNavigationBarColorChanged))
                    navigationBarHeight = LauncherUtils.getNavigationBarHeight(context);
            }
            offsetY -= navigationBarHeight;

            int canvasScaledWidth = (int) (canvasWidth * scale);
            int canvasScaledHeight = (int) (offsetY * scale);
            // A scaled size of zero or less falls back to the width or height chosen above.
            Bitmap sourceBitmap = Bitmap.createBitmap(canvasScaledWidth > 0 ? canvasScaledWidth : maxWidthMeasureSpec, canvasScaledHeight > 0 ? canvasScaledHeight : maxHeightMeasureSpec, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sourceBitmap);
            canvas.scale(scale, scale);

            if (addStatusbar) {
                // Shifting up by the status bar height crops that strip off the top, matching the
                // height already removed from offsetY.
                canvas.translate(0, -statusbarHeight);
            }
            if (includeWallpaper) {
                AppSettingsState settingsState = workspaceView.displayOptions;
                // The wallpaper is skipped when the display options have a row count of 1.
                if (!(settingsState != null && settingsState.rowCount == 1)) {
                    drawWallpaper(context, canvas, currentPageIndex, desktopView.getChildCount(), scale);
                }
            }

            overlayView.draw(canvas);

            for(View v : helpViews) {
                panelView.addView(v);
            }
            for(View v : dockHelpViews) {
                dockView.addView(v);
            }

            return sourceBitmap;
        } finally {
            AsyncIconDrawable.ownResources = true;
        }
    }
}
