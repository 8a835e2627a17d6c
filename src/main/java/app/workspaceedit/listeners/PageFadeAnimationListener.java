/*
 * Animates the two page arrows on each frame of a float animator. The left arrow moves by offset
 * and the right arrow by −offset. On the first run the arrows also fade in with the value.
 */
package app.workspaceedit.listeners;

import android.animation.ValueAnimator;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;

public final class PageFadeAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final WorkspaceEditView workspace;
    public final int offset;

    public PageFadeAnimationListener(WorkspaceEditView workspace, int offset) {
        this.workspace = workspace;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        WorkspaceEditView workspace = this.workspace;
        int offset = this.offset;
        float value = (float) animation.getAnimatedValue();
        // animationStep is kept by VisibilityAnimatorListener: it is reset to 0 at start and end
        // and raised on each repeat. Only step 0 changes the alpha.
        if (workspace.animationStep == 0) {
            workspace.leftArrow.setAlpha(value);
            workspace.rightArrow.setAlpha(value);
        }

        // even repeats move back towards the origin, odd ones move away from it
        float direction = (workspace.animationStep % 2 == 0) ? (1 - value) : value;
        // For example, with offset 20, step 0 and value 0.25, the factor is 0.75, so the left
        // arrow is at 15 and the right arrow at −15.
        workspace.leftArrow.setTranslationX(offset * direction);
        workspace.rightArrow.setTranslationX(-offset * direction);
    }
}
