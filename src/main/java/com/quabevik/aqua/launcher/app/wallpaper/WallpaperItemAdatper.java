/*
 * A RecyclerView adapter over a mutable list of WallpaperItems that grows page by page. Its scroll
 * listener calls appendPage when the end of the list comes into view and another page exists.
 * appendPage adds a loading row, gets a PageLoadingCallback from the factory and runs it on a
 * background executor through WallpaperItemListLoadingTask. Back on the main thread,
 * finishPageLoading clears the busy flag, advances lastLoadedPage on success and removes the
 * loading row; the new items are then appended and totalPageCount is refreshed from the callback.
 * The loading row is a built-in view type, while all other view types and holders come from the
 * ViewTypeMapper.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.os.AsyncTask;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.List;

public class WallpaperItemAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WallpaperItem> itemList;
    private LayoutInflater inflater;

    private LoadingCallbackFactory loadingCallbackFactory;

    /**
     * View type reserved for the loading row; a ViewTypeMapper type equal to it would be given a
     * loading holder.
     */
    public static final int BUILT_IN_ITEMTYPE_LOADING = Integer.MAX_VALUE - 1;
    /**
     * Sentinel for "no page", and also what appendPage keeps when another load is already running.
     */
    public static final int INVALID_PAGE = -1;

    /**
     * Non-null exactly while a loading row is in the list; showLoadingItem and hideLoadingItem
     * throw when called out of turn.
     */
    protected WallpaperItem loadingItem;

    /**
     * The constructor sets this to 0, treating page 0 as already in the list so the first
     * appendPage asks for page 1; after resetPages it is -1, so the next append asks for page 0.
     */
    private int lastLoadedPage = INVALID_PAGE;
    /**
     * Allows only one page load at a time; read and written under the adapter's monitor in
     * appendPage, resetPages and finishPageLoading.
     */
    private boolean isAppendingPage = false;
    /**
     * Zero means unknown or none, which makes hasPage false for every page.
     */
    private int totalPageCount = 0;
    /**
     * The running load, or null when idle; cleared by finishPageLoading and cancelLoadTask.
     */
    WallpaperItemListLoadingTask loadingTask;

    private ViewTypeMapper viewTypeMapper;

    public WallpaperItemAdatper(Context context, List<WallpaperItem> itemList, int totalPageCount, ViewTypeMapper viewTypeMapper) {
        this.viewTypeMapper = viewTypeMapper;
        this.itemList = itemList;
        this.inflater = LayoutInflater.from(context);
        this.lastLoadedPage = 0;
        this.totalPageCount = totalPageCount;
    }

    public void setPageableLoadingCallbackFactory(LoadingCallbackFactory loadingCallbackFactory) {
        this.loadingCallbackFactory = loadingCallbackFactory;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == BUILT_IN_ITEMTYPE_LOADING) ? LoadingListItem.onCreateViewHolder(parent.getContext(), parent)
                                                       : viewTypeMapper.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is done by the item itself through its onSetupView.
        WallpaperItem item = itemList.get(position);
        item.onSetupView(holder);
    }

    @Override
    public int getItemViewType(int position) {
        WallpaperItem item = itemList.get(position);
        return (item instanceof LoadingListItem) ? BUILT_IN_ITEMTYPE_LOADING : viewTypeMapper.getItemViewType(item);
    }

    @Override
    public long getItemId(int position) {
        WallpaperItem item = itemList.get(position);
        return item.getItemId();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public List<WallpaperItem> getItems() {
        return itemList;
    }

    public void update(List<WallpaperItem> itemList) {
        // Swaps the list reference, so later appends change the list passed here; page counters
        // and the loading row are left as they are.
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public void append(List<WallpaperItem> itemList) {
        // The insert range must start at the size before addAll; with 10 rows and 5 new ones,
        // positions 10 to 14 are notified.
        int lastPosition = this.itemList.size();
        this.itemList.addAll(itemList);
        notifyItemRangeInserted(lastPosition, itemList.size());
    }

    public void append(WallpaperItem item) {
        int lastPosition = this.itemList.size();
        this.itemList.add(item);
        notifyItemInserted(lastPosition);
    }

    public void appendAt(int location, WallpaperItem item) {
        this.itemList.add(location, item);
        notifyItemInserted(location);
    }

    public void appendAt(int location, List<WallpaperItem> items) {
        this.itemList.addAll(location, items);
        notifyItemRangeInserted(location, items.size());
    }

    public void remove(WallpaperItem item) {
        int itemIndex = this.itemList.indexOf(item);
        if (itemIndex < 0)
            return;

        // remove(Object) drops the first equal element, the same one indexOf found, so the
        // notified position matches.
        this.itemList.remove(item);
        notifyItemRemoved(itemIndex);
    }

    public void remove(List<WallpaperItem> itemList) {
        // removeAll can drop elements at scattered positions, so a full refresh is sent instead of
        // a range.
        this.itemList.removeAll(itemList);
        notifyDataSetChanged();
    }

    public void removeAt(int location, int size) {
        // Removes from the highest index down so earlier removals do not shift the ones still to
        // go; location 2 and size 3 remove 4, 3, then 2.
        for (int position = location + size - 1; position >= location; position--) {
            this.itemList.remove(position);
        }

        notifyItemRangeRemoved(location, size);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // When the holder no longer maps to an adapter position, no item's recycle hook runs.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            itemList.get(position).performMovedToScrapHeap(holder);
        }
    }

    public void showLoadingItem() {
        if (loadingItem != null)
            throw new IllegalStateException();

        loadingItem = new LoadingListItem();
        append(loadingItem);
    }

    public void hideLoadingItem() {
        if (loadingItem == null)
            throw new IllegalStateException();

        remove(loadingItem);
        loadingItem = null;
    }

    public final boolean hasNextPage() {
        // With lastLoadedPage 0 and totalPageCount 3 this checks page 1 and is true; with
        // lastLoadedPage 2 it checks page 3 and is false.
        return hasPage(lastLoadedPage + 1);
    }

    public final boolean hasPage(int curPage) {
        return totalPageCount > 0 && curPage < totalPageCount;
    }

    public final void appendPage() {
        int nextPage = INVALID_PAGE;

        // Checking and setting the flag under one lock ensures two calls cannot both start a load;
        // only the caller that set the flag gets a real page number.
        synchronized (this) {
            if (!isAppendingPage) {
                isAppendingPage = true;
                nextPage = lastLoadedPage + 1;
            }
        }

        if (nextPage != INVALID_PAGE) {
            // loadPage runs outside the lock; it adds a row and notifies the RecyclerView, so
            // appendPage belongs on the main thread, where the scroll listener calls it.
            loadPage(nextPage);
        }
    }

    public void resetPages() {
        // Cancelling first stops the task's completion callbacks, so a stale result cannot call
        // finishPageLoading after the reset.
        cancelLoadTask();
        if (loadingItem != null)
            hideLoadingItem();

        synchronized (this) {
            isAppendingPage = false;
            totalPageCount = 0;
            lastLoadedPage = INVALID_PAGE;
        }
    }

    public void cancelLoadTask() {
        if (loadingTask != null) {
            // With cancel(true), AsyncTask interrupts a running worker and calls onCancelled
            // instead of onPostExecute, so neither listener method fires.
            loadingTask.cancel(true);
            loadingTask = null;
        }
    }

    /**
     * Optional; on success it hears about the items after the adapter has appended them and
     * refreshed the page count.
     */
    private WallpaperItemListLoadingTask.OnCompleteListener pageLoadingCompltedListener;
    public void setPageLoadingCompltedListener(WallpaperItemListLoadingTask.OnCompleteListener pageLoadingCompltedListener) {
        this.pageLoadingCompltedListener = pageLoadingCompltedListener;
    }

    /**
     * Must be set before the first page load, since loadPage calls it without a null check and
     * needs a new callback for each page.
     */
    public interface LoadingCallbackFactory {
        PageLoadingCallback onCreateLoadingCallback();
    }

    /**
     * Placeholder row shown while a page loads; id 0 keeps it out of fenrevio requests, and its
     * null context means it has no thumbnail loader.
     */
    public static class LoadingListItem extends WallpaperItem {
        public static RecyclerView.ViewHolder onCreateViewHolder(
                Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.wallpaper_browse_item_loading, parent, false);
            return new ItemViewHolder(itemView);
        }

        public LoadingListItem() {
            super(null, 0);
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
            }

        }

        /**
         * Nothing to bind; the inflated layout is shown as it is.
         */
        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
        }
    }

    private RecyclerView.OnScrollListener endlessListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // getChildCount counts the rows currently laid out, including partly visible ones.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                if (isNeedToCheckLoadingByItemPos(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    if (hasNextPage()) {
                        appendPage();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

    };

    public RecyclerView.OnScrollListener getEndlessListScrollListener() {
        return endlessListScrollListener;
    }

    /**
     * True once the first visible position reaches the item count minus the laid-out count,
     * meaning the end of the list is on screen; an empty list never triggers a load.
     */
    protected boolean isNeedToCheckLoadingByItemPos(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items and 6 rows laid out, count is 14, so loading is considered once the first
        // visible position is 14 or more.
        int count = totalItemCount - visibleItemCount;
        return firstVisibleItem >= count && totalItemCount != 0;
    }

    private void finishPageLoading(boolean appendPage) {
        // Cleared first so cancelLoadTask will not try to cancel a task that has already finished.
        loadingTask = null;

        if (!isAppendingPage) {
            throw new IllegalStateException("completePageLoading() has called not loading state, " +
                    "Please call after appendListPage() was occurred");
        }

        synchronized (this) {
            isAppendingPage = false;
            if (appendPage)
                ++lastLoadedPage;
        }

        hideLoadingItem();
    }

    private void loadPage(int page) {
        showLoadingItem();
        // A fresh callback for each page is told which page to fetch before the task starts.
        PageLoadingCallback loadingCallback = loadingCallbackFactory.onCreateLoadingCallback();
        loadingCallback.setCurPage(page);

        loadingTask = new WallpaperItemListLoadingTask(loadingCallback, new WallpaperItemListLoadingTask.OnCompleteListener() {
            @Override
            public void onLoadingComplete(List<WallpaperItem> itemList, PageLoadingCallback callback) {
                // The loading row is removed before the new items are appended, so the items take
                // its place at the end of the list.
                finishPageLoading(true);
                append(itemList);
                // The total is refreshed from each response, so later pages can extend or shorten
                // paging.
                totalPageCount = callback.getTotalPageCount();

                if (pageLoadingCompltedListener != null) {
                    pageLoadingCompltedListener.onLoadingComplete(itemList, callback);
                }
            }

            @Override
            public void onLoadingFailed(Throwable t, PageLoadingCallback callback) {
                if (t != null) {
                    t.printStackTrace();
                }

                finishPageLoading(false);
                if (pageLoadingCompltedListener != null) {
                    pageLoadingCompltedListener.onLoadingFailed(t, callback);
                }
            }
        });

        // Runs on the shared general pool from ThreadPoolManager.
        loadingTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }


    /**
     * Supplies view types and holders for every item that is not a loading row.
     */
    interface ViewTypeMapper {
        int getItemViewType(WallpaperItem wallpaperItem);
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Loads one page off the main thread through the callback and reports the items, or the
     * exception thrown while getting them, on the main thread.
     */
    static class WallpaperItemListLoadingTask extends AsyncTask<Void, Void, List<WallpaperItem>> {
        interface OnCompleteListener {
            void onLoadingComplete(List<WallpaperItem> itemList, PageLoadingCallback callback);
            void onLoadingFailed(Throwable t, PageLoadingCallback callback);
        }

        private final PageLoadingCallback callback;
        private final OnCompleteListener listener;
        /**
         * Set on the worker thread and read in onPostExecute; AsyncTask makes the worker's writes
         * visible to onPostExecute.
         */
        private Throwable error;

        WallpaperItemListLoadingTask(PageLoadingCallback callback, OnCompleteListener listener) {
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            try {
                // Any Exception from the callback is kept and reported as a failure instead of
                // ending the worker; Errors are not caught.
                return callback.getItemList();
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> itemList) {
            if (error != null) {
                listener.onLoadingFailed(error, callback);
            } else {
                listener.onLoadingComplete(itemList, callback);
            }
        }
    }
}
