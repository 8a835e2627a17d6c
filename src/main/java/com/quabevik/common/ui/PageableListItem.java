/*
 * Base type for rows in PageableListAdapter. Each item binds its own view holder and takes part in
 * a recycle check that throws SuperNotCalledException when the super hook is skipped.
 * markSuperCalled sets the superCalled flag, which the adapter's onViewRecycled and
 * performMovedToScrapHeap each reset and then test.
 */
package com.quabevik.common.ui;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PageableListItem {
    public static class SuperNotCalledException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public SuperNotCalledException(String msg) {
            super(msg);
        }
    }

    /**
     * Cleared before each recycle check and set only by markSuperCalled.
     */
    public boolean superCalled = false;

    public final ItemContext context;

    public PageableListItem(ItemContext context) {
        this.context = context;
    }

    /** Items of the older list API (PageableListItemAdatper) set their views up in onSetupView. */
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        onSetupView(holder);
    }

    /**
     * Empty by default; subclasses override it to fill the holder's views.
     */
    public void onSetupView(RecyclerView.ViewHolder holder) {
    }

    public ItemContext getItemContext() {
        return context;
    }

    /**
     * The same hash value the adapter's getItemId returns.
     */
    public long getItemId() {
        return hashCode();
    }

    /** markSuperCalled under its older name. */
    public void onMovedToScrapHeap(RecyclerView.ViewHolder holder) {
        markSuperCalled(holder);
    }

    /** The older adapter's recycling check: an override of onMovedToScrapHeap must call super. */
    public final void performMovedToScrapHeap(RecyclerView.ViewHolder holder) {
        superCalled = false;
        onMovedToScrapHeap(holder);
        if (!superCalled) {
            throw new SuperNotCalledException("AbsListItem " + this + " did not call through to super.onMovedToScrapHeap()");
        }
    }

    public void markSuperCalled(RecyclerView.ViewHolder holder) {
        superCalled = true;
    }

    /**
     * PageableListFragment.createItemContext returns one of these built on the host activity, and
     * items hold it as their context.
     */
    public static class ItemContext extends ContextWrapper {
        public ItemContext(Context context) {
            super(context);
        }
    }
}
