/*
 * Caches the first result of a provider with double-checked locking, so the provider is called at
 * most once.
 */
package app.provider;

import com.google.firebase.inject.Provider;

public class Lazy<T> implements Provider<T> {
    public static final Object UNINITIALIZED = new Object();

    public volatile Object value;
    public volatile Provider<T> provider;

    public Lazy(Provider<T> provider) {
        this.value = UNINITIALIZED;
        this.provider = provider;
    }

    @Override
    public T get() {
        Object checked = this.value;
        // A sentinel object is used instead of null, so a null result is cached too.
        if (checked == UNINITIALIZED) {
            synchronized (this) {
                checked = this.value;
                if (checked == UNINITIALIZED) {
                    this.value = checked = this.provider.get();
                    // The provider reference is dropped after use so it can be collected.
                    this.provider = null;
                }
            }
        }
        return (T) checked;
    }
}
