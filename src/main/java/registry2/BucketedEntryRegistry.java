/*
 * Groups decoder entries into named buckets and answers which resource classes can be produced
 * from a data class. bucketNames keeps names in the order they were first requested, and
 * getResourceClasses walks them in that order, so matches from earlier buckets come first. Both
 * methods lock the registry, but the list returned by getOrCreateBucket is the live bucket, which
 * callers fill directly.
 */
package registry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.option.ResourceDecoder;

public class BucketedEntryRegistry {
    public static class Entry<T, R> {
        public final Class<T> dataClass;
        public final Class<R> resourceClass;
        public final ResourceDecoder<T, R> encoder;

        public Entry(Class<T> dataClass, Class<R> resourceClass,
                     ResourceDecoder<T, R> encoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.encoder = encoder;
        }

        /**
         * An entry for Object to String handles a request for Integer to CharSequence: the
         * requested data class may be a subtype, and the entry's resource class may be a subtype
         * of the one requested.
         */
        public boolean handles(Class<?> dataClass,
                Class<?> resourceClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }

    public final List<String> bucketNames = new ArrayList<>();
    public final Map<String, List<Entry<?, ?>>> buckets = new HashMap<>();

    public final synchronized List<Entry<?, ?>> getOrCreateBucket(String bucketName) {
        List<Entry<?, ?>> entries;
        // Keeps names unique, so each bucket is scanned once.
        if (!bucketNames.contains(bucketName)) {
            bucketNames.add(bucketName);
        }

        entries = buckets.get(bucketName);
        if (entries == null) {
            entries = new ArrayList<>();
            buckets.put(bucketName, entries);
        }
        return entries;
    }

    public synchronized <T, R> List<Class<R>> getResourceClasses(Class<T> dataClass,
                                                                 Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String bucketName : bucketNames) {
            List<Entry<?, ?>> entries = buckets.get(bucketName);
            // Skip names that have no bucket
            if (entries == null) {
                continue;
            }

            for (Entry<?, ?> entry : entries) {
                if (entry.handles(dataClass, resourceClass)
                        && !result.contains((Class<R>) entry.resourceClass)) {
                    result.add((Class<R>) entry.resourceClass);
                }
            }
        }
        return result;
    }
}
