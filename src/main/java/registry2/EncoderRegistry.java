/*
 * Maps data classes to resource encoders by first match. getEncoder scans entries in list order
 * and returns the encoder of the first entry whose class is the requested class or a supertype of
 * it, or null if none matches.
 */
package registry2;

import java.util.ArrayList;
import java.util.List;

import app.option.ResourceEncoder;

public class EncoderRegistry {
    public static final class Entry<T> {
        public final Class<T> dataClass;
        public final ResourceEncoder<T> encoder;

        public Entry(Class<T> dataClass, ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }
    }

    public final List<Entry<?>> entries = new ArrayList<>();

    public synchronized <Z> ResourceEncoder<Z> getEncoder(Class<Z> dataClass) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Entry<?> entry = entries.get(i);
            // Order matters: an Object entry placed first would shadow every more specific entry.
            if (entry.dataClass.isAssignableFrom(dataClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        return null;
    }
}
