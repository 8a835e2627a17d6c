/*
 * Drives a staggered horizontal slide between two grids on each frame of a float animator running
 * from 0 to 1. Distances are multiples of the edit view's width. The first four children of the
 * right grid leave one after another, and the first four of the left grid arrive one after
 * another. Each child moves only once the value passes its own threshold, and each covers one full
 * width by value 1.
 */
package app.workspaceedit.listeners;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.view.FixedGridLayout;

import java.util.Objects;

public final class GridSlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final WorkspaceEditView workspace;
    public final FixedGridLayout leftGrid;
    public final FixedGridLayout rightGrid;
    /**
     * When true, right-grid children leave to the right and left-grid children come in from the
     * left. When false, both directions are mirrored.
     */
    public final boolean forward;

    public GridSlideAnimationListener(WorkspaceEditView workspace, FixedGridLayout leftGrid, FixedGridLayout rightGrid, boolean forward) {
        this.workspace = workspace;
        this.leftGrid = leftGrid;
        this.rightGrid = rightGrid;
        this.forward = forward;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        RelativeLayout workspace = this.workspace;
        ViewGroup leftGrid = this.leftGrid;
        ViewGroup rightGrid = this.rightGrid;
        boolean forward = this.forward;
        Objects.requireNonNull(workspace);
        // The animated value must be a Float, so a float animator is required; any other type
        // throws ClassCastException at this cast.
        float val = (float) valueAnimator.getAnimatedValue();
        // Only children 0 to 3 move on each frame. A child at index 4 or higher is touched only by
        // the parking loop below, and only in the left grid.
        int leftCount = leftGrid.getChildCount();
        int rightCount = rightGrid.getChildCount();
        if (forward) {
            // Parks every left child one width off to the left, but only on a frame whose value is
            // exactly 0. A left child keeps this offset until its own threshold is reached.
            if (val == 0.0f) {
                for (int i = 0; i < leftCount; i++) {
                    View leftChild = leftGrid.getChildAt(i);
                    leftChild.setTranslationX((float) -workspace.getWidth());
                }
            }

            // Right child 3 leaves first, at width × value. With a width of 1000 it is at 250 when
            // the value is 0.25, and at 1000 at the end.
            if (val >= 0.0f) {
                if (rightCount > 3) {
                    View rightChild03 = rightGrid.getChildAt(3);
                    rightChild03.setTranslationX(workspace.getWidth() * val);
                }
            }

            // Each later child starts later and moves faster, so it still arrives at value 1. For
            // example, 1.25 × (1 − 0.2) = 1, and below 1.66 × 0.6 ≈ 1 and 2.5 × 0.4 = 1.
            if (val >= 0.2f) {
                if (rightCount > 2) {
                    View rightChild02 = rightGrid.getChildAt(2);
                    rightChild02.setTranslationX(workspace.getWidth() * 1.25f * (val - 0.2f));
                }
            }

            if (val >= 0.4f) {
                if (rightCount > 1) {
                    View rightChild01 = rightGrid.getChildAt(1);
                    rightChild01.setTranslationX(workspace.getWidth() * 1.66f * (val - 0.4f));
                }
            }

            if (val >= 0.6f) {
                if (rightCount > 0) {
                    View rightChild00 = rightGrid.getChildAt(0);
                    rightChild00.setTranslationX(workspace.getWidth() * 2.5f * (val - 0.6f));
                }
            }

            // Left children arrive in the order 3, 2, 1, 0, each going from −width to 0. Child 3
            // uses factor 2 over the range 0.5 to 1, so with a width of 1000 it is at −500 when
            // the value is 0.75.
            if (val >= 0.5f) {
                if (leftCount > 3) {
                    View leftChild03 = leftGrid.getChildAt(3);
                    leftChild03.setTranslationX(-(1 - 2f * (val - 0.5f)) * workspace.getWidth());
                }
            }

            if (val >= 0.6f) {
                if (leftCount > 2) {
                    View leftChild02 = leftGrid.getChildAt(2);
                    leftChild02.setTranslationX(-(1 - 2.5f * (val - 0.6f)) * workspace.getWidth());
                }
            }

            if (val >= 0.7f) {
                if (leftCount > 1) {
                    View leftChild01 = leftGrid.getChildAt(1);
                    leftChild01.setTranslationX(-(1 - 3.33f * (val - 0.7f)) * workspace.getWidth());
                }
            }

            if (val >= 0.8f) {
                if (leftCount > 0) {
                    View leftChild00 = leftGrid.getChildAt(0);
                    leftChild00.setTranslationX(-workspace.getWidth() * (1 - 5f * (val - 0.8f)));
                }
            }

        } else {
            // The mirror case: left children are parked one width to the right and later slide
            // back to 0 from there.
            if (val == 0.0f) {
                for (int i = 0; i < leftCount; i++) {
                    View leftChild = leftGrid.getChildAt(i);
                    leftChild.setTranslationX((float) workspace.getWidth());
                }
            }

            // Here the right grid's children leave to the left starting with child 0, the reverse
            // of the forward order. Thresholds and speed factors are the same.
            if (val >= 0.0f) {
                if (rightCount > 0) {
                    View rightChild00 = rightGrid.getChildAt(0);
                    rightChild00.setTranslationX(-(workspace.getWidth() * val));
                }
            }

            if (val >= 0.2f) {
                if (rightCount > 1) {
                    View rightChild01 = rightGrid.getChildAt(1);
                    rightChild01.setTranslationX(-(workspace.getWidth() * 1.25f * (val - 0.2f)));
                }
            }

            if (val >= 0.4f) {
                if (rightCount > 2) {
                    View rightChild02 = rightGrid.getChildAt(2);
                    rightChild02.setTranslationX(-(workspace.getWidth() * 1.66f * (val - 0.4f)));
                }
            }

            if (val >= 0.6f) {
                if (rightCount > 3) {
                    View rightChild03 = rightGrid.getChildAt(3);
                    rightChild03.setTranslationX(-(workspace.getWidth() * 2.5f * (val - 0.6f)));
                }
            }

            // The left grid keeps the forward order 3, 2, 1, 0 and the same timing; only the sign
            // of each offset is flipped.
            if (val >= 0.5f) {
                if (leftCount > 3) {
                    View leftChild03 = leftGrid.getChildAt(3);
                    leftChild03.setTranslationX((1 - 2f * (val - 0.5f)) * workspace.getWidth());
                }
            }

            if (val >= 0.6f) {
                if (leftCount > 2) {
                    View leftChild02 = leftGrid.getChildAt(2);
                    leftChild02.setTranslationX((1 - 2.5f * (val - 0.6f)) * workspace.getWidth());
                }
            }

            if (val >= 0.7f) {
                if (leftCount > 1) {
                    View leftChild01 = leftGrid.getChildAt(1);
                    leftChild01.setTranslationX((1 - 3.33f * (val - 0.7f)) * workspace.getWidth());
                }
            }

            if (val >= 0.8f) {
                if (leftCount > 0) {
                    View leftChild00 = leftGrid.getChildAt(0);
                    leftChild00.setTranslationX(workspace.getWidth() * (1 - 5f * (val - 0.8f)));
                }
            }
        }
    }
}
