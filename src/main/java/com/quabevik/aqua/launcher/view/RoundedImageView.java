/*
 * Draws an image, optionally clipped to a rounded rectangle of the view's size, and then outlines
 * the drawable's on-screen bounds. Radius, border width and colour and the clipping flag come from
 * styled attributes in the constructor, where the border paint is built. The outline is drawn
 * after the clip is removed, so it is never cut off.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.buzzhome.R;

public class RoundedImageView extends ImageView {
	public final Path clipPath = new Path();
	public final RectF bounds = new RectF();
	public final RectF drawBounds = new RectF();
	public float radius;
	public float borderWidth;
	public int borderColor;
	public boolean roundedClipping = false;
	public Paint borderPaint;

	public boolean enableBorder;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);

		radius = a.getDimensionPixelSize(R.styleable.RoundedImageView_radius, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_borderWidth, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_borderColor, 0);
		roundedClipping = a.getBoolean(R.styleable.RoundedImageView_enableRoundedClip, false);
		a.recycle();

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The stroke width is truncated to whole pixels; with width 0 Android's Paint draws a
		// one-pixel hairline.
		borderPaint.setStrokeWidth((int) borderWidth);
		
		setEnableRoundedClipping(roundedClipping);
		
		enableBorder = true;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public void setEnableRoundedClipping(boolean enable) {
		this.roundedClipping = enable;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Save and restore are guarded by the same condition so they stay paired.
		if (roundedClipping && radius > 0) {
			bounds.set(0f, 0f, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
		if (roundedClipping && radius > 0) {
			canvas.restore();
		}
		
		Drawable drawable = getDrawable();
		if (drawable != null && enableBorder) {
			Matrix matrix = getImageMatrix();
			// Maps the drawable's bounds through the image matrix and shifts by padding, so the
			// outline follows the scaled image rather than the view edges.
			drawBounds.set(drawable.getBounds());
			matrix.mapRect(drawBounds);
			final int left = getPaddingLeft();
			final int top = getPaddingTop();
			drawBounds.offset(left, top);
			if (roundedClipping && radius > 0) {
				canvas.drawRoundRect(drawBounds, radius, radius, borderPaint);
			} else {
				canvas.drawRect(drawBounds, borderPaint);
			}
		}
	}

	public void setEnableBorder(boolean enableBorder) {
		this.enableBorder = enableBorder;
	}
}
