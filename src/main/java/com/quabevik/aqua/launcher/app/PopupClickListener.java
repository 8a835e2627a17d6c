/*
 * Click handler for the app drawer presenter's popup: mode 0 saves the selected widget and plays a
 * shrink-and-fade dismissal of the popup, and any other mode ends the pending add with false.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.quabevik.aqua.launcher.view.PopupLayerView;

public final class PopupClickListener implements View.OnClickListener {

    public final int mode;
    public final AppDrawerPresenter presenter;

    public PopupClickListener(AppDrawerPresenter presenter, int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default:
                this.presenter.finishPendingAdd(false);
                break;
            case 0:
                // Saving reads the selection state, so it happens before that state is cleared.
                this.presenter.saveWidgetId(this.presenter.dragController.selectionState);
                this.presenter.dragController.clearSelectionState();

                if (this.presenter.popupView != null) {
                    // Built with a null target and handed to the popup frame as its out animator:
                    // scale 1.0 to 0.8 on both axes and alpha 1.0 to 0.0, played together.
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 1.0F, 0.8F);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1.0F, 0.8F);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 1.0F, 0.0F);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);

                    // popupView must be a PopupFrame for this cast; with no popup the selection is
                    // still saved and cleared.
                    PopupLayerView.PopupFrame popupView = (PopupLayerView.PopupFrame) this.presenter.popupView;
                    popupView.setOutAnimator(animatorSet);

                    popupView.startDismiss();
                }
                break;
        }
    }
}
