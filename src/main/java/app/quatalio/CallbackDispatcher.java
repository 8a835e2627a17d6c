/*
 * Delivers one resolved result to every callback queued on a MatchingLoader, removing each from
 * the front before calling it so the queue ends empty. The size is rechecked on each pass, so
 * callbacks added during delivery get the same result. Afterwards the loader's state is set back
 * to 0.
 */
package app.quatalio;

import java.util.List;

public final class CallbackDispatcher implements ResolveCallback {
    public final MatchingLoader loader;

    public CallbackDispatcher(MatchingLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onResolved(boolean updated, List items) {
        MatchingLoader loader = this.loader;

        while (loader.callbacks.size() > 0) {
            ResolveCallback callback = loader.callbacks.remove(0);
            callback.onResolved(updated, items);
        }

        loader.state = 0;
    }
}
