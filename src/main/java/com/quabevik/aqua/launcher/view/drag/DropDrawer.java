/*
 * Paints drop-position highlights onto a host view. Four slots are reused in rotation, and each
 * draws a dim cell background and the dragged image scaled to fit the cell, faded by its own alpha
 * animator. Each changeDropLoacation fades the next slot in at the new rect while the previous
 * slot fades out from its current level, so quick moves cross-fade. The host calls draw from its
 * own drawing, and every animator frame invalidates the host view. Nothing shows until
 * setDropImage supplies an image.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

public class DropDrawer {
	private static final int NUMBER_OF_DROPS = 4;
	
	private DropDrawable[] dropDrawables = new DropDrawable[NUMBER_OF_DROPS];
	private View targetView;

	/**
	 * The slots are built in the body, after every field initializer has run, because their
	 * constructor needs targetView and animatorUpdateListener.
	 */
	public DropDrawer(View targetView) {
		this.targetView = targetView;
		// -1 means no slot has been shown yet; the first change uses slot 0 and skips the
		// fade-out.
		curDrwableIndex = -1;
		for (int i = 0; i < NUMBER_OF_DROPS; i++)
			dropDrawables[i] = new DropDrawable();
	}
	
	private static final long DURATION_ANI = 250;
	
	private int curDrwableIndex;
	
	class DropDrawable extends Drawable {
		private Drawable drawable;
		private int alpha = 255;
		private Rect dropRect = new Rect();

		private ValueAnimator alphaAnimator = new ValueAnimator();

		private Drawable cellDimDrawable;
		
		public DropDrawable() {
			alphaAnimator.addUpdateListener(animatorUpdateListener);
			
			cellDimDrawable = targetView.getContext().getResources().getDrawable(R.drawable.desktoppanel_dropcell_dim);
		}
		
		public void setDropDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
		
		public void setRect(Rect r) {
			dropRect.set(r);
		}
		
		@Override
		public void draw(Canvas canvas) {
			// Before any animation the animator reports no value, which counts as 0 and hides the
			// slot.
			float aniAlpha = getLastAnimatedValue();
			if (aniAlpha == 0) {
				return;
			}

			if (drawable == null)
				return;
			
			// Combines the set alpha with the fade: 255 at value 0.5 gives 127.
			int alpha = (int) (this.alpha * aniAlpha);
			
			canvas.save();
			{
				canvas.translate(dropRect.left, dropRect.top);
				
				if (cellDimDrawable != null) {
					// The dim cell fills the whole rect and is drawn before scaling, so
					// dropDrawableScale shrinks only the image.
					cellDimDrawable.setBounds(0, 0, dropRect.width(), dropRect.height());
					cellDimDrawable.setAlpha(alpha);
					cellDimDrawable.draw(canvas);
				}
				
				if (dropDrawableScale != 1.0f)
					canvas.scale(dropDrawableScale, dropDrawableScale);
				
				{
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					drawable.setAlpha(alpha);
					drawable.draw(canvas);
				}
			}
			canvas.restore();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
		
		@Override
		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
		public ValueAnimator getAlphaAnimator() {
			return alphaAnimator;
		}
		
		public float getLastAnimatedValue() {
			Float value = (Float)getAlphaAnimator().getAnimatedValue();
			return (value == null) ? 0f : value;
		}
	}

	private int dropDrawableWidth;
	private int dropDrawableHeight;
	
	/**
	 * Each slot gets its own wrapper around the same bitmap; the new size makes draw recompute the
	 * fit scale.
	 */
	public void setDropImage(Bitmap bitmap) {
		dropDrawableWidth = bitmap.getWidth();
		dropDrawableHeight = bitmap.getHeight();
		dropDrawableSizeInvalidated = true;
		
		for (int i = 0; i < NUMBER_OF_DROPS; i++)
			dropDrawables[i].setDropDrawable(new ScaledBitmapDrawable(bitmap));
	}
	
	private final Rect currentDropLocation = new Rect();
	private boolean dropDrawableSizeInvalidated = true;
	private float dropDrawableScale = 1f;
	private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			invalidate();
		}
	};
	
	public void draw(Canvas canvas) {
		// The scale is recomputed only after setDropImage marks it stale, using the rect current
		// at that draw. A 96x96 image in a 120x100 rect gives sx 1.25 and sy about 1.04, so 1.04
		// is used.
		if (dropDrawableSizeInvalidated) {
			Rect dropRect = currentDropLocation;
			
			float sx = 1.0f, sy = 1.0f;
			
			if (dropDrawableWidth != dropRect.width())
				sx = (float)dropRect.width() / dropDrawableWidth;
			
			if (dropDrawableHeight != dropRect.height())
				sy = (float)dropRect.height() / dropDrawableHeight;
			
			dropDrawableScale = Math.min(sx, sy);
			dropDrawableSizeInvalidated = false;
		}
		
		for (DropDrawable drawable : dropDrawables)
			drawable.draw(canvas);
	}

	public void changeDropLoacation(Rect dropRect) {
		int prevIndex = curDrwableIndex;
		
		// Advances round-robin 0, 1, 2, 3, 0. A slot that is reused while still animating is
		// cancelled and restarted from 0.
		int index = getNextDrawableIndex();
		
		DropDrawable drawable = dropDrawables[index];
		drawable.setRect(dropRect);
		currentDropLocation.set(dropRect);
		
		ValueAnimator alphaAnimator = drawable.getAlphaAnimator();
		alphaAnimator.cancel();
		alphaAnimator.setInterpolator(new DecelerateInterpolator());
		alphaAnimator.setDuration(DURATION_ANI);
		alphaAnimator.setFloatValues(0, 1);
		alphaAnimator.start();
		
		startDisappearAnim(prevIndex);
	}
	
	/**
	 * Fades every slot. With removeDropBitmap, each slot's image is cleared once its fade ends or
	 * is cancelled, or at once if nothing is running.
	 */
	public void disappearAll(boolean removeDropBitmap) {
		for (int i=0; i<NUMBER_OF_DROPS; i++)
			startDisappearAnim(i);

		if (removeDropBitmap) {
			for (int i=0; i<NUMBER_OF_DROPS; i++) {
				final DropDrawable dropDrawable = dropDrawables[i];
				if (dropDrawable.getAlphaAnimator().isStarted()) {
					dropDrawable.getAlphaAnimator().addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							dropDrawable.setDropDrawable(null);
							// Drops the animator's AnimatorListeners so this one-shot clear does
							// not fire after later fades.
							animation.removeAllListeners();
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							dropDrawable.setDropDrawable(null);
							animation.removeAllListeners();
						}
					});
				} else {
					dropDrawable.setDropDrawable(null);
				}
			}
		}
	}
	
	public void disappearAll() {
		disappearAll(false);
	}
	
	public void invalidate() {
		targetView.invalidate();
	}
	
	private int getNextDrawableIndex() {
		curDrwableIndex = (curDrwableIndex + 1) % NUMBER_OF_DROPS;
		return curDrwableIndex;
	}

	/**
	 * Reads the fade level before cancelling, then fades from it, so a slot at 0.6 fades from 0.6
	 * to 0 without a jump. A slot already at 0 is only stopped.
	 */
	private void startDisappearAnim(int index) {
		if (index == -1)
			return;
		
		DropDrawable drawable = dropDrawables[index];
		
		ValueAnimator alphaAnimator = drawable.getAlphaAnimator();
		float curValue = drawable.getLastAnimatedValue();
		
		alphaAnimator.cancel();
		
		if (curValue == 0)
			return;

		alphaAnimator.setInterpolator(new DecelerateInterpolator());
		alphaAnimator.setFloatValues(curValue, 0);
		alphaAnimator.setDuration(DURATION_ANI);
		alphaAnimator.start();
	}
}
