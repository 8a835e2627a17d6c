/*
 * Marks a RecommendationState as loaded whether the container load succeeds or fails, and wakes
 * every thread waiting on that state.
 */
package app.usage;

import com.quabevik.common.analytics.UserEventTracker;

public class LoadCompletionListener implements UserEventTracker.LoadCallback {
	public final RecommendationState state;

	public LoadCompletionListener(RecommendationState state) {
		this.state = state;
	}

	@Override
	public void onSuccess() {
		markLoaded();
	}

	@Override
	public void onFailed() {
		markLoaded();
	}

	public final void markLoaded() {
		// Setting the flag while holding the state's monitor lets waiters recheck loaded after
		// notifyAll without missing the change.
		synchronized (state) {
			state.loaded = true;
			state.notifyAll();
		}
	}
}
