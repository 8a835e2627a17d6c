/*
 * Backs a RecyclerView with a list of PageableListItem and loads further pages as the user
 * scrolls. The scroll listener calls appendPage near the end of the data. appendPage claims the
 * single loading slot under the adapter's lock, and loadPage then shows the loading row, builds a
 * callback from the factory and runs a loading task on the general executor. On completion the
 * loading row is removed, the new items are appended and the page counters are updated before the
 * optional listener is told. View types and holders come from the ViewTypeMapper, except for the
 * loading row.
 */
package com.quabevik.common.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quabevik.common.util.ThreadPoolManager;

import java.lang.reflect.Method;
import java.util.List;

public class PageableListItemAdatper extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private LayoutInflater inflater;
	private List<PageableListItem> itemList;
	
	/**
	 * The view type reported for the loading row; the mapper's types must differ from it, or those
	 * rows would be built through the reflective loading path.
	 */
	public static final int BUILT_IN_ITEMTYPE_LOADING = Integer.MAX_VALUE - 1;
	/**
	 * Recognized by identity in getItemViewType, so only this exact instance gets the loading
	 * type; when null, showLoadingItem and hideLoadingItem do nothing.
	 */
	protected PageableListItem loadingItem;
	
	private LoadingCallbackFactory loadingCallbackFactory;
	private PageableListFragment.PageableItemListLoadingTask.OnCompleteListener pageLoadingCompltedListener;
	
	private ViewTypeMapper viewTypeMapper;
	public interface ViewTypeMapper {
		public int getItemViewType(PageableListItem listItem);
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
	}
	
	/**
	 * Index of the last appended page; the next load requests lastLoadedPage+1. It starts at 0, so
	 * the first appendPage asks for page 1; resetPages sets it to INVALID_PAGE, so the next
	 * request is page 0.
	 */
	private int lastLoadedPage;
	/**
	 * Zero makes hasPage false for every page number.
	 */
	private int totalPageCount;
	/**
	 * Guarded by this adapter's lock; it stays true from appendPage's claim until
	 * finishPageLoading or resetPages, so only one page load is started at a time.
	 */
	private boolean isAppendingPage = false;
	public static final int INVALID_PAGE = -1;
	
	public static interface LoadingCallbackFactory {
		public PageableListLoadingCallback onCreateLoadingCallback();
	}
	
	PageableListFragment.PageableItemListLoadingTask loadingTask;
	
	public PageableListItemAdatper(Context context, List<PageableListItem> initialList, int totalPageCount, ViewTypeMapper viewTypeMapper) {
		this.viewTypeMapper = viewTypeMapper;
		// The list is kept, not copied, so the append and remove methods change the caller's list
		// as well.
		this.itemList = initialList;
		this.inflater = LayoutInflater.from(context);
		
		this.lastLoadedPage = 0;
		this.totalPageCount = totalPageCount;
	}
	
	public void setPageableLoadingCallbackFactory(LoadingCallbackFactory callbackFactory) {
		this.loadingCallbackFactory = callbackFactory;
	}
	
	public void setPageLoadingCompltedListener(PageableListFragment.PageableItemListLoadingTask.OnCompleteListener listener) {
		this.pageLoadingCompltedListener = listener;
	}
	
	public void setLoadingItem(PageableListItem loadingItem) {
		this.loadingItem = loadingItem;
	}
	
	public LayoutInflater getInflater() {
		return inflater;
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == BUILT_IN_ITEMTYPE_LOADING) {
            try {
                // The loading item's class must declare a static onCreateViewHolder(Context,
                // ViewGroup), because it is invoked with a null receiver. On any failure the trace
                // is printed and an exception carrying the cause is thrown.
                Method m = loadingItem.getClass().getDeclaredMethod("onCreateViewHolder", new Class<?> [] {Context.class, ViewGroup.class});
                holder = (RecyclerView.ViewHolder)m.invoke(null, parent.getContext(), parent);
            } catch (Throwable t) {
                t.printStackTrace();
                throw new IllegalStateException("Cannot create loading view holder", t);
            }
		} else
			holder = viewTypeMapper.onCreateViewHolder(parent, viewType);
		
		return holder;
    }

	
	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    PageableListItem item = itemList.get(position);
	    item.onSetupView(holder);
    }
    
    @Override
    public int getItemViewType(int position) {
    	PageableListItem item = itemList.get(position);

    	// Compared by identity; a null item is passed on to the mapper.
    	if (item != null && item == loadingItem)
    		return BUILT_IN_ITEMTYPE_LOADING;
    	
    	return viewTypeMapper.getItemViewType(item);
    }
    
    @Override
    public long getItemId(int position) {
        PageableListItem item = itemList.get(position);
        return item.getItemId();
    }
	
	@Override
	public int getItemCount() {
		return itemList.size();
	}
	
	public void update(List<PageableListItem> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}
	
	public void append(List<PageableListItem> itemList) {
		// The old size is the first inserted position: with 10 items and 4 appended, positions 10
		// through 13 are reported.
		int lastPosition = this.itemList.size();
		this.itemList.addAll(itemList);
		notifyItemRangeInserted(lastPosition, itemList.size());
	}
	
	public void append(PageableListItem item) {
		int lastPosition = this.itemList.size();
	    this.itemList.add(item);
	    notifyItemInserted(lastPosition);
	}
	
	public void appendAt(int location, PageableListItem item) {
		itemList.add(location, item);
		notifyItemInserted(location);  
	}
	
	public void appendAt(int location, List<PageableListItem> items) {
		itemList.addAll(location, items);  
		notifyItemRangeInserted(location, items.size());
	}	
		
	public void remove(PageableListItem item) {
		// remove(Object) drops the first equal element, which is the one at itemIndex, so the
		// reported position matches.
		int itemIndex = itemList.indexOf(item);
		if (itemIndex >= 0) {
			itemList.remove(item);  
			notifyItemRemoved(itemIndex);
		}
	}
	
	public void remove(List<PageableListItem> items) {
		// Every occurrence is removed and their positions are not tracked, so the whole list is
		// refreshed.
		itemList.removeAll(items);
		notifyDataSetChanged();
	}
	
	public void removeAt(int location, int size) {
		// Removes from the highest index down so that earlier indices don't shift: location 2 with
		// size 3 removes 4, then 3, then 2.
		for (int i=location+size-1; i>=location; --i)
			itemList.remove(i);  
		notifyItemRangeRemoved(location, size);
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		
		// The holder may no longer map to a position; in that case no item is notified.
		int position = holder.getAdapterPosition();
		if (position != RecyclerView.NO_POSITION)
			itemList.get(position).performMovedToScrapHeap(holder);
	}
	
	public void showLoadingItem() {
		if (loadingItem != null)
			append(loadingItem);
	}
	
	public void hideLoadingItem() {
		if (loadingItem != null)
			remove(loadingItem);
	}
	
	public final boolean hasNextPage() {
		return hasPage(lastLoadedPage+1);
	}
	
	public final boolean hasPage(int pageno) {
		// With totalPageCount 3 and lastLoadedPage 1, hasNextPage asks hasPage(2), which is true;
		// once page 2 is loaded, hasPage(3) is false.
		return totalPageCount > 0 && pageno < totalPageCount;
	}
	
	public final void appendPage() {
		// The lock only covers claiming the slot. A call made while a load is pending leaves
		// loadingPageNo at INVALID_PAGE and returns without loading. This method does not check
		// hasNextPage itself.
		int loadingPageNo = INVALID_PAGE;
		
		synchronized(this) {
			if (!isAppendingPage) {
				isAppendingPage = true;
				loadingPageNo = lastLoadedPage+1;
			}
		}
		
		if (loadingPageNo != INVALID_PAGE)
			loadPage(loadingPageNo);
	}
	
	public void resetPages() {
		// Afterwards totalPageCount is 0, so hasNextPage is false and the scroll listener starts
		// no load; a direct appendPage call requests page 0.
		cancelLoadTask();
		if (loadingItem != null)
			hideLoadingItem();
		
		synchronized(this) {
			isAppendingPage = false;
			totalPageCount = 0;
			lastLoadedPage = INVALID_PAGE;
		}
	}
	
	public void cancelLoadTask() {
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
	}
	
	private RecyclerView.OnScrollListener endlessListScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
            if (layout instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)layout;
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int visibleCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                // Loads only when the visible rows reach the end of the data and another page
                // exists; layout managers other than LinearLayoutManager are ignored.
                if (isNeedToCheckLoadingByItemPos(firstVisible, visibleCount, totalCount) && hasNextPage())
                    appendPage();
            }
        }

        public void onScrollStateChanged(RecyclerView view, int scrollState) {
        }
    };
    
    public RecyclerView.OnScrollListener getEndlessListScrollListener() {
    	return endlessListScrollListener;
    }
	
	protected boolean isNeedToCheckLoadingByItemPos(int firstVisible, int visibleCount, int totalCount) {
        // With 20 items, 5 children and first visible 15, the check is 15 >= 15, which is true; an
        // empty list never triggers a load.
        return firstVisible >= (totalCount - visibleCount) && totalCount != 0;
	}
	
	private void finishPageLoading(boolean isPageAppended) {
		loadingTask = null;
		
		// Requires a pending appendPage; if called without one, it throws.
		if (!isAppendingPage)
			throw new IllegalStateException("completePageLoading() has called not loading state, Please call after appendListPage() was occurred");
		
		synchronized(this) {
		    isAppendingPage = false;
		    // Only a successful load advances the page, so after a failure the same page is
		    // requested again.
		    if (isPageAppended)
				++lastLoadedPage;
		}
		
		hideLoadingItem();
	}
	
	private void loadPage(int pageno) {
		showLoadingItem();
    	
    	// The factory must be set before the first page load because it is used without a null
    	// check; each load gets a fresh callback that carries its page number.
    	PageableListLoadingCallback loadingCallback = loadingCallbackFactory.onCreateLoadingCallback();
    	loadingCallback.setCurPage(pageno);
    	
    	loadingTask = new PageableListFragment.PageableItemListLoadingTask(loadingCallback, new PageableListFragment.PageableItemListLoadingTask.OnCompleteListener() {
			@Override
			public void onLoadingComplete(List<PageableListItem> itemList, PageableListLoadingCallback loadingCallback) {
				// The loading row is removed before the results are appended, so it does not end
				// up in the middle of the list.
				finishPageLoading(true);
				
				append(itemList);
				// The page count is read from the callback after every load, so hasNextPage
				// follows the latest total.
				totalPageCount = loadingCallback.getTotalPageCount();

				if (pageLoadingCompltedListener != null)
					pageLoadingCompltedListener.onLoadingComplete(itemList, loadingCallback);
			}
			
			@Override
			public void onLoadingFailed(Throwable failedCause, PageableListLoadingCallback loadingCallback) {
			    if (failedCause != null)
			        failedCause.printStackTrace();
				// lastLoadedPage is left unchanged, and the listener still receives the cause,
				// which may be null.
				finishPageLoading(false);

				if (pageLoadingCompltedListener != null)
					pageLoadingCompltedListener.onLoadingFailed(failedCause, loadingCallback);
			}
		});
    	loadingTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
	}
}
