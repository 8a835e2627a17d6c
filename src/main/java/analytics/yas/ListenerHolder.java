/*
 * Holds the single Tracker that ActivityLifecycleForwarder reads. Null turns forwarding off.
 */
package analytics.yas;

public class ListenerHolder {
    public static Tracker listener = null;
}
