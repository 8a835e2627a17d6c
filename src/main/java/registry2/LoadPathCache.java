/*
 * Holds load paths keyed by Key, a shared placeholder path, and a key slot that can be swapped
 * atomically. No lookup logic is defined here.
 */
package registry2;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import cachekey.Key;
import collection.SimpleMap;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public class LoadPathCache {
    // Placeholder path whose single decode path has no decoders
    public static final LoadPath<?, ?, ?> EMPTY_PATH = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);
    public final SimpleMap<Key, LoadPath<?, ?, ?>> loadPaths = new SimpleMap<>();
    /**
     * Can be read and replaced from several threads without locking.
     */
    public final AtomicReference<Key> cachedKey = new AtomicReference<>();
}
