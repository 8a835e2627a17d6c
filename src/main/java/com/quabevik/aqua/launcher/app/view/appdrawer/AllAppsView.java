/*
 * Shows the app drawer as a pager of grid pages backed by the AllApps tree of Panels, and edits
 * that tree through long-press menus, drag and drop, folders, sorting, grid resizing and a
 * hidden-apps list mode. Changes are saved through ItemDao and followed by notifyDataChanged,
 * which refreshes the active adapter, the data listeners and the page indicator. A drag runs from
 * the long-click listener through onDragEnter2, onDragOver, drop and notifyDrop, which cleans up
 * unless drop set dropHandled. The manager, drag controller, popup layer, action bar and move zone
 * setters must run first, as listeners read those fields unchecked.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.pageindicator.PageViewModel;
import app.popup.BalloonPopupMenu;

import app.infobadge.ContainerBadgeTracker;

import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.appwidget.view.ActionRunnable;
import com.quabevik.appwidget.view.CallbackAdapter;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.DelayedMessageHandler;
import com.quabevik.aqua.launcher.app.DialogConfirmListener;
import com.quabevik.aqua.launcher.app.MultiClickListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.MultiDismissListener;
import com.quabevik.aqua.launcher.app.PackageUpdateManager;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.app.view.DeleteZone;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.GridSettingView;
import com.quabevik.aqua.launcher.app.view.AnimationUpdateListener;
import com.quabevik.aqua.launcher.app.view.AbstractFolderDetailView;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.HiddenAllApps;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ScrollablePagerContainerView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.drag.DropCellHighlighter;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragLayer;
import com.quabevik.aqua.launcher.view.drag.DragEventListener;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DragStateListener;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;
import com.quabevik.common.util.AsyncTaskExecutor;

import confirm.UnsavedChangesDialog;
import app.dialog.AlertController2;
import app.dialog.DialogManager;
import app.dialog.ProgressDialog;
import app.dialog.TrackingDialog;
import app.fenrevio.icons.IconUtils;
import app.folder.FolderIconDrawable;
import app.cache.TitleComparator;
import app.ads.AppUtils2;
import app.clicks.ClickDispatcher;
import launchhistory.LaunchHistoryRecorder;
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import logging.FolderEditLogger;
import app.ui.listeners.RenameDialog;
import com.quabevik.appwidget.view.DialogClickListener3;
import app.launcher.shortcut.LineShortcutLoader;
import androidx.core.content.ContextCompat;
import ui.ToastUtils;
import app.quasalio.UltTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.co.weltalin.android.ult.UltConst;

/**
 * Acts as both the drop target for its own pages (canAcceptDrop, onDragEnter2, onDragOver, drop,
 * onDragLeave) and a drag-state listener told about every drag (onDragAborted, onDragFinished,
 * notifyDrop, onDropped), so a single drag touches both sets of callbacks. It also listens for
 * package changes (onItemAdded, onItemRemoved, onItemUpdated), badge changes and swipes from the
 * enclosing pager.
 */
public class AllAppsView extends FixedGridAdapterView implements DropTargetListener, DropTarget, DragStateListener,
        PackageUpdateManager.ItemChangeListener, DragEventListener, ContainerBadgeTracker.BadgeCountListener,
        ScrollablePagerContainerView.SwipeHandler {
    /**
     * Assigned 0 in the static initializer below; the folder branch of appItemClickListener copies
     * it into a local.
     */
    public static final int INITIAL_VALUE;
    /**
     * View and item of the latest long press. itemMenuCallback, showAppMenu and showSystemAppMenu
     * read it without a null check, so the long-click listener has to set it before any item menu
     * opens.
     */
    public LongPressedItem longPressedItem;
    public PopupLayerView.Popup itemMenuPopup;
    /**
     * Child index of the dragged view in the page where the drag began, or -1 when setDraggingItem
     * finds no matching child. onDragEnter2 hands it to the page adapter as both the inserted and
     * the removed index.
     */
    public int draggingItemIndex;
    /**
     * Page index where the drag began; onDragEnter2 passes it on as the adapter's removedItemPage.
     */
    public int draggingPageIndex;
    public View draggingView;
    /**
     * Extra child view that removeTempChildView detaches and clears when the item menu is
     * dismissed or a new folder is created.
     */
    public View tempChildView;
    public ProgressDialog loadingDialog;
    public AllAppsAndAppWidgetView.FavoriteAppCallback favoriteAppCallback;
    public ActionBarView2 actionBarView;
    public View hiddenModeActionBar;
    /**
     * Parent container of the dragged item, read in drop before the item moves. It decides the
     * badge source type and whether drop finishes the cleanup itself (a folder source); notifyDrop
     * resets it to null.
     */
    public ItemContainer dragSourceContainer;
    /**
     * Set by onDragEnter2; showDropCell takes the outline bitmap from its drag view.
     */
    public DragOperation lastDragObject;
    public boolean dropHandled;
    /**
     * Non-null while a folder made by createNewFolder waits for its edit popup. The popup's
     * onDismissing removes the first child of the first panel while it is set; its constructor
     * stores nothing, so only null or not matters.
     */
    public NewFolderPosition newFolderPosition;
    public View moveGuideRightView;
    public View moveGuideLeftView;
    public Animator showMoveZoneAnimator;
    public ProgressBar loadingProgressBar;
    public Animator hideMoveZoneAnimator;
    public AllAppsAndAppWidgetView.DataChangedCallback dataChangedCallback;
    /**
     * Drop zone slid in during a drag; createMoveZoneAnimator registers it with the drag
     * controller only once it is fully shown.
     */
    public MoveToDesktopZone moveToDesktopZone;
    public DragController dragController;
    public PopupLayerView popupLayer;
    public View.OnClickListener itemClickListener;
    public AllApps allApps;
    public HiddenAllApps hiddenAllApps;
    public AllAppsManager allAppsManager;
    public AppDrawerRootView appDrawerRootView;
    /**
     * Sort chosen in the sort dialog; handleDialogClick needs it and selectedSortArea both
     * non-null before sorting.
     */
    public SortBy selectedSortBy;
    /**
     * Non-null only between choosing an area and the sort dialog closing; showSortDialog keeps
     * selectedSortBy when it is set, and the dialog's dismiss listener clears it.
     */
    public SortArea selectedSortArea;
    public GridSettingView.GridSettingResult gridSettingResult;
    /**
     * Page adapter whose insertedItemPage, insertedItemIndex, removedItemPage, removedItemIndex
     * and droppedIndex fields describe the drag preview; resetAdapterDragState puts all of them
     * back to -1.
     */
    public DropSlotProvider pageAdapter;
    public ArrayAdapter<ApplicationItem> hiddenAppsAdapter;
    public FolderDetailView folderDetailView;
    public PopupLayerView.Popup folderEditPopup;
    public PopupLayerView.Popup secondaryPopup;
    /**
     * Slot index that drop writes into. onDragEnter2 sets it from findDropIndex, and
     * resetDropPosition sets it to -1.
     */
    public int dropIndex;
    /**
     * Set by commitPendingMove. While it is true canAcceptDrop rejects everything, so onDragOver
     * and onDragEnter2 do nothing; onDragEnter, onPagingStopped and notifyDrop clear it.
     */
    public boolean pageChangePending;
    /**
     * True between enterHiddenAppsMode and exitHiddenAppsMode; notifyDataChanged, onSwipe,
     * finishEditing and the item callbacks branch on it.
     */
    public boolean hiddenAppsMode;
    public final UnsavedChangesDialog unsavedChangesDialog = new UnsavedChangesDialog(10);
    /**
     * Passed as both the cancel and the neutral action of the unsaved-changes dialog in
     * finishEditing, so those choices leave hidden-apps mode as it is.
     */
    public final Runnable emptyRunnable = () -> { };
    /**
     * Called from notifyDataChanged after the adapter refresh. A HashSet, so a listener added
     * twice is called once, in no fixed order.
     */
    public final Set<OnDataChangedListener> dataChangedListeners = new HashSet<>();
    /**
     * Slot and page under the drag with the over-an-item flag; onDragOver compares it field by
     * field to spot a change, and -1 in both means no position.
     */
    public DropPosition dropPosition = new DropPosition();
    /**
     * Fires 250 ms after onDragEnter2 or a position change in onDragOver; drop, onDragLeave and
     * commitPendingMove cancel it. The constructor gives it its listener.
     */
    public DelayedMessageHandler delayedDropTrigger = new DelayedMessageHandler();
    /**
     * Scratch buffer reused by findDropIndex; its contents only hold for one call.
     */
    public int[] tmpPoint = new int[2];
    /**
     * True keeps dragTouchListener idle. The long-click listener sets it false, and
     * notifyDrop sets it back.
     */
    public boolean dragMovedBeyondSlop = true;
    // Items marked as hidden in the hidden apps mode
    public List<ApplicationItem> hiddenItems = new ArrayList<>();
    // Hidden items that are to be shown again
    public List<ApplicationItem> unhiddenItems = new ArrayList<>();
    /**
     * Installed as a drag touch interceptor by onDragAborted and removed by onDragFinished. After
     * a long press it closes the item menu once the finger moves a touch slop away, so a press can
     * show the menu and still turn into a drag; it returns false in every case, so the events
     * still reach the drag.
     */
    public final View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        public int downX;
        public int downY;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (AllAppsView.this.dragMovedBeyondSlop) {
                return false;
            }
            int actionMasked = event.getActionMasked();
            // The down position is the origin that later moves are measured from.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                int deltaX = (int) event.getX() - downX;
                int deltaY = (int) event.getY() - downY;
                int scaledTouchSlop = ViewConfiguration.get(AllAppsView.this.getContext()).getScaledTouchSlop();
                // The slop counts on either axis alone. With a slop of 16 px, a move of (10, -17)
                // from the down point qualifies because |-17| >= 16, while (15, 15) does not.
                if (Math.abs(deltaX) >= scaledTouchSlop || Math.abs(deltaY) >= scaledTouchSlop) {
                    AllAppsView allAppsView = AllAppsView.this;
                    // Set before dismissing so the check runs once per long press; further moves
                    // return at the top.
                    allAppsView.dragMovedBeyondSlop = true;
                    PopupLayerView.Popup popup = allAppsView.itemMenuPopup;
                    if (popup != null && popup.isShown()) {
                        ((PopupLayerView.PopupFrame) AllAppsView.this.itemMenuPopup).startDismiss();
                    }
                }
            }
            return false;
        }
    };
    /**
     * Items whose hidden mark differs from the state at entry. Each tap toggles membership, so
     * tapping an item twice leaves it out again; finishEditing asks to save only when it is
     * non-empty.
     */
    public final List<ApplicationItem> changedHiddenItems = new ArrayList<>();
    /**
     * Tap handler of the hidden-apps list: toggles an item's hidden mark and keeps hiddenItems,
     * unhiddenItems and changedHiddenItems in step; exitHiddenAppsMode later applies them.
     */
    public final FixedGridAdapterView.OnListItemClickListener hiddenAppClickListener = new FixedGridAdapterView.OnListItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ApplicationItem tag = (ApplicationItem) view.getTag();
            // An app inside a folder cannot be marked; a message is shown and no list changes.
            if (tag.getParent() instanceof Folder) {
                ToastUtils.showMessage(AllAppsView.this, R.string.hide_app_in_folder_message);
                return;
            }
            // Unmarking an item that already lives in hiddenAllApps queues it in unhiddenItems so
            // exitHiddenAppsMode moves it back to a panel. Marking an item cancels any queued
            // unhide for it.
            if (AllAppsView.this.hiddenItems.contains(tag)) {
                AllAppsView.this.hiddenItems.remove(tag);
                ItemContainer parent = tag.getParent();
                AllAppsView allAppsView = AllAppsView.this;
                if (parent == allAppsView.hiddenAllApps) {
                    allAppsView.unhiddenItems.add(tag);
                }
            } else {
                AllAppsView.this.hiddenItems.add(tag);
                AllAppsView.this.unhiddenItems.remove(tag);
            }
            if (AllAppsView.this.changedHiddenItems.contains(tag)) {
                AllAppsView.this.changedHiddenItems.remove(tag);
            } else {
                AllAppsView.this.changedHiddenItems.add(tag);
            }
            // Redraws the list so HiddenAppsAdapter shows the new mark.
            AllAppsView.this.notifyDataChanged();
        }
    };
    /**
     * 0 when the move zone is hidden, 1 when shown. createMoveZoneAnimator starts from this value,
     * so reversing halfway, say at 0.6, continues from 0.6 instead of jumping.
     */
    public float moveZoneProgress = 0.0F;
    public DialogManager dialogTracker = new DialogManager();
    /**
     * Guards that stop overlapping shrink or expand animations and make the drag callbacks and
     * scrollToNextPage wait while either runs.
     */
    public boolean shrinkAnimating = false;
    public boolean expandAnimating = false;
    /**
     * Posted 30 ms after loading completes: hides the progress bar and fades the pager and the
     * page indicator in from alpha 0 to 1.
     */
    public final Runnable showContentRunnable = new Runnable() {
        @Override
        public void run() {
            AllAppsView.this.loadingProgressBar.setVisibility(View.INVISIBLE);
            View pagedView = AllAppsView.this.getPagedView();
            if (pagedView != null) {
                pagedView.setVisibility(View.VISIBLE);
                pagedView.setAlpha(0.0F);
                pagedView.animate().alpha(1.0F).start();
            }
            View pageIndicatorView = AllAppsView.this.getPageIndicatorView();
            if (pageIndicatorView != null) {
                pageIndicatorView.setVisibility(View.VISIBLE);
                pageIndicatorView.setAlpha(0.0F);
                pageIndicatorView.animate().alpha(1.0F).start();
            }
        }
    };
    /**
     * Latest load progress and maximum, written by onLoadProgressUpdate and read on the UI thread
     * by updateProgressRunnable.
     */
    public int loadProgress = -1;
    public int loadMax = 0;
    /**
     * Copies loadProgress and loadMax into the bar every 30 ms while progress is below the
     * maximum. Starting at -1 of 0 it keeps polling until updates arrive; at 40 of 120 it reposts,
     * at 120 of 120 it stops, and onLoadComplete removes any pending post.
     */
    public final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            AllAppsView allAppsView = AllAppsView.this;
            allAppsView.loadingProgressBar.setProgress(allAppsView.loadProgress);
            allAppsView.loadingProgressBar.setMax(allAppsView.loadMax);
            if (allAppsView.loadProgress < allAppsView.loadMax) {
                allAppsView.postDelayed(allAppsView.updateProgressRunnable, 30L);
            }
        }
    };
    /**
     * Set by onLoadComplete; createNewFolder, enterHiddenAppsMode and showSortDialog show a
     * loading toast and return until then.
     */
    public boolean loaded = false;
    /**
     * Handles the item menu opened by the long-click listener; onSelect acts on
     * longPressedItem.item and closes an open folder popup afterwards.
     */
    public BalloonPopupMenu.ItemSelectListener itemMenuCallback = new BalloonPopupMenu.ItemSelectListener() {
        @Override
        public void onDismissing(boolean animate) {
            AllAppsView.removeTempChildView(AllAppsView.this);
        }

        @Override
        public void onSelect(Object selected) {
            // item and packageName are set only for an app and folder only for a folder; other
            // targets leave all three null.
            AbsItem target = AllAppsView.this.longPressedItem.item;
            ApplicationItem item;
            String packageName;
            Folder folder;
            if (target instanceof ApplicationItem) {
                item = (ApplicationItem) target;
                packageName = item.getComponentName().getPackageName();
                folder = null;
            } else if (target instanceof Folder) {
                folder = (Folder) target;
                item = null;
                packageName = null;
            } else {
                item = null;
                folder = null;
                packageName = null;
            }
            // MenuItem constants come from the fixed entries; anything else is a launcher shortcut
            // entry added by showAppMenu or showSystemAppMenu under its shortcut id.
            if (selected instanceof MenuItem) {
                switch ((MenuItem) selected) {
                    case APP_INFO:
                        {
                            // APP_INFO is added only to the two app menus, so packageName is set
                            // here.
                            Uri uri = Uri.fromParts("package", packageName, null);
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                            AllAppsView.this.getContext().startActivity(intent);
                            UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                    UltConst.Sec.A_L_P_M, UltConst.Slk.APP_INFO);
                            break;
                        }
                    case HIDE:
                        {
                            // Marked before hideItem moves it into hiddenAllApps, so a later
                            // hidden-apps list shows it as hidden.
                            AllAppsView.this.hiddenItems.add(item);
                            AllAppsView.this.hideItem(item);
                            AllAppsView.this.notifyDataChanged();
                            UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                    UltConst.Sec.A_L_P_M, UltConst.Slk.HIDDEN_APPS);
                            break;
                        }
                    case UNINSTALL:
                        LauncherApplication.getInstance().requestUninstall(item, null);
                        UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                UltConst.Sec.A_L_P_M, UltConst.Slk.UNINSTALL);
                        break;
                    case NEW_FOLDER:
                        AllAppsView.this.createNewFolder();
                        AllAppsView.removeTempChildView(AllAppsView.this);
                        UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                UltConst.Sec.A_L_P_M, UltConst.Slk.NEW_FOLDER);
                        break;
                    case RENAME:
                        // Only the folder menu offers RENAME; the dialog is registered with
                        // dialogTracker and MultiDismissListener receives the folder.
                        if (folder != null) {
                            RenameDialog renameDialog = AllAppsView.this.createRenameDialog(folder);
                            renameDialog.setOnDismissListener(new MultiDismissListener(AllAppsView.this, folder, 2));
                            AllAppsView.this.dialogTracker.addDialog(renameDialog);
                        }
                        UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                UltConst.Sec.A_L_P_M, UltConst.Slk.RENAME_FOLDER);
                        break;
                    case UNFOLD:
                        // unfold persists the move itself; the notify here refreshes once more.
                        if (folder != null) {
                            AllAppsView.unfold(AllAppsView.this, folder);
                            AllAppsView.this.notifyDataChanged();
                        }
                        UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                UltConst.Sec.A_L_P_M, UltConst.Slk.UNFOLD);
                        break;
                    case ADD_TO_FAVORITE:
                        {
                            AllAppsView view = AllAppsView.this;
                            View anchorView = view.longPressedItem.view;
                            // The favorite is added first, so a full list or a duplicate throws
                            // before any animation and shows the matching toast instead.
                            if (item != null) {
                                try {
                                    DragLayer dragLayer = view.dragController.getDragLayer();
                                    View itemView;
                                    // The pressed item may sit in the open folder popup rather
                                    // than on a page, so the view is looked up there first.
                                    if (view.folderDetailView.isPopupShowing()) {
                                        itemView = view.folderDetailView.findViewWithTag(item);
                                    } else {
                                        itemView = view.findViewWithTag(item);
                                    }
                                    view.favoriteAppCallback.addFavoriteApp(item);
                                    if (itemView != null) {
                                        Drawable icon = item.getIcon();
                                        // An AppIconDrawable is cloned for the flying copy; other
                                        // icons are drawn as is.
                                        Drawable drawable = icon instanceof ApplicationData.AppIconDrawable
                                                ? (Drawable) ((ApplicationData.AppIconDrawable) icon).clone() : icon;
                                        int[] location = new int[2];
                                        location[1] = 0;
                                        location[0] = 0;
                                        // Start point in drag-layer coordinates, where the flying
                                        // ImageView is added with wrap-content size.
                                        ViewUtils.getOffsetInView(itemView, dragLayer, location);
                                        ImageView flyingIcon = new ImageView(view.getContext());
                                        flyingIcon.setImageDrawable(drawable);
                                        dragLayer.addView(flyingIcon, -2, -2);
                                        flyingIcon.setTranslationX(location[0]);
                                        flyingIcon.setTranslationY(location[1]);
                                        int startX = location[0];
                                        int startY = location[1];
                                        location[1] = 0;
                                        location[0] = 0;
                                        // The end point is the action bar's offset in the same
                                        // drag layer, so the icon flies to it.
                                        ViewUtils.getOffsetInView(view.actionBarView, dragLayer, location);
                                        ValueAnimator animator = view.createFlyAnimator(flyingIcon, startX, startY,
                                                location[0], location[1]);
                                        animator.addListener(new RemoveViewAnimatorListener(view, dragLayer, flyingIcon));
                                        animator.start();
                                    }
                                } catch (AllAppsAndAppWidgetView.FavoriteAppCallback.MaxCountReachedException e) {
                                    ToastUtils.showToast(view, R.string.toast_favorite_apps_too_much);
                                } catch (AllAppsAndAppWidgetView.FavoriteAppCallback.AlreadyExistException e) {
                                    ToastUtils.showToast(view, R.string.toast_favorite_apps_already_exist);
                                }
                            }
                            UltTracker.logClick(AllAppsView.this.getContext(), UltConst.PageType.APPDRAWER,
                                    UltConst.Sec.A_L_P_M, UltConst.Slk.ADD_TO_FAVORITE);
                            break;
                        }
                    default:
                        break;
                }
            } else if (packageName != null) {
                // Any other entry is an app shortcut identified by its id
                ((LauncherApps) AllAppsView.this.getContext().getSystemService("launcherapps"))
                        .startShortcut(packageName, selected.toString(), null, null, android.os.Process.myUserHandle());
            }
            if (AllAppsView.this.folderDetailView.isPopupShowing()) {
                AllAppsView.this.folderDetailView.dismissPopup();
            }
        }

        @Override
        public void onDismiss() {
            AllAppsView.removeTempChildView(AllAppsView.this);
        }

        @Override
        public void onShow() {}

        @Override
        public void onDismissStart() {}
    };
    /**
     * A long press opens the item menu and, for an item outside a folder, starts a drag at once;
     * dragTouchListener closes the menu if the finger then moves. It also sets the Editing state,
     * which notifyDrop returns to Idle.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            AppUtils2.hapticPulse(view);
            // While a folder popup is open the press is declined with false after the haptic
            // pulse, and nothing below runs.
            if (AllAppsView.this.folderDetailView.isPopupShowing()) {
                return false;
            }
            AllAppsView source = AllAppsView.this;
            AbsItem tag = (AbsItem) view.getTag();
            AllAppsView allAppsView = AllAppsView.this;
            allAppsView.draggingView = view;
            allAppsView.longPressedItem = new LongPressedItem(view, tag);
            // Folders get RENAME and UNFOLD. Apps get the system or regular menu, each followed by
            // the package's launcher shortcuts.
            if (tag instanceof Folder) {
                MenuItem[] items = {MenuItem.RENAME, MenuItem.UNFOLD};
                BalloonPopupMenu builder = new BalloonPopupMenu(allAppsView.getContext());
                MenuItem.addItemsToMenu(builder, items);
                allAppsView.itemMenuPopup = builder.showAnchored(allAppsView.popupLayer,
                        allAppsView.longPressedItem.view, 0, true, allAppsView.itemMenuCallback);
                allAppsView.itemMenuPopup.show();
            } else if (tag instanceof ApplicationItem) {
                ApplicationItem item = (ApplicationItem) tag;
                String packageName = item.getComponentName().getPackageName();
                List<ShortcutInfo> list = new LineShortcutLoader(view.getContext()).queryShortcuts(packageName);
                if (item.isSystemApplication()) {
                    AllAppsView.this.showSystemAppMenu(list);
                } else {
                    AllAppsView.this.showAppMenu(list);
                }
            }
            // Arms dragTouchListener for this press.
            AllAppsView.this.dragMovedBeyondSlop = false;
            // Items inside a folder are not dragged from here. For others the start page and child
            // index are recorded before the drag so onDragEnter2 can pass the source slot to the
            // adapter.
            if (!(tag.getParent() instanceof Folder)) {
                AllAppsView current = AllAppsView.this;
                current.draggingPageIndex = AllAppsView.currentPageIndexOf(current);
                current.draggingItemIndex = current.getCurrentView().indexOfChild(view);
                AllAppsView.this.dragController.startDragFromView(view, source, view.getTag());
            }
            AllAppsView current = AllAppsView.this;
            // Each long press starts with dropHandled false, so the drop is finished either by
            // drop or by notifyDrop.
            current.dropHandled = false;
            current.allAppsManager.setState(AllAppsManager.AllAppsState.Editing);
            return true;
        }
    };
    public FixedGridAdapterView.OnPageItemLongClickListener pageItemLongClickListener = new ConfigureActivityTraverseListener(this);
    /**
     * Tap handler for grid items: a folder tap opens its popup; other taps go to itemClickListener
     * and are recorded in launch history and analytics only when that listener is set.
     */
    public FixedGridAdapterView.OnListItemClickListener appItemClickListener = new FixedGridAdapterView.OnListItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            AbsItem tag = (AbsItem) view.getTag();
            if (tag instanceof Folder) {
                AppUtils2.hapticClick(view);
                AllAppsView allAppsView = AllAppsView.this;
                IconLabelView folderView = (IconLabelView) view;
                int initialValue = AllAppsView.INITIAL_VALUE;
                allAppsView.openFolder(folderView);
                return;
            }
            View.OnClickListener listener = AllAppsView.this.itemClickListener;
            if (listener != null) {
                listener.onClick(view);
                new LaunchHistoryRecorder().record(AllAppsView.this.getContext(), tag);
                AppLaunchAnalyticsHelper.increaseLaunchCount(AllAppsView.this.getContext(), tag, AllApps.class);
            }
        }
    };
    public FixedGridAdapterView.OnPageItemClickListener pageItemClickListener = new AllAppsLayoutListener(this);
    /**
     * Load progress from AllAppsManager, registered by setAllAppsManager. Start hides the pages
     * and starts polling, updates just store numbers for updateProgressRunnable, and completion
     * stops polling, schedules the fade-in and unregisters this callback.
     */
    public AllAppsManager.AllAppsLoadProgressCallback loadListener = new AllAppsManager.AllAppsLoadProgressCallback() {
        @Override
        public void onLoadComplete() {
            AllAppsView allAppsView = AllAppsView.this;
            allAppsView.removeCallbacks(allAppsView.updateProgressRunnable);
            allAppsView.postDelayed(allAppsView.showContentRunnable, 30L);
            allAppsView.loaded = true;
            AllAppsManager.AllAppsLoadProgressManager notifier = allAppsView.allAppsManager.getAllAppsLoadProgressManager();
            AllAppsManager.AllAppsLoadProgressCallback listener = allAppsView.loadListener;
            notifier.unregisterAllAppsLoadProgressCallback(listener);
        }

        @Override
        public void onLoadProgressUpdate(int progress, int max) {
            AllAppsView allAppsView = AllAppsView.this;
            allAppsView.loadProgress = progress;
            allAppsView.loadMax = max;
        }

        @Override
        public void onLoadStart() {
            AllAppsView.this.loadingProgressBar.setVisibility(View.VISIBLE);
            View pagedView = AllAppsView.this.getPagedView();
            if (pagedView != null) {
                pagedView.setVisibility(View.INVISIBLE);
            }
            View pageIndicatorView = AllAppsView.this.getPageIndicatorView();
            if (pageIndicatorView != null) {
                pageIndicatorView.setVisibility(View.INVISIBLE);
            }
            AllAppsView allAppsView = AllAppsView.this;
            allAppsView.postDelayed(allAppsView.updateProgressRunnable, 0L);
        }
    };
    public Handler handler = new Handler(new AllAppsMessageHandler(this));
    public SortBy currentSortBy;
    public boolean customGrid;

    static {
        INITIAL_VALUE = 0;
    }

    public AllAppsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Grid size comes from the preferences before the first layout, so panels built later use
        // these counts.
        int columns = LauncherPrefsKeys.allAppsGridNumXCells.getValue(getContext()).intValue();
        int rows = LauncherPrefsKeys.allAppsGridNumYCells.getValue(getContext()).intValue();
        numColumns = columns;
        numRows = rows;
        getResources().getString(R.string.showing_mode_menu_all);
        currentSortBy = SortBy.getCurrentSortBy(getContext());
        // customGrid mirrors the stored flag; otherwise the preset matching the stored size is
        // looked up.
        if (customGrid = LauncherPrefsKeys.allAppsIsCustomGrid.getValue(getContext()).booleanValue()) {
            GridSet gridSet = GridSet._CUSTOM;
        } else {
            findGridSet(getNumColumns(), getNumRows());
        }
        setOnPagedViewCreateListener(new AllAppsLayoutListener(this));
        // The delayed drop trigger calls back into this view through AppsPageListener when its 250
        // ms message fires.
        delayedDropTrigger.listener = new AppsPageListener(this);
    }

    /**
     * Applies the grid dialog's result: the preset whose row and column match is used, and when
     * none matches the result's own size is used and the result is kept. For rows 5 and columns 4
     * the loop stops at _4X5 (row 5, column 4) and calls changeGridSize(5, 4); for 7 by 7 it ends
     * on _CUSTOM and calls changeGridSize(7, 7).
     */
    public static void applyGridSetting(AllAppsView view, GridSettingView settingView, DialogInterface dialog, int which) {
        GridSettingView.GridSettingResult result = settingView.getGridSettingResult();
        view.gridSettingResult = result;
        int rows = result.rows;
        int columns = result.columns;
        GridSet[] sets = GridSet.values();
        int length = sets.length;
        boolean custom = false;
        int index = 0;
        GridSet set;
        while (true) {
            if (index >= length) {
                set = GridSet._CUSTOM;
                break;
            }
            set = sets[index];
            if (set.isMatchSize(rows, columns)) {
                break;
            }
            index++;
        }
        if (set == GridSet._CUSTOM) {
            custom = true;
        }
        view.customGrid = custom;
        GridSettingView.GridSettingResult settingResult;
        if (custom && (settingResult = view.gridSettingResult) != null) {
            view.changeGridSize(settingResult.rows, settingResult.columns);
        } else {
            view.gridSettingResult = null;
            if (set != null) {
                view.changeGridSize(set.row, set.column);
            }
        }
        dialog.dismiss();
    }

    public static void scrollToNextPage(AllAppsView view) {
        // Ignored while the pager is shrinking or expanding. The current page's drop highlight is
        // cleared and the page index read after snapToNext becomes the adapter's insertedItemPage.
        if (!view.shrinkAnimating && !view.expandAnimating) {
            ((AllAppsGridLayout) view.getCurrentView()).resetDropState();
            view.getPagedView().snapToNext();
            view.pageAdapter.insertedItemPage = view.getCurrentPageIndex();
        }
    }

    /**
     * Confirm handler of the sort flow. It sorts only when both a sort and an area have been
     * chosen, under the Editing state with a progress dialog, and runs the sort off the main
     * thread.
     */
    public static void handleDialogClick(AllAppsView view, DialogInterface dialog, int which) {
        if (dialog instanceof TrackingDialog) {
            TrackingDialog managedDialog = (TrackingDialog) dialog;
            com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(managedDialog);
        }
        SortArea sortArea = view.selectedSortArea;
        if (sortArea != null) {
            SortBy sortBy = view.selectedSortBy;
            if (sortBy != null) {
                boolean isOnlyCurrentPage = sortArea.isOnlyCurrentPage;
                view.allAppsManager.setState(AllAppsManager.AllAppsState.Editing);
                view.loadingDialog = ProgressDialog.showProgressDialog(view.getContext(), null,
                        view.getResources().getString(R.string.more_menu_sort), true);
                AsyncTaskExecutor.execute(new SortItemsRunnable(view, sortBy, isOnlyCurrentPage));
                Context context = view.getContext();
                UltConst.PageType type = UltConst.PageType.APPDRAWER;
                UltTracker.logClick(context, type, UltConst.Sec.A_MNU, UltConst.Slk.SORT);
                HashMap<String, String> map = new HashMap<>();
                map.put(UltConst.Key.TYPE.getValue(), view.selectedSortBy.getEventLogValue());
                // The area is logged as current when only the current page is sorted, else as all.
                map.put(UltConst.Key.AREA.getValue(), view.selectedSortArea.isOnlyCurrentPage ? "current" : "all");
                UltTracker.logEvent(view.getContext(), type, UltConst.EventName.H_SORT, map);
            }
        }
    }

    public static void restoreCurrentPage(AllAppsView view, PagedView pagedView) {
        pagedView.setCurrentPage(view.getCurrentPageIndex());
    }

    /**
     * Detaches tempChildView from its parent when it has one and clears the field either way, so
     * repeated calls do nothing.
     */
    public static void removeTempChildView(AllAppsView view) {
        if (view.tempChildView != null) {
            if (view.tempChildView.getParent() instanceof ViewGroup)
                ((ViewGroup) view.tempChildView.getParent()).removeView(view.tempChildView);
            view.tempChildView = null;
        }
    }

    /**
     * Dissolves a folder into the drawer: its children are moved one by one to the end of the last
     * panel and saved, then the folder is removed and deleted. With 16 slots per page, a last
     * panel of 14 and a folder of 5 elsewhere give 19, and redistributeOverflow moves 3 to a new
     * last page.
     */
    public static void unfold(AllAppsView view, Folder folder) {
        int hadChildren = folder.getChildCount() > 0 ? 1 : 0;
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        AbsItemContainer lastPanel = view.getLastPanel();
        while (folder.getChildCount() != 0) {
            ApplicationItem childAt = (ApplicationItem) folder.getChildAt(0);
            folder.removeChild(childAt);
            lastPanel.addChild(childAt);
            dao.save(childAt, "order", "containerId");
        }
        folder.getParent().removeChild(folder);
        dao.delete(folder);
        view.redistributeOverflow(view.getLastIndex());
        view.removeEmptyPanels();
        view.notifyDataChanged();
        // Snaps only when items moved; getLastIndex is read again here, so it lands on any page
        // added by the redistribution.
        if (hadChildren != 0) {
            view.getPagedView().snapToPage(view.getLastIndex());
        }
    }

    public static int currentPageIndexOf(AllAppsView view) {
        return view.getCurrentPageIndex();
    }

    public static MoveToDesktopZone moveToDesktopZoneOf(AllAppsView view) {
        return view.getMoveToDesktopZone();
    }

    private int getCurrentPageIndex() {
        return getPagedView().getCurrentPage();
    }

    /**
     * Pager page index and panel index in allApps are taken to be the same, here and in drop.
     */
    private Panel getCurrentPanel() {
        return (Panel) allApps.getChildAt(getPagedView().getCurrentPage());
    }

    /**
     * Null when the context is not a FragmentActivity, and callers then skip the indicator.
     * Otherwise ViewModelProvider returns the activity-scoped instance, so every caller shares one
     * model.
     */
    private PageViewModel getCustomPageIndicatorViewModel() {
        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        return new ViewModelProvider((FragmentActivity) context).get(PageViewModel.class);
    }

    private int getLastIndex() {
        return allApps.getChildCount() - 1;
    }

    private Panel getLastPanel() {
        return (Panel) allApps.getChildAt(getLastIndex());
    }

    private MoveToDesktopZone getMoveToDesktopZone() {
        return moveToDesktopZone;
    }

    public static void scrollToPreviousPage(AllAppsView view) {
        ((AllAppsGridLayout) view.getCurrentView()).resetDropState();
        view.getPagedView().snapToPrevious();
        view.pageAdapter.insertedItemPage = view.getCurrentPageIndex();
    }

    /**
     * A removed folder resets an open folder popup; a removed app leaves the hidden marks and, in
     * hidden-apps mode, the list. The item menu is dismissed without animation, since it may
     * belong to the removed item.
     */
    @Override
    public void onItemRemoved(AbsItem item) {
        if (item instanceof Folder && folderDetailView.isPopupShowing()) {
            folderDetailView.resetPopup();
        }
        if (item instanceof ApplicationItem) {
            hiddenItems.remove(item);
            if (hiddenAppsMode) {
                hiddenAppsAdapter.remove((ApplicationItem) item);
                unhiddenItems.remove(item);
            }
        }
        PopupLayerView.Popup popup = itemMenuPopup;
        if (popup != null) {
            ((PopupLayerView.PopupFrame) popup).dismiss(false);
        }
        notifyDataChanged();
    }

    /**
     * Applies the hidden-apps marks and returns to the pages: marked items not yet in
     * HiddenAllApps are hidden, and queued unhidden items are appended to the last panel. The page
     * adapter is rebuilt, the search bar restored and the indicator updated.
     */
    public final void exitHiddenAppsMode() {
        PageViewModel customPageIndicatorViewModel = getCustomPageIndicatorViewModel();
        if (customPageIndicatorViewModel != null) {
            customPageIndicatorViewModel.setFlag(true);
        }
        changedHiddenItems.clear();
        hiddenAppsMode = false;
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        for (ApplicationItem item : hiddenItems) {
            if (!(item.getParent() instanceof HiddenAllApps)) {
                hideItem(item);
            }
        }
        // Each unhidden item goes to the last panel, and a new panel is saved when none exist or
        // the last is full. With 20 slots per page, a last panel of 19 and 3 queued items, the
        // first fills it and the other two open a new panel.
        while (unhiddenItems.size() != 0) {
            int lastIndex = getLastIndex();
            Panel panel;
            if (lastIndex < 0) {
                panel = new Panel();
                panel.setGridSize(getNumColumns(), getNumRows());
                allApps.addChild(panel);
                dao.save(panel);
            } else {
                panel = (Panel) allApps.getChildAt(lastIndex);
                int childCount = panel.getChildCount();
                int numRows = getNumRows();
                if (childCount >= getNumColumns() * numRows) {
                    panel = new Panel();
                    panel.setGridSize(getNumColumns(), getNumRows());
                    allApps.addChild(panel);
                    dao.save(panel);
                }
            }
            ApplicationItem item = unhiddenItems.remove(0);
            ItemContainer parent = item.getParent();
            if (parent != null) {
                parent.removeChild(item);
            }
            panel.addChild(item);
            dao.save(item, "order", "containerId");
            // hideItem removed the item from the badge registry, so it is added back and a refresh
            // is scheduled.
            ContainerBadgeTracker badgeCountManager = LauncherApplication.getInstance().containerBadgeRegistry;
            ContainerType itemContainerType = ContainerType.getItemContainerType(item);
            if (badgeCountManager != null) {
                badgeCountManager.addItem(itemContainerType, item);
                badgeCountManager.scheduleRefresh();
            }
        }
        removeEmptyPanels();
        actionBarView.findViewById(jp.co.weltalin.android.customlog.R.id.search_bar).setVisibility(View.VISIBLE);
        hiddenModeActionBar.setVisibility(View.INVISIBLE);
        setUpPageAdapter();
        AllAppsAndAppWidgetView.DataChangedCallback callback = this.dataChangedCallback;
        if (callback != null) {
            callback.onDataChanged();
        }
        PagedView pagedView = getPagedView();
        if (pagedView != null) {
            // Reapplies the pager's own current page once the adapter has been replaced.
            pagedView.setCurrentPage(getCurrentPageIndex());
        }
        updatePageIndicator();
    }

    /**
     * Resizes the grid off the main thread under the Editing state, with a progress dialog shown
     * meanwhile.
     */
    public final void changeGridSize(int rows, int columns) {
        allAppsManager.setState(AllAppsManager.AllAppsState.Editing);
        loadingDialog = ProgressDialog.showProgressDialog(getContext(), null,
                getResources().getString(R.string.loading_msg), true);
        AsyncTaskExecutor.execute(new UpdatePanelsRunnable(this, rows, columns));
    }

    /**
     * Shrinks the pages to 70% for editing, only from full layout scale and when no shrink is
     * running. The view scale animates to 0.7, then is set back to 1 while the layout scale takes
     * 0.7, with the pivot at height / 2.3 (500 px for a 1150 px pager).
     */
    public final void shrinkPagedView() {
        PagedView pagedView = getPagedView();
        if (!shrinkAnimating && !(pagedView.getLayoutScale() < 1.0F)) {
            pagedView.setUseMatrixForLayoutScale(true);
            shrinkAnimating = true;
            pagedView.animate().scaleX(0.7F).scaleY(0.7F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    pagedView.animate().setListener(null);
                    AllAppsView.this.shrinkAnimating = false;
                    pagedView.setScaleX(1.0F);
                    pagedView.setScaleY(1.0F);
                    pagedView.setPivotY(AllAppsView.this.getPagedView().getHeight() / 2.3F);
                    pagedView.setLayoutScale(0.7F);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pagedView.animate().setListener(null);
                    AllAppsView view = AllAppsView.this;
                    view.shrinkAnimating = false;
                    PagedView currentPagedView = view.getPagedView();
                    currentPagedView.setScaleX(1.0F);
                    currentPagedView.setScaleY(1.0F);
                    currentPagedView.setPivotY(AllAppsView.this.getPagedView().getHeight() / 2.3F);
                    currentPagedView.setLayoutScale(0.7F);
                    // Append an empty page to drop onto
                    Panel panel = new Panel();
                    panel.setGridSize(view.getNumColumns(), view.getNumRows());
                    view.allApps.addChild(panel);
                    LauncherApplication.getInstance().getItemDao().save(panel);
                    view.notifyDataChanged();
                }
            }).start();
        }
    }

    /**
     * Builds a 400 ms animator whose PathMeasure is handed to AnimationUpdateListener with the
     * view. The cubic's control points are the start and (endX, startY), so the curve heads
     * sideways at the start height before turning toward endY; from (100, 900) to (40, 0) it bends
     * toward x = 40 before climbing.
     */
    public final ValueAnimator createFlyAnimator(View view, int startX, int startY, int endX, int endY) {
        Path path = new Path();
        float fromX = startX;
        float fromY = startY;
        path.moveTo(fromX, fromY);
        float toX = endX;
        path.cubicTo(fromX, fromY, toX, fromY, toX, endY);
        PathMeasure measure = new PathMeasure(path, false);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new AnimationUpdateListener(measure, view, 1));
        animator.setDuration(400L);
        return animator;
    }

    /**
     * The rename dialog starts with the folder's current title.
     */
    public final RenameDialog createRenameDialog(Folder folder) {
        RenameDialog dialog = new RenameDialog(getContext());
        dialog.initialText = folder.getTitle();
        dialog.okListener = new DialogClickListener3(folder, 6);
        return dialog;
    }

    /**
     * Slides the move-to-desktop zone in or out from the current moveZoneProgress. Shown, the zone
     * becomes visible at the start and a drop target only at the end; hidden, it stops being a
     * drop target at the start and becomes invisible at the end, so it never takes drops while
     * partly shown.
     */
    public final Animator createMoveZoneAnimator(boolean show) {
        ValueAnimator animator = ValueAnimator.ofFloat(moveZoneProgress, !show ? 0.0F : 1.0F);
        animator.addUpdateListener(new MoveZoneAnimationListener());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    AllAppsView view = AllAppsView.this;
                    view.dragController.addDropTarget(AllAppsView.moveToDesktopZoneOf(view));
                } else {
                    AllAppsView.this.moveToDesktopZone.setVisibility(View.INVISIBLE);
                    AllAppsView.this.moveToDesktopZone.findViewById(R.id.move_to_desktop_message_normal)
                            .clearAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    AllAppsView.this.moveToDesktopZone.setVisibility(View.VISIBLE);
                } else {
                    AllAppsView view = AllAppsView.this;
                    view.dragController.removeDropTarget(AllAppsView.moveToDesktopZoneOf(view));
                }
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    /**
     * Converts the drag view's center into the current page's coordinates and asks the grid for
     * the slot there. Outside any cell it uses the last slot, capped at the child count, less one
     * when the dragged item is still counted on this page; the result is clamped to 0 through the
     * panel's child count.
     */
    public final int findDropIndex(DragOperation dragObject) {
        int numRows = getNumRows();
        int itemsPerPage = getNumColumns() * numRows;
        FixedGridLayout currentPageView = (FixedGridLayout) getPagedView().getCurrentPageView();
        int[] point = this.tmpPoint;
        int left = dragObject.targetX;
        point[0] = dragObject.dragView.getWidth() / 2 + left;
        int top = dragObject.targetY;
        int centerY = dragObject.dragView.getHeight() / 2 + top;
        int otherPage = 1;
        point[1] = centerY;
        ViewUtils.convertCoordinates(this, currentPageView, point);
        int index = currentPageView.findIndexAt(point[0], point[1]);
        // With 16 slots, 10 children and the item dragged from this page, childCount becomes 9, so
        // 15 is capped to 9 and stays 9 after the final clamp against 10.
        if (index == -1) {
            index = itemsPerPage - 1;
            int childCount = currentPageView.getChildCount();
            DropSlotProvider adapter = this.pageAdapter;
            // The dragged item is still counted on its own page
            if ((adapter.removedItemPage == adapter.insertedItemPage ? 0 : otherPage) == 0 && adapter.removedItemIndex != -1) {
                childCount--;
            }
            if (index > childCount) {
                index = childCount;
            }
        }
        int min = Math.min(getCurrentPanel().getChildCount(), Math.max(index, 0));
        Rect rect = new Rect();
        dragObject.dragView.getGlobalVisibleRect(rect);
        return min;
    }

    /**
     * Moves an app into hiddenAllApps: it leaves the badge registry and its panel, its new order
     * and container are saved, and emptied panels are dropped. The item must have a parent.
     */
    public final void hideItem(ApplicationItem item) {
        LauncherApplication.getInstance().containerBadgeRegistry.removeItem(ContainerType.getItemContainerType(item), item);
        item.getParent().removeChild(item);
        hiddenAllApps.addChild(item);
        LauncherApplication.getInstance().getItemDao().save(item, "order", "containerId");
        removeEmptyPanels();
        notifyDataChanged();
        AllAppsAndAppWidgetView.DataChangedCallback callback = this.dataChangedCallback;
        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * Posted so the drop state is reset after layout work already queued on the grid; a missing
     * current page does nothing.
     */
    public final void resetGridLayout() {
        AllAppsGridLayout currentView = (AllAppsGridLayout) getCurrentView();
        if (currentView == null) {
            return;
        }
        currentView.post(currentView::resetDropState);
    }

    /**
     * Outside hidden-apps mode, or in it with no changed marks, the runnable runs at once. With
     * changes, the dialog's save action leaves hidden-apps mode, and the runnable does not run on
     * that path.
     */
    public void finishEditing(Runnable runnable) {
        if (!hiddenAppsMode) {
            PageViewModel customPageIndicatorViewModel = getCustomPageIndicatorViewModel();
            if (customPageIndicatorViewModel != null) {
                customPageIndicatorViewModel.setFlag(true);
            }
            updatePageIndicator();
            runnable.run();
            return;
        }
        if (changedHiddenItems.isEmpty()) {
            exitHiddenAppsMode();
            runnable.run();
            return;
        }
        UnsavedChangesDialog dialog = unsavedChangesDialog;
        Context context = getContext();
        Runnable saveAction = this::exitHiddenAppsMode;
        Runnable noOp = emptyRunnable;
        dialog.show(context, saveAction, noOp, noOp);
    }

    /**
     * Removes panels that have no children. Panels whose id is still -1 leave the tree without a
     * dao delete.
     */
    public final void removeEmptyPanels() {
        AbsItemContainer allApps = this.allApps;
        if (allApps == null) {
            return;
        }
        for (Panel panel : allApps.children(Panel.class)) {
            if (panel.getChildCount() == 0) {
                panel.getParent().removeChild(panel);
                if (panel.getId() != -1L) {
                    LauncherApplication.getInstance().getItemDao().delete(panel);
                }
            }
        }
    }

    /**
     * Moves overflow forward from startIndex: each panel over capacity passes its trailing items
     * to the front of the next panel, with a new panel after the last one, until a panel fits.
     * With 16 slots, panel 2 holding 18 and panel 3 holding 15, two items make panel 3 hold 17,
     * which then pushes one onto a new panel.
     */
    public final void redistributeOverflow(int startIndex) {
        int childCount = allApps.getChildCount();
        int numRows = getNumRows();
        int itemsPerPage = getNumColumns() * numRows;
        while (startIndex < childCount) {
            AbsItemContainer panelAt = (Panel) allApps.getChildAt(startIndex);
            if (panelAt.getChildCount() <= itemsPerPage) {
                break;
            }
            Panel panel;
            if (++startIndex == childCount) {
                panel = new Panel();
                panel.setGridSize(getNumColumns(), getNumRows());
                allApps.addChild(panel);
                LauncherApplication.getInstance().getItemDao().save(panel);
            } else {
                panel = (Panel) allApps.getChildAt(startIndex);
            }
            // Move the overflowing items to the front of the next panel
            int itemCount = panelAt.getChildCount();
            // Taking from the end and inserting at index 0 keeps the order: with A and B trailing,
            // B moves first and A lands in front of it.
            while (itemCount > itemsPerPage) {
                itemCount--;
                AbsItem overflowItem = panelAt.getChildAt(itemCount);
                overflowItem.getParent().removeChild(overflowItem);
                panel.addChildAt(overflowItem, 0);
            }
            // The moved items are listed here, so the save off the main thread never walks a
            // panel that the next step changes.
            final List<AbsItem> panelItems = new ArrayList<AbsItem>();
            for (AbsItem child : panel.children(AbsItem.class))
                panelItems.add(child);
            synchronized (this) {
                AsyncTaskExecutor.execute(new TaggedRunnable(panelItems, 16));
            }
            if (panel.getChildCount() <= itemsPerPage) {
                break;
            }
        }
        // childCount was read once, so when more than a page overflows into a freshly added panel,
        // say 24 items with 16 slots, the loop ends and this call splits the new last panel again.
        if (getLastPanel().getChildCount() > itemsPerPage) {
            redistributeOverflow(getLastIndex());
        }
    }

    /**
     * Builds the constant name from columns then rows: 4 columns and 5 rows give "_4X5", the
     * preset with row 5 and column 4. Sizes without a preset give null.
     */
    public final GridSet findGridSet(int columns, int rows) {
        String name = "_" + columns + "X" + rows;
        for (GridSet set : GridSet.values()) {
            if (set.toString().equals(name)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Puts a new folder at the front of the first panel, creating an unsaved panel when there is
     * none, then shows page 0 and sets newFolderPosition so a cancelled edit popup removes it. The
     * folder is not saved through the dao here.
     */
    public void createNewFolder() {
        if (!loaded) {
            ToastUtils.showToast(this, R.string.loading_msg);
            return;
        }
        Folder folder = new Folder();
        folder.setTitle(getContext().getString(R.string.new_folder));
        folder.setBgIcon(IconUtils.defaultFolderBgIcon());
        PagedView pagedView = getPagedView();
        AbsItemContainer firstPanel = (Panel) allApps.getChildAt(0);
        if (firstPanel == null) {
            firstPanel = new Panel();
            allApps.addChild(firstPanel);
        }
        firstPanel.addChildAt(folder, 0);
        notifyDataChanged();
        pagedView.setCurrentPage(0);
        newFolderPosition = new NewFolderPosition(0, 0);
        post(new ActionRunnable(this, folder, 10));
    }

    /** After a folder rename dialog closes: the pages show the folder's new title. */
    public final void onFolderRenamed() {
        notifyDataChanged();
    }

    /** The sort area dialog closed: back to the sort dialog, which keeps the sort chosen with an area. */
    public final void onPopupDismissed() {
        showSortDialog();
    }

    /**
     * In hidden-apps mode a list adapter is set, so hiddenAppsAdapter is refreshed; otherwise the
     * page adapter's observers are told. Listeners and the page indicator follow in both cases.
     */
    public final void notifyDataChanged() {
        if (getListAdapter() != null) {
            hiddenAppsAdapter.notifyDataSetChanged();
        } else {
            pageAdapter.notifyObservers();
        }
        for (OnDataChangedListener listener : dataChangedListeners) {
            listener.onDataChanged();
        }
        updatePageIndicator();
    }

    /**
     * Refills the panels with the list in its order, itemsPerPage per panel. All panels are
     * emptied, surplus panels are taken from the front and deleted or new ones saved, then items
     * and panel orders are saved. With 16 slots, 37 items and 4 panels, one panel goes and the
     * pages hold 16, 16 and 5; an empty list removes every panel.
     */
    public final void relayoutItems(List<AbsItem> list) {
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        int numRows = getNumRows();
        int itemsPerPage = getNumColumns() * numRows;
        int childCount = allApps.getChildCount();
        int pageCount = (int) Math.ceil((double) list.size() / itemsPerPage);
        for (int i = 0; i < childCount; i++) {
            ((Panel) allApps.getChildAt(i)).removeAllChildren();
        }
        if (pageCount < childCount) {
            for (int i = 0; i < childCount - pageCount; i++) {
                Panel panelAt = (Panel) allApps.getChildAt(0);
                allApps.removeChild(panelAt);
                dao.delete(panelAt);
            }
        } else if (pageCount > childCount) {
            for (int i = 0; i < pageCount - childCount; i++) {
                Panel panel = new Panel();
                panel.setGridSize(getNumColumns(), getNumRows());
                allApps.addChild(panel);
                dao.save(panel);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            AbsItem item = list.get(i);
            Panel panelAt = (Panel) allApps.getChildAt(i / itemsPerPage);
            panelAt.setGridSize(getNumColumns(), getNumRows());
            panelAt.addChild(item);
            dao.save(item);
        }
        for (Panel panel : allApps.children(Panel.class)) {
            dao.save(panel, "order");
        }
        // A follow-up runnable is posted only when panels were removed.
        if (childCount > pageCount) {
            post(new TaggedRunnable(this, 17));
        }
        updatePageIndicator();
    }

    /**
     * A folder preview replaces a reorder preview: the drop-cell highlight of the current page
     * fades out.
     */
    public final void prepareFolderDrop() {
        ((AllAppsGridLayout) getCurrentView()).getDropDrawer().clearCells(true);
    }

    /**
     * Fades the dragged icon's outline in over the open slot, in grid coordinates. Runs once the
     * grid has been laid out with that slot.
     */
    public final void showDropCell(IconLabelView slotView, AllAppsGridLayout grid) {
        DropCellHighlighter cells = grid.getDropDrawer();
        cells.setBitmap(lastDragObject.dragView.getOutlineBitmap());
        int[] offset = new int[2];
        ViewUtils.getOffsetInView(slotView, grid, offset);
        cells.showCell(new Rect(offset[0], offset[1], offset[0] + slotView.getWidth(), offset[1] + slotView.getHeight()));
    }

    /**
     * Clears the drop position and dropIndex to -1, so the next onDragOver sees a change and
     * schedules the trigger again.
     */
    public final void resetDropPosition() {
        DropPosition position = dropPosition;
        position.index = -1;
        position.page = -1;
        position.overItem = false;
        dropIndex = -1;
    }

    /**
     * True keeps the swipe inside this view. Hidden-apps mode always does; otherwise direction 1
     * on the last page and direction 0 on the first give false, and the pager takes the swipe.
     */
    @Override
    public boolean onSwipe(int direction) {
        boolean hiddenAppsMode = this.hiddenAppsMode;
        boolean allowed = true;
        if (hiddenAppsMode) {
            return true;
        }
        PagedView pagedView = getPagedView();
        int currentPage = pagedView.getCurrentPage();
        return currentPage >= pagedView.getChildCount() - 1 && direction == 1 || currentPage == 0 && direction == 0
                ? false : allowed;
    }

    /**
     * Puts every preview field of the page adapter back to -1, so pages render without an inserted
     * or removed slot.
     */
    public final void resetAdapterDragState() {
        DropSlotProvider adapter = this.pageAdapter;
        adapter.insertedItemPage = -1;
        adapter.removedItemPage = -1;
        adapter.insertedItemIndex = -1;
        if (adapter.removedItemIndex != -1) {
            adapter.removedItemIndex = -1;
        }
        adapter.droppedIndex = -1;
    }

    @Override
    public boolean isDragOver(DragOperation dragObject) {
        // Every drag counts as over this view while it is shown.
        return isShown();
    }

    /**
     * Undoes shrinkPagedView: a running shrink is cancelled, and from a reduced layout scale the
     * layout returns to 1 while the view scale starts at 0.7 and animates to 1. The ActionRunnable
     * is posted on every call, expanded or not.
     */
    public void expandPagedView() {
        PagedView pagedView = getPagedView();
        if (shrinkAnimating) {
            pagedView.animate().cancel();
        }
        if (!expandAnimating && pagedView.getLayoutScale() < 1.0F) {
            expandAnimating = true;
            pagedView.setLayoutScale(1.0F);
            pagedView.setScaleX(0.7F);
            pagedView.setScaleY(0.7F);
            pagedView.animate().scaleX(1.0F).scaleY(1.0F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    pagedView.animate().setListener(null);
                    AllAppsView.this.expandAnimating = false;
                }
            }).start();
        }
        post(new ActionRunnable(this, pagedView, 9));
    }

    @Override
    public void onPagingStarted(PagedView view) {
        PagedView.OnPagedViewListener listener = onPageSwitchListener;
        if (listener != null) {
            listener.onPagingStarted(view);
        }
        // Forwards to the page switch listener, then posts a runnable for this view.
        post(new AllAppsRunnable(this, 0));
    }

    @Override
    public void onDragFinished(DropTargetListener source, DropTarget target) {
        // Cancels a running show animation first so only one animator drives moveZoneProgress,
        // then hides the zone and removes the touch interceptor added in onDragAborted.
        Animator animator = showMoveZoneAnimator;
        if (animator != null) {
            animator.cancel();
            showMoveZoneAnimator = null;
        }
        (hideMoveZoneAnimator = createMoveZoneAnimator(false)).start();
        dragController.removeTouchInterceptor(dragTouchListener);
    }

    /**
     * Runs at most once until onPagingStopped, the scroll-zone exit (onDragEnter) or notifyDrop clears
     * pageChangePending. The delayed drop is cancelled and the adapter takes the current drop
     * index. The drop position is reset either way.
     */
    public final void commitPendingMove() {
        if (!pageChangePending) {
            delayedDropTrigger.cancelMessages();
            pageChangePending = true;
            pageAdapter.insertedItemIndex = dropPosition.index;
            resetGridLayout();
            requestLayout();
        }
        resetDropPosition();
    }

    @Override
    public void onDragEnd(DropTarget target) {
        // Acts only for this target and when no shrink or expand runs. Already shrunk, it commits
        // the pending move and posts a runnable; at full scale it shrinks first.
        if (target == this && !shrinkAnimating && !expandAnimating) {
            if (getPagedView().getLayoutScale() < 1.0F) {
                commitPendingMove();
                post(new AllAppsRunnable(this, 2));
            } else {
                shrinkPagedView();
            }
        }
    }

    /**
     * Publishes the adapter's page count to the shared page indicator model; without a
     * FragmentActivity context nothing is published.
     */
    public final void updatePageIndicator() {
        PageViewModel customPageIndicatorViewModel = getCustomPageIndicatorViewModel();
        if (customPageIndicatorViewModel == null) {
            return;
        }
        int pageCountFromAdatper = getPageCountFromAdatper();
        // Posted: a sort relayouts the pages on a worker thread.
        customPageIndicatorViewModel.getIndex().postValue(pageCountFromAdatper);
    }

    @Override
    public void onItemDropped(DragOperation dragObject, DropTarget target) {
        if (target == this) {
            moveGuideRightView.setVisibility(View.VISIBLE);
            // While the drag sits in a scroll zone, the drag view is tinted and the background
            // runs its transition. the scroll-zone exit (onDragEnter) undoes both.
            dragObject.dragView.setColorFilter(new LightingColorFilter(Color.parseColor("#f44f14"), 0));
            if (getBackground() instanceof TransitionDrawable) {
                ((TransitionDrawable) getBackground()).startTransition(0);
            }
        }
    }

    /**
     * Replaces the page adapter with a new one over allApps and installs the page click and
     * long-click listeners with it.
     */
    public final void setUpPageAdapter() {
        pageAdapter = new DropSlotProvider(getContext(), allApps, R.layout.app_icon);
        setOnPageItemClickListener(pageItemClickListener);
        setOnPageItemLongClickListener(pageItemLongClickListener);
        setPageAdapter(pageAdapter);
    }

    @Override
    public void onDragBegin(DropTarget target) {
        // Same pattern as onDragEnd, posting a different runnable once the pages are already
        // shrunk.
        if (target == this && !shrinkAnimating && !expandAnimating) {
            if (getPagedView().getLayoutScale() < 1.0F) {
                commitPendingMove();
                post(new AllAppsRunnable(this, 1));
            } else {
                shrinkPagedView();
            }
        }
    }

    /**
     * Sets the enabled flag on the group and on every descendant, depth first; showFolderEditPopup
     * uses it to lock the whole drawer while its popup is open.
     */
    public final void setEnabledRecursively(ViewGroup group, boolean enabled) {
        group.setEnabled(enabled);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursively((ViewGroup) child, enabled);
            }
        }
    }

    public AllApps getAllApps() {
        return allApps;
    }

    /**
     * Null when the pager has no child at the current page; resetGridLayout and onDropEnd check
     * for that.
     */
    public FixedGridLayout getCurrentView() {
        return (FixedGridLayout) getPagedView().getChildAt(getPagedView().getCurrentPage());
    }

    public FolderDetailView getFolderDetailView() {
        return folderDetailView;
    }

    @Override
    public void onItemAdded(AbsItem item) {
        // Only apps refresh the view; in hidden-apps mode a new app is appended to the list.
        if (item instanceof ApplicationItem) {
            if (hiddenAppsMode) {
                hiddenAppsAdapter.add((ApplicationItem) item);
            }
            notifyDataChanged();
        }
    }

    /**
     * Switches to the hidden-apps list on page 0: hidden items sorted by title come first, then
     * visible apps sorted by title. The search bar gives way to the hidden-mode bar and the page
     * indicator model's flag is set false.
     */
    public void enterHiddenAppsMode() {
        if (!loaded) {
            ToastUtils.showToast(this, R.string.loading_msg);
            return;
        }
        getPagedView().setCurrentPage(0);
        hiddenAppsMode = true;
        List allHiddenItems = hiddenAllApps.getAllHiddenItems();
        List allApplicationItems = allApps.getAllApplicationItems();
        Collections.sort(allHiddenItems, new TitleComparator());
        Collections.sort(allApplicationItems, new TitleComparator());
        ArrayList list = new ArrayList<>();
        list.addAll(allHiddenItems);
        list.addAll(allApplicationItems);
        hiddenAppsAdapter = new HiddenAppsAdapter(getContext(), list);
        setOnListItemClickListener(hiddenAppClickListener);
        setListAdapter(hiddenAppsAdapter);
        actionBarView.findViewById(jp.co.weltalin.android.customlog.R.id.search_bar).setVisibility(View.INVISIBLE);
        hiddenModeActionBar.setVisibility(View.VISIBLE);
        PageViewModel customPageIndicatorViewModel = getCustomPageIndicatorViewModel();
        if (customPageIndicatorViewModel != null) {
            customPageIndicatorViewModel.setFlag(false);
        }
        updatePageIndicator();
    }

    /**
     * Grid views carry their items as tags, so each badge item finds its view and only that view
     * is redrawn.
     */
    @Override
    public void onBadgesChanged(List<BadgeItem> list) {
        for (BadgeItem item : list) {
            View view = findViewWithTag(item);
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Regular app menu: uninstall, app info, hide and favorite, then one entry per launcher
     * shortcut keyed by its id, which onSelect launches through LauncherApps. Needs
     * longPressedItem set.
     */
    public void showAppMenu(List<ShortcutInfo> list) {
        MenuItem[] items = {MenuItem.UNINSTALL, MenuItem.APP_INFO, MenuItem.HIDE, MenuItem.ADD_TO_FAVORITE};
        BalloonPopupMenu builder = new BalloonPopupMenu(getContext());
        MenuItem.addItemsToMenu(builder, items);
        if (!list.isEmpty()) {
            for (ShortcutInfo info : list) {
                Drawable shortcutBadgedIconDrawable = ((LauncherApps) getContext().getSystemService("launcherapps"))
                        .getShortcutBadgedIconDrawable(info, getContext().getResources().getDisplayMetrics().densityDpi);
                builder.add(info.getId(), shortcutBadgedIconDrawable, info.getShortLabel());
            }
        }
        itemMenuPopup = builder.showAnchored(popupLayer, longPressedItem.view, 0, true,
                itemMenuCallback);
        itemMenuPopup.show();
    }

    @Override
    public void onDragEnter(DragOperation dragObject) {
        // Leaving a scroll zone also clears pageChangePending, so canAcceptDrop takes drops again.
        moveGuideRightView.setVisibility(View.INVISIBLE);
        moveGuideLeftView.setVisibility(View.INVISIBLE);
        dragObject.dragView.setColorFilter(null);
        if (getBackground() instanceof TransitionDrawable) {
            ((TransitionDrawable) getBackground()).resetTransition();
        }
        pageChangePending = false;
    }

    /**
     * Opens the folder popup for a folder icon unless one is already showing. The popup is wired
     * to the drag controller and this view's listeners, and its footer is sized to the move zone:
     * a 120 px zone and 200 px cells give a bottom margin of 320 px.
     */
    public final void openFolder(IconLabelView view) {
        if (this.folderDetailView.isPopupShowing()) {
            return;
        }
        this.folderDetailView.setDragController(dragController);
        dragController.addDropTarget(this.folderDetailView);
        dragController.addHorizontalScrollListener(this.folderDetailView);
        this.folderDetailView.setPopupLayer(popupLayer);
        this.folderDetailView.setAllappsManager(allAppsManager);
        this.folderDetailView.setOnEditButtonClickListener(new MultiClickListener(this, view, 6));
        this.folderDetailView.setOnNameViewClickListener(new IconEditClickListener(this, view, 2));
        this.folderDetailView.setOnDismissListener(new CallbackAdapter(this, view, 6));
        this.folderDetailView.setOnItemClickListener(appItemClickListener);
        this.folderDetailView.setOnItemLongClickListener(itemLongClickListener);
        AbstractFolderDetailView panelView = this.folderDetailView;
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.move_to_desktop_zone_height);
        int cellHeight = getCurrentView().getCellHeight();
        panelView.footerHeight = dimensionPixelSize;
        panelView.minSpacing = cellHeight;
        panelView.bottomMargin = dimensionPixelSize + cellHeight;
        this.folderDetailView.openFolder(view, false, true);
    }

    @Override
    public void onDropEnd() {
        // Clears the adapter's dropped slot and shows the child at the drop index again. An index
        // of -1 after resetDropPosition yields no child, so nothing more happens.
        pageAdapter.droppedIndex = -1;
        ViewGroup currentView = getCurrentView();
        if (currentView == null) {
            return;
        }
        if (currentView.getChildAt(dropPosition.index) != null) {
            currentView.getChildAt(dropPosition.index).setVisibility(View.VISIBLE);
            notifyDataChanged();
        }
    }

    /**
     * Shows the sort choices in a list with a check mark on the chosen sort; the positive button
     * leads on through DialogConfirmListener and the dialog is registered with dialogTracker.
     */
    public void showSortDialog() {
        if (!loaded) {
            ToastUtils.showToast(this, R.string.loading_msg);
            return;
        }
        // A set selectedSortArea means the area dialog was just closed, so the sort picked before
        // it stays selected.
        if (selectedSortArea == null) {
            selectedSortBy = currentSortBy;
        }
        List<SortBy> list = Arrays.asList(SortBy.values());
        ListView listView = new ListView(getContext());
        ArrayAdapter<SortBy> adapter = new ArrayAdapter<SortBy>(getContext(), 0, list) {
            @Override
            public View getView(int position, View view, ViewGroup group) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.allapps_list_row, null);
                }
                SortBy item = getItem(position);
                ((TextView) view.findViewById(jp.co.weltalin.android.customlog.R.id.title))
                        .setText(item != null ? item.getResId() : 0);
                view.findViewById(R.id.check).setVisibility(AllAppsView.this.selectedSortBy != item ? View.INVISIBLE : View.VISIBLE);
                return view;
            }
        };
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.list_divider_appdrawer_dialog));
        // The divider is 1 dp truncated to whole pixels, so a density of 2.75 gives 2 px.
        listView.setDividerHeight((int) (getContext().getResources().getDisplayMetrics().density * 1.0F));
        AlertController2.Builder builder = new AlertController2.Builder(getContext());
        builder.setTitle2(R.string.more_menu_sort);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.preservation, new DialogConfirmListener(this, 3));
        AlertController2.Builder.AlertParams params = builder.params;
        // Closed (saved, cancelled, or left for the area dialog): the next opening starts from the current sort.
        params.dismissListener = dialog -> selectedSortArea = null;
        params.customView = listView;
        AlertController2 dialog = builder.create();
        listView.setOnItemClickListener(new SortByItemClickListener(this, dialog, list, adapter));
        listView.setAdapter(adapter);
        dialogTracker.addDialog(dialog);
    }

    /**
     * Applies a drop on the current page at dropIndex. An app dropped on a folder joins it, an app
     * dropped on an app forms a new folder with both, and other cases move the item to the slot.
     * The panel is then saved off the main thread and badges updated; drags out of a folder finish
     * here.
     */
    @Override
    public void drop(DragOperation dragObject) {
        delayedDropTrigger.cancelMessages();
        int currentPage = getPagedView().getCurrentPage();
        AbsItemContainer panel = (Panel) allApps.getChildAt(currentPage);
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        if (dragObject != null) {
            Object dragInfo = dragObject.dragObject;
            if (dragInfo instanceof AbsItem) {
                AbsItem item = (AbsItem) dragInfo;
                dragSourceContainer = item.getParent();
                View targetView = getCurrentView().getChildAt(dropIndex);
                // When no child sits at dropIndex the tree is left as is, and only the save and
                // badge steps below run.
                if (targetView != null) {
                    AbsItem tag = (AbsItem) targetView.getTag();
                    int moved;
                    if (item instanceof ApplicationItem) {
                        if (tag instanceof Folder) {
                            Folder folder = (Folder) tag;
                            // When isOverFolderItem returns true the drop is abandoned and
                            // notifyDrop does the cleanup.
                            if (com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem(folder, true)) {
                                return;
                            }
                            ApplicationItem draggedItem = (ApplicationItem) dragObject.dragObject;
                            draggedItem.getParent().removeChild(draggedItem);
                            folder.addChild(draggedItem);
                            dao.save(draggedItem, "order", "containerId");
                            moved = 0;
                        } else if (!(tag instanceof ApplicationItem)) {
                            // Same slot on the same page: nothing changes. dropHandled stays
                            // false, so notifyDrop does the cleanup.
                            if (item.getOrder() == dropIndex && dragSourceContainer == getCurrentPanel()) {
                                return;
                            }
                            item.getParent().removeChild(item);
                            panel.addChildAt(item, dropIndex);
                            moved = 1;
                        } else {
                            // Dropping an app onto another app creates a folder holding both
                            ApplicationItem targetItem = (ApplicationItem) tag;
                            ApplicationItem draggedItem = (ApplicationItem) dragObject.dragObject;
                            Folder folder = new Folder();
                            folder.setTitle(getContext().getString(R.string.folder));
                            folder.setBgIcon(IconUtils.defaultFolderBgIcon());
                            // The new folder takes the target's slot before either app leaves its
                            // parent; the target is added only when its removal left it without a
                            // parent.
                            panel.addChildAt(folder, dropIndex);
                            dao.save(folder);
                            ItemContainer parent = draggedItem.getParent();
                            if (parent != null) {
                                parent.removeChild(draggedItem);
                            }
                            ItemContainer targetParent = targetItem.getParent();
                            if (targetParent != null) {
                                targetParent.removeChild(targetItem);
                            }
                            folder.addChild(draggedItem);
                            dao.save(draggedItem, "order", "containerId");
                            if (targetItem.getParent() == null) {
                                folder.addChild(targetItem);
                                dao.save(targetItem, "order", "containerId");
                            }
                            moved = 0;
                        }
                    } else {
                        if (item.getOrder() == dropIndex && dragSourceContainer == getCurrentPanel()) {
                            return;
                        }
                        item.getParent().removeChild(item);
                        panel.addChildAt(item, dropIndex);
                        moved = 1;
                    }
                    // The target view's window rect is handed to the drag view as its drop area.
                    int[] location = new int[2];
                    targetView.getLocationInWindow(location);
                    int left = location[0];
                    int top = location[1];
                    int x = location[0];
                    int right = targetView.getWidth() + x;
                    int y = location[1];
                    int bottom = targetView.getHeight() + y;
                    Rect rect = new Rect(left, top, right, bottom);
                    dragObject.dragView.setDropAreaRect(rect);
                    // Only a plain move sets droppedIndex; onDropEnd clears it and
                    // shows the item at the drop index again.
                    if (moved != 0) {
                        pageAdapter.droppedIndex = dropPosition.index;
                    }
                }
                final List<AbsItem> panelItems = new ArrayList<AbsItem>();
                for (AbsItem child : panel.children(AbsItem.class))
                    panelItems.add(child);
                synchronized (this) {
                    AsyncTaskExecutor.execute(new TaggedRunnable(panelItems, 16));
                }
                ContainerBadgeTracker badgeCountManager = LauncherApplication.getInstance().containerBadgeRegistry;
                ContainerType type = null;
                ContainerType itemContainerType = ContainerType.getItemContainerType(item);
                ItemContainer container = dragSourceContainer;
                // The badge source type is taken from the container the item came from; a folder
                // carries its children's badges along.
                if (container != null) {
                    type = ContainerType.getItemContainerType((AbsItem) container);
                }
                if (badgeCountManager != null) {
                    if (item instanceof Folder) {
                        badgeCountManager.updateItems(type, dragSourceContainer, itemContainerType, ((Folder) item).children());
                    } else {
                        badgeCountManager.updateItem(type, dragSourceContainer, itemContainerType, item);
                    }
                }
                // A drag out of a folder is finished here and marked dropHandled, so
                // notifyDrop skips the same cleanup.
                if (dragSourceContainer instanceof Folder) {
                    dropHandled = true;
                    notifyDataChanged();
                    removeEmptyPanels();
                    redistributeOverflow(getCurrentPageIndex());
                    resetDropPosition();
                    resetAdapterDragState();
                    notifyDataChanged();
                    expandPagedView();
                }
            }
        }
    }

    /**
     * System-app menu: like showAppMenu but without uninstall.
     */
    public void showSystemAppMenu(List<ShortcutInfo> list) {
        MenuItem[] items = {MenuItem.HIDE, MenuItem.APP_INFO, MenuItem.ADD_TO_FAVORITE};
        BalloonPopupMenu builder = new BalloonPopupMenu(getContext());
        MenuItem.addItemsToMenu(builder, items);
        if (!list.isEmpty()) {
            LauncherApps systemService = (LauncherApps) getContext().getSystemService("launcherapps");
            for (ShortcutInfo info : list) {
                Drawable shortcutBadgedIconDrawable = systemService.getShortcutBadgedIconDrawable(info,
                        getContext().getResources().getDisplayMetrics().densityDpi);
                builder.add(info.getId(), shortcutBadgedIconDrawable, info.getShortLabel());
            }
        }
        itemMenuPopup = builder.showAnchored(popupLayer, longPressedItem.view, 0, true,
                itemMenuCallback);
        itemMenuPopup.show();
    }

    /**
     * Tracks the slot under the drag. The item counts as over a child only when the drag center
     * lies in the child's rect inset by a fifth on each side: for a 200 px square at the origin,
     * 40 to 160 on both axes. Dragged folders never count as over an item.
     */
    @Override
    public void onDragOver(DragOperation dragObject) {
        if (!canAcceptDrop(dragObject)) {
            return;
        }
        int index = findDropIndex(dragObject);
        boolean isFolder = dragObject.dragObject instanceof Folder;
        boolean overItem = false;
        if (!isFolder) {
            View child = getCurrentView().getChildAt(index);
            if (child != null && child.getTag() != null) {
                // Only the inner area of an item counts as dropping onto it
                Rect rect = new Rect();
                child.getGlobalVisibleRect(rect);
                int insetX = rect.width() / 5;
                int insetY = rect.height() / 5;
                rect.left += insetX;
                rect.right -= insetX;
                rect.top += insetY;
                rect.bottom -= insetY;
                View dragView = dragObject.dragView;
                Rect dragRect = new Rect();
                dragView.getGlobalVisibleRect(dragRect);
                overItem = rect.contains(dragRect.centerX(), dragRect.centerY());
            }
        }
        DropPosition position = dropPosition;
        // Stores the new position and schedules the delayed trigger 250 ms ahead only when slot,
        // page or overItem changed; an unchanged position schedules nothing.
        if (position.index != index || position.page != getCurrentPageIndex() || dropPosition.overItem != overItem) {
            DropPosition newPosition = dropPosition;
            newPosition.index = index;
            newPosition.page = getCurrentPageIndex();
            dropPosition.overItem = overItem;
            delayedDropTrigger.scheduleMessage(250L);
        }
    }

    /**
     * Opens the folder editing popup under the Editing state with the drawer disabled. The
     * candidates are apps outside any folder plus this folder's own; ItemCheckAdapter runs with
     * limitItems and FolderSaveCallback receives the result.
     */
    public final void showFolderEditPopup(Folder folder, Runnable runnable, boolean isEdit) {
        allAppsManager.setState(AllAppsManager.AllAppsState.Editing);
        setEnabledRecursively(this, false);
        Context context = getContext();
        ArrayList list = new ArrayList<>();
        Iterator<ApplicationItem> iterator = allApps.getAllApplicationItems().iterator();
        while (iterator.hasNext()) {
            ApplicationItem item = iterator.next();
            if (!folder.equals(item.getParent()) && item.getParent() instanceof Folder) {
                continue;
            }
            list.add(item);
        }
        ItemCheckAdapter model = new ItemCheckAdapter(context, folder, list, true);
        model.limitItems = true;
        FolderEditLogger logger = new FolderEditLogger(isEdit ? UltConst.PageType.APP_FOLDER_EDIT_APP_DRAWER
                : UltConst.PageType.APP_FOLDER_CREATE_APP_DRAWER);
        logger.logPageView(getContext());
        View contentView = ChildViewFactory.createChildView(context, model, true, true,
                new FolderSaveCallback(this, folder, model, logger, context, runnable), null,
                () -> logger.logSearch(context));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.add_folder_popup_content_margin);
        params.bottomMargin = dimensionPixelSize;
        params.rightMargin = dimensionPixelSize;
        params.topMargin = dimensionPixelSize;
        params.leftMargin = dimensionPixelSize;
        params.gravity = Gravity.CENTER;
        contentView.setBackground(getResources().getDrawable(R.drawable.add_popup_pages_bg));
        contentView.setLayoutParams(params);
        this.folderEditPopup = popupLayer.createPopup(contentView);
        int color = getResources().getColor(R.color.bg_simple_dim_window_background);
        ((PopupLayerView.PopupFrame) this.folderEditPopup).setBackgroundColor(color);
        PopupLayerView.Popup popup = this.folderEditPopup;
        PopupLayerView.PopupListener popupListener = new PopupLayerView.EmptyPopupListener() {
            @Override
            public void onDismissing(boolean animate) {
                AllAppsView view = AllAppsView.this;
                // Re-enables the drawer and goes back to Idle on both dismiss callbacks.
                if (view.folderEditPopup != null) {
                    view.setEnabledRecursively(view, true);
                }
                view.allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
                AllAppsView allAppsView = AllAppsView.this;
                // Drop the folder created for this popup when it is cancelled
                if (allAppsView.newFolderPosition != null) {
                    // Assumes the cancelled new folder still sits first on the first panel, where
                    // createNewFolder put it.
                    AbsItemContainer firstPanel = (Panel) allAppsView.allApps.getChildAt(0);
                    firstPanel.removeChildAt(0);
                    allAppsView.removeEmptyPanels();
                    allAppsView.notifyDataChanged();
                    allAppsView.newFolderPosition = null;
                }
            }

            @Override
            public void onDismiss() {
                AllAppsView view = AllAppsView.this;
                if (view.folderEditPopup != null) {
                    view.setEnabledRecursively(view, true);
                }
                view.allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
            }
        };
        ((PopupLayerView.PopupFrame) popup).listeners.add(popupListener);
        PopupLayerView.PopupFrame popupView = (PopupLayerView.PopupFrame) this.folderEditPopup;
        popupView.setOutsideTouchable(2);
        popupView.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.desktop_item_popup_show_ani),
                new Animation.AnimationListener() {
            // The content view is shown and reloaded only once the show animation ends; it must be
            // a PagerContainerChildView.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((PagerContainerChildView) contentView).onPageShown();
                ((PagerContainerChildView) contentView).reload();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        PopupLayerView.Popup editPopup = this.folderEditPopup;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.desktop_item_popup_dismiss_ani);
        ((PopupLayerView.PopupFrame) editPopup).setOutAnimation(animation, null);
        ((PopupLayerView.PopupFrame) this.folderEditPopup).show();
    }

    /**
     * While the drag sits in the left scroll zone, shows the left guide with the same tint and
     * background transition as onItemDropped.
     */
    @Override
    public void onDragOver(DragOperation dragObject, DropTarget target) {
        if (target == this) {
            moveGuideLeftView.setVisibility(View.VISIBLE);
            dragObject.dragView.setColorFilter(new LightingColorFilter(Color.parseColor("#f44f14"), 0));
            if (getBackground() instanceof TransitionDrawable) {
                ((TransitionDrawable) getBackground()).startTransition(0);
            }
        }
    }

    /**
     * Rebinds a folder icon to its folder's title, label visibility and icon contents.
     */
    public final void updateFolderIcon(IconLabelView view) {
        Folder tag = (Folder) view.getTag();
        view.setLabelEnabled(tag.isLabelShown());
        view.setText(tag.getTitle());
        FolderIconDrawable.bindIfFolderIcon(view.getIconDrawable(), tag);
        view.invalidate();
    }

    @Override
    public void onDragLeave(DragOperation dragObject) {
        // Stops the delayed trigger and clears the drop highlight. For an app dragged out of a
        // folder the preview is reset and the pages refreshed; a further reset is posted at the
        // end.
        delayedDropTrigger.cancelMessages();
        ((AllAppsGridLayout) getCurrentView()).resetDropState();
        if (dragObject != null) {
            Object dragInfo = dragObject.dragObject;
            if (dragInfo instanceof ApplicationItem) {
                AbsItem item = (ApplicationItem) dragInfo;
                if (item != null && item.getParent() instanceof Folder) {
                    resetAdapterDragState();
                    notifyDataChanged();
                }
            }
        }
        resetGridLayout();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The folder popup is inflated once here without being attached; openFolder configures and
        // shows it.
        folderDetailView = (FolderDetailView) LayoutInflater.from(getContext())
                .inflate(R.layout.folder_detail, popupLayer, false);
        moveGuideRightView = findViewById(R.id.move_guide_right_view);
        moveGuideLeftView = findViewById(R.id.move_guide_left_view);
        (loadingProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal))
                .setVisibility(View.INVISIBLE);
        int dimensionPixelSize = getContext().getResources()
                .getDimensionPixelSize(R.dimen.gridadpaterview_progressbar_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dimensionPixelSize);
        params.gravity = Gravity.CENTER;
        addView(loadingProgressBar, params);
    }

    /**
     * Closes every drag: re-idles dragTouchListener, clears the pending page flag, hides both
     * guides and resets the grid. Drops on the desktop or dock, or a delete zone in its CANCEL
     * state, also hide the drawer.
     */
    @Override
    public void notifyDrop(DropTarget target, DragOperation dragObject, boolean success) {
        dragMovedBeyondSlop = true;
        pageChangePending = false;
        moveGuideRightView.setVisibility(View.INVISIBLE);
        moveGuideLeftView.setVisibility(View.INVISIBLE);
        resetGridLayout();
        if (target instanceof DeleteZone) {
            if (((DeleteZone) target).getState() == DeleteZone.State.CANCEL) {
                appDrawerRootView.setVisibility(View.GONE);
            }
        } else if (target instanceof DesktopView || target instanceof DockView) {
            appDrawerRootView.setVisibility(View.GONE);
            UltTracker.logEventDefault(getContext(), UltConst.PageType.APPDRAWER,
                    UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, UltConst.Key.A_AI_DRP);
        }
        // Finishes the drop here unless drop already did, which happens for drags out of a
        // folder.
        if (!dropHandled) {
            dropHandled = true;
            removeEmptyPanels();
            redistributeOverflow(getCurrentPageIndex());
            resetDropPosition();
            resetAdapterDragState();
            notifyDataChanged();
            expandPagedView();
        }
        // Cleared for the next drag, including dropHandled, which the next long press also resets.
        dragSourceContainer = null;
        draggingView = null;
        dropHandled = false;
        allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
    }

    @Override
    public void onDragAborted(DropTargetListener source, Object dragInfo) {
        // For drags from this view or the folder popup, cancels a running hide and slides the move
        // zone in; the touch interceptor is added for every drag.
        if (source instanceof AllAppsView || source instanceof FolderDetailView) {
            Animator animator = this.hideMoveZoneAnimator;
            if (animator != null) {
                animator.cancel();
                this.hideMoveZoneAnimator = null;
            }
            (showMoveZoneAnimator = createMoveZoneAnimator(true)).start();
        }
        dragController.addTouchInterceptor(dragTouchListener);
    }

    @Override
    public void onItemUpdated(AbsItem item) {
        // A changed folder closes its popup. A changed app rebinds title and icon on its visible
        // view, found by tag; an app without a view is skipped.
        if (item instanceof Folder) {
            if (folderDetailView.isPopupShowing()) {
                folderDetailView.dismissPopup();
            }
        } else if (item instanceof ApplicationItem) {
            View view = findViewWithTag(item);
            if (view == null) {
                return;
            }
            ApplicationItem applicationItem = (ApplicationItem) item;
            IconLabelView iconLabelView = (IconLabelView) view;
            iconLabelView.setText(applicationItem.getTitle());
            iconLabelView.setIcon(applicationItem.getIcon());
            view.invalidate();
        }
    }

    @Override
    public void onPagingStopped(PagedView view) {
        // Forwards to the page switch listener and clears pageChangePending, so drops are accepted
        // on the page just reached.
        PagedView.OnPagedViewListener listener = onPageSwitchListener;
        if (listener != null) {
            listener.onPagingStopped(view);
        }
        if (pageChangePending) {
            pageChangePending = false;
        }
    }

    public void setActionBarView(ActionBarView2 view) {
        // The hidden-mode bar sits inside the action bar view; its back and save buttons are wired
        // to this view.
        actionBarView = view;
        (hiddenModeActionBar = view.findViewById(R.id.hiddenmode_actionbar))
                .findViewById(R.id.hidden_apps_actionbar_back)
                .setOnClickListener(new ActionClickListener(this, 22));
        hiddenModeActionBar.findViewById(R.id.hidden_apps_actionbar_save)
                .setOnClickListener(new ClickDispatcher(this, 16));
    }

    public void setAllAppsManager(AllAppsManager allAppsManager) {
        this.allAppsManager = allAppsManager;
        AllAppsManager.AllAppsLoadProgressManager notifier = allAppsManager.getAllAppsLoadProgressManager();
        // Loading progress reaches this view only after this call; loadListener unregisters itself
        // once loading completes.
        notifier.registerAllAppsLoadProgressCallback(this.loadListener);
    }

    public void setAppDrawerRootView(AppDrawerRootView appDrawerRootView) {
        this.appDrawerRootView = appDrawerRootView;
    }

    public void setDataChangedCallBack(AllAppsAndAppWidgetView.DataChangedCallback callback) {
        this.dataChangedCallback = callback;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
        // Registers for the drag-state callbacks (onDragAborted, onDragFinished, notifyDrop and
        // others).
        dragController.addDragListener(this);
    }

    /**
     * Starts a drag of a view from elsewhere with this view as source. The start index is the
     * first child on the current page whose app has the same component and title as the dragged
     * one, or -1 when the tag is not an app or nothing matches.
     */
    public void setDraggingItem(View view) {
        draggingView = view;
        draggingPageIndex = getCurrentPageIndex();
        ViewGroup currentView = getCurrentView();
        Object tag = view.getTag();
        ApplicationItem item;
        if (tag instanceof ApplicationItem) {
            item = (ApplicationItem) tag;
        } else {
            item = null;
        }
        // Find the child showing the same app as the dragged view
        int foundIndex = -1;
        if (item != null) {
            int childCount = currentView.getChildCount();
            if (childCount > 0) {
                int index = 0;
                while (true) {
                    int next = index + 1;
                    View child = currentView.getChildAt(index);
                    Object childTag = child.getTag();
                    ApplicationItem childItem;
                    if (childTag instanceof ApplicationItem) {
                        childItem = (ApplicationItem) childTag;
                    } else {
                        childItem = null;
                    }
                    boolean sameComponent = true;
                    ComponentName componentName;
                    if (childItem == null || (componentName = childItem.getComponentName()) == null
                            || !componentName.equals(item.getComponentName())) {
                        sameComponent = false;
                    }
                    // Titles are compared with Objects.equals, so two null titles match; a child
                    // with the same component but another title is passed over.
                    if (sameComponent && Objects.equals(childItem.getTitle(), item.getTitle())) {
                        foundIndex = index;
                        break;
                    }
                    if (next >= childCount) {
                        break;
                    }
                    index = next;
                }
            }
        }
        draggingItemIndex = foundIndex;
        dragController.startDragFromView(view, this, view.getTag());
    }

    public void setFavoriteAppCallback(AllAppsAndAppWidgetView.FavoriteAppCallback callback) {
        favoriteAppCallback = callback;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMoveToDesktopView(MoveToDesktopZone zone) {
        moveToDesktopZone = zone;
        zone.setOnDropListener(new DropListener(this, zone));
    }

    /**
     * The zone's drop listener: MoveToDesktopZone reads this view and the zone back from it.
     */
    public static final class DropListener implements MoveToDesktopZone.OnDropListener {
        public final AllAppsView outer;
        public final MoveToDesktopZone zone;

        public DropListener(AllAppsView outer, MoveToDesktopZone zone) {
            this.outer = outer;
            this.zone = zone;
        }
    }

    public void setPopupLayer(PopupLayerView popupLayer) {
        this.popupLayer = popupLayer;
    }

    /**
     * Accepts apps and folders, and nothing while a page change is pending.
     */
    @Override
    public boolean canAcceptDrop(DragOperation dragObject) {
        boolean pageChangePending = this.pageChangePending;
        boolean accept = false;
        if (!pageChangePending) {
            Object dragInfo = dragObject.dragObject;
            if (dragInfo instanceof AbsItem) {
                AbsItem item = (AbsItem) dragInfo;
                if (item instanceof ApplicationItem || item instanceof Folder) {
                    accept = true;
                }
            }
        }
        return accept;
    }

    /**
     * Sets up the drag preview on entry: the start page and index become the removed slot, the
     * drop slot under the drag becomes the inserted one and dropIndex, the delayed trigger is
     * scheduled and the drag object kept for showDropCell.
     */
    @Override
    public void onDragEnter2(DragOperation dragObject) {
        if (!canAcceptDrop(dragObject)) {
            return;
        }
        int currentPageIndex = getCurrentPageIndex();
        DropSlotProvider adapter = this.pageAdapter;
        adapter.insertedItemPage = currentPageIndex;
        adapter.removedItemPage = draggingPageIndex;
        adapter.insertedItemIndex = draggingItemIndex;
        Object dragInfo = dragObject.dragObject;
        // Items dragged from inside a folder leave removedItemIndex as it was and skip the
        // refresh.
        if (dragInfo instanceof AbsItem && !(((AbsItem) dragInfo).getParent() instanceof Folder)) {
            DropSlotProvider pageAdapter = this.pageAdapter;
            int index = draggingItemIndex;
            if (pageAdapter.removedItemIndex != index) {
                pageAdapter.removedItemIndex = index;
            }
            notifyDataChanged();
        }
        dropIndex = dropPosition.index = findDropIndex(dragObject);
        dropPosition.page = getCurrentPageIndex();
        this.pageAdapter.insertedItemIndex = dropIndex;
        delayedDropTrigger.scheduleMessage(250L);
        lastDragObject = dragObject;
    }

    @Override
    public void onDropped(DropTargetListener source, DropTarget target, Object dragInfo) {
        // A drop that lands while a page change is pending is cleaned up here: empty panels go and
        // the preview is reset.
        if (pageChangePending) {
            removeEmptyPanels();
            resetAdapterDragState();
            notifyDataChanged();
        }
    }

    @Override
    public void onDragMoved(DropTargetListener source, DropTarget target, Object dragInfo) {}

    @Override
    public View getDropTargetView() {
        return this;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so events do not reach views behind the drawer.
        return true;
    }

    @Override
    public boolean isDropDeferred(DragOperation dragObject) {
        return false;
    }

    /**
     * Slot and page under the drag. equals compares page and index only and ignores overItem, so
     * onDragOver checks all three fields itself.
     */
    public static class DropPosition {
        public int page = -1;
        public int index = -1;
        public boolean overItem = false;

        public DropPosition() {}

        @Override
        public boolean equals(Object o) {
            boolean isPosition = o instanceof DropPosition;
            boolean equal = false;
            if (isPosition) {
                DropPosition other = (DropPosition) o;
                if (other.page == page && other.index == index) {
                    equal = true;
                }
            }
            return equal;
        }
    }

    /**
     * Row adapter of the hidden-apps list. Each row reads hiddenItems when bound, so a marked app
     * shows the HiddenAppIconDrawable wrapper, selected state and the hidden eye; the tag lets
     * hiddenAppClickListener find the item.
     */
    public class HiddenAppsAdapter extends ArrayAdapter<ApplicationItem> {
        public HiddenAppsAdapter(Context context, List<ApplicationItem> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            IconLabelView itemView;
            if (view != null) {
                itemView = (IconLabelView) view;
            } else {
                itemView = (IconLabelView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_hide_app, group, false);
            }
            ApplicationItem item = getItem(position);
            if (item == null) {
                return itemView;
            }
            boolean contains = AllAppsView.this.hiddenItems.contains(item);
            itemView.setText(item.getTitle());
            Context context = getContext();
            Drawable drawable;
            if (contains) {
                Drawable icon = item.getIcon();
                drawable = new HiddenAppIconDrawable(context, icon);
            } else {
                drawable = item.getIcon();
            }
            itemView.setIcon(drawable);
            itemView.setSelected(contains);
            itemView.setMarkHideDrawable(ContextCompat.getDrawable(itemView.getContext(),
                    contains ? R.drawable.ic_eye_hidden : R.drawable.ic_eye_show));
            itemView.setTag(item);
            return itemView;
        }
    }

    /**
     * Stores neither argument; fields hold it only to mark a pending new folder.
     */
    public static class NewFolderPosition {
        public NewFolderPosition(int page, int index) {}
    }

    /**
     * Drives the move zone from moveZoneProgress p: the action bar slides up by p times its
     * height, and the zone moves from minus its height to 0. At p = 0.5 with a 160 px bar and 200
     * px zone, the bar sits at -80 and the zone at -100.
     */
    public class MoveZoneAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        public MoveZoneAnimationListener() {}

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float progress = (Float) animator.getAnimatedValue();
            AllAppsView view = AllAppsView.this;
            view.moveZoneProgress = progress;
            int actionBarOffset = (int) (view.actionBarView.getHeight() * progress);
            int zoneOffset = (int) -((1.0F - progress) * AllAppsView.this.moveToDesktopZone.getHeight());
            AllAppsView.this.actionBarView.setTranslationY(-actionBarOffset);
            AllAppsView.this.moveToDesktopZone.setTranslationY(zoneOffset);
        }
    }

    /**
     * Long-pressed view and its item, kept until the next long press.
     */
    public static class LongPressedItem {
        public View view;
        public AbsItem item;

        public LongPressedItem(View view, AbsItem item) {
            this.view = view;
            this.item = item;
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Fixed item menu entries; the constants themselves are the menu keys, so onSelect gets a
     * MenuItem back for them.
     */
    public enum MenuItem {
        UNINSTALL(R.drawable.ic_popup_menu_uninstall, R.string.uninstall),
        APP_INFO(R.drawable.ic_popup_menu_appinfo, R.string.app_info),
        HIDE(R.drawable.ic_popup_menu_hide_app, R.string.hide),
        NEW_FOLDER(R.drawable.ic_popup_menu_folder, R.string.new_folder),
        RENAME(R.drawable.ic_menu_edit, R.string.rename),
        UNFOLD(R.drawable.ic_menu_unfold, R.string.release_folder),
        ADD_TO_FAVORITE(R.drawable.ic_popup_menu_add_to_favorite, R.string.add_to_favorite);

        public final int iconResId;
        public final int textResId;

        MenuItem(int iconResId, int textResId) {
            this.iconResId = iconResId;
            this.textResId = textResId;
        }

        public static void addItemsToMenu(BalloonPopupMenu builder, MenuItem... items) {
            for (MenuItem item : items) {
                builder.add(item, item.iconResId, item.textResId);
            }
        }
    }

    /**
     * Grid presets. The constructor takes the row before the column while names read columns X
     * rows, so _4X5 has row 5 and column 4, matching findGridSet. _CUSTOM's -1 sizes match no real
     * grid.
     */
    public enum GridSet {
        _4X4(R.string.grid_4x4, 4, 4),
        _4X5(R.string.grid_4x5, 5, 4),
        _5X5(R.string.grid_5x5, 5, 5),
        _5X6(R.string.grid_5x6, 6, 5),
        _6X6(R.string.grid_6x6, 6, 6),
        _CUSTOM(R.string.grid_custom, -1, -1);

        public int resId;
        public int row;
        public int column;

        GridSet(int resId, int row, int column) {
            this.resId = resId;
            this.row = row;
            this.column = column;
        }

        public boolean isMatchSize(int row, int column) {
            return this.row == row && this.column == column;
        }

        public String parameterString() {
            // "g" plus the lowercase name: _4X5 gives "g_4x5".
            return new StringBuilder("g").append(name().toLowerCase()).toString();
        }
    }

    /**
     * Sort scope offered after picking a sort: only the current page, or all pages.
     */
    public enum SortArea {
        CURRENT_PAGE(R.string.sort_current_page_items, true),
        ALL_PAGE(R.string.sort_all_page_items, false);

        public int resId;
        public boolean isOnlyCurrentPage;

        SortArea(int resId, boolean isOnlyCurrentPage) {
            this.resId = resId;
            this.isOnlyCurrentPage = isOnlyCurrentPage;
        }
    }
}
