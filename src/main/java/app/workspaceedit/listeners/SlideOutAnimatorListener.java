/*
 * Shows one view when a slide starts. When it ends, it clears both views' translations and hides
 * the other one.
 */
package app.workspaceedit.listeners;

import android.animation.Animator;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;

public class SlideOutAnimatorListener implements Animator.AnimatorListener {

    public final View showView;
    public final View hideView;

    public SlideOutAnimatorListener(WorkspaceEditView workspace, View showView, View hideView) {
        super();
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        showView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Both translations go back to 0. The shown view then rests in place, and the hidden view
        // is not offset when it is shown again.
        showView.setTranslationX(0);
        hideView.setTranslationX(0);
        hideView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
