package app.model;

/** An app registered to hear cross-app JSON (AppRegistry). */
public class AppEntry {
    public final String id;
    public final Listener listener;

    public AppEntry(String id, Listener listener) {
        this.id = id;
        this.listener = listener;
    }

    public interface Listener {
        /** New settings JSON. */
        void onUpdate(String rawJson, long orig);

        /** A report JSON. */
        void onReport(String rawJson, long orig);
    }
}
