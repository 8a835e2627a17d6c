/*
 * Shows a draggable anchor and a full-screen view as overlay windows through WindowManager, saves
 * the anchor position in FloatingPrefs, and keeps an all-apps model in step with package events.
 * setupViews creates windowManager and floatingAnchorLayoutParams, so the position getters,
 * dragging and configuration handling depend on it having run first. After a drag, a timer task
 * slides the anchor to the nearest side edge and saves where it lands. Package updates first pair
 * the model's old component names with the cache's new ones, then add, remove, rename or refresh
 * items. stop cancels the animation and removes both windows.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingLauncherControllerService extends AbsFloatingViewController {
	private WindowManager windowManager;

	private WindowManager.LayoutParams floatingAnchorLayoutParams;

	private Timer searchHeadAnimationTimer;

	public FloatingLauncherControllerService(Context context, FloatingLauncherController.QuickAccessLauncher quickAccessLauncher) {
		super(context, quickAccessLauncher);
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// In portrait the saved position is reloaded and passed through checkValidation. A
		// non-null result replaces it and is written back, so later launches start from the
		// corrected spot. Landscape only hides the views and leaves the saved position untouched.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int currentX = FloatingPrefs.FLOATING_ANCHOR_VIEW_X.getValue(context);
			int currentY = FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.getValue(context);

			int[] outXY = checkValidation(currentX, currentY);
			if (outXY != null) {
				currentX = outXY[0];
				currentY = outXY[1];
				FloatingPrefs.FLOATING_ANCHOR_VIEW_X.setValue(context, currentX);
				FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.setValue(context, currentY);
			}
			floatingAnchorLayoutParams.x = currentX;
			floatingAnchorLayoutParams.y = currentY;
			windowManager.updateViewLayout(anchorView, floatingAnchorLayoutParams);

			show();
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hide();
		}
	}

	@Override
	protected int getCurrentX() {
		return floatingAnchorLayoutParams.x;
	}

	@Override
	protected int getCurrentY() {
		return floatingAnchorLayoutParams.y;
	}

	@Override
	protected void onShrink() {
	}

	@Override
	protected void onExpand() {
	}

	@Override
	public void setupViews() {
		super.setupViews();

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// The full view must be added first, because addFloatingAnchorView hands the anchor to
		// floatingFullView. Any failure reports the error, clears WILL_SHOW and stops
		// FloatingService rather than leaving half-added windows running.
		try {
			addFloatingFullView();
			addFloatingAnchorView();
		} catch (Exception e) {
			LauncherApplication.getInstance().sendErrorReport(e);
			FloatingPrefs.WILL_SHOW.setValue(context, false);
			Intent stopServiceIntent = new Intent(context, FloatingService.class);
			context.stopService(stopServiceIntent);
		}
	}

	@Override
	protected void onDragEndFloatingIcon() {
		// Any running timer is cancelled first, so only one task moves the anchor. The new task
		// starts at once and ticks every 15 ms.
		TimerTask searchHeadTimerTask = new AnchorAnimationTask(anchorView);
		if (searchHeadAnimationTimer != null)
			searchHeadAnimationTimer.cancel();
		searchHeadAnimationTimer = new Timer();
		searchHeadAnimationTimer.schedule(searchHeadTimerTask, 0, 15);
	}

	@Override
	protected void onDraggingFloatingicon(float moveX, float moveY) {
		// Each delta is cast to int on its own, so fractional movement is dropped on every call.
		floatingAnchorLayoutParams.x += (int) moveX;
		floatingAnchorLayoutParams.y += (int) moveY;
		windowManager.updateViewLayout(anchorView, floatingAnchorLayoutParams);
	}

	@Override
	protected void handleAdd(String packageName) {
		// If the cache has no entries for the package it is refreshed once and queried again. Each
		// component not yet in the model goes onto the last panel. A panel already holding
		// numX*numY items (20 for a 4x5 grid) causes a new panel to be appended. If the model has
		// no panels at all, nothing is added.
		if (getAllApps() != null) {
			ApplicationDataCache applicationDataCache = LauncherApplication.getInstance().getApplicationDataCache();
			List<ApplicationData> packageAppDatas = applicationDataCache.getAppDataListByPackageName(packageName, 1);
			if (packageAppDatas == null) {
				applicationDataCache.refresh(packageName);
			}

			packageAppDatas = applicationDataCache.getAppDataListByPackageName(packageName, 1);
			if (packageAppDatas != null) {
				for (ApplicationData appData : packageAppDatas) {
					ComponentName componentName = appData.getComponentName();
					if (!getAllApps().hasComponentName(componentName)) {
						int panelCount = getAllApps().getChildCount();
						if (panelCount > 0) {
							Panel lastPanel = (Panel) getAllApps().getChildAt(panelCount - 1);
							int numXCells = HomePrefs.ALLAPPS_GRID_NUM_X_CELLS.getValue(context);
							int numYCells = HomePrefs.ALLAPPS_GRID_NUM_Y_CELLS.getValue(context);
							if (lastPanel.getChildCount() >= numXCells * numYCells) {
								lastPanel = new Panel();
								getAllApps().addChild(lastPanel);
							}

							ApplicationItem appItem = new ApplicationItem();
							appItem.setApplicationData(appData);
							appItem.setAppTitle(appData.getTitle());
							lastPanel.addChild(appItem);

							Log.d("sms","addChild from floating: " + appItem + "allapps : " + getAllApps());
						}
					}
				}
			}

			// The full view is told about the package even when no item was added.
			if (floatingFullView != null)
				floatingFullView.updateForPackage(packageName);
		}
	}

	@Override
	protected void handleRemovePackage(String packageName) {
		if (getAllApps() != null) {
			ApplicationDataCache applicationDataCache = LauncherApplication.getInstance().getApplicationDataCache();
			List<ApplicationData> packageAppDatas = applicationDataCache.getAppDataListByPackageName(packageName, 1);
			if (packageAppDatas != null) {
				applicationDataCache.remove(packageName);
			}

			for (ApplicationItem applicationItem : getAllApps().getAllApplicationItems()) {
				ApplicationData applicationData = applicationItem.getApplicationData();
				if (applicationData == null)
					continue;

				ComponentName originComponentName = applicationData.getComponentName();
				if (originComponentName == null)
					continue;

				// Items are matched by the package of their component name. Items with no data or
				// no component name are skipped, not removed.
				if (packageName.equals(originComponentName.getPackageName())) {
					ItemContainer parent = applicationItem.getParent();
					if (parent != null) {
						parent.removeChild(applicationItem);
					}
				}
			}

			if (floatingFullView != null)
				floatingFullView.removePackage(packageName);
		}
	}

	/**
	 * Returns true for a pair with no old name but a new one. getUpdateComponentList leaves such a
	 * pair only when the package has more new components than unmatched old ones.
	 */
	private boolean needsToAddApplication(List<ComponentPair<ComponentName>> updateComponentList) {
		boolean needsToAddApps = false;
		if (updateComponentList != null) {
			for (ComponentPair<ComponentName> componentPair : updateComponentList) {
				if (componentPair.first == null && componentPair.second != null) {
					needsToAddApps = true;
					break;
				}
			}
		}

		return needsToAddApps;
	}

	@Override
	protected void handleUpdate(String packageName) {
		if (getAllApps() != null) {
			boolean needsNewAppAdd = false;
			ApplicationDataCache applicationDataCache = LauncherApplication.getInstance().getApplicationDataCache();
			// The cache is refreshed before any lookup, so the checks below see the package's
			// current components.
			applicationDataCache.refresh(packageName);

			// in order to handle external disable
			boolean isDisabledSystemApp = false;
			try {
				int appEnabledSetting = context.getPackageManager().getApplicationEnabledSetting(packageName);
				// Both disabled states send the package down the removal path. If the package is
				// unknown, getApplicationEnabledSetting throws IllegalArgumentException, which is
				// swallowed, and the flag stays false.
				isDisabledSystemApp = (appEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						|| appEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
			} catch (IllegalArgumentException e) {}

			if (isDisabledSystemApp) {
				handleRemovePackage(packageName);
			} else {
				// in order to handle the external storage unmount
				List<ApplicationData> packageAppDatas = applicationDataCache.getAppDataListByPackageName(packageName, 1);
				boolean isExternalDisable = packageAppDatas == null;
				// A package that has cache entries but no item in the model is treated as newly
				// added.
				if (!isExternalDisable && (getAllApps() == null || !getAllApps().hasPackageName(packageName))) {
					needsNewAppAdd = true;
				}

				List<ComponentPair<ComponentName>> updateComponentList = getUpdateComponentList(packageName);
				if (needsToAddApplication(updateComponentList))
					needsNewAppAdd = true;

				if (needsNewAppAdd) {
					handleAdd(packageName);
				} else {
					// doUpdate is declared outside the loop, so once one matching item sets it, it
					// stays true for the items after it.
					boolean doUpdate = false;
					for (ApplicationItem applicationItem : getAllApps().getAllApplicationItems()) {
						ApplicationData applicationData = applicationItem.getApplicationData();
						if (applicationData == null)
							continue;

						ComponentName originComponentName = applicationData.getComponentName();
						if (originComponentName == null)
							continue;

						if (packageName.equals(originComponentName.getPackageName())) {
							applicationDataCache.refresh(packageName);
							ApplicationData newAppData = applicationDataCache.get(originComponentName, 1);
							// With no fresh cache entry, the old data is refreshed in place. It is
							// then updated only when it is disabled and not on external storage.
							if (newAppData == null) {
								try {
									newAppData = applicationData;
									newAppData.refresh(context);
									if (newAppData.isDisabled() && !newAppData.isInstalledOnExternalStorage()) {
										doUpdate = true;
									}
								} catch (Exception e) {
								}
							} else {
								doUpdate = true;
							}

							if (doUpdate) {
								// update ComponentName
								for (ComponentPair<ComponentName> updateComponent : updateComponentList) {
									ComponentName oldComponentName = updateComponent.first;
									ComponentName newComponentName = updateComponent.second;
									if (originComponentName.equals(oldComponentName)) {
										if (newComponentName == null) {
											handleRemovePackage(packageName);
											return;
										}

										getAllApps().updateComponentName(oldComponentName, newComponentName);
										break;
									}

								}

								// change appData
								if (newAppData != null) {
									applicationItem.setApplicationData(newAppData);
								}

								// update view
								floatingFullView.updatePackage(packageName);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Example: the cache holds {A, C} and the model holds {A, B}. The first pass gives (A,A) and
	 * (null,C), leaving B. The second pass fills the empty slot, giving (B,C), so B is renamed to
	 * C. With cache {A} alone, B ends as (B,null), meaning removal. Leftover old names fill empty
	 * slots in list order, not by any link between the names. An empty list is returned when the
	 * cache has nothing for the package.
	 */
	private List<ComponentPair<ComponentName>> getUpdateComponentList(String packageName) {
		List<ComponentPair<ComponentName>> updateComponentList = new ArrayList<ComponentPair<ComponentName>>();

		ApplicationDataCache applicationDataCache = LauncherApplication.getInstance().getApplicationDataCache();
		List<ApplicationData> packageAppDatas = applicationDataCache.getAppDataListByPackageName(packageName, 1);
		if (packageAppDatas != null) {
			List<ComponentName> newComponentNameList = new ArrayList<ComponentName>();
			for (ApplicationData applicationData : packageAppDatas) {
				newComponentNameList.add(applicationData.getComponentName());
			}

			List<ComponentName> oldComponentNameList = getAllApps().getComponentNameList(packageName);
			// Iterating over a copy lets the originals be modified without a
			// ConcurrentModificationException.
			List<ComponentName> copyNewComponentNameList = new ArrayList<ComponentName>(newComponentNameList);
			for (ComponentName newComponentName : copyNewComponentNameList) {
				if (oldComponentNameList.contains(newComponentName)) {
					updateComponentList.add(new ComponentPair<ComponentName>(newComponentName, newComponentName));
					oldComponentNameList.remove(newComponentName);
					newComponentNameList.remove(newComponentName);
				} else {
					updateComponentList.add(new ComponentPair<ComponentName>(null, newComponentName));
					newComponentNameList.remove(newComponentName);
				}
			}

			List<ComponentName> copyOldComponentNameList = new ArrayList<ComponentName>(oldComponentNameList);
			for (ComponentName oldComponentName : copyOldComponentNameList) {
				for (ComponentPair<ComponentName> pair : updateComponentList) {
					if (pair.first == null) {
						pair.first = oldComponentName;
						oldComponentNameList.remove(oldComponentName);
						break;
					}
				}
			}

			for (ComponentName oldComponentName : oldComponentNameList)
				updateComponentList.add(new ComponentPair<ComponentName>(oldComponentName, null));

		}

		return updateComponentList;
	}

	@Override
	public void stop() {
		// The timer is cancelled before the views are removed. windowManager is then nulled, which
		// makes any tick already posted return without touching the removed anchor.
		if (searchHeadAnimationTimer != null) {
			searchHeadAnimationTimer.cancel();
			searchHeadAnimationTimer = null;
		}

		if (windowManager != null) {
			if (anchorView != null)
				windowManager.removeView(anchorView);
			
			if (floatingFullView != null)
				windowManager.removeView(floatingFullView);

			windowManager = null;
		}

		super.stop();
	}

	private void addFloatingFullView() {
			// Full-screen TYPE_PHONE overlay. It is added with visibility GONE, so it takes no
			// space until something makes it visible.
			int type = WindowManager.LayoutParams.TYPE_PHONE;

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					type,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);

			lp.gravity = Gravity.TOP | Gravity.LEFT;
			windowManager.addView(floatingFullView, lp);
			floatingFullView.setVisibility(View.GONE);
	}

	/**
	 * The anchor window is sized from dimens. FLAG_NOT_FOCUSABLE keeps key input with the app
	 * underneath.
	 */
	private void addFloatingAnchorView() {
		Resources r = context.getResources();
		int width = r.getDimensionPixelSize(R.dimen.floating_anchor_container_width);
		int height = r.getDimensionPixelSize(R.dimen.floating_anchor_container_height);
		int type = WindowManager.LayoutParams.TYPE_PHONE;
		floatingAnchorLayoutParams = new WindowManager.LayoutParams(
				width,
				height,
				type,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		floatingAnchorLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		int positionX = FloatingPrefs.FLOATING_ANCHOR_VIEW_X.getValue(context);
		int positionY = FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.getValue(context);

		// -1 is the FloatingPrefs default, meaning no saved position. X becomes the screen width
		// minus the anchor width plus HIDDEN_AREA, for example 1080 - 150 = 930 plus HIDDEN_AREA.
		// Y is the screen height times the weight dimen, for example 1920 * 0.3 = 576. Both
		// defaults are saved, but the checkValidation correction below is applied only to the
		// layout and is not saved.
		if (positionX == -1) {
			positionX = r.getDisplayMetrics().widthPixels - width + HIDDEN_AREA;
			FloatingPrefs.FLOATING_ANCHOR_VIEW_X.setValue(context, positionX);
		}

		if (positionY == -1) {
			final TypedValue outValue = new TypedValue();
		    context.getResources().getValue(R.dimen.quick_access_anchor_position_y_weight, outValue, true);
			positionY = (int) (context.getResources().getDisplayMetrics().heightPixels * outValue.getFloat());
			FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.setValue(context, positionY);
		}

		floatingAnchorLayoutParams.x = positionX;
		floatingAnchorLayoutParams.y = positionY;

		int[] validationXY = checkValidation(floatingAnchorLayoutParams.x, floatingAnchorLayoutParams.y);
		if (validationXY != null) {
			floatingAnchorLayoutParams.x = validationXY[0];
			floatingAnchorLayoutParams.y = validationXY[1];
		}

		windowManager.addView(anchorView, floatingAnchorLayoutParams);
		floatingFullView.setAnchorView(anchorView);
		anchorView.invalidate();
	}

	@Override
	protected boolean isOnLeft() {
		// Compares the anchor's left edge with the middle of the screen. AnchorAnimationTask
		// instead compares the anchor's centre.
		int screenHalfWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
		return floatingAnchorLayoutParams.x < screenHalfWidth;
	}

	/**
	 * The destination is fixed once, when the task is built at drag end. The view's centre decides
	 * between the min and max X. Y is clamped to at least height/24 and at most height*23/24 minus
	 * the view width. For example, with a height of 1920 and a width of 150, Y ends up between 80
	 * and 1690. The result then passes through checkValidation.
	 */
	private class AnchorAnimationTask extends TimerTask {

		final View targetView;

		int destX;
		int destY;

		/**
		 * Handler() binds to the looper of the thread that builds the task, so the layout changes
		 * run there and not on the Timer thread.
		 */
		private Handler animationHandler = new Handler();

		private static final int SEARCH_BUTTON_MOVEMENT_REGION_FRACTION = 24;

		public AnchorAnimationTask(View view) {
			Resources r = context.getResources();
			targetView = view;

			int screenHalfWidth = r.getDisplayMetrics().widthPixels / 2;
			if (screenHalfWidth > floatingAnchorLayoutParams.x + (int)(view.getWidth()*0.5f)) {
				destX = getMinXValue();	
			} else {
				destX = getMaxXValue();
			}
			
			int screenHeight = r.getDisplayMetrics().heightPixels;
			destY = Math.max(screenHeight/SEARCH_BUTTON_MOVEMENT_REGION_FRACTION, floatingAnchorLayoutParams.y);
			destY = Math.min(screenHeight*(SEARCH_BUTTON_MOVEMENT_REGION_FRACTION-1)/SEARCH_BUTTON_MOVEMENT_REGION_FRACTION - view.getWidth(), destY);	// FIXME: Need to use the actual length value

			int[] outXY = checkValidation(destX, destY);
			if (outXY != null) {
				destX = outXY[0];
				destY = outXY[1]; 
			}
		}

		@Override
		public void run() {
			if (windowManager != null) {
				animationHandler.post(new Runnable() {
					@Override
					public void run() {
						if (windowManager == null)
							return;

						if (Math.abs(floatingAnchorLayoutParams.x - destX) < 2) {
							floatingAnchorLayoutParams.x = destX;
							floatingAnchorLayoutParams.y = destY;
							windowManager.updateViewLayout(targetView, floatingAnchorLayoutParams);
							cancel();

							if (isOnLeft())
								onDropToLeft();
							else
								onDropToRight();

							FloatingPrefs.FLOATING_ANCHOR_VIEW_X.setValue(context, destX);
							FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.setValue(context, destY);
						} else {
							floatingAnchorLayoutParams.x = (floatingAnchorLayoutParams.x - destX) * 2 / 3 + destX;
							floatingAnchorLayoutParams.y = (floatingAnchorLayoutParams.y - destY) * 2 / 3 + destY;
							windowManager.updateViewLayout(targetView, floatingAnchorLayoutParams);
						}
					}
				});
			}
		}
	}

	/**
	 * first holds a component name already in the model and second one from the cache. A null on
	 * either side marks an added or removed component. The fields are mutable because
	 * getUpdateComponentList fills first in a later pass.
	 */
	private class ComponentPair<T> {
		public T first;
		public T second;
	
		public ComponentPair(T first, T second) {
			this.first = first;
			this.second = second;
		}
	}
}
