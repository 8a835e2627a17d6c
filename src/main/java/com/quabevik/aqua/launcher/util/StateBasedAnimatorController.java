/*
 * Keeps one named state and plays the animator the adapter supplies for each change of state.
 * setState cancels any running animator before starting the next one, and a shared listener tracks
 * whether the current animator is running, so isTouchable consults the adapter only while it is.
 */
package com.quabevik.aqua.launcher.util;

import android.animation.Animator;
import android.text.TextUtils;

public class StateBasedAnimatorController {

	private String curState;
	private Animator curAnimator;
	private boolean doingAnimation;
	
	private final AnimatorAdapter adapter;
	
	public interface AnimatorAdapter {
		public Animator getAnimator(String state, String prevState);
		public boolean canTouchableWhileAnimating(String state);
	}
	
	public StateBasedAnimatorController(AnimatorAdapter adapter) {
		this.adapter = adapter;
	}
	
	public boolean setState(String state) {
		// Setting the same state again (null to null included) returns false and leaves a running
		// animation untouched.
		if (TextUtils.equals(curState, state))
			return false;
		
		final String prevState = curState;
		
		// On cancel, the listener's onAnimationEnd still sees this animator as current, so
		// doingAnimation is cleared and the listener is removed.
		if (curAnimator != null) {
			curAnimator.cancel();
			curAnimator = null;
		}
		
		Animator animator = adapter.getAnimator(state, prevState);
		
		curState = state;
		curAnimator = animator;
		// A null animator switches the state without any animation.
		if (animator != null) {
			animator.addListener(listener);
			animator.start();
		}
		
		return true;
	}
	
	public boolean isTouchable() {
		return !doingAnimation ? true : adapter.canTouchableWhileAnimating(curState);
	}
	
	public String getCurState() {
		return curState;
	}
	
	private final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			// Callbacks from an animator that is no longer current are ignored.
			if (curAnimator == null || curAnimator == animation)
				doingAnimation = true;
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			if (curAnimator == null || curAnimator == animation)
				doingAnimation = false;
			animation.removeListener(this);
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};
}
