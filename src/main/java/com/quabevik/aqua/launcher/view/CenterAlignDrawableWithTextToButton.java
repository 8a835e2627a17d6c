/*
 * A Button that draws its left compound drawable and its text as one centred group. Gravity is
 * fixed to the left so the content starts at the left padding, and onDraw shifts the canvas right
 * by half of the unused width before the normal drawing runs.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class CenterAlignDrawableWithTextToButton extends Button {

	private boolean isCenterAlign = true;

	public CenterAlignDrawableWithTextToButton(Context context) {
		this(context, null);
	}

	public CenterAlignDrawableWithTextToButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CenterAlignDrawableWithTextToButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The field initializer has already run at this point, so this is always true and left
		// gravity is the default.
		if (isCenterAlign)
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public void setCenterAlignDrawableWithText(boolean isCenterAlign) {
		this.isCenterAlign = isCenterAlign;
		if (isCenterAlign)
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isCenterAlign) {
			Drawable drawable = getCompoundDrawables()[0];
			if (drawable != null) {
				final int drawableWidth = drawable.getIntrinsicWidth();
				final int drawablesPadding = getCompoundDrawablePadding();
				int textWidth = (int)getPaint().measureText(getText().toString());
				int padding = getPaddingLeft() + getPaddingRight();
				final int allWidth = drawableWidth + drawablesPadding + textWidth + padding;
				// Example: a width of 200 with a 24px drawable, an 8px gap, 80px of text and 16px
				// of padding gives allWidth 128, so the drawing shifts right by 36px.
				final int drawableStart = (getWidth() - allWidth) / 2;
				canvas.save();
				canvas.translate(drawableStart, 0);
				super.onDraw(canvas);
				canvas.restore();
			} else {
				super.onDraw(canvas);
			}
		} else {
			super.onDraw(canvas);
		}
	}
}
