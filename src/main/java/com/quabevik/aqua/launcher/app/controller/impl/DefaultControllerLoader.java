/*
 * Supplies the launcher's default set of controllers, one factory method per controller type, each
 * creating a fresh object on every call. Search, coach marks, fake items, intents, launcher
 * updates, workspace popup menus and icon-style snack bar policy get concrete implementations, and
 * the BrineLor controller is a fixed inline stub. The all-apps, analytics, push service,
 * advertising ID, floating launcher, memory optimizer and both prefs controllers come back as
 * null, so whatever consumes this loader gets no object for those types.
 */
package com.quabevik.aqua.launcher.app.controller.impl;

import android.content.Context;

import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPopupFactory;
import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController;
import com.quabevik.aqua.launcher.app.controller.AllAppsController;
import com.quabevik.aqua.launcher.app.controller.AnalyticsController;
import com.quabevik.aqua.launcher.app.controller.CoachMarkController;
import com.quabevik.aqua.launcher.app.controller.ControllerLoader;
import com.quabevik.aqua.launcher.app.controller.FakeItemController;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.controller.IconStyleSnackBarPolicy;
import com.quabevik.aqua.launcher.app.controller.BrineLorController;
import com.quabevik.aqua.launcher.app.controller.IntentController;
import com.quabevik.aqua.launcher.app.controller.LauncherUpdateController;
import com.quabevik.aqua.launcher.app.controller.MemOptimizerController;
import com.quabevik.aqua.launcher.app.controller.PushServiceController;
import com.quabevik.aqua.launcher.app.controller.SearchServiceController;
import com.quabevik.aqua.launcher.app.controller.WorkspaceItemPopupMenuController;
import com.quabevik.aqua.launcher.app.controller.YahooJapanDefragLibCorePrefsController;
import com.quabevik.aqua.launcher.app.controller.YahooJapanWidgetLibCorePrefsController;
import com.quabevik.aqua.launcher.app.brinelor.IntroView;
import com.quabevik.aqua.launcher.app.view.HomeMenu;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView;
import com.quabevik.aqua.launcher.pushservice.PushService;
import com.quabevik.aqua.launcher.view.PopupLayerView;

/**
 * Holds no state, so repeated calls to any factory yield independent instances rather than a
 * shared one.
 */
public class DefaultControllerLoader implements ControllerLoader {

	@Override
	public SearchServiceController createSearchServiceController() {
		return new AndroidSearchServiceController();
	}
	

	/**
	 * Receives the callback last but hands it to CoachMarkController third, right after the popup
	 * layer; the views follow in the same relative order.
	 */
	@Override
	public CoachMarkController createCoachMarkController(Context context, PopupLayerView popupLayer, 
			WorkspaceView workspaceView, AppDrawerRootView appDrawerView, HomeMenu homeMenu, CoachMarkPopupFactory.CoachMarkCallback callback) {
		return new CoachMarkController(context, popupLayer, callback, workspaceView, appDrawerView, homeMenu);
	}

	@Override
	public FakeItemController createFakeItemController() {
		return new DefaultFakeItemController();
	}

	@Override
	public IntentController createIntentController() {
		return new DefaultIntentController();
	}

	/**
	 * The context is needed because the update controller writes preferences and builds its
	 * version update helper from it.
	 */
	@Override
	public LauncherUpdateController createLauncherUpdateController(Context context) {
		return new DefaultLauncherUpdateController(context);
	}

	@Override
	public AllAppsController createAllAppsController() {
		return null;
	}

	/**
	 * Returns an anonymous controller rather than null, so callers always get an object here.
	 */
	@Override
	public BrineLorController createBrineLorController() {
		return new BrineLorController() {
			@Override
			public IntroView createIntroView(Context context) {
				// No intro view is supplied, so this controller never provides one.
				return null;
			}

			@Override
			public boolean onCheckCPAPass(Context context) {
				// Always reports that the check did not pass, whatever the context.
				return false;
			}
		};
	}
	
	@Override
	public AnalyticsController createAnalyticsController() {
		return null;
	}

	/**
	 * The push service argument is not used, because no controller is built from it.
	 */
	@Override
	public PushServiceController createPushServiceController(PushService pushService) {
		return null;
	}

	@Override
	public WorkspaceItemPopupMenuController createWorkspaceItemPopupMenuController() {
		return new DefaultWorkspaceItemPopupMenuController();
	}

	@Override
	public IconStyleSnackBarPolicy createIconStyleSnackBarPolicy() {
		return new DefaultIconStyleSnackBarPolicyImpl();
	}

	/**
	 * The context arguments of this and the following null-returning factories are likewise
	 * unused.
	 */
	@Override
	public AdvertisingIdClientController createAdvertisingIdClientController(Context context) {
		return null;
	}

	@Override
	public FloatingLauncherController createFloatingLauncherController(Context context) {
		return null;
	}


	@Override
	public MemOptimizerController createMemOptimizerController(Context context) {
		return null;
	}

	@Override
	public YahooJapanDefragLibCorePrefsController createDefragLibCorePrefsController(Context context) {
		return null;
	}

	@Override
	public YahooJapanWidgetLibCorePrefsController createWidgetLibCorePrefsController(Context context) {
		return null;
	}
}
