/*
 * Shows a balloon coachmark next to the dock option of the panel setting view once an animation
 * ends, and only when the dock option type is Both. It inflates the balloon layout and positions
 * it against the dock option's on-screen rect. It then attaches the balloon as a popup on the
 * popup layer with fade-in and fade-out animators. Any popup already held in popupDismissListener
 * is dismissed, and the new popup takes its place before it is shown.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.BalloonDrawable;
import com.quabevik.aqua.launcher.view.PopupLayerView;

public class DockCoachmarkAnimatorListener extends AnimatorListenerAdapter {
    private final PanelSettingView panelSettingView;

    public DockCoachmarkAnimatorListener(PanelSettingView panelSettingView) {
        this.panelSettingView = panelSettingView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // dock is also part of settings, add coachmark for dock
        if(panelSettingView.dockOptionType == PanelSettingView.DockOptionType.Both) {
            View dockOptionView = panelSettingView.optionViews.get(PanelSettingView.DisplayOptions.Dock);

            final BalloonDrawable balloonDrawable = new BalloonDrawable(panelSettingView.getContext(), R.style.Balloon_PanelSettingViewCoachmark);
            View balloon = LayoutInflater.from(panelSettingView.getContext()).inflate(R.layout.panel_setting_view_coachmark_balloon, panelSettingView.popupLayerView, false);

            // bounds is the drawable's own scratch rect. It serves both as the anchor and as the
            // output of layoutInView, and its final edges become the popup frame.
            Rect bounds = balloonDrawable.scratchRect;
            // anchor the balloon to the visible area of the dock option, if any
            Rect anchorRect = null;
            // With no dock option view, anchorRect stays null and layoutInView places the balloon
            // without an anchor.
            if(dockOptionView != null) {
                dockOptionView.getGlobalVisibleRect(bounds);
                anchorRect = bounds;
            }
            balloonDrawable.layoutInView(panelSettingView.popupLayerView, balloon, anchorRect, bounds);

            PopupLayerView.Popup popup = balloonDrawable.attachTo(panelSettingView.popupLayerView, balloon, bounds.left, bounds.top, bounds.right, bounds.bottom);
            balloon.setOnClickListener(new ViewClickDispatcher(popup, 24));

            // Both animators are created without a target. The popup frame receives them through
            // setInAnimator and setOutAnimator.
            ObjectAnimator inAnimation = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
            ObjectAnimator outAnimation = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);

            ((View) popup).setFocusable(false);
            PopupLayerView.PopupFrame popupView = (PopupLayerView.PopupFrame) popup;
            popupView.outsideTouchMode = 0;
            popupView.setInAnimator(inAnimation);
            popupView.setOutAnimator(outAnimation);

            // The anchor is pushed down by a tenth of the dock option's height. For example, a 120
            // px option gives an offset of 12 px. The x anchor is left unchanged.
            int offset = dockOptionView != null ? dockOptionView.getHeight() / 10 : 0;

            popupView.layoutParams.anchorX += 0;
            popupView.layoutParams.anchorY += offset;

            // Only one coachmark is kept at a time. The cast assumes popupDismissListener always
            // holds a PopupFrame.
            if(panelSettingView.popupDismissListener != null) {
                ((PopupLayerView.PopupFrame) panelSettingView.popupDismissListener).startDismiss();
            }

            panelSettingView.popupDismissListener = popup;

            popupView.show();
        }
    }
}
