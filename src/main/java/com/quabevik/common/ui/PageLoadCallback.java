/*
 * Applies the outcome of the first page load to a list screen. On success it asks the fragment for
 * a new adapter over the items, shows the list, hides the loading and error views and attaches the
 * adapter. On failure it detaches any adapter, hides the list and loading view and shows the error
 * view. Either way the fragment's hook runs last, after the views are in their final state.
 */
package com.quabevik.common.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.binding.PageableListSource;

import java.util.List;

public class PageLoadCallback implements PageableListFragment.PageLoadTask.PageLoadListener {
    public final PageableListFragment fragment;
    public final View loadingView;
    public final RecyclerView recyclerView;
    /**
     * Handed on to onPageLoadFailed so the fragment can fill it.
     */
    public final ViewGroup errorView;

    public PageLoadCallback(PageableListFragment fragment, View loadingView, RecyclerView recyclerView, ViewGroup errorView) {
        this.fragment = fragment;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.errorView = errorView;
    }

    @Override
    public void onLoaded(List<PageableListItem> resultItems, PageableListSource pageLoader) {
        PageableListFragment fragment = this.fragment;
        View loadingView = this.loadingView;
        final RecyclerView recyclerView = this.recyclerView;
        View errorView = this.errorView;
        final PageableListAdapter adapter = fragment.createAdapter(resultItems, pageLoader);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        // The hook runs after the adapter is attached, so it sees a list that already holds the
        // items.
        fragment.onPageLoaded(recyclerView, pageLoader);
    }

    @Override
    public void onFailed(Throwable err, PageableListSource pageLoader) {
        PageableListFragment fragment = this.fragment;
        View loadingView = this.loadingView;
        RecyclerView recyclerView = this.recyclerView;
        ViewGroup errorView = this.errorView;
        // Dropping the adapter clears any items still shown from an earlier load.
        recyclerView.setAdapter(null);
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        fragment.onPageLoadFailed(err, errorView, pageLoader);
    }
}
