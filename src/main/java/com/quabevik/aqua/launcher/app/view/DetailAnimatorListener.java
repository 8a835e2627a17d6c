/*
 * Restores the detail view's child layout once when its animation finishes, whether it ends or is
 * cancelled.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DetailAnimatorListener extends AnimatorListenerAdapter {
    public final AbstractFolderDetailView owner;
    /**
     * Android calls onAnimationEnd after onAnimationCancel, so this flag stops a second restore.
     * It is never reset, so each instance serves one animation.
     */
    public boolean animationEnded = false;

    public DetailAnimatorListener(AbstractFolderDetailView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (!animationEnded) {
            animationEnded = true;
            owner.restoreChildLayout();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!animationEnded) {
            animationEnded = true;
            owner.restoreChildLayout();
        }
    }
}
