/*
 * Ends a scaling animation on the panel setting paged view and settles its state. It clears the
 * animate() listener, stores the given layoutScale and resets the view's own scaleX and scaleY to
 * 1. It then installs a ScaleEffect scroll transition, turns off cycle scrolling, switches layout
 * scaling to matrix mode and re-enables the view.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.launcher.pageeffect.ScaleEffect;

public class PanelSettingScaleResetListener extends AnimatorListenerAdapter {
    private final PanelSettingView panelSettingView;
    private final float layoutScale;

    public PanelSettingScaleResetListener(PanelSettingView panelSettingView, float layoutScale) {
        this.panelSettingView = panelSettingView;
        this.layoutScale = layoutScale;
    } 

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the listener first keeps later animate() calls on the same view from running
        // this reset again.
        panelSettingView.pagedView.animate().setListener(null);
        panelSettingView.pagedView.setLayoutScale(layoutScale);
        // The size is now carried by the layout scale set just above, so the view scale returns to
        // 1.
        panelSettingView.pagedView.setScaleX(1f);
        panelSettingView.pagedView.setScaleY(1f);
        panelSettingView.pagedView.setScrollTransitionEffect(new ScaleEffect());
        panelSettingView.pagedView.setEnableCycleScrolling(false);
        panelSettingView.pagedView.setUseMatrixForLayoutScale(true);
        panelSettingView.pagedView.setEnabled(true);
    }
}
