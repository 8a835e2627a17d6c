/*
 * Hosts popups as full-size layers stacked inside this layout. createPopup wraps a content view in
 * a PopupFrame; show() puts the content in the frame and the frame in this layout, runs an
 * optional in animation and fades in the frame background. dismiss or cancel leads to
 * startDismiss, which runs an optional out animation whose end listener calls finishDismiss to
 * detach everything and refocus the top remaining layer. The shown, inAnimating and outAnimating
 * flags are shared between the frame and its animation listeners and govern touch handling and
 * re-showing.
 */
package com.quabevik.aqua.launcher.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.view.appdrawer.AnimationUpdateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PopupLayerView extends FrameLayout {
    /**
     * Padding given to each frame at creation and again on each show; setContentPadding also
     * re-pads frames already attached, and getContentPadding returns this same Rect.
     */
    public final Rect contentPadding;

    static {
        TimeUnit.MILLISECONDS.toMillis(190L);
    }

    /**
     * Callback order for one dismissal: onDismissing(canceled), then onDismissStart, then
     * onDismiss when the out animation ends, or at once if there is none; onShow comes after the
     * first layout that follows show.
     */
    public interface PopupListener {
        void onDismiss();

        void onDismissStart();

        void onDismissing(boolean canceled);

        void onShow();
    }

    public interface Popup {
        boolean isShown();

        void setOnKeyListener(View.OnKeyListener onKeyListener);

        void show();

        /** Dismisses as an outside tap would (not canceled). */
        void dismiss();

        /** Dismisses as the back key would (canceled). */
        void cancel();

        void addListener(PopupListener listener);

        void removeListener(PopupListener listener);

        /** 2 dismisses on an outside tap, 1 swallows it, any other value lets it through. */
        void setOutsideTouchable(int mode);

        void setOnShowAnimator(Animator animator);

        void setOnDismissAnimator(Animator animator);

        void setOnDismissAnimation(Animation animation);

        void setLayerBackgroundColor(int color);
    }

    public PopupLayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.contentPadding = new Rect();
    }

    /**
     * The frame is not attached here; show() attaches it, and it turns off the clip-to-padding set
     * here.
     */
    public Popup createPopup(View anchorView) {
        PopupFrame popup = new PopupFrame(getContext(), anchorView);
        popup.setClipChildren(true);
        popup.setClipToPadding(true);
        popup.setPadding(this.contentPadding.left, this.contentPadding.top, this.contentPadding.right, this.contentPadding.bottom);
        return popup;
    }

    /**
     * Only children that are PopupFrames are re-padded; frames attached later read contentPadding
     * in show().
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        this.contentPadding.set(left, top, right, bottom);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PopupFrame) {
                child.setPadding(this.contentPadding.left, this.contentPadding.top, this.contentPadding.right, this.contentPadding.bottom);
            }
        }
    }

    public Rect getContentPadding() {
        return this.contentPadding;
    }

    /**
     * Does nothing in every callback, for subclassing when only some callbacks are needed.
     */
    public static class EmptyPopupListener implements PopupListener {
        @Override // com.quabevik.aqua.launcher.view.PopupLayerView.PopupListener
        public void onShow() {
        }

        @Override // com.quabevik.aqua.launcher.view.PopupLayerView.PopupListener
        public void onDismissing(boolean isCanceled) {
        }

        @Override // com.quabevik.aqua.launcher.view.PopupLayerView.PopupListener
        public void onDismissStart() {
        }

        @Override // com.quabevik.aqua.launcher.view.PopupLayerView.PopupListener
        public void onDismiss() {
        }
    }

    public class PopupFrame extends FrameLayout implements Popup {
        public static final int NONE = 0;
        public final PopupLayerView owner;
        public Animation inAnimation = null;
        public Animation outAnimation = null;
        public Animator inAnimator = null;
        public Animator outAnimator = null;
        /**
         * The view shown inside the frame: show() adds it as the frame's child, and the in and out
         * animations run on it.
         */
        public View anchorView = null;
        public List<PopupListener> listeners = new ArrayList();
        public PopupLayoutParams layoutParams = null;
        public boolean touchable = false;
        public boolean shown = false;
        /**
         * Reused: show() fills it with the layer's global visible rect, and onTouchEvent with the
         * content's hit rect.
         */
        public Rect anchorRect = new Rect();
        public Rect tempRect = new Rect();
        /**
         * The layer the frame is added to and removed from; the same object as owner.
         */
        public ViewGroup container = PopupLayerView.this;
        /**
         * Read by show() on the layer's top children when choosing the insertion index; the
         * constructor and show() set it false.
         */
        public boolean removing = false;
        /**
         * 2 by default, so an outside tap dismisses.
         */
        public int outsideTouchMode = 2;
        public boolean inAnimating = false;
        public boolean outAnimating = false;
        /**
         * Set by show() and consumed by the next onLayout, which fires onShow; startDismiss clears
         * it so no onShow follows a dismissal that starts before that layout.
         */
        public boolean layoutPending = false;

        /**
         * End listener for out animations: it clears outAnimating and detaches through
         * finishDismiss before the wrapped listener hears the end, so that listener sees the popup
         * already removed and onDismiss already sent.
         */
        public class DismissAnimationListener extends ListenerWrapper {
            public DismissAnimationListener(Animation.AnimationListener animListener) {
                super(animListener);
            }

            public DismissAnimationListener(Animator.AnimatorListener animListener) {
                super(animListener);
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                PopupFrame.this.outAnimating = false;
                PopupFrame.this.finishDismiss();
                super.onAnimationEnd(animation);
            }

            @Override // com.quabevik.aqua.launcher.view.PopupLayerView.PopupFrame.ListenerWrapper, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                PopupFrame.this.outAnimating = false;
                PopupFrame.this.finishDismiss();
                super.onAnimationEnd(animator);
            }
        }

        /**
         * Implements both the Animator and the view Animation listener interfaces so one type can
         * wrap either kind; each callback forwards to the wrapped listener of its kind when one
         * was given and otherwise does nothing.
         */
        public class ListenerWrapper implements Animator.AnimatorListener, Animation.AnimationListener {
            public Animator.AnimatorListener animatorListener;
            public Animation.AnimationListener animationListener;

            public ListenerWrapper(Animation.AnimationListener animListener) {
                this.animationListener = animListener;
            }

            public ListenerWrapper(Animator.AnimatorListener animListener) {
                this.animatorListener = animListener;
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
                if (this.animatorListener != null) {
                    this.animatorListener.onAnimationStart(animator);
                }
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                if (this.animatorListener != null) {
                    this.animatorListener.onAnimationEnd(animator);
                }
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
                if (this.animatorListener != null) {
                    this.animatorListener.onAnimationCancel(animator);
                }
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
                if (this.animatorListener != null) {
                    this.animatorListener.onAnimationRepeat(animator);
                }
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
                if (this.animationListener != null) {
                    this.animationListener.onAnimationStart(animation);
                }
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                if (this.animationListener != null) {
                    this.animationListener.onAnimationEnd(animation);
                }
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
                if (this.animationListener != null) {
                    this.animationListener.onAnimationRepeat(animation);
                }
            }
        }

        /**
         * Clears inAnimating on end, which also happens when startDismiss cancels an in animation
         * that is still running.
         */
        public class ShowAnimationListener extends ListenerWrapper {
            public ShowAnimationListener(Animation.AnimationListener animListener) {
                super(animListener);
            }

            public ShowAnimationListener(Animator.AnimatorListener animListener) {
                super(animListener);
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                PopupFrame.this.inAnimating = false;
                super.onAnimationEnd(animation);
            }

            @Override // com.quabevik.aqua.launcher.view.PopupLayerView.PopupFrame.ListenerWrapper, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                PopupFrame.this.inAnimating = false;
                super.onAnimationEnd(animator);
            }
        }

        /**
         * anchorX and anchorY are treated as global coordinates: when no gravity is set, show()
         * turns them into top and start margins relative to the layer.
         */
        public class PopupLayoutParams extends FrameLayout.LayoutParams {
            public int anchorX;
            public int anchorY;

            public PopupLayoutParams() {
                super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.anchorX = 0;
                this.anchorY = 0;
            }

            public PopupLayoutParams(FrameLayout.LayoutParams params) {
                super((ViewGroup.MarginLayoutParams) params);
                this.anchorX = 0;
                this.anchorY = 0;
                this.gravity = params.gravity;
            }

            /**
             * Copies gravity and the anchor point along with size and margins; show() makes one of
             * these per call, so the margins it computes never change the stored layoutParams.
             */
            public PopupLayoutParams(PopupLayoutParams params) {
                super((ViewGroup.MarginLayoutParams) params);
                this.anchorX = 0;
                this.anchorY = 0;
                this.gravity = params.gravity;
                this.anchorX = params.anchorX;
                this.anchorY = params.anchorY;
            }

            public PopupLayoutParams(ViewGroup.MarginLayoutParams params) {
                super(params);
                this.anchorX = 0;
                this.anchorY = 0;
            }

            public PopupLayoutParams(ViewGroup.LayoutParams params) {
                super(params);
                this.anchorX = 0;
                this.anchorY = 0;
            }
        }

        /**
         * The content's layout params are copied once here: FrameLayout params keep gravity and
         * margins, other margin params keep margins, any other kind keeps only size, and with no
         * params the content fills the layer.
         */
        public PopupFrame(Context context, View anchorView) {
            super(context);
            this.owner = PopupLayerView.this;
            this.anchorView = anchorView;
            ViewGroup.LayoutParams params = anchorView.getLayoutParams();
            if (params != null) {
                if (params instanceof FrameLayout.LayoutParams) {
                    this.layoutParams = new PopupLayoutParams((FrameLayout.LayoutParams) params);
                } else if (params instanceof ViewGroup.MarginLayoutParams) {
                    this.layoutParams = new PopupLayoutParams((ViewGroup.MarginLayoutParams) params);
                } else {
                    this.layoutParams = new PopupLayoutParams(params);
                }
            } else {
                this.layoutParams = new PopupLayoutParams();
            }
            // Focusable so the frame can take focus in show() and receive back-key events.
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.removing = false;
            this.touchable = true;
        }

        @Override
        public void dismiss() {
            dismiss(false);
        }

        @Override
        public void cancel() {
            dismiss(true);
        }

        @Override
        public void addListener(PopupListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(PopupListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void setOutsideTouchable(int mode) {
            this.outsideTouchMode = mode;
        }

        @Override
        public void setOnShowAnimator(Animator animator) {
            setInAnimator(animator);
        }

        @Override
        public void setOnDismissAnimator(Animator animator) {
            setOutAnimator(animator);
        }

        @Override
        public void setOnDismissAnimation(Animation animation) {
            setOutAnimation(animation, null);
        }

        @Override
        public void setLayerBackgroundColor(int color) {
            setBackgroundColor(color);
        }

        /**
         * Does nothing unless shown, and sends onDismissing only while attached; canceled is true
         * for the back key or cancel(), and false for an outside tap or dismiss().
         */
        public final void dismiss(boolean canceled) {
            if (!this.shown) {
                return;
            }
            if (getParent() != null) {
                for (PopupListener listener : this.listeners) {
                    listener.onDismissing(canceled);
                }
                startDismiss();
            }
        }

        public void startDismiss() {
            if (getParent() == null) {
                return;
            }
            if (this.shown) {
                // An in animation that is still running is cancelled first; its
                // ShowAnimationListener clears inAnimating.
                if (this.inAnimating) {
                    if (this.inAnimator != null) {
                        this.inAnimator.cancel();
                    } else if (this.inAnimation != null) {
                        this.inAnimation.cancel();
                    }
                }
                // shown turns false before any out animation, so from here onInterceptTouchEvent
                // takes every touch away from the content.
                this.shown = false;
                this.layoutPending = false;
                for (PopupListener listener : this.listeners) {
                    listener.onDismissStart();
                }
                // The out animation runs on the content view, and its DismissAnimationListener
                // calls finishDismiss when it ends; with no out animation, detaching happens right
                // away.
                if (this.outAnimator != null) {
                    this.outAnimator.setTarget(this.anchorView);
                    this.outAnimator.start();
                    this.outAnimating = true;
                } else if (this.outAnimation != null) {
                    this.anchorView.startAnimation(this.outAnimation);
                    this.outAnimating = true;
                } else {
                    finishDismiss();
                }
                // The background fade-out runs even if detaching already happened, and only when a
                // background is set.
                animateBackground(1.0f, 0.0f);
            }
        }

        public final void finishDismiss() {
            // Removing the content from the frame lets the same view go into a frame again on a
            // later show, since a view can have only one parent.
            removeView(this.anchorView);
            this.container.removeView(this);
            int nextchild = this.container.getChildCount();
            // The new top layer, if any, takes focus so it receives key events next.
            if (nextchild > 0) {
                this.container.getChildAt(nextchild - 1).requestFocus();
            }
            // A copy: a listener may remove itself when told (the coach mark flow's does).
            for (PopupListener listener : new ArrayList<PopupListener>(this.listeners)) {
                listener.onDismiss();
            }
        }

        public void setOutAnimation(Animation outAnimation, Animation.AnimationListener listener) {
            this.outAnimation = outAnimation;
            if (outAnimation != null) {
                this.outAnimation.setAnimationListener(new DismissAnimationListener(listener));
            }
        }

        public void setOutAnimator(Animator outAnimator) {
            this.outAnimator = outAnimator;
            if (outAnimator != null) {
                this.outAnimator.addListener(new DismissAnimationListener((Animator.AnimatorListener) null));
            }
        }

        public void setInAnimation(Animation inAnimation, Animation.AnimationListener listener) {
            this.inAnimation = inAnimation;
            if (inAnimation != null) {
                this.inAnimation.setAnimationListener(new ShowAnimationListener(listener));
            }
        }

        public void setInAnimator(Animator inAnimator) {
            this.inAnimator = inAnimator;
            if (inAnimator != null) {
                this.inAnimator.addListener(new ShowAnimationListener((Animator.AnimatorListener) null));
            }
        }

        public void show() {
            // Proceeds only for a detached frame that is not shown, or for one still attached
            // during its out animation; a popup that is already shown is left as it is.
            boolean showRequest = getParent() == null && !this.shown;
            boolean alreadyHiding = getParent() != null && this.outAnimating;
            if (!showRequest && !alreadyHiding) {
                return;
            }
            // Re-showing during a dismissal: the out animation is cancelled and finishDismiss
            // detaches frame and anchor before they are added again below. An animation that has
            // not started yet fires no end listener, so finishDismiss is run here then.
            if (alreadyHiding) {
                if (this.outAnimator != null) {
                    this.outAnimator.cancel();
                } else if (this.outAnimation != null) {
                    this.outAnimation.cancel();
                    this.anchorView.clearAnimation();
                }
                if (this.outAnimating) {
                    this.outAnimating = false;
                    finishDismiss();
                }
            }
            // The layer's on-screen rect turns anchorX and anchorY into local margins; e.g. anchor
            // (200, 500) on a layer at (0, 80) gives leftMargin 200 and topMargin 420.
            Rect anchor = this.anchorRect;
            this.container.getGlobalVisibleRect(anchor);
            PopupLayoutParams lp = new PopupLayoutParams(this.layoutParams);
            // Gravity 0 or below means none was given, and top-start gravity makes those margins
            // position the content.
            if (lp.gravity <= 0) {
                int gravity = 0 | Gravity.TOP;
                lp.gravity = gravity;
                lp.gravity = Gravity.START | gravity;
                lp.leftMargin = lp.anchorX - anchor.left;
                lp.topMargin = lp.anchorY - anchor.top;
            }
            setPadding(this.owner.contentPadding.left, this.owner.contentPadding.top, this.owner.contentPadding.right, this.owner.contentPadding.bottom);
            // Unlike in createPopup, the content may draw into the padding.
            setClipToPadding(false);
            addView(this.anchorView, lp);
            this.removing = false;
            int position = -1;
            // Scans down from the top child while it is a frame marked removing and inserts below
            // that run; if there is no such run, position stays -1 and the frame goes on top. Each
            // scanned child must be a PopupFrame, or the cast throws.
            for (int index = this.container.getChildCount() - 1; index >= 0 && ((PopupFrame) this.container.getChildAt(index)).removing; index--) {
                position = index;
            }
            this.container.addView(this, position, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Focus is taken only when the frame is placed on top.
            if (position == -1) {
                requestFocus();
            }
            this.shown = true;
            if (this.inAnimator != null) {
                this.inAnimator.setTarget(this.anchorView);
                this.inAnimator.start();
                this.inAnimating = true;
            } else if (this.inAnimation != null) {
                this.anchorView.startAnimation(this.inAnimation);
                this.inAnimating = true;
            }
            animateBackground(0.0f, 1.0f);
            // The next onLayout fires onShow, once the frame has been laid out.
            this.layoutPending = true;
        }

        /**
         * Fades the background over 300 ms with deceleration through AnimationUpdateHandler;
         * nothing happens without a background, which setLayerBackgroundColor provides.
         */
        public final void animateBackground(float from, float to) {
            if (getBackground() != null) {
                ValueAnimator animator = new ValueAnimator();
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300L);
                animator.setFloatValues(from, to);
                animator.addUpdateListener(new AnimationUpdateHandler(this, 2));
                animator.start();
            }
        }

        @Override // android.view.ViewGroup
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Once dismissal starts, every touch is intercepted so the content gets no input
            // during the out animation; onTouchEvent then swallows those touches while
            // outAnimating.
            if (this.shown) {
                return super.onInterceptTouchEvent(ev);
            }
            return true;
        }

        @Override // android.view.View
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Every key-up is consumed, whatever the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss(true);
                return true;
            }
            return true;
        }

        @Override // android.view.ViewGroup, android.view.View
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Fires onShow only for the first layout after show.
            if (this.layoutPending) {
                this.layoutPending = false;
                for (PopupListener listener : this.listeners) {
                    listener.onShow();
                }
            }
        }

        @Override // android.view.View
        public boolean onTouchEvent(MotionEvent event) {
            if (!this.touchable) {
                return false;
            }
            // Only ACTION_DOWN is judged, and only while shown and not animating in. A tap
            // inside the anchor's hit rect is kept.
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.shown && !this.inAnimating) {
                // Event and hit rect are both in the frame's coordinates, because the content is
                // the frame's direct child.
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                Rect anchor = this.anchorRect;
                this.anchorView.getHitRect(anchor);
                if (anchor.contains(touchX, touchY)) {
                    return true;
                }
                // Mode 2 dismisses without canceling and consumes the tap; mode 1 only consumes
                // it; any other mode falls through.
                int i = this.outsideTouchMode;
                if (i == 2) {
                    dismiss(false);
                    return true;
                } else if (i == 1) {
                    return true;
                }
            }
            // Outside any animation this returns false, so an unhandled down passes on to the
            // layers below and this frame gets no more of that gesture; during either animation
            // touches are swallowed.
            return this.inAnimating || this.outAnimating;
        }

        /**
         * The back key-down is consumed so nothing else acts on it before onKeyUp dismisses.
         */
        @Override // android.view.View
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }
}
