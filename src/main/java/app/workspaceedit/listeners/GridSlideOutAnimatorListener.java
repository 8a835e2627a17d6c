/*
 * Shows one view when a grid slide starts. When the slide ends, it puts every child of both grids
 * back at translation 0 and hides the other view.
 */
package app.workspaceedit.listeners;

import android.animation.Animator;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.view.FixedGridLayout;

public class GridSlideOutAnimatorListener implements Animator.AnimatorListener {

    public final View showView;
    public final FixedGridLayout leftGrid;
    public final FixedGridLayout rightGrid;
    public final View hideView;

    public GridSlideOutAnimatorListener(WorkspaceEditView workspace, View showView, FixedGridLayout leftGrid, FixedGridLayout rightGrid, View hideView) {
        super();
        this.showView = showView;
        this.leftGrid = leftGrid;
        this.rightGrid = rightGrid;
        this.hideView = hideView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        showView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The child counts are read when the animation ends, not when the listener is built, so
        // the reset covers the children present at that moment.
        int leftCount = leftGrid.getChildCount();
        int rightCount = rightGrid.getChildCount();
        for (int i = 0; i < leftCount; i++) {
            View leftChild = leftGrid.getChildAt(i);
            leftChild.setTranslationX(0);
        }
        for (int i = 0; i < rightCount; i++) {
            View rightChild = rightGrid.getChildAt(i);
            rightChild.setTranslationX(0);
        }

        // INVISIBLE rather than GONE, so the hidden view keeps its layout space.
        hideView.setVisibility(View.INVISIBLE);
    }

    /**
     * Animator.cancel() also delivers onAnimationEnd, so a cancelled slide still gets the reset
     * above.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
