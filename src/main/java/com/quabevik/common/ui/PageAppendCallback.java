/*
 * Receives the result of loading one further page for a PageableListAdapter. On success it
 * releases the loading flag with the page index advanced, appends the items and notifies the
 * inserted range. On failure it logs any error and releases the flag without advancing.
 */
package com.quabevik.common.ui;

import logging.ErrorLogger;

import app.widget.binding.PageableListSource;

import java.util.List;

public class PageAppendCallback implements PageableListFragment.PageLoadTask.PageLoadListener {
    public final PageableListAdapter adapter;

    public PageAppendCallback(PageableListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(List<PageableListItem> resultItems, PageableListSource pageLoader) {
        // completePageLoading throws IllegalStateException unless the adapter is loading, so this
        // callback fits only tasks started after that flag was set.
        PageableListAdapter.completePageLoading(adapter, true);

        PageableListAdapter adapter = this.adapter;
        int startPosition = adapter.items.size();
        adapter.items.addAll(resultItems);
        int itemCount = resultItems.size();

        // The range starts at the old size: 20 items plus 10 new gives notifyItemRangeInserted(20,
        // 10).
        adapter.notifyItemRangeInserted(startPosition, itemCount);
        this.adapter.pageCount = pageLoader.pageCount;
    }

    @Override
    public void onFailed(Throwable err, PageableListSource pageLoader) {
        if (err != null)
            ErrorLogger.log(err);

        PageableListAdapter.completePageLoading(adapter, false);
    }
}
