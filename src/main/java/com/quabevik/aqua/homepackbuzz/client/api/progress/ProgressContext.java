/*
 * Keeps a running byte count against an expected total and passes each increment to an optional
 * listener as (current, total).
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

public class ProgressContext {
	
	private final ProgressListener listener;
	private long total;
	private long current;
	
	public ProgressContext(ProgressListener listener) {
		this.listener = listener;
	}
	
	public ProgressContext(ProgressListener listener, long total) {
		this(listener);
		addTotal(total);
	}
	
	public void clearTotal() {
		total = 0;
	}
	
	public void addTotal(long total) {
		this.total += total;
	}
	
	public long getTotal() {
		return total;
	}
	
	/**
	 * Zero or negative counts, such as a -1 end-of-stream result, are dropped. A listener is
	 * called only when total is positive, so bytes for unknown sizes are counted without being
	 * reported.
	 */
	public void progress(int bytesToAdd) {
		if (bytesToAdd > 0) {
			current += bytesToAdd;
			
			if (listener != null && total > 0) {
				listener.onProgressUpdate(current, total);
			}
		}
	}
}
