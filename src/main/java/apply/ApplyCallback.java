package apply;

/**
 * Told how applying an icon key ended.
 */
public interface ApplyCallback {
    /** The key whose icon was applied. */
    void onApplied(String key);

    /** No icon of the key (or of its fallback) is stored. */
    void onUnavailable(String key);
}
