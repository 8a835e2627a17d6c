/*
 * Wraps another drawable and draws it stretched along one axis by a fixed factor, anchored at a
 * chosen edge. On each draw the pivot string selects the anchor point and which axis gets the
 * factor. The canvas is then scaled, the inner drawable is sized to the full canvas and drawn, and
 * the canvas is restored. Alpha, color filter and opacity are forwarded, and invalidations from
 * the inner drawable are passed on through the callback.
 */
package com.quabevik.aqua.launcher.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class ScaledDrawable extends Drawable implements Drawable.Callback {
	
	public static final String PIVOT_TOP = "pivot_top";
	public static final String PIVOT_LEFT = "pivot_left";
	public static final String PIVOT_BOTTOM = "pivot_bottom";
	public static final String PIVOT_RIGHT = "pivot_right";
	
	float translateY = 0;
	
	private Drawable drawable;
	
	private float scaleFactor;
	private final String pivot;
	private float sx;
	private float sy;
	private int px;
	private int py;
	
	public ScaledDrawable(Drawable drawable, float scaleFactor, String pivot) {
		this.drawable = drawable;
		// Registering as the callback routes the inner drawable's invalidations to
		// invalidateDrawable, which redraws this wrapper.
		drawable.setCallback(this);
		this.scaleFactor = scaleFactor;
		this.pivot = pivot;
	}

	@Override
	public void draw(Canvas canvas) {

		canvas.save();
		// Any value other than the top, left or right constants, including PIVOT_BOTTOM and null,
		// takes the last branch and anchors at the bottom. For example, a factor of 0.5 on a 200
		// px tall canvas scales about y = 200, so the content fills y 100 to 200.
		if(PIVOT_TOP.equals(pivot)) {
			px = 0;
			py = 0;
			sx = 1;
			sy = scaleFactor;
		} else if(PIVOT_LEFT.equals(pivot)) {
			px = 0;
			py = 0;
			sx = scaleFactor;
			sy = 1;
		} else if(PIVOT_RIGHT.equals(pivot)) {
			px = canvas.getWidth();
			py = 0;
			sx = scaleFactor;
			sy = 1;
		} else {
			px = 0;
			py = canvas.getHeight();
			sx = 1;
			sy = scaleFactor;
		}
		canvas.scale(sx, sy, px, py);
		// Bounds come from the canvas size on every draw, not from this drawable's own bounds.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		
		canvas.restore();
		
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
		
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}
	
	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	/**
	 * Scheduling requests from the inner drawable are dropped, so an inner drawable that animates
	 * by scheduling frames does not advance.
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		
	}

}
