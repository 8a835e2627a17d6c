/*
 * Animation listener that hides the panel background at the end only if the controller still
 * reports isAnimating; INVISIBLE keeps the view's layout space.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideOnAnimationEnd extends AnimatorListenerAdapter {

    public final PanelSelectionController controller;

    public HideOnAnimationEnd(PanelSelectionController builder) {
        this.controller = builder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.controller.isAnimating)
            return;
        this.controller.panelBackground.setVisibility(View.INVISIBLE);
    }
}
