/*
 * Draws one bitmap stretched to the drawable's bounds, with bitmap filtering. fromDrawable turns
 * any Drawable into a bitmap, drawing non-bitmap drawables onto a new one. It then scales the
 * result to fit inside fitWidth by fitHeight, keeping the aspect ratio.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ScaledBitmapDrawable extends Drawable {
	public Bitmap bitmap;
	public int width;
	public int height;
	public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static ScaledBitmapDrawable fromDrawable(Drawable drawable, int fitWidth, int fitHeight) {
		Bitmap bitmap = null;
		// Bitmap-backed drawables reuse their bitmap instead of being redrawn.
		if (drawable instanceof ScaledBitmapDrawable) {
			bitmap = ((ScaledBitmapDrawable) drawable).bitmap;
		} else if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int bitmapWidth = drawable.getIntrinsicWidth();
			int bitmapHeight = drawable.getIntrinsicHeight();

			// drawables without an intrinsic size report 0 or -1
			if (bitmapWidth <= 0 || bitmapHeight <= 0) {
				bitmapWidth = fitWidth;
				bitmapHeight = fitHeight;
			} else {
				// Small non-bitmap drawables are drawn at fitted size rather than drawn small and
				// upscaled. Example: 24x24 into 96x48 gives ratio min(4, 2) = 2, so it is drawn at
				// 48x48.
				if (bitmapWidth < fitWidth && bitmapHeight < fitHeight) {
					float ratio = Math.min(fitWidth/(float)bitmapWidth,
							               fitHeight/(float)bitmapHeight);
					bitmapWidth *= ratio;
					bitmapHeight *= ratio;
				}
			}

			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bitmap);
			drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
			drawable.draw(cv);
		}

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight= bitmap.getHeight();
		// An exact-size bitmap is wrapped as it is, without scaling.
		if (bitmapWidth == fitWidth && bitmapHeight == fitHeight)
			return new ScaledBitmapDrawable(bitmap);

		// The result fits inside the box and may be smaller on one axis. For example, 200x100 into
		// 96x96 gives ratio 0.48 and 96x48. A small BitmapDrawable bitmap is scaled up the same
		// way.
		float ratio = Math.min(fitWidth/(float)bitmapWidth,
				               fitHeight/(float)bitmapHeight);
		bitmapWidth *= ratio;
		bitmapHeight*= ratio;
		bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);

		return new ScaledBitmapDrawable(bitmap);
	}

	public ScaledBitmapDrawable(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			width = 0;
			height = 0;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null)
			return;

		Rect bound = getBounds();
		// A null source rect uses the whole bitmap, stretched to the bounds whatever their aspect
		// ratio.
		canvas.drawBitmap(bitmap, null, bound, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// The bitmap's alpha is not inspected, so the drawable always reports translucent.
		return PixelFormat.TRANSLUCENT;
	}

}
