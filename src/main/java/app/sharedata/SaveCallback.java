/*
 * Signals that a shared-data save run has ended, by completion, timeout or bind failure.
 */
package app.sharedata;

public interface SaveCallback {

	void onDone();
}
