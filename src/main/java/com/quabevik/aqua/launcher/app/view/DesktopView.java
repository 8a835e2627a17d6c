/*
 * Shows the launcher desktop as a row of pages, each a DesktopPanelView, and builds item views
 * (icons, folders and app widgets) from the model's cell items. Long-clicking an item starts a
 * drag through the DragController. Each onDragOver hit-tests the current page into
 * pendingDropState, and a posted dropRefreshRunnable promotes it into folderDropState and
 * dropState. drop() then places the item, makes a folder, adds to a folder or binds a new widget.
 * The three DropState objects, the dragged view, its source panel and the drop spans are shared
 * across these callbacks. The drag controller, resizing layer, arrows and zenbeMex popup must be
 * set before a drag reaches this view.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quabevik.appwidget.AppWidgetViewManager;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.GeneralAppWidgetProviderInfo;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.DialogCancelHandler;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHostView;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.CellLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DragOutlineView;
import com.quabevik.aqua.launcher.view.drag.DragStateListener;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;
import com.quabevik.common.util.PrefsHelper;

import app.cache.FakeAppUtil;
import app.cache.SystemUtil;
import app.folder.FolderIconDrawable;
import app.ads.AppUtils2;
import app.fenrevio.icons.IconUtils;
import app.folder.drop.DesktopFolderDropListener;
import app.folder.drop.DockFolderDropListener;
import androidx.core.content.ContextCompat;
import app.util3.CommonUtils2;
import logging.ErrorLogger;
import app.widget.WidgetPicker;
import app.servicenotice.BadgeUtils;
import app.dialog.AlertController2;
import app.infobadge.ContainerBadgeTracker;
import ui.ToastUtils;
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import helpers.ItemHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the drop target, the drag-state listener and the resize target for the resizing layer,
 * and invalidates badged icons when badge counts change.
 */
public class DesktopView extends PagedView implements DropTarget, DropTargetListener, ResizingLayerView.ResizeTarget, DragStateListener, ContainerBadgeTracker.BadgeCountListener {
    public static final int DEFAULT_PAGE_INDEX = 0;
    /**
     * Set through setDragController; startIconDrag, the long-click handler, notifyDrop and
     * isDropDeferred use it without a null check.
     */
    public DragController dragController;
    public DesktopPanelView.OnEmptyCellLongClickListener emptyCellLongClickListener;
    /**
     * The icon view being dragged from this desktop; startIconDrag sets it and notifyDrop clears
     * it after making it visible again.
     */
    public View draggedView;
    /**
     * The page the dragged view was removed from; on a failed drop notifyDrop re-adds the view
     * here.
     */
    public DesktopPanelView draggedSourcePanel;
    /**
     * Despite the names, startIconDrag stores the dragged view's spans here, and they are
     * multiplied by the source cell size to get the pixel size below.
     */
    public int dropCellX, dropCellY;
    /**
     * Pixel size of the dragged item on its source page; onDragOver divides it by the target
     * page's cell size when the item moves to a page with a different grid.
     */
    public int dropPixelWidth, dropPixelHeight;
    /**
     * Spans the dropped item will take; placeItemView applies them unless enforceDropRect is true,
     * and canAcceptDrop and the folder drop listeners also read them.
     */
    public int dropSpanX, dropSpanY;
    public final PageScrollAnimator pageAnimator = new PageScrollAnimator(new PageScrollTarget(this));
    /**
     * Page index at drag start, or -1; canAcceptDrop snaps back to it when no room is found, and
     * onDragLeave and onWidgetBindFinished reset it.
     */
    public int lastPage = -1;
    /**
     * When true, createItemView attaches no click or long-click listener to new item views.
     */
    public boolean itemTouchDisabled = false;
    /**
     * True from the moment drop() starts binding a new widget until onWidgetBindFinished runs.
     */
    public boolean widgetPending = false;
    /**
     * Set by onDragLeave while a widget bind is pending, so the drag-state reset waits for
     * onWidgetBindFinished.
     */
    public boolean pendingWidgetBind = false;
    /**
     * Makes the widget-load-failed toast appear only once for the life of this view, however many
     * widgets fail.
     */
    public boolean widgetLoadFailedShown = false;
    /**
     * Set when the folder dialog is shown; folderHoldRunnable then does not open the folder under
     * the drag.
     */
    public boolean folderDialogShowing;
    /**
     * isDragOver returns false while this is false, so the view refuses drags.
     */
    public boolean dropEnabled = true;
    /**
     * The arrows are used without a null check in onDragEnter, the two side callbacks and
     * notifyDrop, so both must be set before any drag reaches this view; stopPaging checks them.
     */
    public ImageView leftArrow;
    public ImageView rightArrow;
    /**
     * The icon animator most recently taken from a target icon by FolderDropTask.
     */
    public IconLabelView.IconResizeAnimator iconScaleAnimation;
    /**
     * Used by createItemView to create or delete widget views, and by drop() to bind a newly
     * dropped widget.
     */
    public LauncherAppWidgetHost appWidgetHost;
    public AppWidgetBinder appWidgetBinder;
    /**
     * Passed to the AppWidgetBinder together with the request code 3 when a dropped widget has to
     * be bound.
     */
    public WidgetPicker activityResultTemplate;

    /**
     * Null means labels follow only the item's own setting and get no shadow; see
     * updateLabelStyle.
     */
    public AppSettingsState workspaceOptions;
    /**
     * Snapshot of the options taken when they were set, used to detect changes to fullscreen,
     * lockLayout and columnCount.
     */
    public AppSettingsState workspaceOptionsCopy;
    /**
     * Only change bitmasks that overlap the listener's mask are handled; other changes are ignored
     * here.
     */
    public final AppSettingsState.FilteredListener workspaceOptionsListener = new AppSettingsState.FilteredListener(392) {
        @Override
        public void onChanged(int bitmask) {
            // inferred: the change filter is this listener's own mask (the label flags 8, 128, 256)
            if ((bitmask & mask) != 0) {
                // Restyles labels only when at least one of the three fields that updateLabelStyle
                // reads differs from the snapshot.
                boolean needToUpdateStyle = workspaceOptionsCopy.fullscreen != workspaceOptions.fullscreen
                        || workspaceOptionsCopy.lockLayout != workspaceOptions.lockLayout
                        || workspaceOptionsCopy.columnCount != workspaceOptions.columnCount;
                if (needToUpdateStyle)
                    updateAllLabelStyles();

                // The snapshot is refreshed only after a restyle, so the same change does not
                // restyle the labels a second time.
                if (needToUpdateStyle) {
                    workspaceOptionsCopy.copyFrom(workspaceOptions);
                }
            }
        }
    };

    /**
     * What drop() and canAcceptDrop act on; it holds the last target promoted by
     * dropRefreshRunnable.
     */
    public final DropState dropState;
    /**
     * Also a copy of the promoted target; onDragOver compares the newly computed target with it to
     * decide whether a refresh is needed, and the folder tasks read it.
     */
    public final DropState folderDropState;
    /**
     * Recomputed from scratch on every onDragOver before being promoted.
     */
    public final DropState pendingDropState;

    /**
     * Set through setZenbeMex; drag callbacks, the touch listener and the long-click handler call
     * it without a null check.
     */
    public WorkspaceItemPopup zenbeMex;
    /**
     * Filled by createDragBitmap in startIconDrag and then passed to DragController.startDrag.
     */
    public int[] dragOriginXY = new int[2];
    public int[] dragCoordsXY = new int[2];
    /**
     * The long-click handler frames the pressed item with this layer, and the touch listener hides
     * it once the finger moves.
     */
    public ResizingLayerView resizingLayer;
    /**
     * Only dropRefreshRunnable is posted here, and cancelPendingTasks removes it from this handler
     * and not from the view's own queue.
     */
    public Handler handler;
    /**
     * The folder create or insert dialog from isDropDeferred; notifyDrop cancels it when the drop
     * fails.
     */
    public AlertController2 pendingDialog;
    /**
     * View placed by drop() but kept GONE until onDropEnd makes it visible.
     */
    public View pendingDropView;

    /**
     * All three drop states start reset, with dropPage -1 and no available drop.
     */
    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        handler = new Handler();
        dropState = new DropState();
        folderDropState = new DropState();
        pendingDropState = new DropState();

        Resources resources = getContext().getResources();
        // The system app icon size is the span that onDragOver asks for when the dragged item has
        // no spans of its own to keep.
        iconSize = resources.getDimensionPixelSize(android.R.dimen.app_icon_size);

        setSingleChildScrollingEnabled(false);
        setEnableHardwareLayer(true);
    }

    /**
     * Outer listener; itemClickDispatcher forwards clicks to it.
     */
    public View.OnClickListener itemClickListener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * After paging stops, hides the arrow at an edge: the left one on the first page, the right
     * one on the last page, and neither while cycling; with 3 pages, stopping on page 2 hides the
     * right arrow.
     */
    @Override
    public void stopPaging() {
        super.stopPaging();

        if (leftArrow != null && rightArrow != null) {
            if (!isCycling()) {
                if (getCurrentPage() == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else if (getCurrentPage() == getChildCount() - 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Any touch cancels a running page animation and snaps to the current page before normal
     * paging handles the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        cancelPageAnimation(/*postScrollFinished*/true);
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Forwards a click to the outer listener and then counts a launch for the view's tagged item;
     * with no outer listener nothing happens and nothing is counted.
     */
    public final View.OnClickListener itemClickDispatcher = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View.OnClickListener listener = itemClickListener;
            if (listener != null) {
                listener.onClick(view);

                AppLaunchAnalyticsHelper.increaseLaunchCount(getContext(), (AbsItem)view.getTag(), Workspace.class);
            }
        }
    };

    @Override
    public void onChildrenChanged() {
        updatePageState(false);
    }

    /**
     * True only when options exist and name a theme; this picks CENTER_INSIDE scaling for new
     * shortcuts and folders and is passed to ItemHelper.prepareForDrop.
     */
    public boolean isStaticWorkspace() {
        return workspaceOptions != null && workspaceOptions.hasThemeName();
    }

    /**
     * ViewGroup.getChildAt returns null for an index out of range, so dropPage -1 gives null here.
     */
    public final DesktopPanelView getPanelAt(int index) {
        View view = getChildAt(index);
        if (view instanceof DesktopPanelView)
            return (DesktopPanelView)view;

        return null;
    }

    /**
     * Checks the range explicitly and returns null for a bad index or a child that is not a panel.
     */
    public DesktopPanelView getPanelViewAt(int index) {
        if (index >= 0 && index < getChildCount()) {
            View view = getChildAt(index);
            if (view instanceof DesktopPanelView)
                return (DesktopPanelView) view;
        }

        return null;
    }

    @Override
    public DesktopPanelView getCurrentPageView() {
        View childView = super.getCurrentPageView();
        return childView instanceof DesktopPanelView ? (DesktopPanelView)childView : null;
    }

    @Override
    public View getDropTargetView() {
        return this;
    }

    /**
     * Does nothing unless the page animation is running. The listeners are removed after cancel so
     * later runs of the same animator start without them; then the view either snaps
     * (postScrollFinished) or jumps straight to the current page.
     */
    public void cancelPageAnimation(boolean postScrollFinished) {
        if (!pageAnimator.animator.isRunning())
            return;

        ValueAnimator animator = pageAnimator.animator;
        animator.cancel();
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();

        if (postScrollFinished)
            snapToPage(getCurrentPage());
        else
            setCurrentPage(getCurrentPage());
    }

    /**
     * A label is shown only if its shortcut or folder allows it and either no options exist or
     * fullscreen is set; with options whose fullscreen is false every label is hidden. The shadow
     * is drawn only when lockLayout is set.
     */
    public void updateLabelStyle(IconLabelView iconLabelView) {
        boolean fullscreen = workspaceOptions != null && workspaceOptions.fullscreen;
        boolean lockLayout = workspaceOptions != null && workspaceOptions.lockLayout;
        int textColor = workspaceOptions != null ? workspaceOptions.columnCount : 0;

        boolean enableLabel = true;
        if (iconLabelView.getTag() instanceof ShortcutItem) {
            enableLabel = ((ShortcutItem)iconLabelView.getTag()).isLabelShown();
        } else if (iconLabelView.getTag() instanceof Folder) {
            enableLabel = ((Folder)iconLabelView.getTag()).isLabelShown();
        }

        enableLabel &= workspaceOptions == null || (fullscreen);
        if (workspaceOptions != null)
            iconLabelView.setTextColor(textColor);
        if (lockLayout) {
            iconLabelView.setShadowLayer(2.0f, 1.0f, 1.0f, ContextCompat.getColor(getContext(), R.color.text_simple_shadow_color));
        } else
            iconLabelView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);

        iconLabelView.setLabelEnabled(enableLabel);
    }

    /**
     * Walks only the direct children of each panel and restyles those that are IconLabelView, so
     * widget views are untouched.
     */
    public final void updateAllLabelStyles() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof DesktopPanelView) {
                DesktopPanelView panelView = (DesktopPanelView)childView;
                final int childCountInPanel = panelView.getChildCount();
                for (int j = 0; j < childCountInPanel; j++) {
                    View itemView = panelView.getChildAt(j);
                    if (itemView instanceof IconLabelView) {
                        updateLabelStyle((IconLabelView)itemView);
                    }
                }
            }
        }
    }

    /**
     * Builds the view for a cell item: an IconLabelView for fake items, shortcuts and folders; a
     * cached or host-created view for widgets; a placeholder icon when a widget cannot load.
     * Returns null for non-cell items and for widgets deleted here.
     */
    public View createItemView(AbsItem item) {
        if (!(item instanceof CellItem))
            return null;

        CellItem cellItem = (CellItem)item;
        // checkItem runs before isFakeItem so the fake check sees the item as checkItem left it.
        FakeAppUtil.checkItem(cellItem);
        View view = null;
        // These start as empty IconLabelViews; the icon and label are filled in by refreshIcon and
        // updateLabelStyle at the end.
        if (FakeAppUtil.isFakeItem(cellItem) || cellItem instanceof ShortcutItem || cellItem instanceof Folder) {
            view = new IconLabelView(getContext(), null);

        } else if (cellItem instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem)cellItem;
            // Widgets of providers known to WidgetProviderUtils are held per widget id in the view
            // manager's map, guarded by its lock: the holder is created on first use, then
            // unhidden and refreshed on every call.
            if (WidgetProviderUtils.isWidgetProvider(getContext(), appWidgetItem.getProviderName())) {
                BuzzHomeAppWidgetManager.getInstance(getContext());
                Context context = getContext();
                int appWidgetId = appWidgetItem.getAppWidgetId();
                AppWidgetViewManager viewManager = AppWidgetViewManager.getInstance(context);
                synchronized (viewManager) {
                    BuzzHomeAppWidgetManager.WidgetHolder widget = viewManager.widgetViews.get(appWidgetId);
                    if (widget == null) {
                        widget = new BuzzHomeAppWidgetManager.WidgetHolder(viewManager.context, appWidgetId);
                        viewManager.widgetViews.put(appWidgetId, widget);
                    }
                    widget.setHidden(false);
                    widget.refresh();
                    view = widget.container;
                }
                // The cached container may still be attached to an old panel; ViewGroup.addView
                // throws for a child that already has a parent, so it is detached first.
                if (view.getParent() instanceof ViewGroup)
                    ((ViewGroup) view.getParent()).removeView(view);

            } else {
                int appWidgetId = appWidgetItem.getAppWidgetId();
                AppWidgetManager systemWidgetManager = AppWidgetManager.getInstance(getContext());
                AppWidgetProviderInfo appWidgetInfo = systemWidgetManager != null
                        ? systemWidgetManager.getAppWidgetInfo(appWidgetId) : null;
                // The system has no info for a real widget id: the id is deleted from the host,
                // and if the launcher's own manager does not know the provider either, the item is
                // removed from its parent and the database and the view stays null.
                if (appWidgetInfo == null && appWidgetId != -1) {
                    AppWidgetProviderInfo fakeWidgetProviderInfo = LauncherApplication.getInstance2().getAppWidgetManager().getAppWidgetProviderInfo(appWidgetItem.getProviderName());
                    appWidgetHost.deleteAppWidget(appWidgetItem.getProviderName(), appWidgetId);
                    if (fakeWidgetProviderInfo == null) {
                        ItemContainer parentContainer = appWidgetItem.getParent();
                        if (parentContainer != null)
                            parentContainer.removeChild(appWidgetItem);

                        LauncherApplication application = LauncherApplication.getInstance2();
                        application.getItemDao().delete(appWidgetItem);
                    } else {
                        // Otherwise the widget becomes a fake placeholder icon, and the failure
                        // toast is shown once.
                        view = createFakeWidgetView(appWidgetItem, fakeWidgetProviderInfo);
                        if (!widgetLoadFailedShown) {
                            widgetLoadFailedShown = true;
                            SystemUtil.showLongToast(getContext(), R.string.toast_msg_appwidget_load_failed);
                        }
                    }
                } else {
                    // A failure while the host creates the view falls back to a placeholder built
                    // from the system provider info.
                    try {
                        view = appWidgetHost.createView(getContext(), appWidgetId, appWidgetInfo);
                        if (view instanceof LauncherAppWidgetHostView)
                            ((LauncherAppWidgetHostView)view).setAppWidget(appWidgetId, appWidgetInfo);
                    } catch (Exception e) {
                        view = createFakeWidgetView(appWidgetItem, appWidgetInfo);
                        if (!widgetLoadFailedShown) {
                            widgetLoadFailedShown = true;
                            SystemUtil.showLongToast(getContext(), R.string.toast_msg_appwidget_load_failed);
                        }
                    }
                }
            }
        }

        // Common setup: the item goes in the tag, the layout params are built from a copy of its
        // cell rect, listeners are added unless touch is disabled, and icon views get their icon
        // and label style.
        if (view != null) {
            view.setTag(cellItem);
            CellRect cellRect = new CellRect(cellItem.getCellRect());
            view.setLayoutParams(new CellLayout.CellLayoutParams(cellRect.getCellX(), cellRect.getCellY(), cellRect.getSpanX(), cellRect.getSpanY()));
            if (!itemTouchDisabled) {
                view.setOnLongClickListener(itemLongClickHandler);
                view.setOnClickListener(itemClickDispatcher);
            }
            if (view instanceof IconLabelView) {
                IconLabelView iconLabelView = (IconLabelView)view;
                WorkspaceView.refreshIcon(getContext(), iconLabelView);
                updateLabelStyle(iconLabelView);
            }
        }
        return view;
    }

    /**
     * Turns the widget item into a fake item: id -1 and fake data holding the provider component,
     * with only those two fields saved. The provider info must not be null.
     */
    public final View createFakeWidgetView(AppWidgetItem appWidgetItem, AppWidgetProviderInfo fakeWidgetProviderInfo) {
        appWidgetItem.setAppWidgetId(-1);
        FakeItemData fakeItemData = new FakeItemData();
        fakeItemData.setAppComponentName(fakeWidgetProviderInfo.provider);
        appWidgetItem.setFakeData(fakeItemData);

        LauncherApplication application = LauncherApplication.getInstance2();
        application.getItemDao().save(appWidgetItem, "fakeData", "appWidgetId");

        return new IconLabelView(getContext(), null);
    }

    /**
     * The new shortcut is not saved here; callers add it to a container and save it.
     */
    public final ShortcutItem createShortcutFromApp(ApplicationItem item) {
        ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.setApplicationData(item.getApplicationData());
        shortcutItem.setOriginalTitle(item.getTitle());

        // Static themed workspaces scale shortcut icons with CENTER_INSIDE, and all others with
        // FIXED.
        IconLabelView.IconScaleMode scaleMode = isStaticWorkspace() ? IconLabelView.IconScaleMode.CENTER_INSIDE : IconLabelView.IconScaleMode.FIXED;
        shortcutItem.setScaleMode(scaleMode.name());
        return shortcutItem;
    }

    /**
     * Inflated without attaching, so the caller adds it; the empty-cell listener current at this
     * moment is passed on, so it must be set first.
     */
    public DesktopPanelView createPanelView(Panel panel) {
        DesktopPanelView panelView = (DesktopPanelView)LayoutInflater.from(getContext()).inflate(R.layout.desktop_panel, this, false);
        panelView.setOnEmptyCellLongClickListener(emptyCellLongClickListener);
        panelView.setTag(panel);
        return panelView;
    }

    public final int iconSize;
    /**
     * Scratch cell coordinates for onDragOver's hit tests.
     */
    public int[] hitCell = new int[2];
    /**
     * Scratch rectangles for the folder hit test in onDragOver.
     */
    public final Rect cellBounds = new Rect();
    public final Rect shrunkBounds = new Rect();
    public final CellRect scratchCellRect = new CellRect();
    /**
     * Scratch cell shared by computeResizeRect and canAcceptDrop; canAcceptDrop reads whatever
     * value it was last left with.
     */
    public final int[] tempCell = new int[2];

    /**
     * When the callback names this view, scrolls one page forward.
     */
    @Override
    public void onDragBegin(DropTarget dropTarget) {
        if (dropTarget != this)
            return;

        snapToNext();
    }

    /**
     * Starts dragging an item view. It un-suspends the touch listener, hides the view, builds the
     * drag bitmap, redraws a transparent icon so the drag image is visible, detaches the view from
     * the current page, records its spans and pixel size, and hands off to the drag controller.
     */
    public static void startIconDrag(DesktopView view, View iconView) {
        view.touchSuspended = false;
        CellItem item = (CellItem)iconView.getTag();
        view.draggedView = iconView;
        // The view is hidden before the bitmap is built, and drop() later reuses it as the placed
        // view.
        iconView.setVisibility(View.GONE);
        view.dragController.addTouchInterceptor(view.touchListener);
        int[] originXY = view.dragOriginXY;
        Bitmap b = view.dragController.createDragBitmap(iconView, originXY, view.dragCoordsXY);

        Icon transparentIcon = null;
        if (b != null && item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            // A shortcut whose shown icon is transparent gets its original icon drawn onto the
            // drag bitmap.
            Icon icon = shortcutItem.hasCustomIcon() ? shortcutItem.getCustomIcon() : shortcutItem.getOriginalIcon();

            if (icon instanceof Icon.TransparentIcon) {
                transparentIcon = shortcutItem.getOriginalIcon();
            }
        } else if (b != null && item instanceof Folder) {
            Folder folder = (Folder) item;
            Icon folderBgIcon = folder.getBgIcon();
            // A folder with a transparent background gets a fixed folder background drawable drawn
            // instead.
            if (folderBgIcon instanceof Icon.TransparentIcon) {
                transparentIcon = new Icon.ResourceIcon(view.getContext(), R.drawable.transparent_icon_folder_bg_drawable);
            }
        }

        if (transparentIcon != null && iconView instanceof IconLabelView) {
            IconLabelView iconLabelView = (IconLabelView) iconView;
            Drawable icon = transparentIcon.getDrawable();

            if (icon != null) {
                Rect iconBounds = new Rect(iconLabelView.getIconBounds());
                Rect clipBounds = new Rect(iconLabelView.getIconClipBounds());
                // Draws through the Drawable; if any Throwable occurs, the fallback draws the
                // wrapped bitmap directly, and only for the two drawable types that expose one.
                try {
                    final Canvas canvas = new Canvas(b);
                    canvas.clipRect(clipBounds);
                    int bitmapWidth = icon.getIntrinsicWidth();
                    int bitmapHeight = icon.getIntrinsicHeight();
                    // FIXED scaling fits the drawable's intrinsic size into the icon bounds,
                    // clipped to the icon clip bounds.
                    IconLabelView.scaleIconBounds(IconLabelView.IconScaleMode.FIXED, bitmapWidth, bitmapHeight, iconBounds);
                    icon.setBounds(iconBounds);
                    icon.draw(canvas);
                } catch (Throwable t) {
                    Bitmap wrappedBitmap = null;
                    if (icon instanceof ApplicationData.AppIconDrawable) {
                        wrappedBitmap = ((ApplicationData.AppIconDrawable)icon).getBitmap();
                    } else if (icon instanceof ScaledBitmapDrawable) {
                        wrappedBitmap = ((ScaledBitmapDrawable)icon).bitmap;
                    }

                    if (wrappedBitmap != null) {
                        int bitmapWidth = wrappedBitmap.getWidth();
                        int bitmapHeight = wrappedBitmap.getHeight();
                        IconLabelView.scaleIconBounds(IconLabelView.IconScaleMode.FIXED, bitmapWidth, bitmapHeight, iconBounds);
                        final Canvas canvas = new Canvas(b);
                        canvas.clipRect(clipBounds);
                        canvas.drawBitmap(wrappedBitmap, null, iconBounds, null);
                    }
                }
            }
        }

        view.lastPage = view.getCurrentPage();
        // The dragged view is taken from the current page; removing it frees its cells for the
        // vacant-cell search during the drag.
        view.draggedSourcePanel = view.getCurrentPageView();
        view.draggedSourcePanel.removeView(view.draggedView);
        CellLayout.CellLayoutParams cellParams = (CellLayout.CellLayoutParams)view.draggedView.getLayoutParams();
        // Example: a view spanning 2x1 on a page with 80 px by 100 px cells gives dropPixelWidth
        // 160 and dropPixelHeight 100.
        view.dropCellX = cellParams.spanX;
        view.dropCellY = cellParams.spanY;
        view.dropPixelWidth = view.dropCellX * view.draggedSourcePanel.getCellWidth();
        view.dropPixelHeight = view.dropCellY * view.draggedSourcePanel.getCellHeight();
        DragController dragController = view.dragController;
        int x = originXY[0];
        int y = originXY[1];
        int[] coords = view.dragCoordsXY;
        // The -1 and true arguments are passed through to DragController.startDrag as given.
        DragController.startDrag(dragController, b, view, item, x, y, coords, -1, true);
    }

    /**
     * Accepts drags only while this view is shown and drops are enabled.
     */
    @Override
    public boolean isDragOver(DragOperation dragOperation) {
        return isShown() && dropEnabled;
    }

    /**
     * Moves an item view to a cell of a panel. It updates the layout params, detaches the view
     * from any parent, adds it, writes the position into the model and, unless enforceDropRect is
     * true, resizes both to dropSpanX and dropSpanY; finally it moves the item to the panel's
     * model container.
     */
    public final void placeItemView(DesktopPanelView panelView, int cellX, int cellY, View itemView, boolean enforceDropRect) {
        CellLayout.CellLayoutParams cellLp = (CellLayout.CellLayoutParams)itemView.getLayoutParams();
        cellLp.cellX = cellX;
        cellLp.cellY = cellY;
        // Any exception while detaching from the old parent is swallowed, and the view is added
        // either way.
        try {
            if (itemView.getParent() != null) {
                LauncherApplication.getInstance2();
                itemView.getParent().getClass().toString();
                itemView.toString();
                new RuntimeException();
                ((ViewGroup)itemView.getParent()).removeView(itemView);
            }
        } catch (Exception e) {}
        panelView.addView(itemView);

        CellItem item = (CellItem)itemView.getTag();
        CellRect cellRect = new CellRect(item.getCellRect());
        cellRect.moveTo(cellLp.cellX, cellLp.cellY);
        if (!enforceDropRect)
            cellRect.resize(cellLp.spanX = dropSpanX, cellLp.spanY = dropSpanY);

        item.setCellRect(cellRect);
        // The panel's tag must be its Panel model, as set by createPanelView.
        AbsItemContainer container = (Panel)panelView.getTag();
        ItemContainer oldContainer = item.getParent();
        // The item is re-parented only when it changes panel, so a move within one panel keeps its
        // container.
        if (container != oldContainer) {
            if (oldContainer != null)
                oldContainer.removeChild(item);

            container.addChild(item);
        }
    }

    /**
     * The two folder tasks are queued on the view and the refresh on the handler, so each is
     * removed from the queue it was posted to.
     */
    public final void cancelPendingTasks() {
        removeCallbacks(folderHoldRunnable);
        removeCallbacks(folderDropTask);
        handler.removeCallbacks(dropRefreshRunnable);
    }

    /**
     * Ends drop feedback on the page recorded in dropState before the states are cleared, because
     * resetting sets dropPage to -1.
     */
    public final void resetDragState() {
        cancelPendingTasks();

        DesktopPanelView lastPageView = getPanelAt(dropState.dropPage);
        if (dropState.dropPage != -1 && lastPageView != null)
            lastPageView.cancelDrag();

        pendingDropState.reset();
        folderDropState.reset();
        dropState.reset();
    }

    /**
     * Clears the side-arrow mode so onDragOver resumes its hit test, removes the tint and blur
     * from the drag image and hides both arrows.
     */
    @Override
    public void onDragEnter(DragOperation dragOperation) {
        dragging = false;
        dragOperation.dragView.setColorFilter(null);
        dragOperation.dragView.setMaskFilter(null);
        leftArrow.setVisibility(INVISIBLE);
        rightArrow.setVisibility(INVISIBLE);
    }

    /**
     * Clears the widget-bind flags and the current targets; pendingDropState is rebuilt on the
     * next onDragOver anyway.
     */
    @Override
    public void onDragEnter2(DragOperation dragOperation) {
        widgetPending = false;
        pendingWidgetBind = false;
        dropState.reset();
        folderDropState.reset();
    }

    /**
     * Side callback for the left edge: when the callback names this view and a page lies to the
     * left (not the first page, or cycling), it parks the drag by setting dragging, clears all
     * feedback and selection, tints the drag image, blurs it with radius 10 and shows the left
     * arrow.
     */
    @Override
    public void onDragOver(DragOperation dragOperation, DropTarget dropTarget) {
        if (dropTarget != this)
            return;

        if (getCurrentPage() != 0 || isCycling()) {
            dragging = true;
            resetDragState();

            zenbeMex.onClearSelection();

            dragOperation.dragView.setColorFilter(new LightingColorFilter(0x2EA2CF, 0));
            dragOperation.dragView.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

            leftArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * Same as the left case but for the right edge: it applies when a page lies to the right, uses
     * blur radius 50 and shows the right arrow.
     */
    @Override
    public void onItemDropped(DragOperation dragOperation, DropTarget dropTarget) {
        if (dropTarget != this)
            return;

        if (getCurrentPage() < getChildCount() - 1 || isCycling()) {
            dragging = true;
            resetDragState();

            zenbeMex.onClearSelection();

            dragOperation.dragView.setColorFilter(new LightingColorFilter(0x2EA2CF, 0));
            dragOperation.dragView.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));

            rightArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * Hit-tests the drag against the current page and fills pendingDropState. A point over the
     * central part of a shortcut or folder icon becomes a folder target; otherwise the nearest
     * vacant area for the item's spans becomes a placement target. Only cell items and app items
     * count, and nothing happens while dragging is set.
     */
    @Override
    public void onDragOver(DragOperation dragOperation) {
        if (!(dragOperation.dragObject instanceof CellItem) && !(dragOperation.dragObject instanceof ApplicationItem))
            return;

        if (dragging)
            return;

        pendingDropState.reset();
        boolean available = false;
        if (dragOperation.dragObject instanceof AbsItem) {
            AbsItem item = (AbsItem)dragOperation.dragObject;
            DesktopPanelView currentLayout = getCurrentPageView();
            if (currentLayout != null) {
                pendingDropState.dropPage = getCurrentPage();

                // Only x is made relative to the panel. The folder test point is offset by half
                // the drag view's size; for example targetX 300, panel left 0 and a 120 px wide
                // view give dropRight 360.
                int dropLeft = dragOperation.targetX - currentLayout.getLeft();
                int dropTop = dragOperation.targetY;
                int dropRight = dropLeft + dragOperation.dragView.getWidth() / 2;
                int dropBottom = dropTop + dragOperation.dragView.getHeight() / 2;
                int spanX = 1;
                int spanY = 1;
                if (item instanceof CellItem) {
                    CellItem cellItem = (CellItem)item;
                    CellRect cellRect = cellItem.getCellRect();
                    spanX = cellRect.getSpanX();
                    spanY = cellRect.getSpanY();
                }

                pendingDropState.dropX = dropRight;
                pendingDropState.dropY = dropBottom;
                pendingDropState.dragOutline = dragOperation.dragView;

                currentLayout.pointToCell(dropRight, dropBottom, hitCell);
                int hitX = hitCell[0];
                int hitY = hitCell[1];
                // Only shortcut and folder views can be folder targets; widget cells fall through
                // to placement.
                View hitView = currentLayout.getChildAtCell(hitX, hitY);
                boolean overlapped = false;
                if (hitView != null && (hitView.getTag() instanceof ShortcutItem || hitView.getTag() instanceof Folder)) {
                    CellItem cellItem = (CellItem)hitView.getTag();
                    CellRect cellRect = cellItem.getCellRect();
                    // For icon views the cell bounds are narrowed to the icon's own bounds inside
                    // the cell.
                    getCurrentPageView().getCellRect(cellRect.getCellX(), cellRect.getCellY(), cellRect.getSpanX(), cellRect.getSpanY(), cellBounds);
                    if (hitView instanceof IconLabelView) {
                        Rect iconRect = ((IconLabelView)hitView).getIconBounds();
                        cellBounds.left += iconRect.left;
                        cellBounds.top += iconRect.top;
                        cellBounds.right = cellBounds.left + iconRect.width();
                        cellBounds.bottom = cellBounds.top + iconRect.height();
                    }

                    // Only the central 80% of the target icon counts as a folder drop area.
                    int cx = cellBounds.centerX();
                    int cy = cellBounds.centerY();
                    // Example: a 100x100 icon centered at (150,150) gives a hit box from 110 to
                    // 190 on each axis, so a point at (105,150) misses and the drop becomes a
                    // placement.
                    int width = (int)(cellBounds.width() * 0.8f);
                    int height = (int)(cellBounds.height() * 0.8f);
                    shrunkBounds.left = cx - width/2;
                    shrunkBounds.top = cy - height/2;
                    shrunkBounds.right = shrunkBounds.left + width;
                    shrunkBounds.bottom = shrunkBounds.top + height;
                    overlapped = shrunkBounds.contains(dropRight, dropBottom);

                }

                // Needs both the hit and Folder.canHaveChild; a shortcut target means a new
                // folder, a folder target means adding to it, and the target's own cell rect
                // becomes the drop location.
                if (overlapped && Folder.canHaveChild(item)) {
                    hitView = currentLayout.getChildAtCell(hitX, hitY);
                    CellItem targetItem = (CellItem)hitView.getTag();

                    pendingDropState.isMakeFolder = targetItem instanceof ShortcutItem;
                    pendingDropState.isOnFolder = targetItem instanceof Folder;
                    pendingDropState.dropLocation.set(targetItem.getCellRect());

                    if (pendingDropState.isOnFolder)
                        pendingDropState.folderView = hitView;

                    available = pendingDropState.isMakeFolder || pendingDropState.isOnFolder;
                } else {
                    // Placement uses the rounded cell of dropLeft/dropTop, not the offset point
                    // used for the folder test.
                    currentLayout.pointToCellRounded(dropLeft, dropTop, hitCell);
                    AbsItem orgItem = (AbsItem)dragOperation.dragObject;
                    // A move within this desktop keeps its spans on the same panel or a panel of
                    // equal grid size; otherwise the spans come from the pixel size, e.g. 160 px
                    // onto 60 px cells gives ceil(2.67) = 3, clamped to the grid.
                    if (dragOperation.source == this && orgItem.getParent() instanceof Panel) {
                        Panel newContainer = (Panel)currentLayout.getTag();
                        Panel oldContainer = (Panel)orgItem.getParent();
                        boolean samePanelSize = oldContainer != null && newContainer != null
                                && oldContainer.getNumXCells() == newContainer.getNumXCells()
                                && oldContainer.getNumYCells() == newContainer.getNumYCells();
                        if (oldContainer == newContainer || samePanelSize) {
                            dropSpanX = spanX;
                            dropSpanY = spanY;
                        } else {
                            dropSpanX = (int)Math.ceil((double)dropPixelWidth / currentLayout.getCellWidth());
                            dropSpanY = (int)Math.ceil((double)dropPixelHeight / currentLayout.getCellHeight());
                            if (dropSpanX > currentLayout.getNumXCells())
                                dropSpanX = currentLayout.getNumXCells();
                            if (dropSpanY > currentLayout.getNumYCells())
                                dropSpanY = currentLayout.getNumYCells();

                            spanX = dropSpanX;
                            spanY = dropSpanY;
                        }
                    } else if (orgItem instanceof AppWidgetItem) {
                        AppWidgetItem appWidgetItem = (AppWidgetItem)orgItem;
                        AppWidgetProviderInfo providerInfo = LauncherApplication.getInstance2().getAppWidgetManager().getAppWidgetProviderInfo(appWidgetItem.getProviderName());
                        if (providerInfo != null) {
                            dropSpanX = (int)Math.ceil((double)providerInfo.minWidth / currentLayout.getCellWidth());
                            dropSpanY = (int)Math.ceil((double)providerInfo.minHeight / currentLayout.getCellHeight());
                        } else {
                            CellRect cellRect = appWidgetItem.getCellRect();
                            dropSpanX = cellRect.getSpanX();
                            dropSpanY = cellRect.getSpanY();
                        }

                        if (dropSpanX > currentLayout.getNumXCells())
                            dropSpanX = currentLayout.getNumXCells();
                        if (dropSpanY > currentLayout.getNumYCells())
                            dropSpanY = currentLayout.getNumYCells();

                        spanX = dropSpanX;
                        spanY = dropSpanY;
                    } else {
                        // Any other item takes the spans that fit one system icon size.
                        int[] spanXY = new int[2];
                        getCurrentPageView().pointToNearestCell(iconSize, iconSize, 0.0f, spanXY);
                        spanX = spanXY[0];
                        dropSpanX = spanX;
                        spanY = dropSpanY = spanXY[1];
                    }

                    hitX = hitCell[0];
                    hitY = hitCell[1];
                    int xCount = currentLayout.getNumXCells();
                    int yCount = currentLayout.getNumYCells();
                    // Shifts the start so the rect fits in the grid: with 4 columns, hitX 3 and
                    // spanX 2, the overflow is 1 and hitX becomes 2. A span larger than the grid
                    // leaves the start negative, so nothing is available.
                    int overflowRight = hitX + spanX - xCount;
                    int overflowBottom = hitY + spanY - yCount;
                    if (overflowRight > 0)
                        hitX -= overflowRight;
                    if (overflowBottom > 0)
                        hitY -= overflowBottom;

                    if (hitX >= 0 && hitY >= 0) {
                        Rect cellRect = new Rect();
                        currentLayout.getCellRect(hitX, hitY, spanX, spanY, cellRect);
                        // The drop is available only when a vacant area of these spans is found
                        // near the start; the found cell, not the start, is recorded.
                        if (currentLayout.findNearestVacantCell(hitX, hitY, spanX, spanY, hitCell)) {
                            pendingDropState.dropLocation.set(hitCell[0], hitCell[1], spanX, spanY);
                            available = true;
                        }
                    }
                }
            }
        }

        pendingDropState.dropAvailable = available;

        // Refresh the drop feedback only when the pending target differs from the current one.
        boolean wasAvailable = folderDropState.dropAvailable;
        if (wasAvailable != pendingDropState.dropAvailable
                || wasAvailable && (folderDropState.dropPage != pendingDropState.dropPage
                || !folderDropState.dropLocation.equals(pendingDropState.dropLocation)
                || folderDropState.isOnFolder != pendingDropState.isOnFolder
                || folderDropState.isMakeFolder != pendingDropState.isMakeFolder)) {
            // Removing first keeps at most one refresh queued; a 0 ms delay runs it on a later
            // pass of the handler's loop.
            handler.removeCallbacks(dropRefreshRunnable);
            handler.postDelayed(dropRefreshRunnable, 0);
        }
    }

    /**
     * When a target is promoted, a folder target is accepted only after FolderDropTask has marked
     * it ready, and a placement always is. Otherwise it searches tempCell's area for dropSpanX by
     * dropSpanY, shows a toast and snaps back to lastPage when none is found, and returns false.
     */
    @Override
    public boolean canAcceptDrop(DragOperation dragOperation) {
        if (dropState.dropAvailable) {
            if ((folderDropState.isMakeFolder || folderDropState.isOnFolder) && !folderDropState.folderAvailable)
                return false;

            return dropState.dropAvailable;
        }

        int[] spanXY = new int[2];
        boolean dropAvailable = false;
        CellLayout currentLayout = getCurrentPageView();
        boolean scrollToCurrent = currentLayout == null;
        if (!scrollToCurrent) {
            dropAvailable = currentLayout.findNearestVacantCell(tempCell[0], tempCell[1], dropSpanX, dropSpanY, spanXY);
        }

        if (!dropAvailable) {
            // not_applicable is shown when there is no current page, and not_enough_space when
            // there is one but it has no room.
            int messageResId = scrollToCurrent ? R.string.not_applicable : R.string.not_enough_space;
            ToastUtils.showMessage(this, messageResId);
            if (lastPage >= 0)
                snapToPage(lastPage);
        }

        return dropState.dropAvailable;
    }

    /**
     * While a dropped widget is being bound, the reset is deferred and only recorded;
     * onWidgetBindFinished then performs it.
     */
    @Override
    public void onDragLeave(DragOperation dragOperation) {
        if (widgetPending) {
            pendingWidgetBind = true;
            return;
        }

        lastPage = -1;
        resetDragState();
    }

    /**
     * Shows the view that drop() placed hidden, then forgets it.
     */
    @Override
    public void onDropEnd() {
        if (pendingDropView != null)
            pendingDropView.setVisibility(VISIBLE);

        pendingDropView = null;
    }

    /**
     * Applies the promoted target. An unbound widget starts binding and returns early; a folder
     * target makes or fills a folder; anything else is placed in its cell. Afterwards the outline
     * is moved to the drop area, the item is saved, badges are updated and the folder it left is
     * handed to a folder drop listener.
     */
    @Override
    public void drop(DragOperation dragOperation) {
        // Pending refresh and folder tasks are cancelled first so none of them changes the targets
        // during the drop.
        cancelPendingTasks();

        if (dragOperation == null)
            return;

        Object dragObject = dragOperation.dragObject;
        if (!(dragObject instanceof AbsItem))
            return;

        // The item is prepared before the availability check, using the static-workspace flag.
        AbsItem itemToDrop = ItemHelper.prepareForDrop((AbsItem)dragObject, isStaticWorkspace());
        if (!dropState.dropAvailable)
            return;

        int dx = dropState.dropLocation.getCellX();
        int dy = dropState.dropLocation.getCellY();
        if (itemToDrop instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem) itemToDrop;
            // A real widget without an id has to be bound first; the bind listener gets dropState
            // to finish the drop, and widgetPending makes onDragLeave defer its reset.
            if (!appWidgetItem.isFake() && appWidgetItem.getAppWidgetId() == -1) {
                widgetPending = true;
                pendingWidgetBind = false;
                DesktopWidgetBindListener bindListener = new DesktopWidgetBindListener(this, dropState);
                Context context = getContext();
                ComponentName providerName = appWidgetItem.getProviderName();
                // Provider info comes from the launcher's own widget manager first; if it is
                // absent, the system info is wrapped, and it is still null when neither knows the
                // provider.
                LauncherAppWidgetProviderInfo providerInfo = BuzzHomeAppWidgetManager.getInstance(context).findProviderInfo(context, providerName);
                if (providerInfo == null) {
                    AppWidgetProviderInfo systemProviderInfo = LauncherApplication.Companion.getInstance().getAppWidgetManager().getAppWidgetProviderInfo(providerName);
                    if (systemProviderInfo != null)
                        providerInfo = new GeneralAppWidgetProviderInfo(systemProviderInfo);
                }
                appWidgetBinder.bind(activityResultTemplate, 3, appWidgetHost, providerInfo, true, bindListener);

                return;
            }
        }

        ItemContainer oldContainer = null;
        // The old container is recorded only for items from the workspace; it drives the badge
        // update and the folder clean-up below.
        if (itemToDrop.getRoot() instanceof Workspace)
            oldContainer = itemToDrop.getParent();

        final DesktopPanelView panelView = getCurrentPageView();
        ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();
        // Replaces the target shortcut with a new folder in its cell, holding the dropped item
        // (converted to a shortcut if it came from all apps) and the target. The folder is saved
        // whole, and each child saves its order, cell rect and container.
        if (dropState.isMakeFolder) {
            IconLabelView iconLabelView = (IconLabelView)panelView.getChildAtCell(dx, dy);
            panelView.removeView(iconLabelView);
            ShortcutItem droppedShortcutItem;
            if (itemToDrop.getRoot() instanceof AllApps) {
                ApplicationItem applicationItem = (ApplicationItem) itemToDrop;
                droppedShortcutItem = createShortcutFromApp(applicationItem);
            } else {
                droppedShortcutItem = (ShortcutItem)itemToDrop;
            }

            ShortcutItem targetItem = (ShortcutItem)iconLabelView.getTag();
            CellRect targetCellRect = targetItem.getCellRect();
            Folder folder = new Folder();
            folder.getCellRect().set(targetCellRect);
            folder.setTitle(getResources().getString(R.string.new_folder));
            folder.setBgIcon(IconUtils.defaultFolderBgIcon());
            IconLabelView.IconScaleMode scaleMode = isStaticWorkspace() ? IconLabelView.IconScaleMode.CENTER_INSIDE : IconLabelView.IconScaleMode.FIXED;
            folder.setScaleMode(scaleMode.name());

            if (droppedShortcutItem.getParent() != null)
                droppedShortcutItem.getParent().removeChild(droppedShortcutItem);
            folder.addChild(droppedShortcutItem);

            targetItem.getParent().removeChild(targetItem);
            folder.addChild(targetItem);

            // Listeners are set here even when itemTouchDisabled is true, and enforceDropRect true
            // keeps the folder at the target's spans.
            View folderView = createItemView(folder);
            folderView.setLayoutParams(new CellLayout.CellLayoutParams(targetCellRect.getCellX(), targetCellRect.getCellY(), targetCellRect.getSpanX(), targetCellRect.getSpanY()));
            folderView.setOnLongClickListener(itemLongClickHandler);
            folderView.setOnClickListener(itemClickDispatcher);
            placeItemView(panelView, dx, dy, folderView, true);

            ItemDao folderItemDao = LauncherApplication.getInstance2().getItemDao();
            folderItemDao.save(folder);

            folderItemDao.save(droppedShortcutItem, "order", "cellRect", "containerId");
            folderItemDao.save(targetItem, "order", "cellRect", "containerId");
        } else if (dropState.isOnFolder) {
            View folderIconView = panelView.getChildAtCell(dx, dy);
            if (folderIconView instanceof IconLabelView && (folderIconView.getTag() instanceof Folder)) {
                Folder folder = (Folder)folderIconView.getTag();

                if (!com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem(folder, true)) {

                    AbsItem itemToAdd = itemToDrop;
                    if (itemToDrop.getRoot() instanceof AllApps) {
                        ApplicationItem applicationItem = (ApplicationItem) itemToDrop;
                        ShortcutItem droppedShortcutItem = createShortcutFromApp(applicationItem);
                        itemToAdd = droppedShortcutItem;
                    } else {
                        ItemContainer container = itemToDrop.getParent();
                        if (container != null)
                            container.removeChild(itemToDrop);
                    }

                    folder.addChild(itemToAdd);
                    IconLabelView iconLabelView = (IconLabelView) folderIconView;
                    FolderIconDrawable.bindIfFolderIcon(iconLabelView.getIconDrawable(), folder);
                    iconLabelView.invalidate();
                }
            }
        } else {
            // A drag from this desktop reuses its own hidden view; other sources get a new view,
            // which stays GONE until onDropEnd.
            if (dragOperation.source == this)
                pendingDropView = draggedView;
            else
                pendingDropView = createItemView(itemToDrop);

            pendingDropView.setVisibility(GONE);

            if (itemToDrop instanceof ShortcutItem) {
                ShortcutItem item = (ShortcutItem) itemToDrop;
                ComponentName componentName = item.getComponentName();
                // A shortcut for a badge target, with badges enabled, gets its badge dot turned on
                // and a count of 1.
                if (BadgeUtils.isBadgeTarget(componentName)) {
                    if (pendingDropView instanceof IconLabelView && BadgeUtils.isBadgeEnabled(getContext())) {
                        IconLabelView iconLabelView = (IconLabelView) pendingDropView;
                        if (iconLabelView.getTag() instanceof BadgeItem) {
                            iconLabelView.setEnableBadge(true);
                            BadgeItem badgeItem = (BadgeItem) iconLabelView.getTag();
                            badgeItem.setDrawBadgeDot(true);
                            badgeItem.setBadgeCount(1);
                        }
                    }
                }
            }

            // enforceDropRect false resizes the item to dropSpanX and dropSpanY.
            placeItemView(panelView, dx, dy, pendingDropView, false);
        }

        // The outline rect is computed on the page recorded in dropState and is shifted down by
        // the status bar height when showIcons is set.
        CellRect outlineCellRect = dropState.dropLocation;
        Rect cellRect = new Rect();
        DesktopPanelView lastPanelView = getPanelAt(dropState.dropPage);
        if (lastPanelView != null)
            lastPanelView.getCellRect(dx, dy,
                    outlineCellRect.getSpanX(), outlineCellRect.getSpanY(), cellRect);

        if (workspaceOptions != null && workspaceOptions.showIcons) {
            int statusBarHeight = CommonUtils2.getStatusBarHeight(getContext());
            cellRect.top += statusBarHeight;
            cellRect.bottom += statusBarHeight;
        }

        dropState.dragOutline.setDropAreaRect(cellRect);

        // Runs for every branch, including a full folder where nothing moved.
        itemDao.save(itemToDrop, "order", "cellRect", "containerId");
        ContainerBadgeTracker badgeTracker = LauncherApplication.getInstance2().containerBadgeTracker;
        ContainerType containerType = oldContainer != null ? ContainerType.getItemContainerType((AbsItem) oldContainer) : null;
        ContainerType newContainerType = ContainerType.getItemContainerType(itemToDrop);

        // A moved folder reports all its children to the badge tracker; any other item reports
        // only itself.
        if (itemToDrop instanceof Folder) {
            badgeTracker.updateItems(containerType, oldContainer, newContainerType, ((Folder) itemToDrop).children());
        } else {
            badgeTracker.updateItem(containerType, oldContainer, newContainerType, itemToDrop);
        }

        // dragOperation.flags is used as a page index; when it names a panel and the item left a
        // folder, that panel gets the folder listener, otherwise the current page does. Folders in
        // the dock use the dock listener.
        DesktopPanelView dockPanelView = getPanelViewAt(dragOperation.flags);
        if (dockPanelView != null && oldContainer instanceof Folder) {
            Folder folder = (Folder) oldContainer;
            (folder.getParent() instanceof Dock ? new DockFolderDropListener(null, itemDao, 1) : new DesktopFolderDropListener(dockPanelView, itemDao))
                    .dropFolder(folder, dropSpanX, dropSpanY);
        } else if (panelView != null && oldContainer instanceof Folder) {
            Folder folder = (Folder) oldContainer;
            (folder.getParent() instanceof Dock ? new DockFolderDropListener(null, itemDao, 1) : new DesktopFolderDropListener(panelView, itemDao))
                    .dropFolder(folder, dropSpanX, dropSpanY);
        }
    }

    /**
     * Defers only folder drops, and only while the create popup is not turned off: it shows a
     * confirm dialog and returns true so the drop waits. Placements and unavailable targets return
     * false at once.
     */
    @Override
    public boolean isDropDeferred(DragOperation dragOperation) {
        if (!dropState.dropAvailable)
            return false;

        if (LauncherPrefsKeys.ignoreDesktopFolderCreatePopup.getValue(getContext()))
            return false;
        // One more than the stored count; from a stored count of 2 (so 3 here) the dialog adds the
        // don't-ask-again message.
        int showCreateFolderCount = LauncherPrefsKeys.desktopFolderCreateCount.getValue(getContext()) + 1;
        if (dropState.isMakeFolder || dropState.isOnFolder) {
            folderDialogShowing = true;

            AlertController2.Builder builder = new AlertController2.Builder(getContext());
            String eventName;
            if (dropState.isMakeFolder) {
                builder.setTitle3(R.string.desktop_folder_create_message);
                eventName = "create_folder";
            } else {
                builder.setTitle3(R.string.desktop_folder_insert_message);
                eventName = "insert_folder";
            }
            final FolderCreateDialogListener listener = new FolderCreateDialogListener(this, showCreateFolderCount, eventName);
            if (showCreateFolderCount > 2) {
                builder.setMessage(R.string.desktop_folder_create_popup_dont_ask_again);
            }
            builder.setPositiveButton(R.string.ok, listener);
            builder.setNegativeButton(R.string.cancel, listener);
            DialogCancelHandler cancelListener = new DialogCancelHandler(this, 1);
            builder.params.cancelListener = cancelListener;
            final AlertController2 dialog = pendingDialog = builder.create();
            // If the dialog fails to show, the drop is finished through the controller, and the
            // method still returns true.
            try {
                dialog.show();
            } catch (Exception e) {
                dragController.finishDrop();
            }
            return true;
        }
        return false;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * True by default; startIconDrag clears it and the first move past the touch slop sets it
     * again, so the layer is hidden once per drag.
     */
    public boolean touchSuspended = true;
    /**
     * Installed on the drag controller during an icon drag; it records the down point and, once
     * the finger moves by the touch slop or more on either axis, hides the resizing layer and
     * clears the selection. It always returns false so the drag still gets the events.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downX, downY;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSuspended)
                return false;

            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int)event.getX();
                    downY = (int)event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int)event.getX() - downX;
                    int dy = (int)event.getY() - downY;
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) >= slop || Math.abs(dy) >= slop) {
                        touchSuspended = true;
                        resizingLayer.hide();
                        zenbeMex.onClearSelection();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Long click on an item. With the workspace locked, it notifies the outer listener and the
     * popup and starts no drag. Otherwise it selects the item, frames its cells with the resizing
     * layer and starts a drag, with a haptic pulse. Returns false when prevented or locked.
     */
    public final View.OnLongClickListener itemLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickPrevented)
                return false;

            boolean isDragItem = false;
            Context context = view.getContext();
            if (LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(context)) {
                if (itemLongClickListener != null)
                    itemLongClickListener.onLongClick(view);

                zenbeMex.onItemLongClick(view, (AbsItem)view.getTag(), /*firstSelected*/false);
            } else {
                zenbeMex.onItemSelected(view, (AbsItem)view.getTag());
                CellRect cellRect = ((CellItem)view.getTag()).getCellRect();

                Rect rect = new Rect();
                DesktopPanelView currentPageView = getCurrentPageView();
                if (currentPageView != null) {
                    // The frame is left empty when there is no current page.
                    currentPageView.getCellRect(cellRect.getCellX(), cellRect.getCellY(), cellRect.getSpanX(), cellRect.getSpanY(), rect);
                }

                ResizingLayerView layerView = resizingLayer;
                // The layer keeps only a weak reference to the view and sends resize requests back
                // to this desktop.
                layerView.viewRef = new WeakReference<>(view);
                layerView.resizeTarget = DesktopView.this;
                layerView.frameRect.set(rect);
                ResizingLayerView shownLayerView = resizingLayer;
                // Only an inactive layer is shown, so the show listeners run once per showing.
                if (!shownLayerView.active) {
                    shownLayerView.active = true;
                    shownLayerView.setVisibility(View.VISIBLE);
                    for (ResizingLayerView.OnShowListener showListener : shownLayerView.showListeners) {
                        showListener.onShow();
                    }
                    shownLayerView.invalidate();
                }
                isDragItem = true;
            }

            if (!isDragItem)
                return false;

            AppUtils2.hapticPulse(view);
            // Any Throwable from starting the drag is logged, a retry toast is shown and the drag
            // is cancelled, and the click still counts as handled.
            try {
                startIconDrag(DesktopView.this, view);
            } catch (Throwable t) {
                ErrorLogger.logError(t);
                SystemUtil.showShortToast(getContext(), R.string.ocurred_error_try_again);
                dragController.cancelDrag();
            }
            return true;
        }
    };

    public void setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public View.OnLongClickListener itemLongClickListener;

    public void setPreventItemLongClick(boolean itemLongClickPrevented) {
        this.itemLongClickPrevented = itemLongClickPrevented;
    }

    public boolean itemLongClickPrevented;

    public void setResizingLayerView(ResizingLayerView resizingLayerView) {
        this.resizingLayer = resizingLayerView;
    }

    /**
     * Ends an icon drag: removes the touch interceptor and makes the dragged view visible again.
     * On failure it re-adds the view to its source page only if it is neither there nor attached
     * elsewhere, and cancels any folder dialog. Both arrows are hidden.
     */
    @Override
    public void notifyDrop(DropTarget dropTarget, DragOperation dragOperation, boolean success) {
        dragController.removeTouchInterceptor(touchListener);
        draggedView.setVisibility(VISIBLE);
        if (!success) {
            int index = draggedSourcePanel.indexOfChild(draggedView);
            if (index < 0 && draggedView.getParent() == null)
                draggedSourcePanel.addView(draggedView);

            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.cancel();
                pendingDialog = null;
            }
        }

        draggedSourcePanel = null;
        draggedView = null;
        dragOperation.dragView.setColorFilter(null);
        leftArrow.setVisibility(INVISIBLE);
        rightArrow.setVisibility(INVISIBLE);
    }

    /**
     * Posted by dropRefreshRunnable after its panel is set; cancelPendingTasks removes it.
     */
    public FolderDropTask folderDropTask = new FolderDropTask();

    /**
     * Posted 1 s after a folder target becomes ready; it opens the folder by clicking its icon,
     * unless the dialog is showing or the target has since changed.
     */
    public final Runnable folderHoldRunnable = new Runnable() {
        @Override
        public void run() {
            if (folderDialogShowing)
                return;

            if (folderDropState.dropAvailable && folderDropState.isOnFolder)
                folderDropState.folderView.performClick();
        }
    };

    /**
     * Frame drawn around the target icon when a drop would create a folder.
     */
    public Rect folderDropBounds = new Rect();
    /**
     * Feedback for a promoted folder target; panel must be set before posting. Adding to a folder
     * grows its icon and schedules opening it; making a folder shrinks the target icon and shows a
     * frame around it. Both mark folderAvailable so canAcceptDrop accepts the drop.
     */
    public class FolderDropTask implements Runnable {
        public DesktopPanelView panel;

        @Override
        public void run() {
            CellRect cellRect = folderDropState.dropLocation;
            AppUtils2.hapticClick(DesktopView.this);

            if (folderDropState.isOnFolder) {
                View iconView = panel.getChildAtCell(cellRect.getCellX(), cellRect.getCellY());
                if (iconView instanceof IconLabelView) {
                    IconLabelView labelView = (IconLabelView)iconView;
                    // The icon animator is stored both here and as the panel's pending callback.
                    iconScaleAnimation = this.panel.pendingCallback = labelView.getIconResizeAnimator();
                    IconLabelView.IconResizeAnimator animation = iconScaleAnimation;
                    if (animation != null) {
                        // Grow the folder icon from its current scale.
                        Float animatedValue = (Float) animation.animator.getAnimatedValue();
                        Float startScale = animatedValue == null ? Float.valueOf(1.0f) : animatedValue;
                        animation.animator.setInterpolator(new DecelerateInterpolator());
                        animation.animator.addUpdateListener(animation.updateListener);
                        animation.animator.setDuration(150L);
                        animation.animator.setFloatValues(startScale, 1.3f);
                        animation.animator.start();
                    }
                }

                folderDropState.folderAvailable = true;
                postDelayed(folderHoldRunnable, 1000);
            } else if (folderDropState.isMakeFolder) {
                View iconView = panel.getChildAtCell(cellRect.getCellX(), cellRect.getCellY());
                ShortcutItem item = (ShortcutItem)iconView.getTag();
                CellRect itemRect = item.getCellRect();
                panel.getCellRect(itemRect.getCellX(), itemRect.getCellY(), itemRect.getSpanX(), itemRect.getSpanY(), folderDropBounds);
                if (iconView instanceof IconLabelView) {
                    IconLabelView labelView = (IconLabelView)iconView;
                    iconScaleAnimation = this.panel.pendingCallback = labelView.getIconResizeAnimator();
                    if (iconScaleAnimation != null)
                        iconScaleAnimation.shrinkIcon();

                    Rect iconRect = labelView.getIconBounds();
                    folderDropBounds.left += iconRect.left;
                    folderDropBounds.top += iconRect.top;
                    folderDropBounds.right = folderDropBounds.left + iconRect.width();
                    folderDropBounds.bottom = folderDropBounds.top + iconRect.height();
                    // A negative inset grows the frame by 5 px on each side, so a 100x100 icon
                    // gets a 110x110 frame.
                    folderDropBounds.inset(-5, -5);
                }

                folderDropState.folderAvailable = true;
                panel.getFolderDropDrawer().showFrame(folderDropBounds);
            }
        }
    }

    /**
     * When the callback names this view, scrolls back one page.
     */
    @Override
    public void onDragEnd(DropTarget dropTarget) {
        if (dropTarget != this)
            return;

        snapToPrevious();
    }

    /**
     * The desktop as the target of its page scroll animator.
     */
    public static class PageScrollTarget implements PageScrollAnimator.ScrollTarget {
        public final DesktopView desktopView;

        public PageScrollTarget(DesktopView desktopView) {
            this.desktopView = desktopView;
        }
    }

    /**
     * One snapshot of a drop target: whether it is available, whether it makes or fills a folder,
     * the page, the cell area, the drag outline and the drop point.
     */
    public class DropState {
        public boolean dropAvailable;
        public boolean isMakeFolder;
        public boolean isOnFolder;
        public View folderView;
        public int dropPage;
        /**
         * For folder targets this is the target item's cell rect; for placements it is the vacant
         * cell with the item's spans.
         */
        public final CellRect dropLocation = new CellRect();
        public DragOutlineView dragOutline;
        public int dropX, dropY;
        /**
         * In this view these are only cleared and copied.
         */
        public final int[] pushDirection = new int[2];
        public final Map<View, Point> pushedViews = new HashMap<View, Point>();
        /**
         * Set by FolderDropTask once folder feedback is shown; canAcceptDrop needs it for folder
         * drops.
         */
        public boolean folderAvailable;

        public DropState() {
            reset();
        }

        public void reset() {
            isMakeFolder = false;
            isOnFolder = false;
            folderAvailable = false;
            dragOutline = null;
            folderView = null;
            dropPage = -1;
            dropLocation.set(0, 0, 0, 0);
            pushDirection[1] = pushDirection[0] = 0;
            pushedViews.clear();
            dropX = dropY = 0;
            dropAvailable = false;
        }

        /**
         * Copies every field; the pushed-view entries are copied into this state's own map, while
         * views and the outline are shared by reference.
         */
        public void copyFrom(DropState dropAction) {
            dropAvailable = dropAction.dropAvailable;
            isMakeFolder = dropAction.isMakeFolder;
            isOnFolder = dropAction.isOnFolder;
            folderView = dropAction.folderView;
            dropPage = dropAction.dropPage;
            dropLocation.set(dropAction.dropLocation);
            pushDirection[0] = dropAction.pushDirection[0];
            pushDirection[1] = dropAction.pushDirection[1];
            pushedViews.clear();
            pushedViews.putAll(dropAction.pushedViews);
            dragOutline = dropAction.dragOutline;
            dropX = dropAction.dropX;
            dropY = dropAction.dropY;
            folderAvailable = dropAction.folderAvailable;
        }

        /**
         * Debug text; the outline, drop point and pushed views are left out.
         */
        @Override
        public String toString() {
            String s = "";
            s = s + "[dropAvailable:"+ dropAvailable +"]";
            s = s + "[isMakeFolder:"+ isMakeFolder +"]";
            s = s + "[isOnFolder:"+ isOnFolder +"]";
            s = s + "[folderView:"+ folderView +"]";
            s = s + "[dropPage:"+ dropPage +"]";
            s = s + "[dropLocation:"+ dropLocation +"]";
            s = s + "[folderAvaialabe:"+ folderAvailable +"]";
            s = s + "[pushDirection[0]:"+ pushDirection[0] +"]";
            s = s + "[pushDirection[1]:"+ pushDirection[1] +"]";

            return s;
        }
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /**
     * Turns a resize gesture into a cell rect. The size gives the spans (at least 1), and the
     * touch point gives the rounded start cell. When the left or top edge is dragged, the rect is
     * anchored at the cell holding the bottom-right pixel, e.g. start 2, span 2, anchor 4 gives
     * span 3.
     */
    public final void computeResizeRect(ResizingLayerView.ResizingMode resizingMode, int touchX, int touchY, int resizingWidth, int resizingHeight, CellRect cellRect) {
        final int[] currentCell = tempCell;

        // The current page must be a panel, as it is used without a null check.
        CellLayout currentPageView = getCurrentPageView();
        currentPageView.pointToNearestCell(resizingWidth, resizingHeight, 0.5f, currentCell);
        // pointToNearestCell can return 0 for a very small rect, so each span is held to at least 1 cell.
        int spanX = currentCell[0] > 0 ? currentCell[0] : 1;
        int spanY = currentCell[1] > 0 ? currentCell[1] : 1;
        currentPageView.pointToCellRounded(touchX, touchY, currentCell);
        int cellX = currentCell[0];
        int cellY = currentCell[1];
        boolean isLeftResize =  ResizingLayerView.ResizingMode.isContainLeft(resizingMode) || ResizingLayerView.ResizingMode.isContainTop(resizingMode);
        if (isLeftResize) {
            // Finds the cell of the last pixel of the dragged rect, which stays fixed while the
            // left or top edge moves.
            currentPageView.pointToCell(touchX + resizingWidth - 1, touchY + resizingHeight - 1, tempCell);
            cellX = cellX <= tempCell[0] ? cellX : tempCell[0];
            cellY = cellY <= tempCell[1] ? cellY : tempCell[1];
            spanX = cellX + spanX - 1 == tempCell[0] ? spanX : tempCell[0] - cellX + 1;
            spanY = cellY + spanY - 1 == tempCell[1] ? spanY : tempCell[1] - cellY + 1;
        }

        cellRect.set(cellX, cellY, spanX, spanY);
    }

    /**
     * If the drag left while the widget was binding, the deferred reset happens now; otherwise
     * only the flags are cleared.
     */
    public void onWidgetBindFinished() {
        if (!(widgetPending && pendingWidgetBind)) {
            widgetPending = false;
            pendingWidgetBind = false;
            return;
        }

        widgetPending = false;
        pendingWidgetBind = false;
        lastPage = -1;
        resetDragState();
    }

    // Body inferred (lost R8 lambda): the pending target becomes the current one; the old page's
    // feedback ends, a free cell is highlighted with the drag outline, a folder target gets its task.
    public Runnable dropRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(folderHoldRunnable);
            removeCallbacks(folderDropTask);
            DesktopPanelView oldPage = getPanelAt(dropState.dropPage);
            if (oldPage != null)
                oldPage.cancelDrag();
            // Both copies are made so folderDropState becomes the baseline that the next
            // onDragOver compares against.
            folderDropState.copyFrom(pendingDropState);
            dropState.copyFrom(pendingDropState);
            DesktopPanelView page = getPanelAt(dropState.dropPage);
            if (page == null || !dropState.dropAvailable)
                return;
            // Folder targets are handed to the folder task; placements draw the drag outline
            // bitmap in the target cells, and only when an outline exists.
            if (dropState.isMakeFolder || dropState.isOnFolder) {
                folderDropTask.panel = page;
                post(folderDropTask);
            } else if (dropState.dragOutline != null) {
                CellRect location = dropState.dropLocation;
                Rect cell = new Rect();
                page.getCellRect(location.getCellX(), location.getCellY(), location.getSpanX(), location.getSpanY(), cell);
                page.getDropDrawer().setBitmap(dropState.dragOutline.getOutlineBitmap());
                page.getDropDrawer().showCell(cell);
            }
        }
    };

    /**
     * Passed on to the widget binder when drop() binds a new widget.
     */
    public void setActivityResultTemplate(WidgetPicker widgetPicker) {
        this.activityResultTemplate = widgetPicker;
    }

    public void setOnEmptyCellLongClickListener(DesktopPanelView.OnEmptyCellLongClickListener listener) {
        emptyCellLongClickListener = listener;
    }

    public void setZenbeMex(WorkspaceItemPopup zenbeMex) {
        this.zenbeMex = zenbeMex;
    }

    public void setDropEnabled(boolean dropEnabled) {
        this.dropEnabled = dropEnabled;
    }

    /**
     * Applies only to the pages present now; pages added later are not changed here.
     */
    public void setShowsGridGuides(boolean show) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof DesktopPanelView)
                ((DesktopPanelView)childView).setShowsGridGuides(show);
        }
    }

    /**
     * Moves the change listener from the old options to the new ones, takes a fresh snapshot and
     * restyles all labels; passing null leaves labels with their defaults.
     */
    public void setWorkspaceDisplayOptions(AppSettingsState options) {
        if (workspaceOptions != null) {
            workspaceOptions.removeListener(workspaceOptionsListener);
        }

        workspaceOptions = options;
        if (workspaceOptions != null) {
            workspaceOptions.addListener(workspaceOptionsListener);
            workspaceOptionsCopy = new AppSettingsState(workspaceOptions);
        }

        updateAllLabelStyles();
    }

    /**
     * Id of the home panel, or -1 when unknown; it lets the home page follow its panel when pages
     * move.
     */
    public long homePanelId = -1;

    /**
     * Prefers the remembered panel id: if that panel still exists, its index is written back to
     * the preference and returned, e.g. stored 1 but found at 2 saves and returns 2. A missing
     * panel clears the id, and the id is then taken from the panel at the stored index.
     */
    public int getHomePanelIndex() {
        Context context = getContext();
        PrefsHelper.IntKey indexKey = LauncherPrefsKeys.desktopHomePanelIndex;
        int defaultHomeIndex = indexKey.getValue(context);
        if (homePanelId != -1) {
            Desktop desktop = (Desktop)getTag();
            if (desktop != null) {
                Panel homePanel = (Panel) desktop.findById(homePanelId);
                if (homePanel != null) {
                    final int index = desktop.indexOfChild(homePanel);
                    if (index != defaultHomeIndex)
                        indexKey.setValue(context, index);

                    return index;
                } else {
                    homePanelId = -1;
                }
            }
        }

        if (homePanelId == -1) {
            Desktop desktop = (Desktop)getTag();
            Panel homePanel = desktop != null && desktop.getChildCount() > defaultHomeIndex ? (Panel) desktop.getChildAt(defaultHomeIndex) : null;
            if (homePanel != null)
                homePanelId = homePanel.getId();
            else
                homePanelId = -1;
        }

        return defaultHomeIndex;
    }

    /**
     * Remembers the id of the panel at this position, or -1 when there is none, and always writes
     * the position to the preference.
     */
    public void setHomePanelIndex(int position) {
        Desktop desktop = (Desktop)getTag();
        Panel homePanel = desktop != null && desktop.getChildCount() > position ? (Panel) desktop.getChildAt(position) : null;
        if (homePanel != null) {
            homePanelId = homePanel.getId();
        } else {
            homePanelId = -1;
        }

        Context context = getContext();
        LauncherPrefsKeys.desktopHomePanelIndex.setValue(context, position);
    }

    /**
     * Only views whose tag matches a changed badge item are redrawn.
     */
    @Override
    public void onBadgesChanged(List<BadgeItem> badgeItems) {
        for (BadgeItem badgeItem : badgeItems) {
            View iconLabelView = findViewWithTag(badgeItem);
            if (iconLabelView != null)
                iconLabelView.invalidate();
        }
    }

    /**
     * True while the drag is parked over a side arrow; onDragOver skips its hit test until
     * onDragEnter clears it.
     */
    public boolean dragging;
}
