/*
 * Runs one of two deferred actions chosen by kind, with target and value read differently per
 * branch. For kind 0 it passes an event code to the listeners of a PhotoCache. For any other kind
 * it finds a page indicator by id in the parent view and attaches it to a PagedView.
 */
package app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.view.PageIndicatorView;
import com.quabevik.aqua.launcher.view.PagedView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionRunnable implements Runnable {

    /**
     * Only 0 is matched, and every other value takes the page-indicator branch, so target must be
     * a PagedView there or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds the event code for kind 0 and the indicator view id for other kinds.
     */
    public final int value;

    public ActionRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PhotoCache cache = (PhotoCache)this.target;
                int what = value;
                if (!cache.listeners.isEmpty()) {
                    // Notify a snapshot of the listeners taken under the cache lock
                    ArrayList listeners;
                    synchronized (cache) {
                        listeners = new ArrayList(cache.listeners);
                    }
                    // The loop walks the copy, not cache.listeners, so changes to the live list
                    // during dispatch don't disturb it.
                    Iterator iter = listeners.iterator();
                    while (iter.hasNext()) {
                        PhotoCache.Listener listener = (PhotoCache.Listener) iter.next();
                        // Code 102 calls onCacheChanged, 100 calls onLoadFailed and 101 calls
                        // onLoadStarted; any other code calls no listener method.
                        if (what == 102) {
                            listener.onCacheChanged(cache);
                        } else if (what == 100) {
                            listener.onLoadFailed();
                        } else if (what == 101) {
                            listener.onLoadStarted();
                        }
                    }
                }
                return;
            }
            default: {
                PagedView view = (PagedView)this.target;
                int indicatorViewId = 0;
                indicatorViewId = value;
                // The parent must be a View or the cast fails; if it holds no view with this id,
                // findViewById returns null and that null is passed on.
                view.setPageIndicatorView((PageIndicatorView)((View)view.getParent()).findViewById(indicatorViewId));
            }
        }
    }
}
