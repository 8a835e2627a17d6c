package com.quabevik.aqua.homepackbuzz.client.api.progress;

/**
 * Told how far an upload or download has got: current bytes out of max.
 */
public interface ProgressListener {
	void onProgressUpdate(long current, long max);
}
