/*
 * Declares the factory that builds three coach-mark popups for a PopupLayerView, each given a
 * context, the layer, a callback and a boolean preference key. The nested callback lets a popup
 * ask its host to show or hide the home menu, app drawer and guides, query the host's state, and
 * report when the popup is shown or dismissed.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.content.Context;

import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.util.PrefsHelper;

public interface CoachMarkPopupFactory {
    PopupLayerView.Popup createFirstHomeScreenShownCoachMarkPopup(Context context, PopupLayerView popupLayerView, CoachMarkCallback callback, PrefsHelper.BoolKey prefKey);
    PopupLayerView.Popup createSecondHomeScreenShownCoachMarkPopup(Context context, PopupLayerView popupLayerView, CoachMarkCallback callback, PrefsHelper.BoolKey prefKey);
    PopupLayerView.Popup createFirstAppDrawerShownCoachMarkPopup(Context context, PopupLayerView popupLayerView, CoachMarkCallback callback, PrefsHelper.BoolKey prefKey);

    public interface CoachMarkCallback {
        void requestShowHomeMenu();
        void requestShowAppDrawer();
        void requestShowAppDrawerSnackBar();
        void requestShowAddApps();
        void requestHideHomeMenu();
        void requestHideAppDrawer();
        void requestHideAll(boolean immediately);
        void requestShowFloatingGuide();
        void requestShowDesktopPanelsPreview();

        boolean isAppDrawerShowing();
        boolean isHomeScreenShowing();
        boolean isInitialLoadingCompleted();

        void onShow();
        void onDismiss();
    }
}
