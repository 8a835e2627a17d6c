/*
 * Delays filling a pager popup until its animation ends: the stored value map and label list are
 * then passed to setupPages. Android calls onAnimationEnd after onAnimationCancel, so a cancelled
 * animation still sets up the pages.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;

import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerPopupView;

import java.util.List;
import java.util.Map;

public class PopupAnimatorListener implements android.animation.Animator.AnimatorListener {
    public final PagerContainerPopupView view;
    public final List items;
    public final Map values;

    public PopupAnimatorListener(AppDrawerPresenter outer, PagerContainerPopupView view, Map values, List labels) {
        this.view = view;
        this.values = values;
        this.items = labels;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setupPages(values, items);
    }

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
