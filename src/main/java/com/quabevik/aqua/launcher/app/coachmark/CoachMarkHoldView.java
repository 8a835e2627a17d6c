/*
 * Dims everything around an optional clear rectangle, drawing a color drawable over the whole root
 * view area before its children so they stay on top. setBgAlpha sets the dim level at once or
 * fades it with a ValueAnimator whose updates write alpha and invalidate. dispatchDraw reads
 * alpha, bgDrawable and holeRect on each frame. A hole, once set, stays until set again.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quabevik.aqua.launcher.buzzhome.R;

public class CoachMarkHoldView extends RelativeLayout {
	public Rect visibleRect = new Rect();
	public Rect fullRect = new Rect();
	public Rect holeRect = new Rect();
	/**
	 * Dim alpha in 0..255, read at each draw; it starts fully opaque.
	 */
	public int alpha = 0xff;
	public Drawable bgDrawable;
	/**
	 * The running fade, kept so a new setBgAlpha call can cancel it before starting another.
	 */
	private ValueAnimator bgAlphaAnimator;

	
	public CoachMarkHoldView(Context context) {
		this(context, null);
	}
	
	public CoachMarkHoldView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CoachMarkHoldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bgDrawable = new ColorDrawable(context.getResources().getColor(R.color.bg_simple_homescreen_coachmark_background));
		
		setWillNotDraw(false);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		int parentWidth = getRootView().getWidth();
		int parentHeight = getRootView().getHeight();
		
		this.getGlobalVisibleRect(visibleRect);
		// The view's global top-left is negated, so fullRect starts at the screen origin in this
		// view's coordinates and the dim covers area outside the view's own bounds.
		int offsetX = -visibleRect.left;
		int offsetY = -visibleRect.top;
		
		fullRect.set(offsetX, offsetY, parentWidth, parentHeight);
		bgDrawable.setAlpha(alpha);
		// With no hole the whole area is one fill; otherwise four strips surround holeRect, in
		// this view's coordinates: hole (100,200,300,400) gives strips x<100 and x≥300 at full
		// height, plus x 100..300 above y 200 and below y 400.
		if (holeRect.isEmpty()) {
			bgDrawable.setBounds(fullRect);
			bgDrawable.draw(canvas);
		} else {
			// left
			visibleRect.set(fullRect);
			visibleRect.right = holeRect.left;
			bgDrawable.setBounds(visibleRect);
			bgDrawable.draw(canvas);
			
			// right
			visibleRect.set(fullRect);
			visibleRect.left = holeRect.right;
			bgDrawable.setBounds(visibleRect);
			bgDrawable.draw(canvas);
			
			// top
			visibleRect.set(fullRect);
			visibleRect.left = holeRect.left;
			visibleRect.right = holeRect.right;
			visibleRect.bottom = holeRect.top;
			bgDrawable.setBounds(visibleRect);
			bgDrawable.draw(canvas);
			
			// bottom
			visibleRect.set(fullRect);
			visibleRect.left = holeRect.left;
			visibleRect.right = holeRect.right;
			visibleRect.top = holeRect.bottom;
			bgDrawable.setBounds(visibleRect);
			bgDrawable.draw(canvas);
		}
		
		// Children are drawn after the dim so they appear over it.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Sets the dim to ratio (0 clear, 1 full) of its opaque value; with animate, it fades there
	 * from the current value instead.
	 */
	public void setBgAlpha(float ratio, boolean animate) {
		setBgAlpha(ratio, animate, null);
	}

	/** As setBgAlpha(ratio, animate), leaving the rect left, top, right, bottom undimmed. */
	public void setBgAlpha(float ratio, boolean animate, int left, int top, int right, int bottom) {
		holeRect.set(left, top, right, bottom);
		setBgAlpha(ratio, animate);
	}

	/** The listener, when given, follows the fade; it is not called when animate is false. */
	public void setBgAlpha(float ratio, boolean animate, Animator.AnimatorListener listener) {
		if (bgAlphaAnimator != null) {
			// Cancelling the earlier fade stops it writing alpha; its listener gets the usual
			// cancel and end callbacks.
			bgAlphaAnimator.cancel();
			bgAlphaAnimator = null;
		}
		// Ratio scales the opaque value, e.g. 0.5 gives round(127.5) = 128.
		int target = Math.round(ratio * 0xff);
		if (!animate) {
			alpha = target;
			invalidate();
			return;
		}
		// Fades from the current alpha, which may be a midpoint left by a cancelled fade.
		bgAlphaAnimator = ValueAnimator.ofInt(alpha, target);
		bgAlphaAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		bgAlphaAnimator.addUpdateListener(animation -> {
			alpha = (Integer) animation.getAnimatedValue();
			invalidate();
		});
		if (listener != null) {
			bgAlphaAnimator.addListener(listener);
		}
		bgAlphaAnimator.start();
	}

	/**
	 * No invalidate here; the new drawable shows at the next draw, with the current alpha applied
	 * to it then.
	 */
	public void setBgDrawable(Drawable bgDrawable) {
		this.bgDrawable = bgDrawable;
	}
}
