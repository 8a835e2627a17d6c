/*
 * Handle whose finish closes the started activity while its request is pending.
 */
package com.quabevik.common.art;

public interface PendingActivityResult {
	void finish();
}
