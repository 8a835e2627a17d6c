/*
 * An ImageView that draws its image and then outlines it with a translucent stroke. For a
 * DynamicRectDrawable the outline follows the drawable's draw rectangle in white; for any other
 * drawable it follows the canvas clip bounds in black.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.DynamicRectDrawable;

public class StrokeImageView extends ImageView {

	/**
	 * Every onDraw call reuses these rather than allocating new ones each frame.
	 */
	private Paint p = new Paint();
	private Rect clipBound = new Rect();
	/**
	 * The stroke width in whole pixels, read once from a dimension resource when the view is
	 * constructed.
	 */
	private float strokeSize = getResources().getDimensionPixelSize(R.dimen.fenrevio_timeline_cardview_stroke);

	public StrokeImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline is drawn after the image, so it sits on top of it.
		super.onDraw(canvas);

		Drawable d = getDrawable();

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeSize);

		if (d instanceof DynamicRectDrawable) {
			DynamicRectDrawable dr = (DynamicRectDrawable)d;
			p.setColor(getResources().getColor(R.color.white_26ffffff));
			clipBound.set(dr.getDrawRect());
		} else {
			p.setColor(getResources().getColor(R.color.black_26000000));
			canvas.getClipBounds(clipBound);
		}

		canvas.drawRect(clipBound, p);
	}
}
