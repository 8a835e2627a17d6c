package com.quabevik.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once showProgress() is called, draws a spinning arc in place of its text.
 * Callers read inProgress to ignore taps while the work it started is still running.
 */
public class ProgressButton extends Button {
	public boolean inProgress;
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		arcPaint.setStyle(Paint.Style.STROKE);
	}

	public void showProgress() {
		inProgress = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!inProgress) {
			super.onDraw(canvas);
			return;
		}
		// The arc takes the text colour and sits centred, sized to the text height.
		float size = getTextSize();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		arcPaint.setColor(getCurrentTextColor());
		arcPaint.setStrokeWidth(size / 8f);
		arcBounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
		// One turn per second, redrawn until the button leaves the progress state.
		float start = (System.currentTimeMillis() % 1000L) * 0.36f;
		canvas.drawArc(arcBounds, start, 270f, false, arcPaint);
		postInvalidateOnAnimation();
	}
}
