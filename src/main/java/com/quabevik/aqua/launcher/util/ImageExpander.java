/*
 * Animates the expanding image view to a stored scale and translation over 200 ms, then fades out
 * the detail view of its TimelineExpandCallback target, which DetailViewHideListener hides at the
 * end. For centerCrop it also runs a ValueAnimator from currentSize to targetSize through
 * SizeEvaluator, dividing each frame's size by the view's progressing scale and centring the
 * result as the overlay's bounds. The constructor only stores the views, draw type and target;
 * scale, translation and sizes are filled in by the caller before expand().
 */
package com.quabevik.aqua.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.room.d0;

import ads.banner.MiscUtils;

import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineDetailView;
import com.quabevik.aqua.launcher.app.homepacktimeline.TimelineExpandCallback;
import com.quabevik.aqua.launcher.view.DrawableWrapper;

public class ImageExpander {

    public static interface ExpandTarget {
    }

    /**
     * Only centerCrop runs the extra size animation in expand(); centerInside animates the view
     * transform alone.
     */
    public static enum DrawType {centerCrop, centerInside}

    public final ImageView originalImage;
    public final ImageView expandingImage;
    public final View anchorView;

    public final DrawType scaleType;
    public final ExpandTarget expandTarget;

    /**
     * The constructor leaves these transform targets at 0 and both sizes null, so they must be
     * assigned before expand().
     */
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;

    public Size2 currentSize, targetSize;
    public DrawableWrapper overlay = new DrawableWrapper();
    public ViewGroup parent;

    public ImageExpander(ViewGroup parent, ImageView originalImage, ImageView expandingImage, View anchorView, DrawType scaleType, ExpandTarget expandTarget) {
        this.parent = parent;
        this.originalImage = originalImage;
        this.expandingImage = expandingImage;
        this.anchorView = anchorView;
        this.scaleType = scaleType;
        this.expandTarget = expandTarget;
    }

    public void expand() {
        // An invisible expanding image makes expand() a no-op.
        if (expandingImage.getVisibility() != View.VISIBLE) {
            return;
        }

        FenrevioTimelineDetailView detailView = ((TimelineExpandCallback) expandTarget).activity.detailView;
        int screenshotIndex = detailView.getScreenshotIndex();
        TimelineExpandCallback callback = (TimelineExpandCallback) expandTarget;
        // The paged view is moved to the detail view's current screenshot before the image
        // animates.
        callback.pagedView.setCurrentPage(screenshotIndex);

        expandingImage.animate().scaleX(scaleX).scaleY(scaleY)
                .setInterpolator(new DecelerateInterpolator())
                .translationX(translationX).translationY(translationY)
                .setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FenrevioTimelineDetailView detailView = ((TimelineExpandCallback)expandTarget).activity.detailView;
                // The detail view is hidden only when the background fade ends; the bottom
                // container and close button fade out at the same time.
                detailView.background.animate().alpha(0).setListener(new DetailViewHideListener(detailView)).start();
                MiscUtils.fadeView(detailView.bottomContainer, 0f);
                MiscUtils.fadeView(detailView.closeButton, 0f);
            }
        }).start();

        if (scaleType == DrawType.centerCrop) {
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new SizeEvaluator(), currentSize, targetSize);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                Rect rect = new Rect();
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentSize = (Size2) animation.getAnimatedValue();
                    float fraction = animation.getAnimatedFraction();
                    // The divisor goes from 1 at fraction 0 to the scale at fraction 1: with
                    // scaleX 2 at fraction 0.5 it is 1.5, so a width of 300 becomes 200. The same
                    // 200 ms and DecelerateInterpolator as the view animation keep it in step with
                    // the view's scale.
                    currentSize.width /= 1.0f + fraction * (scaleX - 1.0f);
                    currentSize.height /= 1.0f + fraction * (scaleY - 1.0f);

                    rect.set(0, 0, currentSize.width, currentSize.height);
                    rect.offset((expandingImage.getWidth() - currentSize.width) / 2, (expandingImage.getHeight() - currentSize.height) / 2);
                    overlay.updateBounds(rect);
                }
            });
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.start();
        }
    }

    public class SizeEvaluator implements TypeEvaluator {
        /**
         * One Size2 is returned for every frame, so currentSize aliases it, and the in-place
         * division in the update listener is overwritten by the next evaluate call.
         */
        public Size2 size = new Size2();

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Size2 startSize = (Size2) startValue;
            Size2 endSize = (Size2) endValue;
            size.width = (int) d0.scaleAndShift(endSize.width, startSize.width, fraction, startSize.width);
            size.height = (int) d0.scaleAndShift(endSize.height, startSize.height, fraction, startSize.height);
            return size;
        }
    }

    /**
     * Size2 is an inner class, so creating one needs an ImageExpander instance.
     */
    public class Size2 {
        public int width, height;

        public Size2() {
        }

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Hides the timeline's detail view once its background has faded out; it stays laid out (invisible), as the next
     * expand measures its pages. It removes itself, as hideDim's does, so the next expand's fade-in doesn't hide it.
     */
    static class DetailViewHideListener extends AnimatorListenerAdapter {
        private final FenrevioTimelineDetailView detailView;

        DetailViewHideListener(FenrevioTimelineDetailView detailView) {
            this.detailView = detailView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            detailView.background.animate().setListener(null);
            detailView.setVisibility(View.INVISIBLE);
        }
    }
}
