/*
 * Shrinks a TextView's text size until its wrapped text fits the view's inner height. On each
 * layout pass, refitText measures the text with a StaticLayout built from the current paint, the
 * inner width and the spacing saved by setLineSpacing, then lowers the pixel size one step at a
 * time. It starts from the current size, so the text is never made larger again.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {
	private final float minTextSize = 10; 
	
	private float add = 0;
	private float mult = 1;
	
	public AutoFitTextView(Context context) {
		this(context, null);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void refitText() {
		if (getTextAreaSize() <= 0) return;

		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float trySize = getTextSize();
		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		while (getTextAreaSize() > availableHeight) {
			// Stops at the 10px floor even if the text still overflows; for example, at 11px the
			// check 11 - 1 <= 10 is true, so the size becomes 10 and the loop ends.
			if (trySize -1 <= minTextSize) {
				trySize = minTextSize;
				break;
			}
			
			setTextSize(TypedValue.COMPLEX_UNIT_PX, --trySize);
		}
		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		refitText();
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		this.add = add;
		this.mult = mult;
	}
	
	private int getTextAreaSize() {
		TextPaint textPaint = getPaint();
		int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		StaticLayout layout = new StaticLayout(getText(), textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, mult, add, false);
		return layout.getHeight();
	}
}
