/*
 * Shows an opened folder's children in a paged grid popup and serves as both drag source and drop
 * target for items. openFolder binds the Folder tagged on the tapped icon to a new
 * FolderDetailAdapter and shows the popup. A long press in a locked folder starts a drag through
 * dragController and records originalFolder and originalIndex. During the drag, onDragOver turns
 * the pointer into the adapter's dropPosition, and handleDragEdge schedules dismissRunnable once
 * the drag leaves the grid. drop moves the item in at dropPosition and saves order and badge
 * counts, and notifyDrop clears the drag state, so the drag callbacks rely on openFolder having
 * set folder, adapter and gridView2.
 */
package com.quabevik.aqua.launcher.app.view.folder;

import app.cache.SystemUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import app.folder.FolderDetailAdapter;
import app.folder.FolderIconDrawable;

import app.ads.AppUtils2;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.MultiClickListener;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.view.AbstractFolderDetailView;
import com.quabevik.aqua.launcher.app.view.AppItemActionListener;
import com.quabevik.aqua.launcher.app.view.DetailAnimatorListener;
import com.quabevik.aqua.launcher.app.view.FolderPopupResizeListener;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DragStateListener;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;

import app.fenrevio.icons.IconUtils;

import app.zenbemex.FolderPageListener;

import java.util.List;


import app.infobadge.ContainerBadgeTracker;

import app.quasalio.UltTracker;
import jp.co.weltalin.android.ult.UltConst;

public class FolderDetailView extends AbstractFolderDetailView implements DropTarget, DropTargetListener, DragStateListener, PagedView.OnPagedViewListener, ContainerBadgeTracker.BadgeCountListener {

    public static final int ZERO_DEFAULT = 0;

    /**
     * Gets the selected item on a long press and is told to clear that selection once the touch
     * moves past the slop.
     */
    public AppItemActionListener itemPopup;

    /**
     * Reset to false when a drag starts here; once true, touchListener ignores every event until
     * the next drag.
     */
    public boolean touchSlopExceeded = false;


    /**
     * Added to dragController when a drag starts and removed in notifyDrop. It always returns
     * false, so it only watches the events and never consumes them.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSlopExceeded) {
                return false;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int deltaX = (int) event.getX() - downX;
                    int deltaY = (int) event.getY() - downY;

                    int touchSlop = ViewConfiguration.get(FolderDetailView.this.getContext()).getScaledTouchSlop();
                    // The test is per axis against the system slop: with a slop of 24 px, a move
                    // of 30 px sideways and 0 px down clears the selection, while 20 px on both
                    // axes does not.
                    if (Math.abs(deltaX) >= touchSlop || Math.abs(deltaY) >= touchSlop) {
                        touchSlopExceeded = true;
                        if (itemPopup != null) {
                            itemPopup.onClearSelection();
                        }
                    }
                    break;
            }

            return false;
        }
    };

    public FolderDetailAdapter adapter;

    public FixedGridAdapterView gridView2;

    /**
     * previousView is the folder icon at drag start and originView2 the icon this popup was last
     * opened from; notifyDrop redraws both when they differ.
     */
    public IconLabelView previousView;
    public IconLabelView originView2;

    public Folder folder;
    /**
     * Folder and child index the current drag started from; notifyDrop resets them to null and -1.
     */
    public Folder originalFolder;
    public int originalIndex;

    public AllAppsManager allAppsManager;

    /**
     * Run from handleDragEdge each time an outside-grid drag update arrives after the drag has
     * been inside the grid while the popup shows.
     */
    public Runnable dragOverAction = null;

    public int adapterLayoutId = R.layout.folder_detail_item;

    public boolean locked;

    public PendingScroll scrollCallback;

    /**
     * Subtracted from the drag view's y before the inside-grid test in handleDragEdge.
     */
    public final int deleteZoneHeight;

    public FolderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Each grid page animates its items' moves, as the app drawer's pages do.
        getGridView().setOnPagedViewCreateListener(gridLayout -> gridLayout.addOnLayoutChangeListener(new LayoutChangeAnimator()));

        deleteZoneHeight = getResources().getDimensionPixelSize(R.dimen.delete_zone_height);
        setTopAreaBackground(R.drawable.folderdetail_top_bg);
        setBottomAreaBackground(R.drawable.folderdetail_bottom_bg);
    }

    @Override
    public void restoreChildLayout() {
        super.restoreChildLayout();

        // Children are rebound before any pending scroll so that the target item's view can be
        // found by its tag.
        adapter.notifyDataSetChanged();

        if (scrollCallback != null) {
            // Move to the page holding the target item, or handle its view right away when already shown.
            PendingScroll pending = scrollCallback;
            FixedGridAdapterView gridView = pending.folderDetailView.getGridView();
            PagedView pagedView = gridView.getPagedView();
            int currentPage = pagedView.getCurrentPage();
            int capacityPerPage = gridView.getNumRows() * gridView.getNumColumns();
            // Pages are filled in order, so with 3 rows by 4 columns (12 per page) an item of
            // order 13 is on page 13 / 12 = 1.
            int targetPage = pending.item.getOrder() / capacityPerPage;
            if (targetPage != currentPage) {
                pagedView.smoothScrollToPage(targetPage, 2500, PagedView.SnapDirection.Auto, 400);
                FolderPageListener pageListener = new FolderPageListener(pending, pagedView);
                // The listener gets the pending request and the paged view and is registered after
                // the scroll has been started.
                pagedView.listeners.add(pageListener);
            } else {
                View view = pending.folderDetailView.findViewWithTag(pending.item);
                if (view != null) {
                    pending.folderDetailView.animateItemIn(view, pending.item, 0L);
                }
            }
        }
    }

    /**
     * Set once the drag has been inside the grid and cleared in onDragEnter2; leaving the grid
     * arms the dismissal only while it is true.
     */
    public boolean dropPending;

    /**
     * Called on every drag-over and on drag leave. The timeout is cached in lastClickedPosition,
     * where -1 means it has not yet been read from the resource, so the resource is read at most
     * once while the field stays set.
     */
    public final void handleDragEdge(DragOperation operation, Runnable dragOverAction) {
        int edgeDetectingTimeout = 0;

        if (lastClickedPosition == -1) {
            lastClickedPosition = getResources().getInteger(R.integer.folder_detail_close_timeout_ms_outside_touch);
        }
        edgeDetectingTimeout = lastClickedPosition;

        View dragView = operation.dragView;
        int x = (int) dragView.getX();
        int y = (int) dragView.getY() + operation.grabOffsetY;
        // The point tested is the drag view's top plus the grab offset, shifted up by
        // deleteZoneHeight.
        boolean isInsideGrid = isInsideGrid(y - deleteZoneHeight);

        // Inside the grid cancels a pending dismiss and arms dropPending. Outside, dismissal is
        // scheduled only after the drag was inside once and while the popup shows (a leave after
        // it closed would post to the detached view, closing its next opening), and isDismissing
        // keeps it from being posted twice.
        if (isInsideGrid) {
            if (isDismissing) {
                removeCallbacks(dismissRunnable);
                isDismissing = false;
            }
            dropPending = true;
        } else {
            if (dropPending && isPopupShowing()) {
                if (!isDismissing) {
                    postDelayed(dismissRunnable, edgeDetectingTimeout);
                    isDismissing = true;
                }
                if (dragOverAction != null) {
                    dragOverAction.run();
                }
            }
        }
    }

    /**
     * contentView's bounds form a half-open range: with top 200 and bottom 800, y 200 counts as
     * inside and y 800 as outside.
     */
    public final boolean isInsideGrid(int y) {
        final int top = contentView.getTop();
        final int bottom = contentView.getBottom();
        return y >= top && y < bottom;
    }

    /**
     * The null checks let this run before openFolder has set the adapter and folder.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (folder != null) {
            final int totalCount = folder.getChildCount();
            updateLayout(false, totalCount, false);
        }
    }

    /**
     * Writes only the order column, one save per child, so it must run after any insert or removal
     * that renumbers the children.
     */
    public final void saveItemOrder() {
        LauncherApplication app = LauncherApplication.getInstance2();
        ItemDao dao = app.getItemDao();
        for (AbsItem item : folder.children()) {
            dao.save(item, "order");
        }
    }

    /**
     * setChildCount runs before setNumRowsByAvaialableHeight so the row count fits the number of
     * children. The popup is shown last, once the adapter is bound and the grid is on page 0. The
     * tapped view must be an IconLabelView whose tag is a Folder.
     */
    public void openFolder(View v, boolean isOpenAtFirstShow, boolean locked) {
        setOriginView(v);
        this.locked = locked;
        this.originView2 = (IconLabelView) v;

        folder = (Folder) v.getTag();
        setTitle(folder.getTitle());

        gridView2 = getGridView();
        setChildCount(folder.getChildCount());
        setNumRowsByAvaialableHeight(false);
        adapter = new FolderDetailAdapter(getContext(), folder);
        adapter.itemLayoutId = adapterLayoutId;
        // Reopening the folder a drag came from gives the adapter the dragged child's index again.
        if (folder == originalFolder) {
            adapter.setDragOriginIndex(originalIndex);
        }
        gridView2.setListAdapter(adapter);

        final PagedView smoothlyForwardingPageView = gridView2.getPagedView();
        smoothlyForwardingPageView.setCurrentPage(0);

        Context context = getContext();
        UltTracker.logViewForType(context, UltConst.PageType.HOMESCREEN_FOLDER);

        super.showPopup(v, isOpenAtFirstShow);
    }

    @Override
    public void onItemLongClick(View v, int order) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onLongClick(v);
        }

        AppUtils2.hapticPulse(v);

        AbsItem item = (AbsItem) v.getTag();
        if (item == null) {
            return;
        }

        // Only a locked folder starts a drag from here.
        boolean consumed = false;
        if (locked) {
            consumed = true;
        } else if (!this.itemPopup.onItemLongClick(v, (AbsItem) v.getTag(), false)) {
            SystemUtil.showShortToast(getContext(), R.string.toast_unlock_screen);
        }

        if (!consumed) {
            return;
        }

        if (this.itemPopup != null) {
            this.itemPopup.onItemSelected(v, item);
        }

        // The flag is reset before the interceptor is added so the new drag's first moves are
        // measured.
        touchSlopExceeded = false;
        dragController.addTouchInterceptor(touchListener);

        Bitmap bm = dragController.createDragBitmap(v, screenLocation, windowLocation);
        AbsItem dragObject = (AbsItem) v.getTag();
        originalFolder = folder;
        previousView = originView2;
        originalIndex = folder.indexOfChild(dragObject);
        // The adapter is rebound only when its origin index or drop position actually changes.
        if (adapter.dragOriginIndex != originalIndex || adapter.dropPosition != -1) {
            adapter.dragOriginIndex = originalIndex;
            adapter.dropPosition = -1;
            adapter.notifyDataSetChanged();
        }

        // The panel order stays -1 when the folder's parent is not a Panel.
        int originPanelOrder = -1;
        if (folder.getParent() instanceof Panel) {
            Panel panel = (Panel) folder.getParent();
            originPanelOrder = panel.getOrder();
        }
        DragController.startDrag(this.dragController, bm, this,
                dragObject, screenLocation[0], screenLocation[1],
                windowLocation, originPanelOrder, false);
    }

    @Override
    public View getDropTargetView() {
        return this;
    }

    @Override
    public boolean isDragOver(DragOperation operation) {
        return isShown();
    }

    @Override
    public boolean isDropDeferred(DragOperation operation) {
        return false;
    }

    @Override
    public void onDragEnter(DragOperation operation) {
    }

    @Override
    public void onDragOver(DragOperation operation, DropTarget sourceDropTarget) {
    }

    @Override
    public void onItemClick(View view, int order) {
        super.onItemClick(view, order);

        resetPopup();
    }

    @Override
    public void onDragBegin(DropTarget sourceDropTarget) {
        // A drag started here moves the grid one page forward, and its end moves it one page back.
        if (sourceDropTarget == this) {
            gridView2.getPagedView().snapToNext();
        }
    }

    @Override
    public void onDragEnd(DropTarget sourceDropTarget) {
        if (sourceDropTarget == this) {
            gridView2.getPagedView().snapToPrevious();
        }
    }

    public Folder getFolder() {
        return folder;
    }

    @Override
    public void onBadgesChanged(List<BadgeItem> badgeItems) {
        // Only item views in the grid hold a tag to find; a changed badge with no matching view is
        // skipped.
        if (gridView2 != null) {
            for (BadgeItem item : badgeItems) {
                View view = gridView2.findViewWithTag(item);
                if (view != null) {
                    view.invalidate();
                }
            }
        }
    }

    @Override
    public void onDropEnd() {
        adapter.setDropPosition(-1);
    }

    @Override
    public void drop(DragOperation operation) {
        if (operation == null) {
            return;
        }

        final Object dragObject = operation.dragObject;
        if (!(dragObject instanceof AbsItem)) {
            return;
        }

        AbsItem item = (AbsItem) dragObject;
        // Dropping into a folder under the Workspace turns an app into a ShortcutItem, so the
        // app's own entry is not moved.
        if (folder.getRoot() instanceof Workspace) {
            if (item instanceof ApplicationItem) {
                item = new ShortcutItem((ApplicationItem) item);
            }
        } else {
            boolean isAllApps = folder.getRoot() instanceof AllApps;
        }

        ItemContainer oldContainer = null;
        // An item from the favorites is copied with id -1 and its own icon copies, and the
        // favorites keep the original because no old container is recorded.
        if (item.getRoot() instanceof FavoriteApps) {
            item = item.newCopy();
            item.setId(-1L);
            IconUtils.replaceIconsWithCopies(item);
        } else {
            oldContainer = item.getParent();
        }

        if (oldContainer != null) {
            oldContainer.removeChild(item);
        }

        final int dropPosition = adapter.dropPosition;
        folder.addChildAt(item, dropPosition);

        // Update item's drop area.
        View placeHolderView = ((FixedGridLayout) gridView2.getPagedView().getCurrentPageView()).getChildAt(dropPosition % (gridView2.getNumRows() * gridView2.getNumColumns()));
        if (placeHolderView != null) {
            int[] location = new int[2];
            placeHolderView.getLocationInWindow(location);
            Rect dropAreaRect = new Rect(location[0], location[1], location[0] + placeHolderView.getWidth(), location[1] + placeHolderView.getHeight());
            operation.dragView.setDropAreaRect(dropAreaRect);
        }

        // The container id is saved when the item came from another folder, including a drag that
        // did not start in a folder view (originalFolder null).
        if (originalFolder != folder) {
            LauncherApplication.getInstance2().getItemDao().save(item, "containerId");
        }

        ContainerBadgeTracker tracker = LauncherApplication.getInstance2().containerBadgeTracker;
        ContainerType oldContainerType = oldContainer != null ? ContainerType.getItemContainerType((AbsItem) oldContainer) : null;
        ContainerType newContainerType = ContainerType.getItemContainerType(item);
        // A dropped folder moves the badge counts of all its children; any other item moves its
        // own count.
        if (item instanceof Folder) {
            tracker.updateItems(oldContainerType, oldContainer, newContainerType, ((Folder) item).children());
        } else {
            tracker.updateItem(oldContainerType, oldContainer, newContainerType, item);
        }

        saveItemOrder();
        // The open popup lists the dropped item too, wherever it was let go.
        refresh();
    }

    @Override
    public void onDragOver(DragOperation operation) {
        handleDragEdge(operation, dragOverAction);

        int targetPosition;
        final int targetY = operation.targetY + operation.grabOffsetY;
        final boolean isInsideGrid = isInsideGrid(targetY);
        if (!isInsideGrid) {
            targetPosition = -1;
        } else {
            final int capacityPerPage = gridView2.getNumRows() * gridView2.getNumColumns();
            final int currentPageIndex = gridView2.getPagedView().getCurrentPage();
            final FixedGridLayout placeHolder = (FixedGridLayout) gridView2.getPagedView().getCurrentPageView();

            screenLocation[0] = operation.targetX + operation.dragView.getWidth() / 2;
            screenLocation[1] = operation.targetY + operation.dragView.getHeight() / 2;
            try {
                ViewUtils.convertCoordinates(this, placeHolder, screenLocation);
            } catch (IllegalArgumentException e) {
                // The exception goes to a_2.logNonFatal and hit-testing goes on with screenLocation as it
                // stands.
                com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(e);
            }

            int pageStartIndex = currentPageIndex * capacityPerPage;
            int itemCellPosition = placeHolder == null ? -1 : placeHolder.pointToPosition(screenLocation[0], screenLocation[1]);

            if (itemCellPosition != -1) {
                targetPosition = pageStartIndex + itemCellPosition;
            } else {
                int pageEndIndex = pageStartIndex + capacityPerPage - 1;
                int oldCount = folder.getChildCount();
                targetPosition = (adapter.dragOriginIndex != -1) ? oldCount - 1 : oldCount;
                if (pageEndIndex <= targetPosition) {
                    targetPosition = pageEndIndex;
                }
            }
        }
        adapter.setDropPosition(targetPosition);
    }

    @Override
    public void onDragLeave(DragOperation operation) {
        // The folder icon is redrawn as soon as the drag leaves so it matches the folder's current
        // children.
        if (FolderIconDrawable.bindIfFolderIcon(originView2.getIconDrawable(), folder)) {
            originView2.invalidate();
        }

        // No dragOverAction is passed, so leaving can schedule the dismissal but runs no action.
        handleDragEdge(operation, null);
    }

    @Override
    public void notifyDrop(DropTarget toDropTarget, DragOperation source, boolean dropped) {
        dragController.removeTouchInterceptor(touchListener);

        // Order is saved when the drop landed in another target or the drag came from a different
        // folder; a reorder inside this popup was already saved by drop.
        if (dropped && (originalFolder != folder || toDropTarget != this)) {
            saveItemOrder();
        }

        if (FolderIconDrawable.bindIfFolderIcon(originView2.getIconDrawable(), folder)) {
            originView2.invalidate();
        }

        if (previousView != originView2) {
            FolderIconDrawable.bindIfFolderIcon(previousView.getIconDrawable(), originalFolder);
            previousView.invalidate();
        }
        // Clearing the origin ends this drag's bookkeeping, so a later drag starts with no dragged
        // child in the adapter.
        adapter.setDragOriginIndex(-1);
        originalIndex = -1;
        originalFolder = null;
        if (allAppsManager != null) {
            allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
        }
    }

    @Override
    public boolean canAcceptDrop(DragOperation operation) {
        if (operation == null) {
            return false;
        }

        // Unless this is a reorder within the folder the drag started from, a true result from
        // a full folder (FolderUtils.isOverFolderItem) refuses the drop.
        if (!(operation.source == this && originalFolder == folder)
                && com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem(folder, false)) {
            return false;
        }

        // can_have_children 체크
        Object dragObject = operation.dragObject;
        if (!(dragObject instanceof AbsItem)) {
            return false;
        }
        return Folder.canHaveChild((AbsItem) dragObject);
    }

    @Override
    public void onPagingStarted(PagedView pagedView) {

    }

    @Override
    public void onPagingStopped(PagedView pagedView) {
        ViewGroup pageView = (ViewGroup) pagedView.getCurrentPageView();
        if (pageView != null) {
            pageView.addOnLayoutChangeListener(layoutHelper);
            layoutHelper.root = pageView;
        }
    }

    @Override
    public void onPageCountChanged(PagedView pagedView, int pageCount) {

    }

    @Override
    public void onScrolled(PagedView pagedView, int offsetX, int offsetY) {

    }

    @Override
    public void onDragEnter2(DragOperation operation) {
        adapter.setDropPosition(-1);
        dropPending = false;
        if ((operation == null || operation.source == this) && originalFolder == folder) {
            return;
        }

        setNumRowsByAvaialableHeight(true);
        adapter = new FolderDetailAdapter(getContext(), folder);
        adapter.itemLayoutId = adapterLayoutId;
        if (folder == originalFolder) {
            adapter.setDragOriginIndex(originalIndex);
        }
        gridView2.setListAdapter(adapter);

        final PagedView smoothlyForwardingPageView = gridView2.getPagedView();
        smoothlyForwardingPageView.setCurrentPage(0);
        updateLayout(true, folder.getChildCount(), false);
    }

    @Override
    public void onItemDropped(DragOperation source, DropTarget originDropTarget) {

    }

    public void setActionDragOverView(Runnable dragOverAction) {
        this.dragOverAction = dragOverAction;
    }

    public void setAdapterLayoutItem(int layoutItem) {
        adapterLayoutId = layoutItem;
    }

    public void setAllappsManager(AllAppsManager allAppsManager) {
        this.allAppsManager = allAppsManager;
    }

    public void setItemPopup(AppItemActionListener itemPopup) {
        this.itemPopup = itemPopup;
    }

    public void setOnEditButtonClickListener(OnClickListener listener) {
        // Wraps the listener in a MultiClickListener built with this view and 9 before setting it
        // on the edit view.
        OnClickListener clickListener = new MultiClickListener(this, listener, 9);
        editView.setOnClickListener(clickListener);
    }

    public void setOnNameViewClickListener(OnClickListener listener) {
        setNameViewClickListener(listener);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /** Scales an item's view back up from zero, after delay ms. */
    public void animateItemIn(View view, AbsItem item, long delay) {
        view.animate().scaleX(1f).scaleY(1f).setStartDelay(delay).start();
    }

    /**
     * The item to bring into view once the layout is restored: its page is scrolled to, then its
     * view is revealed. position is the child count the layout is updated with.
     */
    public static final class PendingScroll {
        public final FolderDetailView folderDetailView;
        public final AbsItem item;
        public final int position;

        public PendingScroll(FolderDetailView folderDetailView, AbsItem item, int position) {
            this.folderDetailView = folderDetailView;
            this.item = item;
            this.position = position;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /** Called once the popup has its new size and its children are laid out again. */
    public interface RefreshAnimationListener {
        void onAnimationCompleted();
    }

    /**
     * Like refresh(), but the popup moves and resizes to fit the folder's child count in an
     * animation, and the listener is called when that ends.
     */
    public void refreshWithAnimation(final RefreshAnimationListener listener) {
        setChildCount(folder.getChildCount());
        setNumRowsByAvaialableHeight(false);
        computePopupRect(false, childCount, centered, contentBounds);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        ValueAnimator resizeAnim = ValueAnimator.ofFloat(0f, 1f);
        resizeAnim.addUpdateListener(new FolderPopupResizeListener(this, lp.topMargin, contentBounds.top - lp.topMargin, lp.height, contentBounds.height() - lp.height));
        resizeAnim.addListener(new DetailAnimatorListener(this));
        resizeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationCompleted();
            }
        });
        getGridView().setDoNotLayoutChildren(true);
        resizeAnim.start();
    }
}
