/*
 * Wraps another drawable and passes it the alpha, the colour filter and a rectangle set from
 * outside, which becomes its bounds. Every setter stores its value and re-applies all three to the
 * wrapped drawable, so settings made before setDrawable still take effect once a drawable is set.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DynamicRectDrawable extends Drawable {
	private final Rect drawRect = new Rect();
	private Drawable drawable;
	private int alpha = 255;
	private ColorFilter cf;

	public void setBitmap(Bitmap b) {
		setDrawable(new ScaledBitmapDrawable(b));
	}

	public void setDrawable(Drawable d) {
		this.drawable = d;
		updateDrawableSettings();
	}
	
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawRect(int left, int top, int right, int bottom) {
		drawRect.set(left, top, right, bottom);
		updateDrawableSettings();
	}

	public void setDrawRect(Rect rect) {
		drawRect.set(rect);
		updateDrawableSettings();
	}
	
	/**
	 * Returns the live rect; changing it directly reaches the wrapped drawable only at the next
	 * setter call.
	 */
	public Rect getDrawRect() {
		return drawRect;
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		updateDrawableSettings();
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		this.cf = cf;
		updateDrawableSettings();
	}

	@Override
	public int getIntrinsicWidth() {
		// Returning -1 reports no intrinsic size, so the draw rect alone decides where the
		// drawable goes.
		return -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return -1;
	}
	
	private void updateDrawableSettings() {
		if (drawable != null) {
			drawable.setAlpha(alpha);
			drawable.setColorFilter(cf);
			drawable.setBounds(drawRect);
			invalidateSelf();
		}
	}
}
