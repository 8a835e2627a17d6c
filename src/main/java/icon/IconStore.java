/*
 * IconApplier records each icon it applies here, and its isAvailable counts a key as applied when
 * get returns non-null.
 */
package icon;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.HashMap;
import java.util.Map;

/**
 * The icons applied through an IconApplier, by key.
 */
public class IconStore {
    public final Map<String, ImageData> applied = new HashMap<>();

    /**
     * Putting the same key again replaces its earlier image.
     */
    public void put(String key, ImageData imageData) {
        applied.put(key, imageData);
    }

    public ImageData get(String key) {
        return applied.get(key);
    }
}
