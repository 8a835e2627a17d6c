/*
 * Carries out the actions picked from a workspace item's popup menu: delete, change app, app info,
 * copy, icon edit and relabel, for items on the desktop, in the dock or inside folders. Each
 * action changes the model through the LauncherApplication singleton, stores changes with the
 * ItemDao, and then updates the matching view. That view update either refreshes the open folder
 * popup, removes the item's view from its parent, or inserts a new view and scales it in. The copy
 * action chooses where the copy goes from the original's container: the same folder, the dock
 * while it holds fewer than five children, or else the nearest desktop page with room, adding a
 * new panel if none has room. Most actions also log click or event tracking through UltTracker.
 */
package app.zenbemex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.PanelSelectionController;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.fenrevio.ApplyDialogClickListener;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DetailAnimatorListener;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.FolderPopupResizeListener;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.app.view.itemedit.service.ChangeAppDialogService;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;

import app.infobadge.ContainerBadgeTracker;

import app.dialog.DialogManager;

import app.cache.FakeAppUtil;

import app.fenrevio.icons.IconUtils;

import jp.co.weltalin.android.ult.UltConst;

import com.quabevik.aqua.launcher.app.shrunk.e_2;

import app.ui.listeners.RenameDialog;

import ui.ToastUtils;

import app.quasalio.UltTracker;

public class WorkspaceItemPopupHandler implements WorkspaceItemPopup.ItemActionListener {
    public final Context context;
    public final WorkspaceView workspaceView;
    public final FolderDetailView folderDetailView;
    public final DesktopView desktopView;
    public final DockView dockView;
    public final LauncherAppWidgetHost appWidgetController;
    public final PanelSelectionController editOverlay;

    public WorkspaceItemPopupHandler(Context context, WorkspaceView workspaceView, FolderDetailView folderDetailView, LauncherAppWidgetHost appWidgetController, PanelSelectionController editOverlay) {
        this.context = context;
        this.workspaceView = workspaceView;
        this.folderDetailView = folderDetailView;
        // The desktop and dock views are read from the workspace view once, here; if the workspace
        // view later returns different ones, this handler keeps using the ones it read at
        // construction.
        this.desktopView = workspaceView.getDesktopView();
        this.dockView = workspaceView.getDockView();
        this.appWidgetController = appWidgetController;
        this.editOverlay = editOverlay;
    }

    @Override
    public void delete(View view, AbsItem item) {
        UltTracker.logClick(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED, UltConst.Slk.CANCEL);
        // Evaluated before removeItem, so the result reflects the container the item had when the
        // action was chosen, not whatever the removal leaves behind.
        boolean isOpenFolder = isInOpenFolder(item);
        LauncherApplication.get().removeItem(item, appWidgetController);
        // Fake and normal apps look up their detail type differently and log under different keys;
        // a null type skips logging; a normal-app widget logs a widget-edit delete click instead
        // of a type.
        if(FakeAppUtil.isFakeApp(item)) {
            String type = FakeAppUtil.getFakeAppDetailType(item);
            if(type == null) {
                // ignore
            } else if(item instanceof ShortcutItem) {
                UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON,UltConst.Key.H_D_FS.getValue(), type);
            } else if(item instanceof AppWidgetItem) {
                UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON,UltConst.Key.H_D_FW.getValue(), type);
            }
        } else {
            String type = FakeAppUtil.getNormalAppDetailType(item);
            if(type == null) {
                // ignore
            } else if(item instanceof ShortcutItem) {
                UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON,UltConst.Key.H_D_SH.getValue(), type);
            } else if(item instanceof AppWidgetItem) {
                UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.HOME_WIDGET_EDIT,UltConst.Key.CLICK, UltConst.Slk.DELETE);
            }
        }

        // An item inside the open folder popup is handled by refreshing the popup; any other
        // item's view is detached from its parent directly, and a view with no parent is left
        // alone.
        if(isOpenFolder) {
            folderDetailView.refresh();
        } else {
            ViewGroup itemParent = (ViewGroup) view.getParent();
            if(itemParent == null) {
                // ignore
            } else {
                itemParent.removeView(view);
            }
        }
    }

    @Override
    public void changeApp(View view, AbsItem item) {
        UltTracker.logClick(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED, UltConst.Slk.CHANGE_APP);
        // The parent is read before the dialog opens and handed to FolderCloseTask, so the task
        // gets the container as it was when the action started.
        ItemContainer itemParent = item.getParent();
        ChangeAppDialogService.INSTANCE.showDialog(item, view, new FolderCloseTask(this, itemParent));
    }

    @Override
    public void showAppInfo(AbsItem item) {

        String packageName = null;
        // The package comes from a shortcut's component or a widget's provider; any other item
        // type, such as a folder, leaves it null and no details screen opens.
        if(item instanceof ShortcutItem) {
            packageName = ((ShortcutItem) item).getApplicationData().getComponentName().getPackageName();
        } else if(item instanceof AppWidgetItem) {
            packageName = ((AppWidgetItem) item).getProviderName().getPackageName();
        }
        if(packageName != null)
            LauncherApplication.get().showAppDetails(packageName);
    }

    @Override
    public void copyAndPaste(View view, AbsItem originItem) {
        if(view instanceof IconLabelView){
            IconLabelView iconLabelView = (IconLabelView) view;

            // Resets the animated icon on the source view before the copy is made.
            if(iconLabelView.getAnimatedIconDrawable() instanceof AnimatedIconDrawable){
                iconLabelView.getAnimatedIconDrawable().reset();
            }
        }
        ItemContainer originParent = originItem.getParent();
        AbsItem copy = originItem.newCopy();

        final long NEW_ITEM_ID = -1L;

        // The copy's id, container id and order are all set to -1, so it does not carry the
        // original's values; saveItemTree gives children the same -1 id before saving them.
        copy.setId(NEW_ITEM_ID);
        copy.setContainerId(NEW_ITEM_ID);
        copy.setOrder(-1);
        // Each icon field is replaced with IconUtils.copyIcon's result; if that throws
        // IllegalArgumentException the field keeps what newCopy gave it, and the remaining icons
        // are still tried.
        if(copy instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) copy;
            try {
                shortcutItem.setOriginalIcon(IconUtils.copyIcon(shortcutItem.getOriginalIcon()));
            } catch(IllegalArgumentException e) { }
            try {
                shortcutItem.setCustomIcon(IconUtils.copyIcon(shortcutItem.getCustomIcon()));
            } catch(IllegalArgumentException e) { }
            try {
                shortcutItem.setCustomAnimatedIcon(IconUtils.copyIcon(shortcutItem.getCustomAnimatedIcon()));
            } catch(IllegalArgumentException e) { }
        } else if(copy instanceof Folder) {
            Folder copyFolder = (Folder) copy;
            try {
                copyFolder.setBgIcon(IconUtils.copyIcon(copyFolder.getBgIcon()));
            } catch(IllegalArgumentException e) { }
            try {
                copyFolder.setBgAnimatedIcon(IconUtils.copyIcon(copyFolder.getBgAnimatedIcon()));
            } catch(IllegalArgumentException e) { }
        }

        ItemDao itemDao = LauncherApplication.get().getItemDao();

        if(originParent instanceof Folder) {
            Folder folder = (Folder) originParent;
            // When the folder is already full the method returns here: the copy is dropped,
            // nothing is saved and the copy click is not logged.
            if(com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem(folder, true)) {
                return;
            }
            folder.addChild(copy);

            saveItemTree(copy);

            // Only when this folder is the one open in the popup: a pending scroll to the copy is
            // set and the popup size is recomputed for the new child count.
            if(isInOpenFolder(copy)) {
                folderDetailView.scrollCallback = new FolderDetailView.PendingScroll(folderDetailView, copy, folderDetailView.folder.getChildCount());
                folderDetailView.setChildCount(folderDetailView.folder.getChildCount());
                folderDetailView.setNumRowsByAvaialableHeight(false);
                folderDetailView.computePopupRect(false, folderDetailView.childCount, folderDetailView.centered, folderDetailView.contentBounds);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) folderDetailView.contentView.getLayoutParams();
                Rect targetRect = folderDetailView.contentBounds;
                // If the target bounds equal the current top margin and height, children are
                // simply laid out again; otherwise the popup is animated. Example: topMargin 300
                // and height 400 with a target top of 240 and height of 520 give the listener
                // start values 300 and 400 with deltas -60 and 120.
                if(lp.topMargin == targetRect.top && lp.height == targetRect.height()) {
                    folderDetailView.getGridView().setDoNotLayoutChildren(true);
                    folderDetailView.restoreChildLayout();
                } else {
                    // Animate the popup to the new size
                    int topMarginDelta = targetRect.top - lp.topMargin;
                    int targetHeight = targetRect.height();
                    int startHeight = lp.height;
                    int startTopMargin = lp.topMargin;

                    ValueAnimator folderTransitionAnim = ValueAnimator.ofFloat(0f, 1f);
                    folderTransitionAnim.addUpdateListener(new FolderPopupResizeListener(folderDetailView, startTopMargin, topMarginDelta, startHeight, targetHeight - startHeight));
                    folderTransitionAnim.addListener(new DetailAnimatorListener(folderDetailView));
                    folderDetailView.getGridView().setDoNotLayoutChildren(true);
                    folderTransitionAnim.start();
                }
            }
        } else if(originParent instanceof Dock && originParent.getChildCount() < 5) {
            originParent.addChild(copy);

            View itemView = dockView.createItemView(copy);
            dockView.addView(itemView);

            saveItemTree(copy);

            // Dock copies appear in place, so the scale-in starts with no delay.
            animateIn(itemView, copy, 0);
        } else {
            int spanX = ((CellItem) copy).getCellRect().getSpanX();
            int spanY = ((CellItem) copy).getCellRect().getSpanY();

            int[] vacantCell = new int[2];

            // search pages outward from the current one, alternating left and right
            int searchPageIndex = desktopView.getCurrentPage();
            int pageCount = desktopView.getChildCount();
            int nextPageIndex = searchPageIndex + 1;
            while(true) {
                // Both directions are exhausted, so -1 marks that no page has room.
                if(searchPageIndex < 0 && nextPageIndex >= pageCount) {
                    searchPageIndex = -1;
                    break;
                }
                if(searchPageIndex >= 0 && ((DesktopPanelView) desktopView.getChildAt(searchPageIndex)).findVacantCell(spanX, spanY, vacantCell)) {
                    break;
                }
                if(nextPageIndex < pageCount && ((DesktopPanelView) desktopView.getChildAt(nextPageIndex)).findVacantCell(spanX, spanY, vacantCell)) {
                    searchPageIndex = nextPageIndex;
                    break;
                }
                searchPageIndex--;
                nextPageIndex++;
            }

            // No page has room, so a new panel is appended. It takes its background, margins and
            // grid size from the original's panel, or from the last desktop panel when the
            // original was not on a panel.
            if(searchPageIndex == -1) {
                int currentPanelCount = desktopView.getChildCount();
                int maxPanelCount = context.getResources().getInteger(R.integer.max_desktop_panel_count);
                Desktop desktop = (Desktop) desktopView.getTag();
                Panel lastPanel;
                if(originItem.getParent() instanceof Panel) {
                    lastPanel = (Panel) originItem.getParent();
                } else {
                    lastPanel = (Panel) desktop.getChildAt(desktop.getChildCount() - 1);
                }
                // The copy is refused with a toast when the desktop is already at the maximum
                // panel count or the template grid is smaller than the item's span.
                boolean isAble = currentPanelCount < maxPanelCount &&
                        lastPanel.getNumXCells() >= spanX && lastPanel.getNumYCells() >= spanY;
                if(!isAble) {
                    ToastUtils.showToast(workspaceView, R.string.not_enough_space);
                    return;
                }
                Panel panel = new Panel();
                panel.setBackground(lastPanel.getBackground());
                panel.setInMargin(lastPanel.getInMargin());
                panel.setOutMargin(lastPanel.getOutMargin());
                panel.setNumXCells(lastPanel.getNumXCells());
                panel.setNumYCells(lastPanel.getNumYCells());
                desktop.addChild(panel);
                itemDao.save(panel);

                desktopView.addView(desktopView.createPanelView(panel));

                // The new panel is empty, so the copy goes to its top-left cell. Its index is the
                // last model index, which relies on the desktop view's pages matching the
                // desktop's panels one for one.
                vacantCell[0] = 0;
                vacantCell[1] = 0;
                searchPageIndex = desktop.getChildCount() - 1;
            }

            CellRect cellRect = ((CellItem) copy).getCellRect();
            cellRect.setCellX(vacantCell[0]);
            cellRect.setCellY(vacantCell[1]);
            DesktopPanelView panelView = (DesktopPanelView) desktopView.getChildAt(searchPageIndex);
            Panel panel = (Panel) panelView.getTag();
            panel.addChild(copy);

            View itemView = desktopView.createItemView(copy);
            panelView.addView(itemView);

            saveItemTree(copy);

            // A scroll is needed only when the chosen page is not the current one;
            // smoothScrollToPage is still called when it is.
            boolean scroll = (searchPageIndex != desktopView.getCurrentPage());

            // delay add animation to show after scrolling
            final long ANIMATION_DELAY = 400;
            long animationStartDelay = scroll ? ANIMATION_DELAY : 0;

            final int AUTO_SCROLL_VELOCITY = 2500;
            desktopView.smoothScrollToPage(searchPageIndex, AUTO_SCROLL_VELOCITY, PagedView.SnapDirection.Auto, (int) animationStartDelay);

            animateIn(itemView, copy, animationStartDelay);
        }

        // Reached only on success; the full-folder and no-space paths return before this.
        UltTracker.logClick(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED, UltConst.Slk.ICON_COPY);
    }

    @Override
    public void edit(View view, AbsItem item) {
        // The folder popup is closed first so the editor footer is not shown beneath it.
        if((item.getParent() instanceof Folder) && folderDetailView.isPopupShowing()) {
            folderDetailView.dismissPopup();
        }
        PanelSelectionController editOverlay = this.editOverlay;
        // Nothing happens without a view whose tag is set; the icon editor opens with the view's
        // tag, not the item argument.
        if(view != null && view.getTag() != null) {
            editOverlay.clearSelectionState();
            editOverlay.workspace.setVisibleFloatingIconAndGestureExclusion(false);
            Activity activity = LauncherApplication.get().getHomeActivity();
            if(activity != null) {
                FooterEditorHomeScreenView footerView = (FooterEditorHomeScreenView) activity.findViewById(R.id.footer_edit_home_screen_view);
                View editIconContainer = activity.findViewById(R.id.edit_icon_container);
                // The footer opens only when both the footer view and the icon container exist in
                // the home activity's layout.
                if(footerView != null && editIconContainer != null) {
                    // The editor footer shows (the panels shrink above it) and opens the icon editor for
                    // the target item in edit_icon_container.
                    ((HomeActivity) activity).showEditorFooter(true);
                    if(view.getTag() instanceof AbsItem) {
                        footerView.openEditIcon((AbsItem) view.getTag());
                    }
                }
            }
        }
    }

    @Override
    public void changeAppLabel(View view, AbsItem item) {
        // As in edit, the open folder popup is dismissed before the dialog is shown.
        if((item.getParent() instanceof Folder) && folderDetailView.isPopupShowing()) {
            folderDetailView.dismissPopup();
        }
        UltTracker.logClick(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED,UltConst.Slk.LABEL);

        // The workspace view is taken from the singleton, not from this handler's field.
        WorkspaceView workspaceView = LauncherApplication.Companion.getInstance().getWorkspaceView();
        HomeActivity activity = LauncherApplication.Companion.getInstance().getHomeActivity();

        if(activity != null && workspaceView != null) {
            RenameDialog renameDialog = new RenameDialog(activity);
            renameDialog.showOption = true;
            // The initial text, label checkbox and OK listener are set only for IconLabelView; for
            // other views the dialog is still added, with only showOption set here.
            if (view instanceof IconLabelView) {
                IconLabelView iconLabelView = (IconLabelView) view;
                renameDialog.initialText = iconLabelView.getText().toString();
                renameDialog.showTextChecked = iconLabelView.labelEnabled;
                renameDialog.nameEditable = false;
                renameDialog.okListener = new ApplyDialogClickListener(view, item, renameDialog, workspaceView, activity, 1);
            }
            // The dialog is shown only when the activity has a dialog manager.
            DialogManager dialogManager = activity.dialogManager;
            if(dialogManager != null) {
                dialogManager.addDialog(renameDialog);
            }
        }
    }

    /**
     * True only when the parent is a Folder, the folder popup is showing, and the popup's folder
     * is that same instance (reference comparison).
     */
    public final boolean isInOpenFolder(AbsItem item) {
        ItemContainer parent = item.getParent();
        return parent instanceof Folder && folderDetailView.isPopupShowing() &&
                folderDetailView.getFolder() == parent;
    }

    /**
     * Saves the item, and for a container also saves each direct child after setting its id to -1;
     * grandchildren are not visited.
     */
    public final void saveItemTree(AbsItem item) {
        ItemDao itemDao = LauncherApplication.get().getItemDao();

        itemDao.save(item);

        if(item instanceof ItemContainer) {
            ItemContainer itemContainer = (ItemContainer) item;
            for(AbsItem absItem : itemContainer.children()) {
                absItem.setId(-1L);
                itemDao.save(absItem);
            }
        }
    }

    public final void animateIn(final View view, AbsItem item, long delay) {
        // Folders register their children with the badge tracker; other items register themselves
        // and also schedule a badge refresh.
        ContainerBadgeTracker containerBadgeRegistry = LauncherApplication.get().containerBadgeRegistry;
        if(item instanceof Folder) {
            containerBadgeRegistry.addItems(ContainerType.getItemContainerType(item), ((Folder) item).children());
        } else {
            containerBadgeRegistry.addItem(ContainerType.getItemContainerType(item), item);
            containerBadgeRegistry.scheduleRefresh();
        }

        // Scale starts at zero so the view grows from nothing to full size after the given delay.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().setStartDelay(delay).scaleX(1f).scaleY(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(view instanceof IconLabelView) {
                    AnimatedIconDrawable animatedIconDrawable = ((IconLabelView) view).getAnimatedIconDrawable();
                    // The icon animation starts at the end of the scale-in only when the view has
                    // an animated drawable whose URI the animated-icon DAO reports as animating,
                    // and then it runs with a 5000 ms argument.
                    if(animatedIconDrawable == null)
                        return;
                    if(!LauncherApplication.get().getAnimatedIconIdDao().isAnimating(animatedIconDrawable.getUri()))
                        return;

                    animatedIconDrawable.start(5000L);
                }
            }
        }).start();
    }
}
