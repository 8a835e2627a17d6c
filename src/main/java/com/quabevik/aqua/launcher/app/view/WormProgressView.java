/*
 * Animates an orange highlight across four positions. Each position has a normal image with an
 * orange one over it. In each of four frames, one orange image fades out while the next fades in,
 * and the fourth wraps back to the first. The sequence starts in the constructor, starts again
 * when the view is attached or becomes visible, and is cancelled when the view is detached or
 * hidden.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.buzzhome.R;

public class WormProgressView extends FrameLayout {

    public final AnimatorSet animator = new AnimatorSet();
    public boolean stopped;

    public WormProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.worm_progress, this, true);

        final View progress1Normal = findViewById(R.id.progress_1_normal);
        final View progress1Orange = findViewById(R.id.progress_1_orange);

        final View progress2Normal = findViewById(R.id.progress_2_normal);
        final View progress2Orange = findViewById(R.id.progress_2_orange);

        final View progress3Normal = findViewById(R.id.progress_3_normal);
        final View progress3Orange = findViewById(R.id.progress_3_orange);

        final View progress4Normal = findViewById(R.id.progress_4_normal);
        final View progress4Orange = findViewById(R.id.progress_4_orange);

        // An unset attribute gives a null drawable, and the layout's own image then stays. The
        // TypedArray is recycled right after the reads; the drawables already fetched remain
        // usable.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.quabevik.aqua.launcher.app.shrunk.r_2.WORM_PROGRESS_VIEW_ATTRS, 0, 0);
        // index 0: normal image, index 1: orange image
        Drawable imageNormal = a.getDrawable(0);
        Drawable imageOrange = a.getDrawable(1);
        a.recycle();
        // These casts need the layout ids to be ImageViews.
        if (imageNormal != null) {
            ((ImageView)progress1Normal).setImageDrawable(imageNormal);
            ((ImageView)progress2Normal).setImageDrawable(imageNormal);
            ((ImageView)progress3Normal).setImageDrawable(imageNormal);
            ((ImageView)progress4Normal).setImageDrawable(imageNormal);
        }
        if (imageOrange != null) {
            ((ImageView)progress1Orange).setImageDrawable(imageOrange);
            ((ImageView)progress2Orange).setImageDrawable(imageOrange);
            ((ImageView)progress3Orange).setImageDrawable(imageOrange);
            ((ImageView)progress4Orange).setImageDrawable(imageOrange);
        }
        // Each animator gets only a target alpha, so it starts from whatever alpha the view has
        // when its frame begins. Frame 1 fades the fourth orange image out, which closes the loop
        // when the sequence plays again.
        AnimatorSet frame1Animator = new AnimatorSet();
        frame1Animator.playTogether(
                ObjectAnimator.ofFloat(progress4Orange, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(progress1Orange, View.ALPHA, 1f));

        AnimatorSet frame2Animator = new AnimatorSet();
        frame2Animator.playTogether(
                ObjectAnimator.ofFloat(progress1Orange, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(progress2Orange, View.ALPHA, 1f));

        AnimatorSet frame3Animator = new AnimatorSet();
        frame3Animator.playTogether(
                ObjectAnimator.ofFloat(progress2Orange, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(progress3Orange, View.ALPHA, 1f));

        AnimatorSet frame4Animator = new AnimatorSet();
        frame4Animator.playTogether(
                ObjectAnimator.ofFloat(progress3Orange, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(progress4Orange, View.ALPHA, 1f));

        // The set passes its duration and interpolator to every child, so each frame takes 300 ms
        // and decelerates on its own. One pass over the four frames takes about 1200 ms.
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.playSequentially(frame1Animator, frame2Animator, frame3Animator, frame4Animator);
        animator.addListener(new WormAnimatorListener(this));
        // This starts before the view is attached. While it runs, the isRunning check keeps
        // onAttachedToWindow from starting it a second time.
        animator.start();
    }

    public final boolean canStartAnimation() {
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window. A start asked for while a parent is hidden therefore does nothing.
        return animator != null && !animator.isRunning() && animator.getListeners() != null && isShown();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (canStartAnimation()) {
            stopped = false;
            animator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null)
            animator.cancel();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility given belongs to changedView, which may be an ancestor. canStartAnimation
        // checks the whole chain, and any value other than VISIBLE cancels the run.
        if (visibility == View.VISIBLE) {
            if (canStartAnimation()) {
                stopped = false;
                animator.start();
            }
        } else {
            if (animator != null)
                animator.cancel();
        }
    }
}
