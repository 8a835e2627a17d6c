/*
 * Wraps a ValueAnimator that runs an integer from one value to another and forwards start, each
 * frame's value and end to an AnimatorCallback, together with the view it was built for. It
 * defaults to one second with a linear interpolator and no repeats, and listens to its own
 * animator, so the constructor wires everything. animate must be called before any event can fire,
 * because the listener methods dereference the callback it stores.
 */
package jp.co.weltalin.android.saloon.defrag.animator;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Animator implements android.animation.Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    public static interface AnimatorCallback {
        void onStart(View pView);
        void onStop(View pView);
        void onUpdate(View pView, int pValue);
    }

    private static final String TAG = Animator.class.getSimpleName();
    private static final long DEFAULT_DURATION = 1000;

    protected final View mView;
    private final ValueAnimator mAnimator;
    protected final int mFromValue;
    protected final int mToValue;

    /**
     * These fields only seed the animator at construction; the setters change the animator
     * directly and leave these values as they were.
     */
    private long mDuration = DEFAULT_DURATION;
    private Interpolator mInterpolator = new LinearInterpolator();
    private AnimatorCallback mCallback;

    public Animator(View pView, int pFrom, int pTo) {
        super();

        if (pView == null) {
            throw new NullPointerException("View must not be null");
        }

        mView = pView;
        mFromValue = pFrom;
        mToValue = pTo;
        mAnimator = ValueAnimator.ofInt(pFrom, pTo);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.setRepeatCount(0);
        mAnimator.addListener(this);
        mAnimator.addUpdateListener(this);
    }

    public void animate(AnimatorCallback pCallback) {
        if (pCallback == null) {
            throw new NullPointerException("");
        }

        // Cancelling a running animation fires onAnimationEnd before the callback is swapped, so
        // the previous callback gets its onStop; a never-started animator ignores cancel, so a
        // null callback is not reached.
        mAnimator.cancel();

        mCallback = pCallback;
        mAnimator.start();
    }

    public void setDuration(long pDuration) {
        // Zero is accepted and finishes on the first frame; only negative values are rejected.
        if (pDuration < 0) {
            throw new IllegalArgumentException("Duration must be positive");
        }

        mAnimator.setDuration(pDuration);
    }

    /**
     * Accepts only DecelerateInterpolator, so other interpolators cannot be set after
     * construction.
     */
    public void setInterpolator(DecelerateInterpolator pInterpolator) {
        if (pInterpolator == null) {
            throw new NullPointerException("Interpolator must not be null");
        }

        mAnimator.setInterpolator(pInterpolator);
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {
    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        mCallback.onStop(mView);
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animation) {
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
        mCallback.onStart(mView);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is an Integer because the animator was built with ofInt.
        mCallback.onUpdate(mView, (Integer)animation.getAnimatedValue());
    }

}
