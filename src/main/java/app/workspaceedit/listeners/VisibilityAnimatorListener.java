/*
 * Prepares and resets the page arrows around a repeating animation. It also keeps the step count
 * that PageFadeAnimationListener reads to choose fading and direction.
 */
package app.workspaceedit.listeners;

import android.animation.Animator;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;

public class VisibilityAnimatorListener implements Animator.AnimatorListener {
    public final WorkspaceEditView workspace;
    public final int visibilityStart;
    public final int visibilityEnd;

    public VisibilityAnimatorListener(WorkspaceEditView workspace, int visibilityStart, int visibilityEnd) {
        super();
        this.workspace = workspace;
        this.visibilityStart = visibilityStart;
        this.visibilityEnd = visibilityEnd;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        workspace.animationStep = 0;
        // The first value sets the left arrow's visibility and the second the right arrow's,
        // despite the start and end names.
        workspace.leftArrow.setVisibility(visibilityStart);
        workspace.rightArrow.setVisibility(visibilityEnd);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The step and both translations are cleared here; Animator.cancel() also delivers
        // onAnimationEnd, so a cancelled run is reset too.
        workspace.animationStep = 0;
        workspace.leftArrow.setTranslationX(0);
        workspace.rightArrow.setTranslationX(0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Each repeat flips the parity that PageFadeAnimationListener uses for its direction.
        workspace.animationStep++;
    }
}
