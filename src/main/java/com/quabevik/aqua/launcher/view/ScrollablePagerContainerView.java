/*
 * Sits inside a page of a CustomViewPager and decides during touch interception whether a
 * horizontal move belongs to that page or to the pager. A page view implementing SwipeHandler is
 * asked first; when it declines, the container drives the pager itself with fake drags, ended on
 * up or cancel. setPager must be called before touches arrive, since the pager is used without a
 * null check.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quabevik.common.ui.view.CustomViewPager;

/**
 * ScrollablePager 의 특정 Page 내의 요소들이 좌/우 swipe 지원이 필요할 때 예외적으로 사용되는 ViewGroup
 */
public class ScrollablePagerContainerView extends FrameLayout {
	public interface SwipeHandler {
		boolean onSwipe(int direction);
	}

	public CustomViewPager pager;
	public float downX = 0;
	public int scrolledAmount;
	public boolean pagerScrollingEnabled = true;

	public ScrollablePagerContainerView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	public void onFinishInflate() {
	}

	public int viewWidth;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pagerScrollingEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean ret = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				viewWidth = getWidth();
				break;
			case MotionEvent.ACTION_MOVE:
				boolean swipingLeft = downX - ev.getX() > 0;
				// Nothing to page to when on the first item moving right or the last item moving
				// left.
				if ((pager.getCurrentItem() == 0 && !swipingLeft)
						|| (pager.getCurrentItem() == pager.getChildCount() - 1 && swipingLeft)) {
					break;
				}
				View view = pager.getChildAt(pager.getCurrentItem());
				if (view instanceof SwipeHandler) {
					// Direction is 1 for a leftward swipe, 0 otherwise; the pager takes over only
					// when the handler returns false.
					ret = !((SwipeHandler) view).onSwipe(swipingLeft ? 1 : 0);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				scrolledAmount = 0;
				downX = 0;
				if (pager.isFakeDragging()) {
					pager.endFakeDrag();
				}
				break;
		}

		if (ret) {
			float velocity = downX - ev.getX();
			int MIN_VELOCITY = 15;
			if (!pager.isFakeDragging()) {
				// A fake drag starts only after the finger has moved more than 15 px from downX;
				// smaller moves pass 2 to setTouchIntercept instead.
				boolean swipingLeft = Math.abs(velocity) > MIN_VELOCITY;
				if (swipingLeft) {
					pager.beginFakeDrag();
				} else {
					pager.setTouchIntercept(2);
					return super.onInterceptTouchEvent(ev);
				}
			}
			float pxToScoll = velocity;
			// Scales the distance by the width rounded down to hundreds, e.g. width 1080 gives
			// 1080/100 = 10, so 108 px becomes 108/1080*10*100 = 100.
			int scrollX = (int) (pxToScoll / getWidth() * (viewWidth / 100) * 100);
			// Only the change since the last call is dragged; its sign is flipped, so a leftward
			// finger move drags the pager by a negative amount.
			int amt = scrollX - scrolledAmount;

			if (pxToScoll > 0) {
				amt *= -1;
			} else {
				amt *= -1;
			}
			pager.fakeDragBy(amt);
			scrolledAmount = scrollX;

			pager.setTouchIntercept(1);
			return super.onInterceptTouchEvent(ev);
		}
		pager.setTouchIntercept(2);
		return super.onInterceptTouchEvent(ev);
	}

	public void setEnablePagerScrolling(boolean enabled) {
		this.pagerScrollingEnabled = enabled;
	}

	public void setPager(CustomViewPager pager) {
		this.pager = pager;
	}
}
