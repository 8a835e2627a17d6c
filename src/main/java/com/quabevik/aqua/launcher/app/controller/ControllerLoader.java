/*
 * Factory interface from which the launcher obtains its controllers and one snack bar policy. Some
 * factories need a Context, the push-service factory needs a PushService, and the coach mark
 * factory needs the popup layer, workspace, app drawer, home menu and a coach mark callback. Every
 * method except the hidden-apps one is abstract and must be implemented. Hidden apps come from a
 * default method that returns null unless an implementation overrides it.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;

import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPopupFactory;
import com.quabevik.aqua.launcher.app.view.HomeMenu;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView;
import com.quabevik.aqua.launcher.pushservice.PushService;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import app.display.HiddenAppsProvider;

public interface ControllerLoader {
    public AdvertisingIdClientController createAdvertisingIdClientController(Context context);

    public AnalyticsController createAnalyticsController();

    public FloatingLauncherController createFloatingLauncherController(Context context);

    public AllAppsController createAllAppsController();

    public SearchServiceController createSearchServiceController();

    public IntentController createIntentController();

    public PushServiceController createPushServiceController(PushService pushService);

    public FakeItemController createFakeItemController();

    public BrineLorController createBrineLorController();

    public LauncherUpdateController createLauncherUpdateController(Context context);

    public WorkspaceItemPopupMenuController createWorkspaceItemPopupMenuController();

    public IconStyleSnackBarPolicy createIconStyleSnackBarPolicy();

    /**
     * Takes the same arguments as the CoachMarkController constructor, but with the callback last
     * instead of third.
     */
    public CoachMarkController createCoachMarkController(Context context, PopupLayerView popupLayerView, WorkspaceView workspaceView,
                                                         AppDrawerRootView appDrawerRootView, HomeMenu homeMenu,
                                                         CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback);

    public MemOptimizerController createMemOptimizerController(Context context);

    public YahooJapanDefragLibCorePrefsController createDefragLibCorePrefsController(Context context);
    public YahooJapanWidgetLibCorePrefsController createWidgetLibCorePrefsController(Context context);

    /**
     * Apps hidden from the drawer are items of HiddenAllApps in this version, so no controller
     * keeps a hidden list: none by default.
     */
    public default HiddenAppsProvider getHiddenAppsProvider() {
        return null;
    }
}
