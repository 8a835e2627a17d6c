/*
 * Switches each newly created activity that requests orientation 3 to orientation 1, and leaves
 * other requests untouched.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle

class PortraitLockCallbacks : ActivityCallbacksAdapter() {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Replaces the "behind" orientation (3) with portrait (1)
        if (activity.requestedOrientation == 3) {
            // Any throwable from the setter is swallowed, so activity creation goes on.
            try {
                activity.requestedOrientation = 1
            } catch (th: Throwable) {}
        }
    }
}
