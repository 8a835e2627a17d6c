/*
 * Wraps GestureDetector to pass double taps through and to sort flings into four directions for
 * OnGestureListener. A fling counts only when it covers a tenth of the display height along some
 * axis, and then its angle chooses vertical or horizontal.
 */
package com.quabevik.aqua.launcher.util.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleTouchGestureDetector implements Detector {
	private OnGestureListener gestureListener;
	private GestureDetector gestureDetector;

	/**
	 * Read once at construction and not refreshed later.
	 */
	private int dispWidth;
	private int dispHeight;
	private int flingGestureDetectionDistance;

	class InternalGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR = 45;		
		
		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			return gestureListener.onDoubleTap(ev);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isFlinged = false;
			
			float fromX;
			float fromY;
			// With no first event, the start is taken from the screen edge opposite the fling. The
			// velocity magnitudes are compared to pick the axis.
			if (e1 == null) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// For example, a fast rightward fling with no first event is taken to start at
					// x=0.
					fromX = velocityX > 0 ? 0 : dispWidth;
					fromY = e2.getY();
				} else {
					fromX = e2.getX();
					fromY = velocityY > 0 ? 0 : dispHeight;
				}
			} else {
				fromX = e1.getX();
				fromY = e1.getY();
			}
			float toX = e2.getX();
			float toY = e2.getY();
			
			float dx = toX - fromX;
			float dy = toY - fromY;
			float posGradientDx = Math.abs(dx);
			float posGradientDy = Math.abs(dy);
				
			// For example, with a height of 1920 the threshold is 192. A fling from (100,500) to
			// (400,560) gives dx=300 and an angle near 11 degrees, so it is a right fling.
			boolean isDistanceXPassed = posGradientDx >= flingGestureDetectionDistance; 
			boolean isDistanceYPassed = posGradientDy >= flingGestureDetectionDistance;
			
			if (isDistanceXPassed || isDistanceYPassed) {	
				double vectorDegree = Math.toDegrees(Math.atan2(posGradientDy, posGradientDx));
				// A vector at exactly 45 degrees, or one with zero movement on the chosen axis,
				// reports no fling.
				if (vectorDegree > GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR) {
					if (dy > 0) {
						isFlinged = gestureListener.onFlingDown(e1, e2);
					} else if (dy < 0) {
						isFlinged = gestureListener.onFlingUp(e1, e2);
					}
				} else if (vectorDegree < GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR) {
					if (dx > 0) {
						isFlinged = gestureListener.onFlingRight(e1, e2);
					} else if (dx < 0) {
						isFlinged = gestureListener.onFlingLeft(e1, e2);
					}
				}
			}
			
			return isFlinged;
		}
	}
	
	public interface OnGestureListener {
		boolean onFlingRight(MotionEvent ev1, MotionEvent ev2);
		boolean onFlingLeft(MotionEvent ev1, MotionEvent ev2);
		boolean onFlingUp(MotionEvent ev1, MotionEvent ev2);
		boolean onFlingDown(MotionEvent ev1, MotionEvent ev2);
		boolean onDoubleTap(MotionEvent ev);
	}
	
	public SingleTouchGestureDetector(Context context, OnGestureListener gestureListener) {
		
		if (gestureListener == null) {
			throw new IllegalArgumentException("gestureListener cannot be null");
		}
		
		dispWidth = context.getResources().getDisplayMetrics().widthPixels;
		dispHeight = context.getResources().getDisplayMetrics().heightPixels; 
		this.gestureListener = gestureListener;
		this.gestureDetector = new GestureDetector(context, new InternalGestureListener());

		// Height-based, and used for both axes.
		flingGestureDetectionDistance = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.1f);
	}

	@Override
	public boolean detectGesture(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public void cancel() {
		//make fake cancel event
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// Sending ACTION_CANCEL makes GestureDetector drop any pending tap or fling tracking.
		gestureDetector.onTouchEvent(ev);
		ev.recycle();
	}
}
