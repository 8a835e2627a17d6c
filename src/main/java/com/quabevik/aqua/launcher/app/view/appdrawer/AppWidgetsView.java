/*
 * Shows installed app widget providers in a fixed grid inside the app drawer. A tap on a group
 * opens a popup of its providers, and a long press drags a single provider's preview onto the
 * desktop. While AllAppsManager reports loading, allowUpdates blocks adapter refreshes and a
 * progress bar is polled in place of the grid; on completion the content fades in and the adapter
 * is refreshed. The grid size comes from preferences through GridSet and can be changed with a
 * dialog, which replaces the adapter. The drag path needs the drag controller, workspace view and
 * drawer callback to be set beforehand.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.view.ListDialog;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.co.weltalin.cybevio.data.util.DataUtils;
import ui.ToastUtils;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ScrollablePagerContainerView;
import com.quabevik.aqua.launcher.view.drag.DragController;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public class AppWidgetsView extends FixedGridAdapterView implements FixedGridAdapterView.OnListItemClickListener, FixedGridAdapterView.OnListItemLongClickListener, 
                                                                    DropTargetListener, ScrollablePagerContainerView.SwipeHandler {

    public OnClickListener clickListener;
    public DragController dragController;
    public AppWidgetGroupDetailView groupDetailView;
    public PopupLayerView popupLayerView;
    public DrawerWidgetListAdapter adapter;
    public WorkspaceView workspaceView;
    public AppDrawerCallback appDrawerCallback;
    public Toast toast;
    public AllAppsManager allAppsManager;

    /**
     * Non-null only while the grid dialog is open; the dismiss listener clears it.
     */
    public ListDialog gridSetDialog;

    public GridSet gridSet;

    /**
     * Used for items in the group detail popup. When the workspace is locked, the long press is
     * consumed without starting a drag.
     */
    public OnLongClickListener itemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(getContext()))
                return true;

            startWidgetDrag(v);
            return true;
        }
    };

    /**
     * Popup items react to a tap only by showing the long-press hint toast.
     */
    public OnListItemClickListener itemClickListener = new OnListItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            toast.show();
        }
    };

    public ProgressBar progressBar;

    public AppWidgetsView(Context context) {
        super(context, null);
        init();
    }

    public AppWidgetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppWidgetsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Preference values that match no GridSet fall back to _2X3 inside getGrid.
     */
    private void init() {
        setOnListItemClickListener(this);
        setOnListItemLongClickListener(this);

        adapter = new DrawerWidgetListAdapter(getContext());

        GridSet loadedGrid = GridSet.getGrid(LauncherPrefsKeys.allAppsGridWidgetNumXCells.getValue(getContext()), LauncherPrefsKeys.allAppsGridWidgetNumYCells.getValue(getContext()));
        setGridSize(loadedGrid.getRow(), loadedGrid.getColumn());
        this.gridSet = loadedGrid;
    }

    /**
     * Written by onLoadProgressUpdate and read by progressRunnable. The runnable reposts itself
     * every 30 ms while value < max. With the initial -1 and 0 it keeps polling until the first
     * real update arrives or onLoadComplete removes it.
     */
    public int progressValue = -1;
    public int progressMax = 0;
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            progressBar.setProgress(progressValue);
            progressBar.setMax(progressMax);
            if (progressValue < progressMax)
                postDelayed(this, 30);
        }
    };
    
    /**
     * False while apps are loading; updateAdapter does nothing until it is true again.
     */
    public boolean allowUpdates = true;
    public static void requestAdapterUpdate(AppWidgetsView appWidgetsView) {
        appWidgetsView.updateAdapter();
    }

    /**
     * Runs 30 ms after loading completes. allowUpdates is already true by then, so the adapter
     * update at the end goes through. Pages and indicator fade in from alpha 0.
     */
    public final Runnable showContentRunnable = new Runnable() {
        @Override
        public void run() {

            progressBar.setVisibility(View.INVISIBLE);

            View pagedView = getPagedView();
            if (pagedView != null) {
                pagedView.setVisibility(View.VISIBLE);
                pagedView.setAlpha(0f);
                pagedView.animate().alpha(1f).start();
            }

            View pageIndicatorView = getPageIndicatorView();
            if (pageIndicatorView != null) {
                pageIndicatorView.setVisibility(View.VISIBLE);
                pageIndicatorView.setAlpha(0f);
                pageIndicatorView.animate().alpha(1f).start();
            }
            
            requestAdapterUpdate(AppWidgetsView.this);
        }
    };

    /**
     * Loading hides the grid and starts polling progress. Completion stops polling, schedules the
     * fade-in and unregisters this listener, so it fires for one load after setAllAppsManager.
     */
    public AllAppsManager.AllAppsLoadProgressCallback allAppsListener = new AllAppsManager.AllAppsLoadProgressCallback() {

        @Override
        public void onLoadStart() {
            allowUpdates = false;
            
            progressBar.setVisibility(View.VISIBLE);

            View pagedView = getPagedView();
            if (pagedView != null)
                pagedView.setVisibility(INVISIBLE);

            View pageIndicatorView = getPageIndicatorView();
            if (pageIndicatorView != null)
                pageIndicatorView.setVisibility(INVISIBLE);

            postDelayed(progressRunnable, 0);
        }

        @Override
        public void onLoadComplete() {
            removeCallbacks(progressRunnable);
            postDelayed(showContentRunnable, 30);
            allowUpdates = true;

            allAppsManager.getAllAppsLoadProgressManager().unregisterAllAppsLoadProgressCallback(allAppsListener);
        }

        @Override
        public void onLoadProgressUpdate(int current, int total) {
            progressValue = current;
            progressMax = total;
        }
    };

    public void dismissDialog(){
        if (gridSetDialog != null && gridSetDialog.isShowing()) {
            gridSetDialog.cancel();
        }
    }

    /**
     * Refreshes only while the view is shown and no load is running. The first call fills the
     * adapter before attaching it, so the grid gets data on its first bind.
     */
    public final void updateAdapter() {
        if (isShown() && allowUpdates) {
            if (getListAdapter() == null) {
                adapter.refresh(false);
                setListAdapter(adapter);
            } else {
                adapter.refresh(false);
            }
        }
    }

    /**
     * Builds one checkable item for each GridSet, with the current one checked.
     */
    public void showGridSetDialog() {
        gridSetDialog = new ListDialog(getContext());

        for (GridSet gridSet : GridSet.values()) {
            ListDialog.Item item = new ListDialog.TextItem(gridSet.getString(), null);
            item.tag = gridSet;
            item.checked = gridSet == this.gridSet;
            gridSetDialog.items.add(item);
        }

        // A choice updates the grid, stores column as the X cell count and row as the Y cell
        // count, and installs a new adapter refreshed with true.
        gridSetDialog.listener = new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ListDialog.Item item) {
                GridSet gridSet = (GridSet) item.tag;
                int row = gridSet.getRow();
                int column = gridSet.getColumn();
                setGridSize(row, column);

                AppWidgetsView.this.gridSet = gridSet;

                LauncherPrefsKeys.allAppsGridWidgetNumXCells.setValue(getContext(), column);
                LauncherPrefsKeys.allAppsGridWidgetNumYCells.setValue(getContext(), row);

                adapter = new DrawerWidgetListAdapter(getContext());
                adapter.refresh(true);
                setListAdapter(adapter);
            }
        };
        gridSetDialog.dismissListeners.add(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gridSetDialog = null;
            }
        });
        gridSetDialog.checkable = true;
        gridSetDialog.setCancelable(true);
        gridSetDialog.setTitle(R.string.more_menu_change_allapps_widget_grid);
        gridSetDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
        gridSetDialog.show();
    }

    /**
     * The popup is inflated against popupLayerView without attaching. The progress bar is added
     * centred and hidden. One toast is built from the application context and reused by both click
     * paths.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.groupDetailView = (AppWidgetGroupDetailView)LayoutInflater.from(getContext()).inflate(R.layout.appwidget_group_detail, this.popupLayerView, false);
        this.groupDetailView.setDragController(dragController);
        this.groupDetailView.setOnItemClickListener(itemClickListener);
        this.groupDetailView.setOnItemLongClickListener(itemLongClickListener);

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(INVISIBLE);
        int progressBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.gridadpaterview_progressbar_height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, progressBarHeight);
        lp.gravity = Gravity.CENTER;
        addView(progressBar, lp);

        toast = Toast.makeText(getContext().getApplicationContext(), R.string.appwidget_request_long_press, Toast.LENGTH_SHORT);
    }

    /**
     * On the first show with no adapter and no load running, a 300 ms progress animation (0, 50,
     * 100) plays before the adapter is set. Otherwise an update is posted after 300 ms;
     * updateAdapter still skips it if a load is running.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {

            if (getListAdapter() == null && allowUpdates) {

                progressBar.setMax(100);
                progressBar.setVisibility(View.VISIBLE);

                final ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setIntValues(0, 50, 100);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progressBar.setProgress((Integer)animation.getAnimatedValue());
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        valueAnimator.removeAllUpdateListeners();
                        valueAnimator.removeAllUpdateListeners();
                        
                        requestAdapterUpdate(AppWidgetsView.this);

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                valueAnimator.setDuration(300);
                valueAnimator.start();

            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                }, 300);
            }
        }
    }

    /**
     * Consuming touches stops them from reaching views behind the drawer page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consume all touch events
        return true;
    }


    @Override
    public void onItemClick(View v, int position) {
        DrawerWidgetListAdapter.AppWidgetListEntry tag = (DrawerWidgetListAdapter.AppWidgetListEntry)v.getTag();

        // A group opens the detail popup unless it is already open. A single widget only shows
        // the hint toast.
        if (tag.hasMultipleProviders()) {
            // A second tap while the popup is open is ignored, so it is not shown twice.
            if (this.groupDetailView.isPopupShowing())
                return;

            this.groupDetailView.setPopupLayer(this.popupLayerView);
            this.groupDetailView.showPopup(v, true);
        } else {
            toast.show();
        }
    }

    /**
     * Same lock rule as the popup's long-click listener.
     */
    @Override
    public void onItemLongClick(View v, int position) {
        DrawerWidgetListAdapter.AppWidgetListEntry tag = (DrawerWidgetListAdapter.AppWidgetListEntry)v.getTag();

        if (LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(getContext()))
            return;

        startWidgetDrag(v);
    }

    /**
     * The tag is either an AppWidgetProviderInfo, for items in the group detail popup, or an
     * AppWidgetListEntry, for the top-level grid. Cell spans come from the minimum size. With no
     * image, the drag is aborted with a message.
     */
    public final void startWidgetDrag(final View view) {
        final ComponentName provider;
        final int cellSpanX;
        final int cellSpanY;
        Drawable drawable = null;

        Object providerInfo;
        Object tag = view.getTag();
        final ViewGroup dragSource;

        // Any tag that is not a list entry is cast to AppWidgetProviderInfo, so popup items must
        // carry one.
        if (!(tag instanceof DrawerWidgetListAdapter.AppWidgetListEntry)) {
            AppWidgetProviderInfo info = (AppWidgetProviderInfo) (providerInfo = tag);
            provider = info.provider;
            cellSpanX = DataUtils.toCellCount(info.minWidth);
            cellSpanY = DataUtils.toCellCount(info.minHeight);
            
            try {
                // Falls back to the icon when the provider declares no preview image (id 0).
                int previewImageResId = info.previewImage;
                if (previewImageResId == 0)
                    previewImageResId = info.icon;
                // Any failure to load the provider's resources leaves drawable null, and the drag
                // is aborted below.
                Resources resources = getContext().getPackageManager().getResourcesForApplication(info.provider.getPackageName());
                drawable = resources.getDrawable(previewImageResId);
            } catch (Exception ingore) {
                //ignore
            }

            // The drag starts from the popup grid's current page.
            dragSource = (ViewGroup)groupDetailView.getGridView().getPagedView().getCurrentPageView();
        } else {
            DrawerWidgetListAdapter.AppWidgetListEntry itemTag = (DrawerWidgetListAdapter.AppWidgetListEntry)view.getTag();
            // Groups cannot be dragged from the top-level grid; the user is asked to open the
            // group.
            if (itemTag.hasMultipleProviders()) {
                ToastUtils.showMessage(this, R.string.appwidget_request_widget_group);
                return;
            }

            providerInfo = itemTag.getProviderInfo(0);
            provider = itemTag.getProvider(0);
            cellSpanX = DataUtils.toCellCount(itemTag.getMinWidth(0));
            cellSpanY = DataUtils.toCellCount(itemTag.getMinHeight(0));
            drawable = itemTag.getPreview(0);
            dragSource = (ViewGroup)getPagedView().getCurrentPageView();  
        }

        final ViewGroup dragSourceFinal = dragSource;
        
        final AppWidgetItem model = new AppWidgetItem();
        model.setProviderName(provider);
        CellRect cellRect = new CellRect();
        cellRect.setSpanX(cellSpanX);
        cellRect.setSpanY(cellSpanY);
        model.setCellRect(cellRect);

        // Cell size comes from the desktop's current page, so the preview matches the cells it
        // will be dropped into.
        DesktopView dragSourceDesktop = workspaceView.getDesktopView();
        DesktopPanelView currentPage = dragSourceDesktop.getCurrentPageView();
        int cellWidth = currentPage.getCellWidth();
        int cellHeight = currentPage.getCellHeight();

        // The drag preview needs an image.
        if (drawable == null) {
            ToastUtils.showMessage(this, R.string.ocurred_error_try_again);
            return;
        }
        
        final AppWidgetPreviewView previewView = new AppWidgetPreviewView(getContext(), drawable, cellSpanX, cellSpanY, cellWidth, cellHeight);

        // The preview takes the item's layout params and its index, so it sits in the same grid
        // slot.
        previewView.setLayoutParams(view.getLayoutParams());
        previewView.setTag(providerInfo);

        // The item is swapped out for the preview, and the drag starts in a posted runnable after
        // the preview has been added. The original view is then put back at the same index and the
        // popup is closed.
        final int dragViewIndex = dragSourceFinal.indexOfChild(view);

        dragSourceFinal.removeView(view);
        dragSourceFinal.addView(previewView, dragViewIndex);

        dragSourceFinal.post(new Runnable() {
            @Override
            public void run() {
                dragController.startDragFromView(previewView, AppWidgetsView.this, model);

                dragSourceFinal.removeView(previewView);
                dragSourceFinal.addView(view, dragViewIndex);

                groupDetailView.dismissPopup();
            }
        });

        // Runs before the posted runnable, so the drawer starts closing before the drag begins.
        appDrawerCallback.closeDrawer();
    }
    
    /**
     * Only successful drops onto a DesktopView are logged.
     */
    @Override
    public void notifyDrop(DropTarget dropTarget, DragOperation dragOperation, boolean success) {
        if (success && dropTarget instanceof DesktopView) {
            UltTracker.logEventDefault(getContext(), UltConst.PageType.APPDRAWER, UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, UltConst.Key.A_AW_DRP);
        }
    }

    /**
     * Forces the adapter to reload on its next refresh.
     */
    public void onShown() {
        this.adapter.needsReload = true;
        updateAdapter();
    }

    public void setItemClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setAppDrawerCallback(AppDrawerCallback callback) {
        this.appDrawerCallback = callback;
    }

    public void setPopupLayerView(PopupLayerView popupLayerView) {
        this.popupLayerView = popupLayerView;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setWorkspaceView(WorkspaceView workspaceView) {
        this.workspaceView = workspaceView;
    }

    /**
     * Registers the loading listener at once; the listener unregisters itself when loading
     * completes.
     */
    public void setAllAppsManager(AllAppsManager allAppsManager) {
        this.allAppsManager = allAppsManager;
        this.allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(this.allAppsListener);
    }

    /**
     * Returns false at the edges: scrollDirection 1 on the last page, or 0 on the first. Example:
     * with 3 pages, page 2 and direction 1 gives false.
     */
    @Override
    public boolean onSwipe(int scrollDirection) {
        PagedView view = getPagedView();

        int currentPage = view.getCurrentPage();
        if (currentPage >= (view.getChildCount() -1) && scrollDirection == 1)
            return false;

        if (currentPage == 0 && scrollDirection == 0)
            return false;

        return true;
    }

    /**
     * Each value gives column and row counts. getGrid falls back to _2X3 for any pair it does not
     * list, and getString gives labels such as "3x4" for _3X4.
     */
    public enum GridSet {
        _2X3(2, 3),
        _3X4(3, 4);

        public int column;
        public int row;

        private GridSet(int column, int row) {
            this.column = column;
            this.row = row;
        }

        public static GridSet getGrid(int column, int row) {
            GridSet[] values = values();
            for (GridSet gridSet: values) {
                if (gridSet.getColumn() == column && gridSet.getRow() == row)
                    return gridSet;
            }
            return _2X3;
        }

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }

        public String getString() {
            return column + "x" + row;
        }
    }
}
