package icon;

import com.quabevik.aqua.launcher.model.ImageData;

import apply.ApplyCallback;
import app.fenrevio.icons.IconManager;

/**
 * Applies an icon by key (its uri): the icon must be stored in the icon manager; the applied one
 * is recorded in the store.
 */
public class IconApplier {
    public final IconManager iconManager;
    public final IconStore store;
    public final ApplyCallback defaultCallback;

    public IconApplier(IconManager iconManager, IconStore store, ApplyCallback defaultCallback) {
        this.iconManager = iconManager;
        this.store = store;
        this.defaultCallback = defaultCallback;
    }

    /** True when the key's icon is already applied. */
    public boolean isAvailable(String key) {
        return key != null && store.get(key) != null;
    }

    public void applyPrimary(String key, ApplyCallback callback) {
        if (!apply(key, callback))
            notifyUnavailable(key, callback);
    }

    /** Applies the secondary key's icon, or the primary one when the secondary is not stored. */
    public void applyWithFallback(String primaryKey, String secondaryKey, ApplyCallback callback) {
        if (!apply(secondaryKey, callback) && !apply(primaryKey, callback))
            notifyUnavailable(secondaryKey, callback);
    }

    private boolean apply(String key, ApplyCallback callback) {
        ImageData imageData = key == null ? null : iconManager.findImageByUri(key);
        if (imageData == null)
            return false;
        store.put(key, imageData);
        ApplyCallback target = callback != null ? callback : defaultCallback;
        if (target != null)
            target.onApplied(key);
        return true;
    }

    private void notifyUnavailable(String key, ApplyCallback callback) {
        ApplyCallback target = callback != null ? callback : defaultCallback;
        if (target != null)
            target.onUnavailable(key);
    }
}
