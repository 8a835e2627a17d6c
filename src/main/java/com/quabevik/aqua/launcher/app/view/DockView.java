/*
 * Shows the dock as one row of icon views, one equal-width column per child, and serves as a
 * drag-and-drop target for it. The Dock model lives in the view's tag, and every drop changes that
 * model, persists it through ItemDao and reports the move to the badge tracker. createItemView
 * turns model items into icon views; apps become shortcuts, favorites are copied, and all-apps
 * folders are cloned. While a drag hovers, onDragOver either shows a placeholder for reordering or
 * highlights an icon for a folder merge; drop then reads that state. displayOptions, zenbeMex and
 * dragController must be set before views are created or long-pressed.
 */
package com.quabevik.aqua.launcher.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropPlaceholderManager;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;

import java.util.List;

import app.ads.AppUtils2;
import app.folder.FolderBackgroundAnimator;
import app.folder.FolderIconDrawable;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import app.cache.FakeAppUtil;
import app.cache.SystemUtil;
import app.infobadge.ContainerBadgeTracker;

public class DockView extends ViewGroup implements DropTarget, DropTargetListener, ContainerBadgeTracker.BadgeCountListener {

    /**
     * Required by createItemView, which throws when it is still null; set through
     * setDisplayOptions.
     */
    public AppSettingsState displayOptions;
    public View.OnClickListener itemClickListener;

    /**
     * Forwards clicks to itemClickListener and then counts a launch for the clicked view's tagged
     * item under Workspace.class; with no listener set, the click does nothing and no launch is
     * counted.
     */
    public final View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DockView.this.itemClickListener != null) {
                DockView.this.itemClickListener.onClick(v);
                AppLaunchAnalyticsHelper.increaseLaunchCount(DockView.this.getContext(), (AbsItem) v.getTag(), Workspace.class);
            }
        }
    };

    /**
     * Popup used by the long-click handler and the touch interceptor; it must be set before any
     * icon is long-pressed.
     */
    public WorkspaceItemPopup zenbeMex;

    public DragController dragController;

    public View.OnLongClickListener itemLongClickListener;
    /**
     * Long-click sets this to false when it opens the menu; the touch interceptor only acts while
     * it is false and sets it back once the finger moves.
     */
    public boolean touchEnabled = true;
    /**
     * When true, createItemView leaves the new icon without the dock's click and long-click
     * handlers.
     */
    public boolean skipDefaultListeners = false;

    /**
     * Installed on the drag controller by a long click: it records the down point, and on a move
     * of at least the touch slop on either axis it closes the popup's selection and stops
     * watching. For example, with a slop of 24 px, a move of 30 px right and 5 px down triggers
     * it. It always returns false, so the drag controller still sees every event.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downX, downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchEnabled)
                return false;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    final int xDiff = (int) event.getX() - downX;
                    final int yDiff = (int) event.getY() - downY;
                    // The slop is re-read for each move and compared per axis, not as a diagonal
                    // distance.
                    final int touchSlop = ViewConfiguration.get(DockView.this.getContext()).getScaledTouchSlop();
                    if (Math.abs(xDiff) >= touchSlop || Math.abs(yDiff) >= touchSlop) {
                        touchEnabled = true;
                        zenbeMex.onClearSelection();
                    }
                    break;
                }

                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
            }
            return false;
        }
    };

    /**
     * When true, the long-click handler returns false at once, with no menu or drag.
     */
    public boolean preventItemLongClick;
    public boolean dropEnabled = true;
    /**
     * When false, onInterceptTouchEvent takes every touch away from the icons.
     */
    public boolean sendTouchEventToChildren = true;

    /**
     * Owns the placeholder and the dragged view; drop reads its insertIndex and onDropEnd reads
     * its dropView.
     */
    public DropPlaceholderManager dropHelper;

    /**
     * With the lock-workspace preference on, forwards to the external listener and the popup's
     * onItemLongClick and returns false without opening the menu. Otherwise it vibrates, shows the
     * popup menu, hands touches to the interceptor and hides the pressed icon for dragging. Any
     * failure there shows a toast and cancels the drag.
     */
    public final View.OnLongClickListener itemLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            if (preventItemLongClick)
                return false;

            boolean consume = false;
            if (LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(view.getContext())) {
                consume = true;
                if (DockView.this.itemLongClickListener != null) {
                    DockView.this.itemLongClickListener.onLongClick(view);
                }
                zenbeMex.onItemLongClick(view, (AbsItem) view.getTag(), false);
            }
            // consume is only true in the locked branch, so a locked dock never reaches the menu
            // or drag code below.
            if (consume)
                return false;

            AppUtils2.hapticPulse(view);
            zenbeMex.showMenu(view, (AbsItem)view.getTag(), false, false);
            // The interceptor added here is removed again in notifyDrop when the drag ends.
            try {
                touchEnabled = false;
                dragController.addTouchInterceptor(DockView.this.touchListener);
                DockView.this.dropHelper.hideDraggedView(DockView.this.dragController, view, view.getTag());
            } catch (Throwable e) {
                SystemUtil.showShortToast(DockView.this.getContext().getApplicationContext(), R.string.ocurred_error_try_again);
                dragController.cancelDrag();
            }
            return true;
        }
    };
    /**
     * Draws the folder-merge highlight frames; dispatchDraw paints them before the children.
     */
    public FolderBackgroundAnimator folderDropDrawer;
    /**
     * Icon chosen for a folder merge; only meaningful while folderDropActive is true.
     */
    public IconLabelView folderDropTarget;
    /**
     * The placeholder manager gets this view in three roles plus a DockDragHandler; onDragEnter2
     * later asks the manager's dragObject whether a drag is over the dock.
     */
    public DockView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.folderDropDrawer = new FolderBackgroundAnimator(this);
        addOnLayoutChangeListener(new LayoutChangeAnimator());
        dropHelper = new DropPlaceholderManager(this, this, this, new DockDragHandler(this));
    }

    /**
     * Returns null for an item that is neither a fake item, a shortcut, a folder nor an
     * application. Otherwise the view's tag is the converted item, not always the argument. A
     * favorites item is copied, a folder from all apps is rebuilt from saved shortcuts, and a bare
     * application becomes a shortcut.
     */
    public View createItemView(AbsItem item) {
        boolean fakeDrawer = FakeAppUtil.isFakeItem(item);
        IconLabelView itemView = null;

        if (fakeDrawer ||
                (item instanceof ShortcutItem || item instanceof Folder || item instanceof ApplicationItem)) {

            itemView = new IconLabelView(this.getContext(), null);

            // The copy gets id -1 and copied icons, so later saves create a new record and leave
            // the favorites entry untouched.
            if(item.getRoot() instanceof FavoriteApps) {
                item = item.newCopy();
                item.setId(-1);
                IconUtils.replaceIconsWithCopies(item);
            } else if(item instanceof Folder && ((Folder)item).getRoot() instanceof AllApps) {
                Folder srcFolder = (Folder) item;
                Folder newFolder = new Folder();
                newFolder.setTitle(srcFolder.getTitle());
                newFolder.setBgIcon(srcFolder.getBgIcon());
                newFolder.setLabelShown(srcFolder.isLabelShown());

                // The new folder is saved before its shortcuts are added and saved one by one;
                // only ApplicationItem children of the source folder are carried over.
                ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();
                itemDao.save(newFolder);
                for(ApplicationItem applicationItem : srcFolder.children(ApplicationItem.class)) {
                    ShortcutItem shortcutItem = new ShortcutItem();
                    shortcutItem.setApplicationData(applicationItem.getApplicationData());
                    newFolder.addChild(shortcutItem);

                    itemDao.save(shortcutItem);
                }

                item = newFolder;
            } else if(item instanceof ApplicationItem) {
                item = new ShortcutItem((ApplicationItem) item);
            }
        }

        // A null view is returned unchanged, so callers must handle unsupported items.
        if(itemView != null) {
            itemView.setTag(item);

            if(!this.skipDefaultListeners) {
                itemView.setOnLongClickListener(this.itemLongClickHandler);
                itemView.setOnClickListener(this.itemClickHandler);
            }
            itemView.setLabelEnabled(false);

            // Precondition: setDisplayOptions must have been called before any view is created.
            if(displayOptions == null)
                throw new IllegalAccessError("display options must be set");
            WorkspaceView.updateIconView(this.getContext(), displayOptions, itemView, true);
        }

        return itemView;
    }

    /**
     * Accepts any drag from the dock itself, as long as the dock is shown and dropping is enabled.
     * From elsewhere it only takes AbsItems and needs a Dock tag. It turns away a folder when the
     * dock already has five children, and items the dock cannot hold, except applications, which
     * are converted on drop. Shortcuts carrying either of the two launcher actions checked below
     * are also refused.
     */
    @Override
    public boolean isDragOver(DragOperation op) {
        if(!this.isShown() || !this.dropEnabled)
            return false;

        // Own drags only reorder existing children, so the child limit does not apply to them.
        if(op.source == this) {
            return true;
        }

        Object dragObject = op.dragObject;
        if(dragObject instanceof AbsItem ) {
            AbsItem dragItem = (AbsItem)dragObject;

            Dock dock = (Dock) getTag();
            if (dock == null)
                return false;

            // A folder can never be merged into an icon, because onDragOver skips folder drops for
            // folders, so a dock with five children has no place for one.
            if(dock.getChildCount() == 5 && dragItem instanceof Folder)
                return false;

            if(!Dock.canHaveChild(dragItem) && !(dragItem instanceof ApplicationItem))
                return false;

	        if (dragItem instanceof ShortcutItem) {
		        Intent intent = ((ShortcutItem) dragItem).getIntent();
		        if (intent != null && "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP_IMPORT_USED_APP".equals(intent.getAction()))
			        return false;

		        if (intent != null && "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER".equals(intent.getAction()))
			        return false;
		        else
			        return true;
	        }

            return true;
        }

        return false;
    }

    @Override
    public boolean isDropDeferred(DragOperation op) {
        return false;
    }

    @Override
    public View getDropTargetView() {
        return this;
    }

    /**
     * While a merge preview is shown, the drop is refused if FolderUtils.isOverFolderItem reports
     * true for the target folder; otherwise the normal isDragOver rules decide.
     */
    @Override
    public boolean canAcceptDrop(DragOperation op) {
        if(folderDropActive) {
            Object tag = folderDropTarget.getTag();
            if(tag instanceof Folder && com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem((Folder)tag, false))
                return false;
        }

        return isDragOver(op);
    }

    @Override
    public void onDragEnter2(DragOperation op) {
        // Marks the placeholder manager active only if its dragObject accepts this drag.
        dropHelper.active = dropHelper.dragObject.isDragOver(op);
    }

    /**
     * True while a merge target is highlighted; drop takes the folder path instead of the
     * placeholder path.
     */
    public boolean folderDropActive = false;
    /**
     * Child index of the highlighted icon; -1 after a drag leaves or ends.
     */
    public int dropIndex;
    /**
     * Non-null only while a plain icon is shrunk for a merge preview, so whoever clears the
     * preview can grow it back.
     */
    public IconLabelView.IconResizeAnimator iconResizeAnimator;

    /**
     * The placeholder is shown only when the dock has fewer than five children or the drag started
     * here. Then it looks for a merge target, but only for non-folder items. A full dock with a
     * foreign drag picks the child whose horizontal centre is nearest the drag view's centre;
     * otherwise it picks the first tagged child whose frame contains that centre.
     */
    @Override
    public void onDragOver(final DragOperation op) {
        if(((Dock)getTag()).getChildCount() < 5 || op.source == this)
            dropHelper.showPlaceholder(op);

        // find view to put
        int index = -1;

        Object dragObject = op.dragObject;
        boolean useFolderDrop = (dragObject instanceof AbsItem) && !(dragObject instanceof Folder);
        if (useFolderDrop) {
            final int childCount = getChildCount();
            if(childCount == 5 && op.source != this) {
                // a full dock only allows dropping into the nearest item
                int minDist = getMeasuredWidth();
                for (int i = 0; i < childCount; ++i) {
                    final View child = getChildAt(i);
                    View dragView = op.dragView;
                    // targetX is the drag view's left edge, so half its width gives the centre.
                    // With targetX 100 and width 80, touchX is 140; a child at left 120 and width
                    // 60 has its centre at 150, a distance of 10.
                    final int touchX = op.targetX + dragView.getMeasuredWidth() / 2;
                    final int dist = Math.abs(child.getLeft() + child.getWidth() / 2 - touchX);

                    if (minDist > dist) {
                        minDist = dist;
                        index = i;
                    }
                }
            } else {
                for (int i = 0; i < childCount; ++i) {
                    final View child = getChildAt(i);
                    View dragView = op.dragView;
                    Rect frame = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    final int touchX = op.targetX + dragView.getMeasuredWidth() / 2;
                    final int touchY = op.targetY + dragView.getMeasuredHeight() / 2;
                    // Children without a tag are never chosen.
                    if(child.getTag() != null && frame.contains(touchX, touchY)) {
                        index = i;
                        break;
                    }
                }
            }
        }

        if (index == -1) {
            hideFolderDropPreview();
            return;
        }

        // Moving onto a different child clears the old preview, so the code below builds a fresh
        // one for the new index.
        if (dropIndex != index) {
            hideFolderDropPreview();
        }

        if (!folderDropActive) {
            View view = getChildAt(index);
            // The dragged item's own icon is never offered as a merge target.
            if(view instanceof IconLabelView && !view.getTag().equals(op.dragObject)) {
                dropIndex = index;

                folderDropActive = true;
                Rect frame = new Rect();

                final int[] orig = new int[2];
                ViewUtils.getOffsetInView(view, this, orig);
                frame.left = orig[0] + view.getScrollX();
                frame.top = orig[1] + view.getScrollY();

                FolderBackgroundAnimator drawer = DockView.this.getFolderDropDrawer();

		        // Only non-folder icons shrink; folder icons keep their size under the frame.
		        if (!(view.getTag() instanceof Folder)) {
			        iconResizeAnimator = ((IconLabelView) view).getIconResizeAnimator();
			        iconResizeAnimator.shrinkIcon();
		        }

                Rect iconBounds = ((IconLabelView)view).getIconBounds();
                frame.left += iconBounds.left;
                frame.top += iconBounds.top;
                frame.right = frame.left + iconBounds.width();
                frame.bottom = frame.top + iconBounds.height();
                // A negative inset grows the frame by 5 px per side. An icon bounds of (20,10) and
                // 96x96, in a view offset (200,0), gives a frame of (220,10)-(316,106) and then
                // (215,5)-(321,111).
                frame.inset(-5, -5);

                drawer.showFrame(frame);

                folderDropTarget = (IconLabelView) view;
            }
        }
    }

    /**
     * Does nothing unless a preview is active; it restores a shrunk icon, fades the frames and
     * clears the flag, but leaves dropIndex as it is.
     */
    public final void hideFolderDropPreview() {
        if(folderDropActive) {
            if (iconResizeAnimator != null) {
                iconResizeAnimator.expandIcon();
                iconResizeAnimator = null;
            }
            folderDropDrawer.fadeOutAll();
            folderDropActive = false;
        }
    }

    @Override
    public void onDragLeave(final DragOperation op) {
        // Resets the placeholder, icon size and frames; setting dropIndex to -1 makes the next
        // onDragOver treat any child as a new target.
        dropHelper.removePlaceholder();
        if (iconResizeAnimator != null) {
            iconResizeAnimator.expandIcon();
            iconResizeAnimator = null;
        }
        folderDropDrawer.fadeOutAll();
        dropIndex = -1;
    }

    // Drop
    public final void saveItemOrder() {
        // Writes only the order column for every dock child. It runs after each drop, and from
        // notifyDrop when the dock's own item landed in another target, so the remaining children
        // are renumbered.
        Dock dock = (Dock) this.getTag();
        ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();

        for(AbsItem child : dock.children()) {
            itemDao.save(child, "order");
        }
    }

    /**
     * Takes the folder path when a merge preview is active, either adding into an existing folder
     * or making a new folder from the two shortcuts. Otherwise it inserts the placeholder's view
     * at insertIndex. Both paths end by saving the dock order and reporting the move to the badge
     * tracker, when one exists.
     */
    @Override
    public void drop(DragOperation op) {
        ItemContainer oldParent = null;

        AbsItem droppedItem = null;
        Dock dock = (Dock) getTag();
        ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();

        if(folderDropActive) {
            if(op.dragObject instanceof AbsItem) {
                oldParent = ((AbsItem)op.dragObject).getParent();

                dock = (Dock) this.getTag();
                itemDao = LauncherApplication.getInstance2().getItemDao();

                Object dropTargetTag = folderDropTarget.getTag();
                // A dropped application becomes a new shortcut, and a favorites shortcut becomes a
                // copy with id -1 and copied icons; any other item is cast to ShortcutItem and
                // moved itself.
                if(op.dragObject instanceof ApplicationItem) {
                    ApplicationItem app = (ApplicationItem) op.dragObject;
                    droppedItem = new ShortcutItem(app);
                } else if(((AbsItem)op.dragObject).getRoot() instanceof FavoriteApps){
                    AbsItem shortcut = ShortcutItem.class.cast(op.dragObject).newCopy();
                    shortcut.setId(-1);
                    IconUtils.replaceIconsWithCopies(shortcut);
                    droppedItem = shortcut;
                } else {
                    droppedItem = (ShortcutItem) op.dragObject;
                }
                // The drag view is given the target icon's rectangle in window coordinates as its
                // landing area.
                int[] dropAreaOriginInWindow = new int[2];
                folderDropTarget.getLocationInWindow(dropAreaOriginInWindow);
                final Rect dropAreaRec = new Rect(
                        dropAreaOriginInWindow[0], dropAreaOriginInWindow[1],
                        dropAreaOriginInWindow[0] + folderDropTarget.getWidth(), dropAreaOriginInWindow[1] + folderDropTarget.getHeight());
                op.dragView.setDropAreaRect(dropAreaRec);

                if(dropTargetTag instanceof Folder) {
                    Folder targetFolder = (Folder) dropTargetTag;

                    // If FolderUtils.isOverFolderItem reports true, nothing is moved and
                    // droppedItem becomes null.
                    if(!com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem(targetFolder, true)) {
                        if(droppedItem.getParent() != null)
                            droppedItem.getParent().removeChild(droppedItem);
                        targetFolder.addChild(droppedItem);

                        itemDao.save(droppedItem, "containerId", "order");

                        FolderIconDrawable.bindIfFolderIcon(folderDropTarget.getIconDrawable(), targetFolder);
                        folderDropTarget.invalidate();
                    } else {
                        droppedItem = null;
                    }
                } else {
                    final Folder folder = new Folder();
                    folder.setTitle(getContext().getString(R.string.folder));
                    folder.setBgIcon(IconUtils.defaultFolderBgIcon());

                    if(displayOptions != null && displayOptions.hasThemeName()) {
                        folder.setScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE.name());
                    }

                    ShortcutItem targetShortcut = (ShortcutItem) folderDropTarget.getTag();
                    ItemContainer container = targetShortcut.getParent();
                    int targetIndex = container.indexOfChild(targetShortcut);

                    // The folder takes the target's slot and the target shifts one to the right
                    // until it is removed. For example, with 5 children and the target at index 4,
                    // min(4, 4) is 4.
                    dock.addChildAt(folder, Math.min(dock.getChildCount() - 1, targetIndex));

                    // The folder is saved once it is in the dock, before either shortcut moves
                    // into it.
                    itemDao.save(folder);

                    targetShortcut.getParent().removeChild(targetShortcut);
                    folder.addChild(targetShortcut);

                    // An item that already had a parent gets a full save; a freshly made shortcut
                    // or copy only has its container and order saved.
                    ItemContainer currentParent = droppedItem.getParent();
                    if(currentParent != null) {
                        currentParent.removeChild(droppedItem);
                        folder.addChild(droppedItem);

                        itemDao.save(droppedItem);
                    } else {
                        folder.addChild(droppedItem);
                        itemDao.save(droppedItem, "containerId", "order");
                    }

                    // The target's icon view is swapped for a new folder view at the same child
                    // index.
                    removeView(folderDropTarget);
                    View folderItemView = createItemView(folder);
                    addView(folderItemView, targetIndex);

                    // The target shortcut is saved last, now with the folder as its container.
                    itemDao.save(targetShortcut, "containerId", "order");
                }

                // a rejected drop into a full folder leaves the preview as it is
                if (droppedItem != null) {
                    // Only an accepted merge clears the preview here.
                    if (iconResizeAnimator != null) {
                        iconResizeAnimator.expandIcon();
                        iconResizeAnimator = null;
                    }
                    folderDropDrawer.fadeOutAll();
                }
            }
        } else {
            final int[] orig = new int[2];
            // This local variable shadows the field. A negative insertIndex falls back to the last
            // child only to find the landing rectangle; addChildAt below still uses
            // dropHelper.insertIndex.
            int dropIndex = dropHelper.insertIndex;

            if(dropIndex < 0)
                dropIndex = getChildCount() - 1;
            View dropTarget = this.getChildAt(dropIndex);


            if (dropTarget != null) {
                dropTarget.getLocationInWindow(orig);
                final Rect dropAreaRec = new Rect(
                        orig[0], orig[1],
                        orig[0] + dropTarget.getWidth(), orig[1] + dropTarget.getHeight());
                op.dragView.setDropAreaRect(dropAreaRec);
            }

            View dropView = this.dropHelper.addDropView(op);
            // The placeholder manager's drop view carries the item to insert as its tag.
            droppedItem = (AbsItem)dropView.getTag();

            oldParent = droppedItem.getParent();
            if(oldParent != null)
                oldParent.removeChild(droppedItem);
            dock.addChildAt(droppedItem, dropHelper.insertIndex);

            // The cell rect is copied before resizing to 1x1, so the earlier rect object is not
            // changed in place.
            if(droppedItem instanceof CellItem) {
                final CellItem cellItem = (CellItem) droppedItem;
                CellRect cellRect = cellItem.getCellRect();
                cellRect = new CellRect(cellRect);
                cellRect.resize(1, 1);
                cellItem.setCellRect(cellRect);
            }

            // A reorder inside the dock changes only order, which saveItemOrder writes next.
            if(op.source != this)
                itemDao.save(droppedItem, "containerId", "cellRect", "scaleMode");
        }

        saveItemOrder();

        ContainerBadgeTracker trackerService = LauncherApplication.getInstance2().containerBadgeTracker;
        // Without a tracker, the badge update is skipped, but the order is already saved.
        if(trackerService == null)
            return;

        ContainerType srcContainerType = null;
        if(oldParent != null)
            srcContainerType = ContainerType.getItemContainerType((AbsItem) oldParent);
        ContainerType targetContainerType = ContainerType.getItemContainerType(droppedItem);
        // For a folder, the tracker is updated with its children rather than the folder itself.
        if(droppedItem instanceof Folder) {
            trackerService.updateItems(srcContainerType, oldParent, targetContainerType, ((Folder)droppedItem).children());
        } else {
            trackerService.updateItem(srcContainerType, oldParent, targetContainerType, droppedItem);
        }
    }

    @Override
    public void onDropEnd() {
        // The dropped item's view (the dock's own dragged view, or a new one for a drop from elsewhere) shows once it lands.
        View dropView = dropHelper.dropView;
        // Clearing dropView keeps a later onDropEnd from touching the same view again.
        if (dropView != null) {
            dropView.setVisibility(View.VISIBLE);
            dropHelper.dropView = null;
        }
    }

    /**
     * Called on the drag source when its drag ends: it removes the interceptor added by the long
     * click and restores the dragged view according to whether the drop happened. If the item went
     * to another target, it renumbers what stays in the dock.
     */
    @Override
    public void notifyDrop(final DropTarget target, DragOperation op, boolean drop) {
        dragController.removeTouchInterceptor(this.touchListener);
        dropIndex = -1;
        dropHelper.restoreDraggedView(drop);
        if(drop && target != this) {
            saveItemOrder();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true; // prevents touch event to be delivered to ancestors
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setDisplayOptions(final AppSettingsState displayOptions) {
        this.displayOptions = displayOptions;
    }

    public void setZenbeMex(final WorkspaceItemPopup zenbeMex) {
        this.zenbeMex = zenbeMex;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setPreventItemLongClick(boolean preventItemLongClick) {
        this.preventItemLongClick = preventItemLongClick;
    }

    public void setDropEnabled(boolean dropEnabled) {
        this.dropEnabled = dropEnabled;
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener dockOnItemLongClickListener) {
        this.itemLongClickListener = dockOnItemLongClickListener;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Zero sizes are fine because onMeasure sets every child's size itself.
        return new LayoutParams(0, 0);
    }

    /**
     * Gives each child an equal slot of the padded width and centres it within that slot, both
     * horizontally and vertically. With a width of 1000 and 5 children, delta is 200, so a 150 px
     * child at i = 2 sits at left 425. Pixels left over from the integer division stay unused at
     * the right end.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if(childCount <= 0)
            return;

        final int width = r - l - getPaddingLeft() - getPaddingRight();
        final int height = b - t - getPaddingTop() - getPaddingBottom();

        final int hPadding = getPaddingLeft();
        final int vPadding = getPaddingTop();
        final int delta = width / childCount;

        int left;
        int top;
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            left = i * delta + (delta - child.getMeasuredWidth()) / 2;
            top = (height - child.getMeasuredHeight()) / 2;
            child.layout(hPadding + left, vPadding + top,
                    hPadding + left + child.getMeasuredWidth(), vPadding + top + child.getMeasuredHeight());
        }
    }

    /**
     * Takes exactly the size offered and throws on UNSPECIFIED. Each child may be up to one column
     * wide and is given the full content height. With a width of 1080, padding of 20 per side and
     * 4 children, the column is 1040 / 4 = 260.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int insetHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int insetWidth = MeasureSpec.getSize(widthMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if(widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED)
            throw new RuntimeException("DockView cannot support UNSPECIFIED mode");

        setMeasuredDimension(insetWidth, insetHeight);

        int childCount = getChildCount();
        if(childCount <= 0)
            return;

        final int contentWidth = Math.max(insetWidth - getPaddingLeft() - getPaddingRight(), 0);
        final int contentHeight = Math.max(insetHeight - getPaddingTop() - getPaddingBottom(), 0);

        final int colWidth = contentWidth / childCount;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        for(int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }


    /**
     * findViewWithTag matches the badge item against each view's tag, and only matching views are
     * redrawn.
     */
    @Override
    public void onBadgesChanged(List<BadgeItem> badgeItems) {
        for(BadgeItem badgeItem : badgeItems) {
            View containerView = findViewWithTag(badgeItem);
            if(containerView != null) {
                containerView.invalidate();
            }
        }
    }

    public void setSendTouchEventToChildren(boolean sendTouchEventToChildren) {
        this.sendTouchEventToChildren = sendTouchEventToChildren;
    }

    public FolderBackgroundAnimator getFolderDropDrawer() {
        return folderDropDrawer;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Frames are drawn before the children, so the highlight appears behind the icons.
        this.folderDropDrawer.drawFrames(canvas);

        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true routes every event to this view's onTouchEvent, which consumes it.
        if(!this.sendTouchEventToChildren)
            return true;

        return super.onInterceptTouchEvent(event);
    }

}
