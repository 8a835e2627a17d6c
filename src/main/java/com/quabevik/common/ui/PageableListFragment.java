/*
 * Base for list screens that load paged items in the background and show a loading view, the list
 * or an error view depending on the outcome. onCreate builds the item context, and
 * onActivityCreated shows the loading view and starts a PageLoadTask for page 0 with a
 * PageLoadCallback. loadFirstPage restarts that load with an inline listener that switches the
 * views the same way. Subclasses supply the views, the loader, the adapter and the success and
 * failure hooks, and the adapter fetches later pages through the same task class.
 */
package com.quabevik.common.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.binding.PageableListSource;

import com.quabevik.common.util.ThreadPoolManager;

import java.util.List;

public abstract class PageableListFragment extends Fragment {
    /**
     * The adapter's pageIndex also begins at 0.
     */
    public static final int FIRST_PAGE = 0;

    /**
     * The most recent first-page task, kept so it can be cancelled on reload or when the view is
     * destroyed.
     */
    public PageLoadTask loadTask;

    /**
     * Built once in onCreate from the host activity.
     */
    public PageableListItem.ItemContext itemContext;

    public PageableListItem.ItemContext getItemContext() {
        return itemContext;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View loadingView = getLoadingView();
        // Until the first page arrives only the loading view shows; the list and error view stay
        // INVISIBLE and keep their layout space.
        loadingView.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setVisibility(View.INVISIBLE);

        ViewGroup errorView = getErrorView();
        errorView.setVisibility(View.INVISIBLE);

        PageableListSource pageLoader = getPageLoader();
        // A subclass returning null stops here with IllegalArgumentException before any task is
        // made.
        if (pageLoader == null)
            throw new IllegalArgumentException("ListLoadingCallback can't not be null!!");

        // Resetting the index makes the task load the first page whatever index the loader held.
        pageLoader.pageIndex = FIRST_PAGE;

        loadTask = new PageLoadTask(pageLoader, new PageLoadCallback(this, loadingView, recyclerView, errorView));

        // Runs on the shared general executor rather than AsyncTask's default serial executor.
        loadTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The item context is created from the FragmentActivity returned by getActivity().
        itemContext = createItemContext(activity);
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter lets the RecyclerView release its view holders before the fragment
        // goes away.
        PageableListAdapter adapter = (PageableListAdapter)getRecyclerView().getAdapter();
        if (adapter != null) {
            getRecyclerView().setAdapter(null);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel(true) may interrupt the loader thread, and a cancelled AsyncTask skips
        // onPostExecute, so no listener touches the views after they are gone.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    public abstract PageableListAdapter createAdapter(List<PageableListItem> items, PageableListSource pageLoader);
    public abstract void onPageLoaded(RecyclerView recyclerView, PageableListSource pageLoader);
    public abstract void onPageLoadFailed(Throwable err, ViewGroup errorView, PageableListSource pageLoader);
    public abstract PageableListSource getPageLoader();
    public abstract RecyclerView getRecyclerView();
    public abstract View getLoadingView();
    public abstract ViewGroup getErrorView();
    public abstract PageableListItem.ItemContext createItemContext(FragmentActivity activity);

    /**
     * Reloads from page 0, for example for a retry. Any running task is cancelled first so its
     * result cannot land after the new one. Views are then switched as PageLoadCallback does, but
     * fetched through the getters when the load completes.
     */
    public void loadFirstPage() {
        PageableListSource pageLoader = getPageLoader();
        if (pageLoader == null)
            throw new IllegalArgumentException("ListLoadingCallback can't not be null!!");

        if (loadTask != null)
            loadTask.cancel(true);

        pageLoader.pageIndex = FIRST_PAGE;

        loadTask = new PageLoadTask(pageLoader, new PageLoadTask.PageLoadListener() {
            @Override
            public void onLoaded(List<PageableListItem> resultItems, PageableListSource pageLoader) {
                PageableListFragment fragment = PageableListFragment.this;
                View loadingView = fragment.getLoadingView();
                final RecyclerView recyclerView = fragment.getRecyclerView();
                View errorView = fragment.getErrorView();
                final PageableListAdapter adapter = fragment.createAdapter(resultItems, pageLoader);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                recyclerView.setAdapter(adapter);
                fragment.onPageLoaded(recyclerView, pageLoader);
            }

            @Override
            public void onFailed(final Throwable err, final PageableListSource pageLoader) {
                PageableListFragment fragment = PageableListFragment.this;
                View loadingView = fragment.getLoadingView();
                RecyclerView recyclerView = fragment.getRecyclerView();
                ViewGroup errorView = fragment.getErrorView();
                recyclerView.setAdapter(null);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                fragment.onPageLoadFailed(err, errorView, pageLoader);
            }
        });

        loadTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    /**
     * Calls the loader's getItems off the main thread and reports the result to the listener on
     * the main thread.
     */
    public static class PageLoadTask extends AsyncTask<Void, Void, List<PageableListItem>> {
        public final PageableListSource loader;
        public Throwable error;
        public final PageLoadListener listener;

        public interface PageLoadListener {
            void onLoaded(List<PageableListItem> resultItems, PageableListSource pageLoader);
            void onFailed(Throwable error, PageableListSource pageLoader);
        }

        public PageLoadTask(PageableListSource loader, PageLoadListener listener) {
            this.loader = loader;
            this.listener = listener;
        }

        @Override
        public List<PageableListItem> doInBackground(Void... params) {
            List<PageableListItem> items = null;
            try {
                items = loader.getItems();
            } catch (Throwable e) {
                // Any Throwable, Errors included, is kept in error instead of propagating, and
                // null is returned.
                error = e;
            }
            return items;
        }

        @Override
        public void onPostExecute(List<PageableListItem> items) {
            if (listener != null) {
                // Only a non-empty list counts as success. An empty or null result goes to
                // onFailed, whose error is null when the loader returned without throwing.
                if (items != null && items.size() > 0)
                    listener.onLoaded(items, loader);
                else
                    listener.onFailed(error, loader);
            }
        }
    }

    /**
     * PageLoadTask under its older names, for PageableListItemAdatper: the loader is a
     * PageableListLoadingCallback and the listener an OnCompleteListener.
     */
    public static class PageableItemListLoadingTask extends PageLoadTask {
        /**
         * Older callback shape; the constructor below maps each PageLoadListener call onto it.
         */
        public interface OnCompleteListener {
            void onLoadingComplete(List<PageableListItem> itemList, PageableListLoadingCallback loadingCallback);
            void onLoadingFailed(Throwable failedCause, PageableListLoadingCallback loadingCallback);
        }

        public PageableItemListLoadingTask(final PageableListLoadingCallback loadingCallback, final OnCompleteListener listener) {
            // Both methods hand over the loadingCallback given here, which is the same object
            // passed to super as the loader.
            super(loadingCallback, new PageLoadListener() {
                @Override
                public void onLoaded(List<PageableListItem> resultItems, PageableListSource pageLoader) {
                    listener.onLoadingComplete(resultItems, loadingCallback);
                }

                @Override
                public void onFailed(Throwable error, PageableListSource pageLoader) {
                    listener.onLoadingFailed(error, loadingCallback);
                }
            });
        }
    }
}
