/*
 * Shared progress and cancellation state for one loading run: progress(n) adds n to the counter,
 * setProgress replaces it, and cancelLoading sets a flag that no method here clears.
 */
package com.quabevik.aqua.launcher.model;

public class LoaderContext {
	private int progressMax;
	private int progress;
	private boolean cancelled;
	
	public void cancelLoading() {
		this.cancelled = true;
	}
	
	public int getProgress() {
		return progress;
	}

	public int getProgressMax() {
		return progressMax;
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
	public void progress(int progress) {
		this.progress += progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
	}
}
