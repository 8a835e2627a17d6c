/*
 * Turns touch events into two-finger gestures. Horizontal and vertical glides are judged from how
 * far each of the first two pointers has moved since ACTION_POINTER_DOWN, and zoom-out is detected
 * through a ScaleGestureDetector. detectGesture feeds the event to the scale detector only when
 * the glide check returns false. The OnGestureListener's boolean return decides whether a
 * recognized gesture counts as detected.
 */
package com.quabevik.aqua.launcher.util.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class MultiTouchGestureDetector implements Detector {

	private static final String TAG = "MultiTouchDetector";
	private static final boolean DEBUG = false;
	public static final float DEFAULT_ZOOM_OUT_SCALE_VALUE = 0.9f;
	/**
	 * The limit, in degrees, on the angle between each finger's movement and the horizontal axis.
	 */
	private static final int DIRECTIONAL_GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR = 45;
	
	/**
	 * Static and shared by all instances, with -1 meaning unset. The first constructor fills both:
	 * vertical from the scaled system touch slop, horizontal with a fixed 50 pixels.
	 */
	protected static int horizontalTouchSlop = -1;
	protected static int verticalTouchSlop = -1;
	
	private float downX0;
	private float downY0;
	private float downX1;
	private float downY1;
	
	private boolean isDirectionalGestureDetected;
	private boolean touchSlopPassed = false;
	
	private ScaleGestureDetector scaleGestureDetector;
	private boolean isZoomOutDetected;
	private float zoomOutDetectScaleValue = DEFAULT_ZOOM_OUT_SCALE_VALUE;

	private OnGestureListener gestureListener;

	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = 
		new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				//detect zoom out 
				if (scaleFactor < zoomOutDetectScaleValue) {
					isZoomOutDetected = true;
				}
				
				gestureListener.onScale(scaleFactor);
				
				// Returning true makes ScaleGestureDetector reset its baseline; returning false
				// lets the factor keep accumulating. With 0.9, a factor of 0.85 both flags
				// zoom-out and returns true, while 1.05 stays inside 0.9 to 1.1 and accumulates.
				if (Math.abs(1 - scaleFactor) > (1 - zoomOutDetectScaleValue)) {
					return true;
				}
				return false;
			}
			
	};
	public MultiTouchGestureDetector(Context context, OnGestureListener gestureListener) {
		
		if (gestureListener == null) {
			throw new IllegalArgumentException("getstureListener cannot be null");
		}
		
		this.gestureListener = gestureListener;
		if (verticalTouchSlop == -1) {
			final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
			verticalTouchSlop = viewConfiguration.getScaledTouchSlop();
		}
		
		if (horizontalTouchSlop == -1) {
			horizontalTouchSlop = 50; 
		} 
		

		initZoomGestureDetector(context);
	}

	/**
	 * Also sets the band used by onScale to decide when to reset the scale baseline.
	 */
	public void setZoomOutScaleValue(float detectValue) {
		zoomOutDetectScaleValue = detectValue;
	}
	
	public float getZoomOutDetectScaleValue() {
		return zoomOutDetectScaleValue;
	}
	
	@Override
	public boolean detectGesture(MotionEvent ev) {
		boolean isDetected = isDirectionalGesture(ev);
		if (!isDetected) {
			isDetected = isZoomOutGesture(ev);
 		}
		
		return isDetected;
	}
	
	@Override
	public void cancel () {
		// This synthetic ACTION_CANCEL clears the glide result and passes the cancel on to the
		// scale detector.
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		detectGesture(ev);
		ev.recycle();
	}
	
	private boolean isDirectionalGesture(MotionEvent ev) {
		final int action = ev.getActionMasked();
		
		switch (action) {
		// Only pointers 0 and 1 are used; a third finger re-records the start points from the
		// first two.
		case MotionEvent.ACTION_POINTER_DOWN:
			isDirectionalGestureDetected = false;
			touchSlopPassed = false;
			downX0 = ev.getX(0);
			downY0 = ev.getY(0);
			downX1 = ev.getX(1);
			downY1 = ev.getY(1);
			break;
		case MotionEvent.ACTION_MOVE:
			final int pointerCount = ev.getPointerCount();
			// After a detection, the result stays true for later moves until the next
			// ACTION_DOWN, ACTION_POINTER_DOWN or ACTION_CANCEL.
			if(pointerCount == 2 && !isDirectionalGestureDetected) {
				final float moveX0 = ev.getX(0); 
				final float moveY0 = ev.getY(0);
				final float moveX1 = ev.getX(1); 
				final float moveY1 = ev.getY(1);
				final int dx0 = (int)(moveX0 - downX0);
				final int dy0 = (int)(moveY0 - downY0);
				final int dx1 = (int)(moveX1 - downX1);
				final int dy1 = (int)(moveY1 - downY1);
				
				// Once passed, the slop stays passed until the next pointer-down. Each later move
				// re-tests the direction until one is detected.
				if (!touchSlopPassed && testTouchSlopPassed(dx0, dy0, dx1, dy1)) {
					touchSlopPassed = true;
				} 
				if (touchSlopPassed) {
					isDirectionalGestureDetected = onDetectDirectionalGesture(dx0, dy0, dx1, dy1);
				}
			}
			break;
			
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
			isDirectionalGestureDetected = false;
			break;
		}
		
		return isDirectionalGestureDetected;
	}
	
	/**
	 * Both fingers must agree. For example, dx=80 and dy=20 gives about 14 degrees with dx over
	 * 50, so it is horizontal. dx=10 and dy=-60 gives about 80 degrees, so it is up if 60 exceeds
	 * the vertical slop. Exactly 45 degrees, or fingers moving opposite ways vertically, reports
	 * nothing.
	 */
	private boolean onDetectDirectionalGesture(int dx0, int dy0, int dx1, int dy1) { 
		boolean result = false;
		
		float posGradientDx0 = Math.abs(dx0);
		float posGradientDy0 = Math.abs(dy0);
		float posGradientDx1 = Math.abs(dx1);
		float posGradientDy1 = Math.abs(dy1);
				
		boolean isSlopXPassed = posGradientDx0 > horizontalTouchSlop && posGradientDx1 > horizontalTouchSlop; 
		boolean isSlopYPassed = posGradientDy0 > verticalTouchSlop && posGradientDy1 > verticalTouchSlop; 
		
		if (isSlopXPassed &&
				Math.toDegrees(Math.atan2(posGradientDy0, posGradientDx0)) < DIRECTIONAL_GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR &&
				Math.toDegrees(Math.atan2(posGradientDy1, posGradientDx1)) < DIRECTIONAL_GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR) {
			 result = gestureListener.onGlideTwoFingerHorizontally();
		} else if (isSlopYPassed &&
				Math.toDegrees(Math.atan2(posGradientDy0, posGradientDx0)) > DIRECTIONAL_GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR &&
				Math.toDegrees(Math.atan2(posGradientDy1, posGradientDx1)) > DIRECTIONAL_GESTURE_ACCEPTABLE_DEGREE_BETWEEN_VECTOR) {
			if (dy0 < 0 && dy1 < 0) {
				result = gestureListener.onGlideUpTwoFinger();
			} else if (dy0 > 0 && dy1 > 0) {
				result = gestureListener.onGlideDownTwoFinger();
			}
		}
		return result;
	}
	
	private void initZoomGestureDetector(Context context) {
		scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
	}

	private boolean isZoomOutGesture(MotionEvent ev) {
		// Reset on each call, so the result is true only when this event triggered a zoom-out and
		// the listener accepted it.
		isZoomOutDetected = false;
		scaleGestureDetector.onTouchEvent(ev);

		if(isZoomOutDetected) {
			isZoomOutDetected = gestureListener.onZoomOut();
		} 
		
		return isZoomOutDetected;
	}
	
	/**
	 * Each finger must exceed the slop on at least one axis.
	 */
	private boolean testTouchSlopPassed(int dx0, int dy0, int dx1, int dy1) {
		return (Math.abs(dx0) > horizontalTouchSlop || Math.abs(dy0) > verticalTouchSlop) &&
				(Math.abs(dx1) > horizontalTouchSlop || Math.abs(dy1) > verticalTouchSlop);
	}
	public interface OnGestureListener {
		boolean onZoomOut();
		boolean onGlideUpTwoFinger();
		boolean onGlideDownTwoFinger();
		boolean onGlideTwoFingerHorizontally();
		void onScale(float scaleFactor);
	}
}
