/*
 * Draws a dragged item as a bitmap-backed view that follows the pointer by translation, and builds
 * a padded outline copy of its image. The constructor takes the given bitmap or a launcher-icon
 * fallback and sizes the layout params from it. During a drag, move positions the view and the
 * zoom animators scale it. On drop, setDropAreaRect followed by startAlignMoveAnimation glides the
 * view onto the centre of the drop area.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.libcore.R;

@SuppressLint("ViewConstructor")
public class DragView extends View {
	private Bitmap bitmap;
	private Bitmap outlineBitmap;
	
	private static ShadowRenderer sOutlineHelper = new ShadowRenderer();
	
	/**
	 * Pointer position inside the bitmap; move subtracts it so that point stays under the given
	 * coordinates.
	 */
	private int offsetX;
	private int offsetY;
	
	/**
	 * Distance from the drop area's centred corner when the align animation starts; the animation
	 * scales it down to zero.
	 */
	private float remainMoveBackX;
	private float remainMoveBackY;

	private float scaleX;
	private float scaleY;
	
	private Rect dropAreaRect;
	
	private Paint paint = new Paint();
	
	public DragView(Context context, Bitmap bitmap, int offsetX, int offsetY) {
		super(context);
		initDragView(bitmap, offsetX, offsetY);
	}

	protected void initDragView(Bitmap bitmap, int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		// With no bitmap and no BitmapDrawable icon, the view still gets square icon-sized layout
		// params but draws nothing.
		if (bitmap == null)
			bitmap = getFallbackBitmap();
		
		DragLayer.LayoutParams lp;
		if (bitmap != null) {
			lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		} else {
			int size = getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
			lp = new DragLayer.LayoutParams(size, size);
		}
		setLayoutParams(lp);
		
		if (bitmap != null) {
			this.bitmap = bitmap;
			outlineBitmap = createOutlineBitmap(bitmap);
		}
	}
	
	protected Bitmap getFallbackBitmap() {
		Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_launcher);
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		return null;
	}

	public Bitmap getOutlineBitmap() {
		return outlineBitmap;
	}
	
	/**
	 * Copies the image into a same-size ARGB_8888 bitmap, shrunk to leave a 4-pixel margin split
	 * over both sides, then passes it to the shared outline renderer. Any Throwable, including one
	 * from a null source, yields null.
	 */
	public static Bitmap createOutlineBitmap(Bitmap sourceBitmap) {
		try {
			Canvas canvas = new Canvas();
			
			int outlineOffset = 4;
			
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();
			
			Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			
			// For a 100x80 source, x = 96/100 = 0.96 and y = 76/80 = 0.95, so a ratio of 0.95
			// gives a 95x76 image offset by (2, 2).
			float x = (float)(width - outlineOffset) / sourceBitmap.getWidth();
			float y = (float)(height - outlineOffset) / sourceBitmap.getHeight();
			float ratio = Math.min(x, y);
			
			int w = (int) (sourceBitmap.getWidth() * ratio);
			int h = (int) (sourceBitmap.getHeight() * ratio);
			
			Rect dest = new Rect(0, 0, w, h);
			
			dest.offset((width - w) / 2, (height - h) / 2);

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			canvas.drawBitmap(sourceBitmap, src, dest, null);
			
			int outlineColor = 0xffe4e4e4;
			sOutlineHelper.drawOutline(bitmap, canvas, outlineColor, outlineColor);
			
			canvas.setBitmap(null);
			
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public DragLayer.LayoutParams getLayoutParams() {
		return (DragLayer.LayoutParams)super.getLayoutParams();
	}
	
	/**
	 * Translation, not layout, moves the view: a pointer at (300, 200) with offset (40, 30) puts
	 * its top-left at (260, 170).
	 */
	public void move(int x, int y) {
		getLayoutParams();
		setTranslationX(x - offsetX);
		setTranslationY(y - offsetY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bitmap != null)
			setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, 0, 0, paint);
	}
	
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
		invalidate();
	}
	
	public void setMaskFilter(MaskFilter filter) {
		paint.setMaskFilter(filter);
		invalidate();
	}

	/**
	 * The rect is kept by reference, and startAlignMoveAnimation later centres it in place, so the
	 * caller's object changes.
	 */
	public void setDropAreaRect(Rect dropAreaRect) {
		this.dropAreaRect = dropAreaRect;
	}
	
	public void startAlignMoveAnimation(Animator.AnimatorListener animatorListener) {
		// With no target area, the listener is told at once that the animation ended, and it
		// receives a null animation.
		if (dropAreaRect == null) {
			animatorListener.onAnimationEnd(null);
			return;
		}
		
		ValueAnimator animator = new ValueAnimator();
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setFloatValues(1.0f, 0.0f);
		animator.setDuration(150);

		animator.addListener(animatorListener);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float)animation.getAnimatedValue();
				if (value != null) {
					setTranslationX(dropAreaRect.left + remainMoveBackX * value);
					setTranslationY(dropAreaRect.top + remainMoveBackY * value);
				}
			}
		});
			
		// This must come before the remaining distance is taken, which is measured from the
		// centred corner. Example: translationX 260 and a centred left of 210 give 50, so at value
		// 0.5 the view sits at 235.
		computeCenter(dropAreaRect);
		
		remainMoveBackX = getTranslationX() - dropAreaRect.left;
		remainMoveBackY = getTranslationY() - dropAreaRect.top;
		
		animator.start();
	}
	
	private void computeCenter(Rect dropRect) {
		// Shrinks the rect evenly to the view's size. A 120-wide area and a 100-wide view move
		// left in and right out by 10; integer halving keeps one extra pixel when the difference
		// is odd.
		int width = (dropRect.width() - getWidth()) / 2;
		int height = (dropRect.height() - getHeight()) / 2;
		
		dropRect.left += width;
		dropRect.top += height;
		dropRect.right -= width;
		dropRect.bottom -= height;
	}
	
	public void startZoomInAnimation() {
		ValueAnimator zoomInAnimator = zoomAnimator(1, 1.1f);
		zoomInAnimator.start();
	}
	
	public void startZoomOutAnimation() {
		ValueAnimator zoomOutAnimator = zoomAnimator(1, 0.9f);
		zoomOutAnimator.start();
	}
	
	public void startDeleteZoomOutAnimation(Animator.AnimatorListener finishListener) {
		ValueAnimator zoomOutAnimator = zoomAnimator(finishListener, 1, 0.0f);
		zoomOutAnimator.start();
	}
	
	public ValueAnimator zoomAnimator(final float... values) {
		return zoomAnimator(null, values);
	}
	
	/**
	 * The base scale is read when the animator is built, not when it starts, so the first frame
	 * overwrites any scale change made in between. Values 1 to 0 shrink the view to nothing before
	 * finishListener runs.
	 */
	public ValueAnimator zoomAnimator(Animator.AnimatorListener finishListener, final float... values) {
		ValueAnimator animator = new ValueAnimator();
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setFloatValues(values);
		animator.setDuration(150);

		if (finishListener != null)
			animator.addListener(finishListener);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float)animation.getAnimatedValue();
				if (value != null) {
					setScaleX(scaleX * value);
					setScaleY(scaleY * value);
				}
			}
		});

		scaleX = getScaleX();
		scaleY = getScaleY();

		return animator;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
