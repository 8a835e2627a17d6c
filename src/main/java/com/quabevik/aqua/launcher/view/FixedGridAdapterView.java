/*
 * Shows items as pages of fixed-size grids inside a PagedView child, fed by either a ListAdapter
 * or a page adapter, with an optional PageIndicatorView. refreshPages adds or removes
 * FixedGridLayout pages until their number matches the adapter's page count, keeping one PageState
 * per page at the same index. It then marks every page stale and rebuilds only the visible center
 * page and its neighbours. Scroll callbacks from the PagedView load further pages as they come
 * into range. Each PageState keys item views by id so a rebuild can hand old views back for reuse.
 * Setting either adapter drops the other adapter and its observer, and the PagedView must already
 * be resolved in onFinishInflate.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsLayoutListener;
import com.quabevik.aqua.launcher.app.view.appdrawer.ConfigureActivityTraverseListener;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropSlotProvider;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.folder.FolderIconDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;

public class FixedGridAdapterView extends FrameLayout implements PagedView.OnPagedViewListener {
    /**
     * Layout inflated for each new page; the constructor also reads the grid size from it when the
     * attributes leave rows or columns at zero.
     */
    public int gridViewResourceId;
    /**
     * Ids of the PagedView and indicator children; 0 means addView picks up children by type
     * instead.
     */
    public int pagedViewResId, pageIndicatorResId;

    public PagedView pagedView;
    public PageIndicatorView pageIndicatorView;

    /**
     * In list mode numRows * numColumns items fill one page; loadPages passes both to every page
     * it rebuilds.
     */
    public int numRows;
    public int numColumns;

    public PagedView.OnPagedViewListener onPageSwitchListener;
    public OnListItemClickListener onListItemClickListener;
    public OnListItemLongClickListener onListItemLongClickListener;
    public OnPageItemClickListener pageItemClickListener;
    public OnPageItemLongClickListener pageItemLongClickListener;
    public OnPagedViewCreateListener onPagedViewCreateListener;
    public ListClickListener listClickListener = new ListClickListener();
    public PageClickListener pageClickListener = new PageClickListener();

    public ListAdapter listAdapter;
    public PageAdapter pageAdapter;
    /**
     * Kept the same length as pagedView's children and in the same order, so index i in loadPages
     * refers to both.
     */
    public ArrayList<PageState> pageStates = new ArrayList<FixedGridAdapterView.PageState>();

    /**
     * True while the adapter setters and refreshPages change pages, so onScrolled does not load
     * pages while pageStates and the page children may differ in length.
     */
    public boolean updatingPages;
    
    public DataSetObserver listDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPages();
        };
    };

    /**
     * Registered through DropSlotProvider's own observers list rather than a register method.
     */
    public DataSetObserver pageDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPages();
        };
    };

    public class ListClickListener implements OnClickListener, OnLongClickListener {
        /**
         * Turns a clicked cell into an adapter position, assuming the cell sits directly in a page
         * that sits directly in pagedView; e.g. page 2, cell 3 of a 4x4 grid gives 2*16+3 = 35.
         */
        public final int getItemPosition(View v) {
            ViewGroup pageContent = (ViewGroup)v.getParent();
            int pageIndex = pagedView.indexOfChild(pageContent);
            int pageItemIndex = pageContent.indexOfChild(v);
            return pageIndex * numRows * numColumns + pageItemIndex;
        }

        @Override
        public void onClick(View v) {
            if (onListItemClickListener != null)
                onListItemClickListener.onItemClick(v, getItemPosition(v));
        }

        @Override
        public boolean onLongClick(View v) {
            if (onListItemLongClickListener != null)
                onListItemLongClickListener.onItemLongClick(v, getItemPosition(v));
            // The long press is consumed even when no listener is set.
            return true;
        }
    }

    public class PageClickListener implements OnClickListener, OnLongClickListener {
        @Override
        public void onClick(View v) {
            // Forwards only the index within the page, not an absolute position, and only works
            // when pageItemClickListener is an AllAppsLayoutListener, since the cast fails
            // otherwise.
            if (pageItemClickListener != null) {
                ViewGroup pageContent = (ViewGroup)v.getParent();
                int pageIndex = pagedView.indexOfChild(pageContent);
                int pageItemIndex = pageContent.indexOfChild(v);
                ((AllAppsLayoutListener) pageItemClickListener).allAppsView.appItemClickListener.onItemClick(v, pageItemIndex);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener must be a ConfigureActivityTraverseListener for the cast; only the view
            // is passed on.
            if (pageItemLongClickListener != null) {
                ViewGroup pageContent = (ViewGroup)v.getParent();
                int pageIndex = pagedView.indexOfChild(pageContent);
                int pageItemIndex = pageContent.indexOfChild(v);
                ((ConfigureActivityTraverseListener)pageItemLongClickListener).allAppsView.itemLongClickListener.onLongClick(v);
            }
            return true;
        }
    }

    /**
     * upToDate false means loadPages must rebuild the page; slots keeps insertion order and
     * slotsById gives lookup by item id.
     */
    public static class PageState {
        public boolean upToDate;
        public List<ItemSlot> slots = new ArrayList<ItemSlot>();
        public Map<Long, ItemSlot> slotsById = new HashMap<Long, ItemSlot>();

        public static class ItemSlot {
            public long itemId;
            public View view;
            /**
             * Cleared at the start of each rebuild and set for each cell placed; slots still false
             * afterwards are dropped.
             */
            public boolean attached; // per layout
        }

        /**
         * Adds nothing if the id is already tracked, so a second slot with the same id stays in
         * the layout but is not kept for reuse.
         */
        public void addSlot(ItemSlot itemSlot) {
            if (!slotsById.containsKey(itemSlot.itemId)) {
                slots.add(itemSlot);
                slotsById.put(itemSlot.itemId, itemSlot);
            }
        }
    }

    public FixedGridAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rows and columns come from the attributes first, then from the grid resource, then default
     * to 4; e.g. numRows=3 with no columns and no grid resource gives 3x4.
     */
    public FixedGridAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedGridAdapterView, defStyle, 0);
        numRows = a.getInteger(R.styleable.FixedGridAdapterView_numRows, 0);
        numColumns = a.getInteger(R.styleable.FixedGridAdapterView_numColumns, 0);
        gridViewResourceId = a.getResourceId(R.styleable.FixedGridAdapterView_gridViewResource, 0);
        if (numRows == 0 || numColumns == 0) {
            if (gridViewResourceId != 0) {
                // Inflated only to read its grid size; it is never attached.
                FixedGridLayout gridLayout = (FixedGridLayout)LayoutInflater.from(context).inflate(gridViewResourceId, this, false);
                if (numRows == 0)
                    numRows = gridLayout.getNumRows();
                if (numColumns == 0)
                    numColumns = gridLayout.getNumColumns();
            }

            if (numRows == 0)
                numRows = 4;
            if (numColumns == 0)
                numColumns = 4;
        }

        pagedViewResId = a.getResourceId(R.styleable.FixedGridAdapterView_pagedViewId, 0);
        pageIndicatorResId = a.getResourceId(R.styleable.FixedGridAdapterView_pageIndicatorViewId, 0);
        a.recycle();
    }

    /**
     * Without an id, each PagedView or PageIndicatorView child added replaces the earlier one, and
     * the two are linked as soon as both exist.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (pagedViewResId == 0 && child instanceof PagedView) {
            pagedView = (PagedView)child;
        } else if (pageIndicatorResId == 0 && child instanceof PageIndicatorView) {
            pageIndicatorView = (PageIndicatorView)child;
        }

        if (pagedView != null && pageIndicatorView != null)
            pagedView.setPageIndicatorView(pageIndicatorView);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (pagedViewResId != 0)
            pagedView = (PagedView)findViewById(pagedViewResId);

        if (pageIndicatorResId != 0) {
            pageIndicatorView = (PageIndicatorView)findViewById(pageIndicatorResId);
        }

        if (pagedView == null)
            throw new RuntimeException("FixedGridAdapterView must have a PagedView child!");

        if (pageIndicatorView != null)
            pagedView.setPageIndicatorView(pageIndicatorView);

        pagedView.listeners.add(this);
    }
    
    /**
     * When true, onLayout leaves children where the last layout put them.
     */
    public boolean doNotLayoutChildren = false;
    
     public void setDoNotLayoutChildren(boolean enabled) {
        doNotLayoutChildren = enabled;
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right,
        int bottom) {
        if (!doNotLayoutChildren)
            super.onLayout(changed, left, top, right, bottom);
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    public PageAdapter getPageAdapter() {
        return pageAdapter;
    }

    public PageIndicatorView getPageIndicatorView() {
        return pageIndicatorView;
    }

    public PagedView getPagedView() {
        return pagedView;
    }

    /**
     * List mode rounds up with integer division: 17 items on 4x4 gives 16/16+1 = 2, 16 gives 1,
     * and 0 gives -1/16+1 = 1, so an empty list still has one page. Page mode needs pageAdapter to
     * be a DropSlotProvider; with neither adapter the count is 0.
     */
    public int getPageCountFromAdatper() {
        int pageCount = 0;
        if (listAdapter != null) {
            pageCount = (listAdapter.getCount() - 1) / (numRows * numColumns) + 1;
        } else if (pageAdapter != null) {
            // In page mode every panel of the container is one page
            AbsItemContainer panelContainer = ((DropSlotProvider) pageAdapter).panelContainer;
            if (panelContainer != null)
                pageCount = panelContainer.getChildCount();
        }
        return pageCount;
    }

    @Override
    public void onPageCountChanged(PagedView pagedView, int pageCount) {
        if (onPageSwitchListener != null)
            onPageSwitchListener.onPageCountChanged(pagedView, pageCount);
    }

    @Override
    public void onPagingStarted(PagedView pagedView) {
        if (onPageSwitchListener != null)
            onPageSwitchListener.onPagingStarted(pagedView);
    }

    @Override
    public void onScrolled(PagedView pagedView, int visibleScreenLeft,
            int visibleScreenWidth) {
        // refreshPages calls loadPagesAroundCenter itself once its page changes are done.
        if (!updatingPages)
            loadPagesAroundCenter();

        if (onPageSwitchListener != null)
            onPageSwitchListener.onScrolled(pagedView, visibleScreenLeft, visibleScreenWidth);
    }

    @Override
    public void onPagingStopped(PagedView pagedView) {
        if (onPageSwitchListener != null)
            onPageSwitchListener.onPagingStopped(pagedView);
    }

    /**
     * Loads the pages from center-1 to center+1, clamped to the pages present; page2 is exclusive,
     * so center 0 of 5 loads 0 and 1, and center 4 loads 3 and 4. In cycle scrolling the
     * wrap-around neighbour is loaded too; the size checks avoid reading pageStates while it is
     * empty.
     */
    public final void loadPagesAroundCenter() {
        int centerPage = pagedView.getVisibleCenterPage();
        int page1 = Math.max(centerPage - 1, 0);
        int page2 = Math.min(centerPage + 2, pagedView.getChildCount());

        // PagedView가 cycle scroll mode일때 중앙 page가 0이면 0, 1, 2 page가 visible되는데 실제 index는 마지막이랑 인접하고있음.

        if (pagedView.cycleScrolling && centerPage == 0 && pageStates.size() != 0) {
            loadPages(pagedView.getChildCount() - 1, pagedView.getChildCount());
        }

        loadPages(page1, page2);

        if (pagedView.cycleScrolling && centerPage == pagedView.getChildCount() - 1 && pageStates.size() != 0) {
            loadPages(0, 1);
        }
    }

    /**
     * Rebuilds each stale page in [startPage, endPage): it empties the layout, refills it from the
     * active adapter, reuses slot views by id, and drops slots that were not used. Indices must be
     * valid for both pageStates and pagedView.
     */
    public void loadPages(int startPage, int endPage) {

        for (int i = startPage; i < endPage; i++) {
            PageState pageState = pageStates.get(i);
            if (pageState.upToDate)
                continue;

            FixedGridLayout pageLayout = (FixedGridLayout)pagedView.getChildAt(i);
            pageLayout.setGridSize(numRows, numColumns);
            // After this every old cell view is detached, which lets reused views be added again
            // below.
            pageLayout.removeAllViews();

            for (PageState.ItemSlot slot : pageState.slots)
                slot.attached = false;

            if (listAdapter != null) {
                // Page 1 of a 3x4 grid covers positions 12 to 23, cut off at the adapter count.
                int beginPosition = i * numRows * numColumns;
                int endPosition = beginPosition + numRows * numColumns;
                endPosition = Math.min(endPosition, listAdapter.getCount());
                for (int j = beginPosition; j < endPosition; j++) {
                    long itemId = listAdapter.getItemId(j);
                    PageState.ItemSlot slot = pageState.slotsById.get(itemId);
                    View slotView = null;
                    if (slot != null) {
                        slotView = slot.view;
                    } else {
                        slot = new PageState.ItemSlot();
                        slot.itemId = itemId;
                    }

                    // The slot's old view goes to getView as the convertView, so the adapter may
                    // return it unchanged.
                    View newSlotView = listAdapter.getView(j, slotView, pageLayout);
                    // Listeners are set only on views the adapter newly returned; a reused view
                    // keeps the ones it already has.
                    if (newSlotView != slotView) {
                        slot.view = newSlotView;
                        if (onListItemClickListener != null)
                            newSlotView.setOnClickListener(listClickListener);
                        if (onListItemLongClickListener != null)
                            newSlotView.setOnLongClickListener(listClickListener);
                    }

                    // A view that already has a parent here was placed earlier in this rebuild,
                    // and ViewGroup.addView rejects a child that has a parent.
                    if (newSlotView.getParent() == null)
                        pageLayout.addView(newSlotView);

                    slot.attached = true;
                    pageState.addSlot(slot);
                }
            } else if (pageAdapter != null) {
                DropSlotProvider adapter = (DropSlotProvider) pageAdapter;
                // A missing panel at index i leaves the page empty.
                AbsItemContainer panel = (Panel) adapter.panelContainer.getChildAt(i);
                int pageSize;
                if (panel == null) {
                    pageSize = 0;
                } else {
                    // The page that lost a dragged item gets one cell fewer, and the page that
                    // received one gets one more; e.g. a panel of 8 that is the insertedItemPage
                    // is asked for 9 items.
                    pageSize = panel.getChildCount();
                    // Account for an item taken out of or put into this page
                    if (i == adapter.removedItemPage && adapter.removedItemIndex != -1)
                        pageSize--;
                    if (i == adapter.insertedItemPage && adapter.insertedItemIndex != -1)
                        pageSize++;
                }

                for (int j = 0; j < pageSize; j++) {
                    AbsItem item = ((DropSlotProvider) pageAdapter).getItemAt(i, j);
                    // A null item maps to id -1, so every empty cell on a page shares the slot
                    // stored under -1; only a slot not yet attached in this rebuild is reused.
                    long itemId = item != null ? item.getId() : -1;
                    PageState.ItemSlot slot = pageState.slotsById.get(itemId);
                    View slotView = null;
                    // Unlike list mode, a slot already attached in this rebuild is not reused, so
                    // cells with the same id get separate views.
                    if (slot != null && !slot.attached) {
                        slotView = slot.view;
                    } else {
                        slot = new PageState.ItemSlot();
                        slot.itemId = itemId;
                    }

                    DropSlotProvider slotProvider = (DropSlotProvider) pageAdapter;
                    AbsItem slotItem = slotProvider.getItemAt(i, j);
                    IconLabelView newSlotView;
                    if (slotView != null)
                        newSlotView = (IconLabelView) slotView;
                    else
                        newSlotView = (IconLabelView) LayoutInflater.from(slotProvider.context).inflate(slotProvider.itemLayoutResId, pageLayout, false);

                    // The page layout is tagged with the parent of each non-null item, so the last
                    // non-null item on the page sets it.
                    if (slotItem != null)
                        pageLayout.setTag(slotItem.getParent());

                    if (slotItem == null) {
                        newSlotView.setVisibility(View.INVISIBLE);
                    } else {
                        // Only the cell index is compared, so the cell at droppedIndex is hidden
                        // on every page rebuilt while it is set.
                        if (slotProvider.droppedIndex == j)
                            newSlotView.setVisibility(View.INVISIBLE);
                        else
                            newSlotView.setVisibility(View.VISIBLE);

                        if (slotItem instanceof ApplicationItem) {
                            ApplicationItem applicationItem = (ApplicationItem) slotItem;
                            newSlotView.setIcon(applicationItem.getIcon());
                            newSlotView.setText(applicationItem.getTitle());
                            newSlotView.setTag(applicationItem);
                        } else if (slotItem instanceof Folder) {
                            Folder folder = (Folder) slotItem;
                            FolderIconDrawable folderIcon = new FolderIconDrawable(slotProvider.context);
                            folderIcon.attachFolder(folder);
                            newSlotView.setIcon(folderIcon);
                            newSlotView.setText(folder.getTitle());
                            newSlotView.setTag(folder);
                            // A folder whose id is -1 is given its icon and title but stays
                            // hidden.
                            if (slotItem.getId() == -1L)
                                newSlotView.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Only cells left visible get the default icon size.
                    if (newSlotView.getVisibility() == View.VISIBLE)
                        newSlotView.applyDefaultIconSize();

                    if (newSlotView != slotView) {
                        slot.view = newSlotView;
                        if (pageItemClickListener != null)
                            newSlotView.setOnClickListener(pageClickListener);
                        if (pageItemLongClickListener != null)
                            newSlotView.setOnLongClickListener(pageClickListener);
                    }

                    // Page-mode views are either new or came from this page's slots, which
                    // removeAllViews detached above, so each can be added.
                    pageLayout.addView(newSlotView);

                    slot.attached = true;
                    pageState.addSlot(slot);
                }
            }

            // Drops every slot that was not placed in this rebuild so that slots and slotsById
            // hold only the page's current items.
            Iterator<PageState.ItemSlot> iter = pageState.slots.iterator();
            while (iter.hasNext()) {
                PageState.ItemSlot slot = iter.next();
                if (!slot.attached) {
                    iter.remove();
                    pageState.slotsById.remove(slot.itemId);
                }
            }

            pageState.upToDate = true;
        }
    }

    /**
     * Pages are removed from the end or appended so that the layouts match the adapter's page
     * count, with a PageState kept for each; e.g. 5 pages with 3 needed removes indices 4 and 3.
     */
    public void refreshPages() {
        updatingPages = true;

        int pageCount = getPageCountFromAdatper();
        int childCount = pagedView.getChildCount();
        if (pageCount < childCount) {
            for (int i = childCount - 1; i >= pageCount; i--) {
                pageStates.remove(i);
                pagedView.removeViewAt(i);
            }
        } else if (pageCount > childCount) {
            for (int i = 0; i < pageCount - childCount; i++) {
                pageStates.add(new PageState());

                final FixedGridLayout pageLayout;
                if (gridViewResourceId != 0) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    // Inflated with pagedView as the parent only for its layout params; it is
                    // added explicitly below.
                    pageLayout = (FixedGridLayout)inflater.inflate(gridViewResourceId, pagedView, false);
                } else {
                    pageLayout = new FixedGridLayout(getContext(), null);
                }

                pageLayout.setGridSize(numRows, numColumns);

                // Lets the caller configure the grid before it is added to pagedView.
                if (onPagedViewCreateListener != null)
                    onPagedViewCreateListener.onGridLayoutCreated(pageLayout);

                pagedView.addView(pageLayout);
            }
        }

        // Only the pages near the center are rebuilt now; the other stale pages are rebuilt when
        // scrolling brings them into range.
        for (PageState pageState : pageStates)
            pageState.upToDate = false;

        loadPagesAroundCenter();

        updatingPages = false;
    }

    /**
     * Overwrites the grid size with the one read from the newly inflated resource; existing pages
     * pick up the size when loadPages next rebuilds them.
     */
    public void setGridViewResourceId(int gridViewResourceId) {
        this.gridViewResourceId = gridViewResourceId;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        FixedGridLayout gridLayout = (FixedGridLayout)inflater.inflate(this.gridViewResourceId, this, false);
        numRows = gridLayout.getNumRows();
        numColumns = gridLayout.getNumColumns();

        this.numRows = numRows;
        this.numColumns = numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    /**
     * Rows first, as FixedGridLayout.setGridSize. Pages made from here on use the new size.
     */
    public void setGridSize(int numRows, int numColumns) {
        // loadPages also applies this size to existing pages when it next rebuilds them, though
        // nothing here marks them stale.
        this.numRows = numRows;
        this.numColumns = numColumns;
    }

    /**
     * All pages are cleared only when the adapter changes; the same adapter keeps its pages, but
     * its observer is still removed and added again.
     */
    public void setListAdapter(ListAdapter listAdapter) {
        updatingPages = true;

        if (this.listAdapter != listAdapter) {
            pagedView.removeAllViews();
            pageStates.clear();
        }

        if (pageAdapter != null)
            ((DropSlotProvider)pageAdapter).observers.remove(pageDataObserver);

        // Unregistering first keeps the same observer from being registered twice, which
        // DataSetObservable rejects with an exception.
        if (this.listAdapter != null)
            this.listAdapter.unregisterDataSetObserver(listDataObserver);

        this.listAdapter = listAdapter;

        if (this.listAdapter != null)
            this.listAdapter.registerDataSetObserver(listDataObserver);

        pageAdapter = null;

        refreshPages();
    }

    /**
     * Page mode needs the adapter to be a DropSlotProvider, which owns the observer list and the
     * panel data.
     */
    public void setPageAdapter(PageAdapter pageAdapter) {
        updatingPages = true;

        if (this.pageAdapter != pageAdapter) {
            pagedView.removeAllViews();
            pageStates.clear();
        }

        if(listAdapter != null)
            listAdapter.unregisterDataSetObserver(listDataObserver);

        if (this.pageAdapter != null)
            ((DropSlotProvider)this.pageAdapter).observers.remove(pageDataObserver);

        this.pageAdapter = pageAdapter;

        if (this.pageAdapter != null)
            ((DropSlotProvider)this.pageAdapter).observers.add(pageDataObserver);

        listAdapter = null;

        refreshPages();
    }

    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener onListItemLongClickListener) {
        this.onListItemLongClickListener = onListItemLongClickListener;
    }

    public void setOnPageItemClickListener(OnPageItemClickListener pageItemClickListener) {
        this.pageItemClickListener = pageItemClickListener;
    }

    public void setOnPageItemLongClickListener(OnPageItemLongClickListener pageItemLongClickListener) {
        this.pageItemLongClickListener = pageItemLongClickListener;
    }

    public void setOnPageSwitchListener(PagedView.OnPagedViewListener onPageSwitchListener) {
        this.onPageSwitchListener = onPageSwitchListener;
    }

    public void setOnPagedViewCreateListener(OnPagedViewCreateListener onPagedViewCreateListener) {
        this.onPagedViewCreateListener = onPagedViewCreateListener;
    }

    /**
     * Goes straight to pagedView; the pageIndicatorView field is left unchanged.
     */
    public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
        pagedView.setPageIndicatorView(pageIndicatorView);
    }

    public interface OnListItemClickListener {
        public void onItemClick(View itemView, int itemIndex);
    }

    public interface OnListItemLongClickListener {
        public void onItemLongClick(View itemView, int itemIndex);
    }

    /**
     * These two interfaces declare no methods; PageClickListener reaches the callbacks by casting
     * them to concrete listener types.
     */
    public interface OnPageItemClickListener {}

    public interface OnPageItemLongClickListener {}

    public interface OnPagedViewCreateListener {
        public void onGridLayoutCreated(FixedGridLayout gridLayout);
    }

    /**
     * Only item lookup is declared here; page counts, panels and drag state are read from
     * DropSlotProvider.
     */
    public interface PageAdapter {
        AbsItem getItemAt(int page, int index);
    }
}
