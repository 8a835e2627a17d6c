package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.quabevik.aqua.launcher.libcore.R;

import java.util.List;

/**
 * An adapter that loads the next page when the list is scrolled to its end, while there is one.
 * The loading row stands at the end while a page loads; a failed page is asked again on the next
 * scroll.
 */
public class LoadableListItemAdapter extends ItemIconListFragment.ListItemAdatper implements AbsListView.OnScrollListener {

    public interface PageableLoadingCallback extends ItemIconListFragment.ListLoadingCallback {
        void setPage(int page);

        void setTotalPageCount(int totalPageCount);

        int getTotalPageCount();
    }

    public static class LoadingListItem extends AbsListItem {
        public LoadingListItem() {
            super(null);
        }

        @Override
        public int getItemLayoutResId() {
            return R.layout.itemicon_list_item_loading;
        }

        @Override
        public void onSetupView(View view, ViewGroup parent) {
        }
    }

    private final PageableLoadingCallback loadingCallback;
    private final LoadingListItem loadingItem = new LoadingListItem();
    /** The first page came with the adapter's items. */
    private int lastLoadedPage = 0;
    private ItemListLoader pageLoader;
    private boolean pageFailed;

    @SafeVarargs
    public LoadableListItemAdapter(Context context, List<AbsListItem> items, PageableLoadingCallback loadingCallback,
            Class<? extends AbsListItem>... itemClasses) {
        super(context, items, itemClasses);
        this.loadingCallback = loadingCallback;
    }

    public boolean hasNextPage() {
        return lastLoadedPage + 1 < loadingCallback.getTotalPageCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page that failed is asked again only once the user scrolls.
        pageFailed = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pageLoader == null && !pageFailed && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && hasNextPage())
            loadNextPage();
    }

    private void loadNextPage() {
        final int page = lastLoadedPage + 1;
        loadingCallback.setPage(page);
        items.add(loadingItem);
        notifyDataSetChanged();

        pageLoader = new ItemListLoader(loadingCallback, new ItemIconListFragment.LoadCallback() {
            @Override
            public void onLoaded(List<AbsListItem> pageItems) {
                items.remove(loadingItem);
                items.addAll(pageItems);
                lastLoadedPage = page;
                pageLoader = null;
                notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {
                items.remove(loadingItem);
                pageFailed = true;
                pageLoader = null;
                notifyDataSetChanged();
            }
        });
        pageLoader.startLoadItem();
    }
}
