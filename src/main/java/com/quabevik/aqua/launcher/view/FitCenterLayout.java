/*
 * Lays out every child in one rectangle that keeps the aspect ratio given by setDesireSize inside
 * the padded area. onMeasure works out the size of that rectangle and measures each child with it
 * as an upper bound. onLayout recomputes the rectangle from the final bounds and places each child
 * over it, so all children overlap.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FitCenterLayout extends ViewGroup {
	private int desireWidth = 0;
	private int desireHeight = 0;
	private final Rect tempRect = new Rect();

	public FitCenterLayout(Context context) {
		this(context, null);
	}

	public FitCenterLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FitCenterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDesireSize(int width, int height) {
		desireWidth = width;
		desireHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		LayoutParams lp = getLayoutParams();
		
		int desiredWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
		int desiredHeight = Math.max(height - getPaddingTop() - getPaddingBottom(), 0);
		
		// With wrap_content height, the height follows from the width and the ratio; for example,
		// a width of 300 and a desired size of 4x3 give 300 / 1.333 = 225. This needs a non-zero
		// desired size.
		if (lp.height == LayoutParams.WRAP_CONTENT) {
			int ratioHeight = (int)(desiredWidth / ((float)desireWidth / (float)desireHeight));
			tempRect.set(0, 0, desiredWidth, ratioHeight);
			height = ratioHeight;
		} else {
			tempRect.set(0, 0, desiredWidth, desiredHeight);
			// Otherwise the available area and the desired size are passed to ViewUtils.fitRect,
			// which writes its result back into tempRect.
			ViewUtils.fitRect(tempRect, desireWidth, desireHeight, 1, tempRect);
		}
		
		desiredWidth = tempRect.width();
		desiredHeight = tempRect.height();
		
		height += getPaddingTop() + getPaddingBottom();
		
		// The measured width is always the spec size, whatever the children need.
		setMeasuredDimension(width, height);
		
		for (int i=0; i<getChildCount(); ++i) {
			View v = getChildAt(i);
			v.measure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.AT_MOST));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l - getPaddingLeft() - getPaddingRight();
		int h = b - t - getPaddingTop() - getPaddingBottom();

		int left = getPaddingLeft();
		int top = getPaddingTop();
		tempRect.set(left, top, left + w, top + h);
		ViewUtils.fitRect(tempRect, desireWidth, desireHeight, 1, tempRect);
		
		for (int i=0; i<getChildCount(); ++i) {
			View v = getChildAt(i);
			v.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
		}
	}
}
