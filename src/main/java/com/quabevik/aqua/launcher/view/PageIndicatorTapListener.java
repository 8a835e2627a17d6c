package com.quabevik.aqua.launcher.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PageIndicatorTapListener extends GestureDetector.SimpleOnGestureListener {
	public final PageIndicatorView indicator;

	public PageIndicatorTapListener(PageIndicatorView indicator) {
		this.indicator = indicator;
	}

	/**
	 * The tap is consumed whether or not a listener is set.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (indicator.gestureListener != null) {
			int posX = (int) e.getX();

			int curX = indicator.getPaddingLeft();

			// a tap past all items selects the last page
			int targetPage = indicator.pageCount - 1;
			for (int i = 0; i < indicator.items.size(); i++) {
				PageIndicatorView.PageIndicatorItem item = indicator.items.get(i);
				int dw = item.drawable.getIntrinsicWidth();
				int pageSpacing = indicator.pageSpacing;

				// Each item's hit area reaches halfway into the spacing after it.
				int nextX = curX + dw + (pageSpacing / 2);

				// an item with page -2 steps to the next page wherever the tap is
				if (item.page == -2) {
					targetPage = indicator.currentPage + 1;
					break;
				}

				if (posX < nextX) {
					// an item with page -1 steps to the previous page
					if (item.page != -1)
						targetPage = item.page;
					else
						targetPage = indicator.currentPage - 1;
					break;
				}

				curX += dw + pageSpacing;
			}

			// targetPage is passed on unclamped, so stepping items can yield -1 or pageCount.
			indicator.gestureListener.onPageSelected(targetPage);

			return true;
		}

		return true;
	}
}
