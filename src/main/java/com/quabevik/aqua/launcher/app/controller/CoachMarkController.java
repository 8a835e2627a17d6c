/*
 * Shows first-run coach marks as popups on a PopupLayerView. Each of the three show methods
 * inflates a tooltip whose root is a CoachMarkHoldView, wraps it in a popup and returns false
 * without showing anything while another coach mark is counted in showingPopups. A popup is
 * counted when shown and uncounted by a dismiss listener, so only one coach mark from these
 * methods is up at a time. The add-screen and app drawer marks are skipped once their prefs say
 * they are done. Only the app drawer mark keeps its flow in curCoachFlowController, which
 * markInstallTutorialComlete then advances.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.coachmark.AddScreenCoachMarkFlowController;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkFlowController;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkHoldView;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPopupFactory;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.app.view.HomeMenu;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.analytics.UserEventTrackingHelper;

import java.util.HashSet;
import java.util.Set;

public class CoachMarkController {

    private Context context;
    private PopupLayerView popupLayerView;
    private CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback;
    private WorkspaceView workspaceView;
    /**
     * Flow of the app drawer coach mark while its popup is up: assigned after the flow shows step
     * 0 and reset to null on dismiss.
     */
    private CoachMarkFlowController curCoachFlowController;
    /**
     * Popups counted as showing. A popup enters in showPopup, or earlier for the default-launcher
     * mark, and leaves when its dismiss listener fires.
     */
    private final Set<PopupLayerView.Popup> showingPopups = new HashSet<PopupLayerView.Popup>();
    private AppDrawerRootView appDrawerRootView;
    private HomeMenu homeMenu;

    public CoachMarkController(Context context, PopupLayerView popupLayerView, CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback, WorkspaceView workspaceView,
                               AppDrawerRootView appDrawerRootView, HomeMenu homeMenu) {
        this.context = context;
        this.popupLayerView = popupLayerView;
        this.coachMarkCallback = coachMarkCallback;
        this.workspaceView = workspaceView;
        this.appDrawerRootView = appDrawerRootView;
        this.homeMenu = homeMenu;
    }

    /**
     * Jumps the running app drawer flow to step 6. With no flow, because none was started or its
     * popup was dismissed, the call does nothing.
     */
    public void markInstallTutorialComlete() {
        if (curCoachFlowController != null) {
            curCoachFlowController.showCoachmark(6);
        }
    }

    /**
     * Returns true after showing the popup and starting an AddScreenCoachMarkFlowController at
     * step 1. Returns false when the completion pref is set or another coach mark is counted.
     */
    public boolean showAddScreenCoachMark() {
        boolean isAdditionalCoachMarkShown = CoachMarkPrefs.isAddScreenCoachMarkCompleted(context);

        if (isAdditionalCoachMarkShown == false && isCoachMarkShowing() == false) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            View tooltip = inflater.inflate(R.layout.firstinstall_addscreen_coachmark, popupLayerView, false);
            PopupLayerView.Popup popup = popupLayerView.createPopup(tooltip);

            // Fade-in and fade-out animators are built with no target and handed to the popup for
            // its show and dismiss, from alpha 0 to 1 and back.
            final ObjectAnimator alphaIn = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
            final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);
            popup.setOnShowAnimator(alphaIn);
            popup.setOnDismissAnimator(alphaOut);

            popup.setOutsideTouchable(2);
            // Returning true for every key marks each key event as handled, back included, so no
            // key dismisses this mark.
            popup.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            // The popup is shown and counted before its flow is created and started.
            showPopup(popup);
            // The cast needs the root of the add-screen coach mark layout to be a
            // CoachMarkHoldView; any other root throws ClassCastException.
            AddScreenCoachMarkFlowController flow = new AddScreenCoachMarkFlowController(context, popup,
                    (CoachMarkHoldView)tooltip, coachMarkCallback);
            flow.showCoachmark(1);
            return true;
        }

        return false;
    }

    /**
     * True while at least one popup is counted in showingPopups.
     */
    public boolean isCoachMarkShowing() {
        return showingPopups.isEmpty() == false;
    }

    /**
     * Returns false without inflating anything if another coach mark is counted. Otherwise it
     * attaches the given listener, schedules the show and returns true right away, before the
     * popup is visible.
     */
    public boolean showDefaultLauncherSetCoachMark(final PopupLayerView.PopupListener popupListener) {
        if (isCoachMarkShowing()) {
            return false;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View tooltip = inflater.inflate(R.layout.default_launcher_set_help_coachmark, popupLayerView, false);

        ImageView imageView = (ImageView) tooltip.findViewById(R.id.intro_default_home);
        // Lollipop and newer get their own image and versions below Jelly Bean get the ICS image.
        // Jelly Bean through KitKat keep whatever image the layout sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageResource(R.drawable.default_launcher_set_help_coachmark_image_lollipop);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageResource(R.drawable.default_launcher_set_help_coachmark_image_ics);
        }

        final PopupLayerView.Popup popup = popupLayerView.createPopup(tooltip);

        final ObjectAnimator alphaIn = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
        final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);
        popup.setOnShowAnimator(alphaIn);
        popup.setOnDismissAnimator(alphaOut);

        popup.setOutsideTouchable(2);
        // As with the add-screen mark, every key is consumed, so only the two buttons close this
        // popup.
        popup.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return true;
            }
        });
        popup.addListener(popupListener);

        // The background is a dark color drawable held at alpha 0. It fades to 1 when the delayed
        // show runs and back to 0 when either button dismisses the popup.
        int bgColor = context.getResources().getColor(R.color.bg_simple_homescreen_coachmark_background_dark);
        ((CoachMarkHoldView)tooltip).setBgDrawable(new ColorDrawable(bgColor));
        ((CoachMarkHoldView)tooltip).setBgAlpha(0f, false);

        // The popup is counted in showingPopups from now on and shown 500 ms later, so
        // isCoachMarkShowing counts it during the delay too.
        showingPopups.add(popup);
        tooltip.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((CoachMarkHoldView)tooltip).setBgAlpha(1f, true);
                showPopup(popup);
            }
        }, 500);

        // Next opens the default-home selection dialog when needed and then dismisses. Later only
        // dismisses.
        tooltip.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherApplication.showDefaultHomeSelectionDialogIfNeeds(context);
                popup.dismiss();
                ((CoachMarkHoldView)tooltip).setBgAlpha(0f, true);
            }
        });

        tooltip.findViewById(R.id.later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                ((CoachMarkHoldView)tooltip).setBgAlpha(0f, true);
            }
        });

        return true;
    }

    /**
     * The dismiss listener removes the popup from showingPopups, so isCoachMarkShowing turns false
     * once it closes. Because showingPopups is a set, adding a popup that is already counted, as
     * the default-launcher mark does, has no effect.
     */
    private void showPopup(final PopupLayerView.Popup popup) {
        popup.addListener(new PopupLayerView.EmptyPopupListener() {
            @Override
            public void onDismiss() {
                showingPopups.remove(popup);
            }
        });
        popup.show();
        showingPopups.add(popup);
    }

    /**
     * Returns false when the app drawer passed pref is set or another coach mark is counted.
     * Otherwise it records a show event and asks the callback to hide all coach marks. It then
     * shows the popup, starts a CoachMarkFlowController at step 0, stores it and returns true.
     */
    public boolean showOpenAppDrawerCoachMark() {
        boolean isAlreadyShowed = CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED.getValue(context);

        if (isAlreadyShowed == false && isCoachMarkShowing() == false) {
            UserEventTrackingHelper.pushGeneralEvent(context, "ue_scroll", "show_appdrawer_tutorial_popup");

            // hide all the coachmarks forcibly
            coachMarkCallback.requestHideAll(true);
            final LayoutInflater inflater = LayoutInflater.from(context);
            View tooltip = inflater.inflate(R.layout.firstinstall_coachmark, popupLayerView, false);
            PopupLayerView.Popup popup = popupLayerView.createPopup(tooltip);

            // Dismissing pushes a press event labelled "false". Once dismissed, the flow reference
            // is cleared, so markInstallTutorialComlete stops acting on it.
            popup.addListener(new PopupLayerView.EmptyPopupListener() {
                @Override
                public void onDismiss() {
                    curCoachFlowController = null;
                }

                @Override
                public void onDismissing(boolean isBackButton) {
                    UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "show_appdrawer_tutorial", "false");
                }
            });

            popup.setOutsideTouchable(2);
            popup.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Key-down events and every key other than back are consumed. Only a back
                    // key-up on step 0 returns false and is left unhandled.
                    if (event.getAction() != KeyEvent.ACTION_UP)
                        return true;
                    if (keyCode != KeyEvent.KEYCODE_BACK)
                        return true;

                    // let the back key through only on the first step
                    if (curCoachFlowController.getCurrentStep() == 0)
                        return false;

                    return true;
                }
            });

            showPopup(popup);
            CoachMarkFlowController flow = new CoachMarkFlowController(context, popup,
                    (CoachMarkHoldView)tooltip, coachMarkCallback, appDrawerRootView, homeMenu);
            flow.showCoachmark(0);
            // Stored only after step 0 is shown. The back-key check and markInstallTutorialComlete
            // both read this field.
            curCoachFlowController = flow;
            return true;
        }
        return false;
    }

}
