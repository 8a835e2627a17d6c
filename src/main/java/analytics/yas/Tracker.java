/*
 * Lifecycle callbacks, page and overlay event senders, and setters for the service and opt-type
 * values that are stamped on events.
 */
package analytics.yas;

import android.app.Activity;

import java.util.Map;

public interface Tracker {
    public abstract void onResume(final Activity activity);
    public abstract void onPause(final Activity activity);
    public abstract void onStart(final Activity activity);
    public abstract void onStop(final Activity activity);

    /**
     * isMeta asks for throttling. In YasTracker, a meta page event is dropped if another was sent
     * less than 5 s earlier.
     */
    public abstract void sendPageEvent(Map<String, Object> params, String hierarchyId, boolean isMeta);
    public abstract void sendOverlayEvent(Map<String, Object> params, String hierarchyId, boolean isMeta);

    public abstract void setService(String service);
    public abstract void setOptType(String optType);
}
