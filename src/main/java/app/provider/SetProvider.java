/*
 * Gathers the results of a set of providers into one set on the first get, caches it, and returns
 * read-only views afterwards.
 */
package app.provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

public class SetProvider<T> implements Provider {
    public volatile Set<T> resolved = null;
    public volatile Set<Provider<T>> providers;


    public SetProvider(Collection<Provider<T>> providers) {
        // The input is copied into a concurrent-backed set, so duplicate providers collapse to
        // one.
        this.providers = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.providers.addAll(providers);
    }

    @Override
    public Object get() {
        if (resolved == null) {
            synchronized (this) {
                if (resolved == null) {
                    // Equal results collapse to one element; ConcurrentHashMap rejects null keys,
                    // so a provider returning null makes this throw NullPointerException.
                    final Set<T> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    // The nested lock is on the same monitor and is reentrant, so it adds no extra
                    // exclusion.
                    synchronized (this) {
                        final Iterator<Provider<T>> iterator = providers.iterator();
                        while (iterator.hasNext()) {
                            set.add(iterator.next().get());
                        }
                        resolved = set;
                        // Providers are released once resolved, so later calls read only resolved.
                        providers = null;
                    }
                }
            }
        }
        // Each call wraps the cached set in a fresh unmodifiable view.
        return Collections.unmodifiableSet(resolved);
    }
}
