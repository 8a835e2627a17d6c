/*
 * Feeds a RecyclerView from a growing list of PageableListItem objects and fetches further pages
 * as the user scrolls. The scroll listener decides when the end is near, claims the next page
 * index under the adapter's lock, and starts a PageLoadTask. That task's PageAppendCallback
 * appends the items and calls completePageLoading to release the claim and advance pageIndex. View
 * types and holders come from the ItemViewFactory, while binding and recycle checks are left to
 * the items themselves.
 */
package com.quabevik.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.binding.PageableListSource;

import com.quabevik.common.util.ThreadPoolManager;

import java.util.List;

public class PageableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ItemViewFactory factory;
    /**
     * PageAppendCallback appends to this list in place, so items already shown keep their
     * positions.
     */
    public List<PageableListItem> items;
    /**
     * Zero-based index of the last page loaded; it starts at 0 to match the first page the
     * fragment loads.
     */
    public int pageIndex;
    public int pageCount;
    /**
     * True from the moment a page is claimed until completePageLoading runs; writes happen under
     * the adapter's monitor.
     */
    public boolean loading = false;

    public PageLoaderProvider loaderProvider;

    /**
     * Has effect only once added to the RecyclerView with addOnScrollListener, and only
     * LinearLayoutManager layouts trigger loading.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)manager;

                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                boolean canLoadNextPage = true;
                // The end counts as near when the last visible position reaches total minus
                // visible count: with 30 items and 10 on screen, position 20 qualifies and 15 does
                // not. An empty list never loads.
                if ((lastVisibleItemPosition < totalItemCount - visibleItemCount) || (totalItemCount == 0))
                    canLoadNextPage = false;
                // Never goes past the last page: with pageCount 3, pageIndex 2 stops loading
                // because 3 >= 3.
                if (pageIndex + 1 >= pageCount)
                    canLoadNextPage = false;

                if (canLoadNextPage) {
                    // -1 means no page was claimed by this event.
                    int pageIndex = -1;

                    synchronized (PageableListAdapter.this) {
                        // Only the first event to see loading false claims a page; events during
                        // that load leave the local index at -1 and start nothing.
                        if (!loading) {
                            loading = true;
                            pageIndex = PageableListAdapter.this.pageIndex + 1;
                        }
                    }

                    if (pageIndex != -1) {
                        // Each page gets a fresh loader from the provider, with its index set
                        // before the task runs.
                        PageableListSource loader = loaderProvider.createLoader();
                        loader.pageIndex = pageIndex;

                        new PageableListFragment.PageLoadTask(loader, new PageAppendCallback(PageableListAdapter.this))
                            .executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
                    }
                }
            }
        }
    };

    public interface ItemViewFactory {
        int getItemViewType(PageableListItem item);
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);
    }

    public interface PageLoaderProvider {
        PageableListSource createLoader();
    }

    public PageableListAdapter(Context context, List<PageableListItem> items, int pageCount, ItemViewFactory factory) {
        this.factory = factory;
        this.items = items;
        LayoutInflater.from(context);
        this.pageIndex = 0;
        this.pageCount = pageCount;
    }

    public static void completePageLoading(PageableListAdapter adapter, boolean pageIndexIncrease) {
        if (!adapter.loading)
            throw new IllegalStateException("completePageLoading() has called not loading state, Please call after appendListPage() was occurred");

        synchronized (adapter) {
            adapter.loading = false;
            // pageIndex advances only on success, so after a failure the same page is claimed
            // again on the next qualifying scroll.
            if (pageIndexIncrease)
                adapter.pageIndex++;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        PageableListItem item = items.get(position);
        // Ids come from item hash codes; RecyclerView uses them only when stable ids are enabled.
        return item.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        PageableListItem item = items.get(position);
        return factory.getItemViewType(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageableListItem item = items.get(position);
        item.bindViewHolder(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.createViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A holder no longer bound to a position reports NO_POSITION and is skipped.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            PageableListItem item = items.get(pos);
            // Resetting the flag first means only markSuperCalled during this call can pass the
            // check below.
            item.superCalled = false;
            item.markSuperCalled(holder);
            if (!item.superCalled) {
                throw new PageableListItem.SuperNotCalledException("AbsListItem " + item
                        + " did not call through to super.onMovedToScrapHeap()");
            }
        }
    }
}
