/*
 * Renders one desktop panel, with its dock and decorations, into an offscreen bitmap at a chosen
 * scale, optionally over the static wallpaper. The main capture method detaches help-import
 * shortcut views from the panel and dock, lays out a mirror view at root-view size and trims
 * status and navigation bar heights. It then draws, and restores the detached views and async icon
 * loading in finally blocks. The shorter overloads pass true for the trailing flags. drawWallPaper
 * shifts the wallpaper horizontally by the panel's position among all panels.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.DesktopPanelMirrorWithDecorView;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.ResizableIconDrawable;

import java.util.ArrayList;
import java.util.List;

public class PanelScreenshotHelper {
	public static Bitmap getPanelCapturedBitmap(WorkspaceView workspaceView, 
			int panelIndex, float scaleFactor, boolean withWallpaper, boolean forceExceptStatusBar, boolean containNavigationSpace) {
		return getPanelCapturedBitmap(workspaceView, panelIndex, scaleFactor, withWallpaper, forceExceptStatusBar, containNavigationSpace, true);
	}
	
	public static Bitmap getPanelCapturedBitmap(WorkspaceView workspaceView, 
			int panelIndex, float scaleFactor, boolean withWallpaper, boolean forceExceptStatusBar, boolean containNavigationSpace, boolean showWorkspaceOption) {
		return getPanelCapturedBitmap(workspaceView, panelIndex, scaleFactor, withWallpaper, forceExceptStatusBar, containNavigationSpace, showWorkspaceOption, true);
	}
	
	public static Bitmap getPanelCapturedBitmap(WorkspaceView workspaceView, 
			int panelIndex, float scaleFactor, boolean withWallpaper, boolean forceExceptStatusBar, boolean containNavigationSpace, boolean showWorkspaceOption, boolean showPanelBg) {
		Bitmap bitmap = null;
		try {
			// Async icon loading is off only for the capture; the outer finally turns it back on
			// even if a later step throws.
			ResizableIconDrawable.setUseAsyncLoading(false);
			
			Context context = workspaceView.getContext();
			View rootView = workspaceView.getRootView();
			
			DesktopView desktopView = workspaceView.getDesktopView();
			DockView dockView = workspaceView.getDockView();
			// panelIndex must be in 0 to childCount-1, since getChildAt gives null outside that
			// range.
			DesktopPanelView panelView = (DesktopPanelView) desktopView.getChildAt(panelIndex);
			DesktopPanelMirrorWithDecorView decorView = new DesktopPanelMirrorWithDecorView(context, workspaceView, panelView, false, showWorkspaceOption);
			decorView.setDrawPanelBg(showPanelBg);
			
			// Targets are collected into lists first, because removing children while walking them
			// by index would skip views.
			List<View> excludeChildViewFromPanelView = excludeViewFromCapture(panelView);
			List<View> excludeChildViewFromDockView = excludeViewFromCapture(dockView);
			
			//remove for creating bitmap
			for (View v : excludeChildViewFromPanelView)
				panelView.removeView(v);
			for (View v : excludeChildViewFromDockView)
				dockView.removeView(v);
			
			// The inner try restores the removed views even if measuring or drawing fails; addView
			// appends them, so they return at the end of the child order.
			try {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(rootView.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(rootView.getMeasuredHeight(), View.MeasureSpec.AT_MOST);
			decorView.measure(widthSpec, heightSpec);
			decorView.layout(0, 0, rootView.getWidth(), rootView.getHeight());
			
			int scrWidth = decorView.getWidth();
			int scrHeight = decorView.getHeight();
			// The status bar is cropped only when the caller forces it and the display options
			// show icons.
			boolean isNeedToHideStatusBar = forceExceptStatusBar && workspaceView.getDisplayOptions().showIcons;
			float statusBarHeight = LauncherApplication.getInstance().getStatusBarHeight();
			if (isNeedToHideStatusBar) {
				// The compound assignment truncates the float result back to int, for example 1920
				// - 72.0f gives 1848.
				scrHeight -= statusBarHeight;
			}
			// Navigation bar height is removed only when every condition holds: no nav space
			// wanted, icons shown, a nav bar present, transparent system UI supported and the
			// transparency preference on.
			if (!containNavigationSpace && workspaceView.getDisplayOptions().showIcons &&
					LauncherUtils.hasNavigationBar(context)) {
				if (LauncherUtils.hasTransparentSystemUIFeature() && 
						HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY.getValue(context)) {
					int navagationHeight = LauncherUtils.getNavigationBarHeight(context);
					scrHeight -= navagationHeight;
				}
			}
			
			// The sizes are truncated toward zero, for example 1080 x 1848 at 0.25 gives 270 x
			// 462; a zero result makes createBitmap throw.
			int width = (int) (scrWidth * scaleFactor);
			int height = (int) (scrHeight * scaleFactor);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.scale(scaleFactor, scaleFactor);
			if (isNeedToHideStatusBar) {
				// This runs after scale, so the shift is in unscaled pixels and moves content up
				// by the status bar so that strip falls off the top.
				canvas.translate(0, -statusBarHeight);
			}
			
			if (withWallpaper) {
				// Display mode 1 (panel) gives each panel its own background.
				boolean isHasMultiPanelBg = workspaceView.getDisplayOptions().rowCount == 1;
				
				if (!isHasMultiPanelBg) {
					drawWallPaper(context, canvas, panelIndex, 
							desktopView.getChildCount(), isHasMultiPanelBg, scaleFactor);
				}
			}
			
			// The wallpaper is drawn first so the panel, dock and decorations paint over it.
			decorView.draw(canvas);
			
			} finally {
				for (View v : excludeChildViewFromPanelView)
					panelView.addView(v);
				for (View v : excludeChildViewFromDockView)
					dockView.addView(v);
			}
		} finally {
			ResizableIconDrawable.setUseAsyncLoading(true);
		}
		
		return bitmap;
	}
	
	/**
	 * Checks only direct children and returns a new list, empty when none match.
	 */
	private static List<View> excludeViewFromCapture(ViewGroup viewGroup) {
		List<View> excludeViewFromCapture = new ArrayList<View>();
		
		for (int idx=0; idx < viewGroup.getChildCount(); idx++) {
			View view = viewGroup.getChildAt(idx);
			if (view.getTag() instanceof ShortcutItem) {
				ShortcutItem shortcutItem = (ShortcutItem) view.getTag();
				if (shortcutItem.getIntent() != null && 
						"com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP_IMPORT_USED_APP".equals(shortcutItem.getIntent().getAction()))
					excludeViewFromCapture.add(view);
			}
		}
		
		return excludeViewFromCapture;
	}
	
	public static void drawWallPaper(
			Context context, Canvas canvas, int panelIndex, int desktopPanelCount, boolean isHasMultiPanelBg, float scaleFactor) {
		WallpaperManager manager = WallpaperManager.getInstance(context);
		
		// With a live wallpaper nothing is drawn and the canvas is left untouched.
		if (manager.getWallpaperInfo() != null) {
			// ignore case which the lwp is set as a wallpaper.
			return;
		}
		
		Drawable wallpaperDrawable = manager.getDrawable();

		int wallpaperWidth = wallpaperDrawable.getIntrinsicWidth();
		int wallpaperHeight = wallpaperDrawable.getIntrinsicHeight();

		int deviceWidthPx = context.getResources().getDisplayMetrics().widthPixels;
		int deviceHeightPx = context.getResources().getDisplayMetrics().heightPixels;
		
		float offset = 0.5f;
		// A wallpaper that covers the screen is spread across panels, so with 5 panels panel 0
		// gets offset 0, panel 2 gets 2/4 = 0.5 and panel 4 gets 1. A smaller one keeps offset 0.5
		// and is scaled to cover the screen, so 720 x 1280 on 1080 x 1920 is scaled by 1.5 to 1080
		// x 1920.
		if (wallpaperWidth >= deviceWidthPx && wallpaperHeight >= deviceHeightPx)
			if (desktopPanelCount > 1)
				offset = (float)panelIndex / (desktopPanelCount-1);
			else
				offset = 0.5f;
		else {
			float wallpaperScale = Math.max((float) deviceWidthPx / (float) wallpaperWidth,
					(float) deviceHeightPx / (float) wallpaperHeight);
			
			wallpaperWidth = (int)(wallpaperWidth * wallpaperScale);
			wallpaperHeight = (int)(wallpaperHeight * wallpaperScale);
		}
		
		// Dividing by scaleFactor gives the canvas size in the scaled drawing space, for example
		// 270 / 0.25 = 1080.
		int canvasWidth = (int)(canvas.getWidth() / scaleFactor);
		int canvasHeight = (int)(canvas.getHeight() / scaleFactor);
		
		int halfWidthDiff = getWallpaperTranslationXByOffset(offset, wallpaperWidth, canvasWidth);
		// There is no vertical shift, so the wallpaper's top edge aligns with the canvas origin,
		// including any status-bar translation made earlier.
		int halfHeightDiff = 0;
		
		canvas.translate(-halfWidthDiff, -halfHeightDiff);
		wallpaperDrawable.setBounds(0, 0, wallpaperWidth, wallpaperHeight);
		wallpaperDrawable.draw(canvas);
		// This undoes the translation so later drawing on the canvas is not shifted.
		canvas.translate(halfWidthDiff, halfHeightDiff);
		
		// This drops the manager's cached wallpaper bitmap once it has been drawn.
		manager.forgetLoadedWallpaper();
	}

	/**
	 * The result is the wallpaper overhang times the offset, for example (2160 - 1080) * 0.5 =
	 * 540; it is negative when the wallpaper is narrower than the canvas.
	 */
	public static int getWallpaperTranslationXByOffset(float offset, int wallpaperWidth, int canvasWidth) {
		int halfWidthDiff = (int)((wallpaperWidth - canvasWidth) * offset);
		return halfWidthDiff;
	}
}
