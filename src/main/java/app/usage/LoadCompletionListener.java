package app.usage;

import app.login.LoginManager;

/**
 * Success and failure both mark the state loaded, so waiters are released either way.
 */
public class LoadCompletionListener implements LoginManager.LoginListener {
	public final RecommendationState state;

	public LoadCompletionListener(RecommendationState state) {
		this.state = state;
	}

	@Override
	public void onSuccess() {
		markLoaded();
	}

	@Override
	public void onFailure() {
		markLoaded();
	}

	public final void markLoaded() {
		// Setting and notifying under the state's monitor keeps a waiter from missing the signal.
		synchronized (state) {
			state.loaded = true;
			state.notifyAll();
		}
	}
}
