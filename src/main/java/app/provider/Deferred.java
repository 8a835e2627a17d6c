/*
 * Provider whose delegate starts as Absent.INSTANCE until another provider is assigned. While it
 * is Absent, addCallback chains listeners into callbacks; once delegate is any other provider,
 * listeners receive that provider at once. get always forwards to the current delegate.
 */
package app.provider;

import callback3.Callback;
import com.google.firebase.inject.Provider;
import com.quabevik.appwidget.view.CallbackAdapter;

public class Deferred<T> implements Provider<T>, Callback<T> {
    public Callback.Listener<T> callbacks;
    public volatile Provider<T> delegate;
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    public Deferred(Callback.Listener<T> input, Provider<T> initial){
        this.callbacks = input;
        this.delegate = initial;
    }

    // Notifies the listener at once if a provider is available, otherwise chains it to the pending callbacks.
    public void addCallback(Callback.Listener<T> listener) {
        // The first read skips the lock; the check is repeated under the lock because delegate may
        // change in between.
        Provider<T> current = delegate;
        Absent absent = Absent.INSTANCE;
        if (current != absent) {
            listener.onResult(current);
            return;
        }
        Provider<T> resolved = null;
        Provider<T> latest;
        synchronized (this) {
            latest = delegate;
            if (latest != absent) {
                resolved = latest;
            } else {
                Callback.Listener<T> previous = callbacks;
                callbacks = new CallbackAdapter(previous, listener, 14);
            }
        }
        // The listener runs outside the lock, so it never holds the monitor while its callback
        // executes.
        if (resolved != null) {
            listener.onResult(latest);
        }
    }

    @Override
    public T get() {
        // While the delegate is Absent, this returns null.
        return delegate.get();
    }
}
