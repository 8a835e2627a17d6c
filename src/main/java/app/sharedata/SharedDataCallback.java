/*
 * Receives the shared data a lookup produced, or null when none was obtained.
 */
package app.sharedata;

import jp.co.weltalin.cybevio.sdk.SharedData;

public interface SharedDataCallback {

	void onSharedData(SharedData sharedData);
}
