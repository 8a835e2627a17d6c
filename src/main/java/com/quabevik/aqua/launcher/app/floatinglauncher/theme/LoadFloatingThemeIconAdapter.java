/*
 * Shows floating themes in a list as rows of up to four icons and fetches further pages while the
 * user scrolls. createItemList groups theme items into RowItemThemeIcons rows. onScroll detects
 * when the end of the list is visible and starts a FloatingItemLoaderTask on the network executor,
 * showing a loading row meanwhile. On completion the loading row is removed, a partly filled last
 * row is merged with the new items, and the regrouped rows are appended. The scroll and task
 * callbacks share isLoading and lastLoadedPage, which keep one page request in flight at a time.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingPrefs;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.FloatingItemLoaderTask;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.FloatingLoaderResult;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.FloatingThemeItemLoader;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadFloatingThemeIconAdapter extends BaseAdapter implements AbsListView.RecyclerListener, AbsListView.OnScrollListener {

    private final Context context;
    private List<FloatingRowItem> floatingItemRowList = new ArrayList<FloatingRowItem>();
    /**
     * Row classes passed to the constructor. A class's index here is its view type, so each row
     * class put in the list, including the loading row's class, has to be among them.
     */
    private List<Class<? extends FloatingRowItem>> itemClassList;
    private LayoutInflater inflater;
    private boolean isLoading;
    /**
     * Index of the next page to request. It starts at 1 and advances only after a page finishes
     * loading.
     */
    private int lastLoadedPage = 1;
    private FloatingThemeItemLoader themeLoader;
    private RowItemLoadingItem rowItemLoadingItem = new RowItemLoadingItem();
    private int totalPageCount;
    private FloatingItemLoaderTask itemLoaderTask;
    private final boolean showBadge;
    private View.OnClickListener itemClickListener;
    
    public LoadFloatingThemeIconAdapter(Context context, FloatingThemeItemLoader themeLoader, int totalPageCount, boolean showBadge, Class<? extends FloatingRowItem>... classes) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemClassList = Arrays.asList(classes);
        this.themeLoader = themeLoader;
        this.totalPageCount = totalPageCount;
        this.showBadge = showBadge;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
    
    
    /**
     * Example: ten items with minRow 1 give rows of 4, 4 and 2; with minRow 5 the same items give
     * those three rows plus two empty rows. Items whose id equals currentId are marked checked,
     * and no item is unchecked here.
     */
    public static List<FloatingRowItem> createItemList(Context context, List<FloatingListThemeItem> floatingThemeItemList, View.OnClickListener itemClickListener, int minRow, boolean showBadge, long currentId) {
        List<FloatingRowItem> rtList = new ArrayList<FloatingRowItem>();
        List<FloatingListThemeItem> temporaryItemList = new ArrayList<FloatingListThemeItem>();

        int i = 0;
        for (i = 0; i < floatingThemeItemList.size(); i++) {
            FloatingListThemeItem item = floatingThemeItemList.get(i);
            if (item.getId() == currentId) {
                item.setChecked(true);
            }

            temporaryItemList.add(item);
            if (temporaryItemList.size() >= 4) {
                RowItemThemeIcons rowItemThemeIcons = new RowItemThemeIcons(new ArrayList<FloatingListThemeItem>(temporaryItemList), itemClickListener, showBadge);
                rtList.add(rowItemThemeIcons);
                temporaryItemList.clear();
            }
        }

        if (temporaryItemList.size() > 0) {
            rtList.add(new RowItemThemeIcons(new ArrayList<FloatingListThemeItem>(temporaryItemList), itemClickListener, showBadge));
        }
        temporaryItemList.clear();

        // Padding rows hold no items and show as empty rows; a negative remain adds nothing.
        int remain = minRow - rtList.size();
        for (i = 0; i < remain; i++) {
            rtList.add(new RowItemThemeIcons(new ArrayList<FloatingListThemeItem>(temporaryItemList), itemClickListener, showBadge));
        }

        return rtList;
    }

    @Override
    public int getCount() {
        return floatingItemRowList.size();
    }
    

    @Override
    public FloatingRowItem getItem(int position) {
        return floatingItemRowList.get(position);
    }
    
    @Override
    public int getViewTypeCount() {
        return itemClassList.size();
    }
    

    @Override
    public int getItemViewType(int position) {
        FloatingRowItem item = getItem(position);
        // indexOf returns -1 for a class that was not passed to the constructor.
        return itemClassList.indexOf(item.getClass());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public void append(List<FloatingRowItem> appendList) {
        floatingItemRowList.addAll(appendList);
        notifyDataSetChanged();
    }

    public void append(FloatingRowItem appendItem) {
        floatingItemRowList.add(appendItem);
        notifyDataSetChanged();
    }

    public void remove(FloatingRowItem item) {
        floatingItemRowList.remove(item);
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        FloatingRowItem item = getItem(position);
        // A recycled view is reused as it is. The list hands back views of the same view type, so
        // the layout matches, and onSetupView fills it on every bind.
        if (itemView == null) {
            final int resId = item.getItemLayoutResId();
            itemView = inflater.inflate(resId, parent, false);
        }
        
        item.onSetupView(context, itemView, parent);

        return itemView;
    }

    @Override
    public void onMovedToScrapHeap(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadMorePage(firstVisibleItem, visibleItemCount, totalItemCount);
    }
    
    private void loadMorePage(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 10 rows and 4 visible, a load starts once the first visible row is 6 or
        // later. The zero check keeps an empty list from starting a load.
        final boolean shouldLoadMore = (firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount != 0);
        if (shouldLoadMore && hasNextPage()) {
            loadPage(this.lastLoadedPage);
        }
    }

    private boolean hasNextPage() {
        // Example: with totalPageCount 3, pages 1 and 2 are requested, and paging stops once
        // lastLoadedPage reaches 3.
        return totalPageCount > this.lastLoadedPage;
    }
    
    private void loadPage(int pageIndex) {
        // onScroll fires repeatedly during a scroll, so this flag drops further requests until the
        // running task completes.
        if (isLoading) {
            return;
        }
        
        isLoading = true;
        // The loading row is appended before the task starts, so it sits at the end of the list
        // during the fetch.
        this.append(rowItemLoadingItem);
        itemLoaderTask = new FloatingItemLoaderTask(context, themeLoader, pageIndex, new FloatingItemLoaderTask.Listener() {
            @Override
            public void onComplete(FloatingLoaderResult result) {
                // The loading row is removed without notifying; the append in
                // makeAndAppendItemList triggers the single refresh.
                floatingItemRowList.remove(rowItemLoadingItem);

                makeAndAppendItemList(result.getItemList());
                
                isLoading = false;
                // The counter advances whatever the result holds, so each page index is requested
                // only once.
                lastLoadedPage++;
            }
        });
        itemLoaderTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());

    }
    
    private void makeAndAppendItemList(List<FloatingListThemeItem> appendItems) {
        List<FloatingListThemeItem> items = null;
        // Example: if the last row holds 2 items and 7 arrive, that row is replaced by rows of 4,
        // 4 and 1. Full rows and empty padding rows stay in place, and the new items start a fresh
        // row.
        if (floatingItemRowList.size() > 0) {
            FloatingRowItem aboveRow = floatingItemRowList.get(floatingItemRowList.size() - 1);
            if (aboveRow instanceof RowItemThemeIcons) {
                RowItemThemeIcons rowItemThemeIcons = (RowItemThemeIcons) aboveRow;
                // Merge a partially filled last row with the newly loaded items
                if (rowItemThemeIcons.getItemCount() < 4 && rowItemThemeIcons.getItemCount() > 0) {
                    floatingItemRowList.remove(aboveRow);
                    List<FloatingListThemeItem> newItems = new ArrayList<FloatingListThemeItem>(rowItemThemeIcons.getThemeItems());
                    newItems.addAll(appendItems);
                    items = newItems;
                }
            }
        }

        if (items == null) {
            items = appendItems;
        }
        // With minRow 1, an empty page that has no partial row to merge still appends one empty
        // row. The checked state comes from the current theme id stored in FloatingPrefs.
        List<FloatingRowItem> appendList = createItemList(context, items, this.itemClickListener, 1, showBadge, FloatingPrefs.FLOATING_CURRENT_THEME_ID.getValue(this.context).longValue());
        append(appendList);
    }
}
