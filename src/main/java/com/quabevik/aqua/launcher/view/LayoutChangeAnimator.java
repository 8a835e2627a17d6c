/*
 * Animates each child of a ViewGroup from its previous position to its new one after a layout
 * pass. When root is null it reacts to any ViewGroup it listens to; otherwise it reacts only to
 * root. animateChildren offsets each moved, visible child by a translation so it appears unmoved,
 * then animates that translation back to zero over 200 ms. Cached positions of children that are
 * no longer seen go back to a static pool shared by all instances.
 */
package com.quabevik.aqua.launcher.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LayoutChangeAnimator implements View.OnLayoutChangeListener {
	public static class CachedPosition {
		public int left;
		public int top;

		public static int poolSize;
		/**
		 * The pool holds at most 50 entries, and any extra entries are dropped. poolSize counts
		 * the filled slots from index 0.
		 */
		public static CachedPosition[] pool = new CachedPosition[50];
	}

	public Map<View, CachedPosition> positions = new HashMap<View, CachedPosition>();
	public Collection<View> staleViews = new HashSet<View>();
	public ViewGroup root;
	public Interpolator interpolator = new AccelerateDecelerateInterpolator();

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (root == null) {
			if (v instanceof ViewGroup)
				animateChildren((ViewGroup)v);

			return;
		}

		if (v == root)
			animateChildren(root);
	}

	public final void animateChildren(ViewGroup root) {
		// Every tracked view starts out stale. Visible children already tracked are removed below,
		// and whatever remains is dropped at the end.
		staleViews.addAll(positions.keySet());

		int count = root.getChildCount();
		for (int i = 0 ; i < count ; i++) {
			View child = root.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE)
				continue;
			CachedPosition lastPos = positions.get(child);

			// On a child's first sighting its position is only recorded, and nothing is animated.
			if (lastPos == null) {
				if (CachedPosition.poolSize > 0) {
					lastPos = CachedPosition.pool[--CachedPosition.poolSize];
					// Clearing the slot stops the pool from referencing an entry that is now in
					// use.
					CachedPosition.pool[CachedPosition.poolSize] = null;
				} else {
					lastPos = new CachedPosition();
				}

				lastPos.left = child.getLeft();
				lastPos.top = child.getTop();
				positions.put(child, lastPos);

				continue;
			}

			staleViews.remove(child);

			if (child.getLeft() == lastPos.left && child.getTop() == lastPos.top)
				continue;

			// Adding the current translation lets a child caught mid-animation continue from where
			// it is drawn. For example, old left 100, translationX 20 and new left 150 give fromX
			// 120 and a new translation of -30.
			float fromX = lastPos.left + child.getTranslationX();
			float fromY = lastPos.top + child.getTranslationY();

			lastPos.left = child.getLeft();
			lastPos.top = child.getTop();
			child.setTranslationX(fromX-lastPos.left);
			child.setTranslationY(fromY-lastPos.top);

			child.animate()
				.translationX(0)
				.translationY(0)
				.setDuration(200)
				.setInterpolator(interpolator)
				.start();
		}

		if (staleViews.size() > 0) {
			for (View v : staleViews) {
				// Cancelling and zeroing the translation keeps a hidden or removed child from
				// staying offset.
				v.animate().cancel();
				CachedPosition pos = positions.remove(v);
				if (CachedPosition.poolSize < CachedPosition.pool.length)
					CachedPosition.pool[CachedPosition.poolSize++] = pos;
				v.setTranslationX(0);
				v.setTranslationY(0);
			}

			staleViews.clear();
		}
	}
}
