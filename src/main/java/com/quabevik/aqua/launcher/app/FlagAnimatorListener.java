/*
 * Blocks clicks on the panel selection controller while an animation runs, then unblocks them and
 * adds a panel when it ends. Android also calls onAnimationEnd after a cancel, so a cancelled
 * animation still adds the panel.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FlagAnimatorListener extends AnimatorListenerAdapter {
    public final PanelSelectionController owner;

    public FlagAnimatorListener(PanelSelectionController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.clickBlocked = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.clickBlocked = false;
        owner.addPanel();
    }
}
