package com.quabevik.aqua.launcher.app.view;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

/**
 * Moves and resizes a folder popup's content along the animation: top margin and height go
 * linearly from their start values by the given deltas.
 */
public class FolderPopupResizeListener implements ValueAnimator.AnimatorUpdateListener {
    public final AbstractFolderDetailView owner;
    public final int startTopMargin;
    public final int topMarginDelta;
    public final int startHeight;
    public final int heightDelta;

    public FolderPopupResizeListener(AbstractFolderDetailView owner, int startTopMargin, int topMarginDelta, int startHeight, int heightDelta) {
        this.owner = owner;
        this.startTopMargin = startTopMargin;
        this.topMarginDelta = topMarginDelta;
        this.startHeight = startHeight;
        this.heightDelta = heightDelta;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = animation.getAnimatedFraction();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) owner.contentView.getLayoutParams();
        lp.topMargin = (int) (startTopMargin + topMarginDelta * t);
        lp.height = (int) (startHeight + heightDelta * t);
        owner.contentView.requestLayout();
    }
}
