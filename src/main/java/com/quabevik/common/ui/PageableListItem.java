package com.quabevik.common.ui;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for items shown by PageableListAdapter.
 */
public abstract class PageableListItem {
    public static class SuperNotCalledException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public SuperNotCalledException(String msg) {
            super(msg);
        }
    }

    /**
     * Reset to false by the adapter before markSuperCalled and checked afterwards.
     */
    public boolean superCalled = false;

    public final ItemContext context;

    public PageableListItem(ItemContext context) {
        this.context = context;
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    /**
     * Subclasses that override this must call super, or the adapter throws
     * SuperNotCalledException.
     */
    public void markSuperCalled(RecyclerView.ViewHolder holder) {
        superCalled = true;
    }

    public static class ItemContext extends ContextWrapper {
        public ItemContext(Context context) {
            super(context);
        }
    }
}
