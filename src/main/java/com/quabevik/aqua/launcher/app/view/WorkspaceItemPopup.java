/*
 * Builds and shows the menu for a home-screen item and routes the picked entry to an action.
 * showMenu picks one of several fixed entry lists by the item's kind (fake placeholder, shortcut,
 * folder, widget) and its container (dock, folder, page). It fills a balloon menu with those
 * entries plus any app shortcuts the item's package publishes, and shows it on popupLayer.
 * popupCallback resolves the picked entry against the weakly held view and item, then calls
 * actionListener, runs the widget chooser flow or starts the app shortcut. launcher and
 * resizingLayer are used without null checks, so the owner must set them before a menu is shown.
 */
package com.quabevik.aqua.launcher.app.view;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;

import app.cache.FakeAppUtil;
import app.fenrevio.icons.IconUtils;
import app.launcher.shortcut.LineShortcutLoader;
import app.popup.BalloonPopupMenu;
import app.popup.AppInfoBalloonPopupMenu;
import app.quasalio.UltTracker;
import app.widget2.WidgetBindInfo;
import app.clicks.ImageLoadTask;

import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.aqua.launcher.app.NewFeatures;
import com.quabevik.aqua.launcher.app.TouchGestureController;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.app.fenrevio.WidgetChooserAction;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;

import jp.co.weltalin.android.kisekae.appwidget.service.WidgetBindRetryer;
import jp.co.weltalin.android.ult.UltConst;

import java.lang.ref.WeakReference;
import java.util.List;

import ui.ToastUtils;

public class WorkspaceItemPopup implements AppItemActionListener {
    public final Context context;
    /**
     * Stopped at the start of every showMenu call that gets past the popupLayer check.
     */
    public TouchGestureController launcher;
    public ResizingLayerView resizingLayer;
    /**
     * The layer that menus are shown on; while it is null, showMenu shows a loading toast instead.
     */
    public PopupLayerView popupLayer;
    /**
     * The menu currently showing, or null. It is set at the end of showMenu and cleared by
     * popupCallback.onDismiss.
     */
    public PopupLayerView.Popup popup;

    /**
     * The view and item of the latest showMenu call, held weakly and read by popupCallback on
     * selection.
     */
    public WeakReference<View> viewRef;
    public WeakReference<AbsItem> itemRef;
    /**
     * Consulted only for the title of widgets whose provider fails
     * WidgetProviderUtils.isWidgetProvider.
     */
    public AppWidgetBinder widgetProviders;

    /**
     * Receives the actions of the fixed entries; when it is null, picking any fixed entry other
     * than WidgetMenu does nothing.
     */
    public ItemActionListener actionListener;

    /**
     * Fixed entry lists, built once in the constructor; showMenu picks one per call without
     * modifying it.
     */
    public PopupMenuItem[] unboundWidgetMenu = null;
    public PopupMenuItem[] boundWidgetMenu = null;
    public PopupMenuItem[] appShortcutMenu = null;
    public PopupMenuItem[] shortcutMenu = null;
    public PopupMenuItem[] homeShortcutMenu = null;
    public PopupMenuItem[] folderMenu = null;

    public PopupMenuItem[] widgetBindMenu = null;
    public PopupMenuItem[] boundWidgetBindMenu = null;

    public PopupMenuItem[] dockAppMenu = null;
    public PopupMenuItem[] dockShortcutMenu = null;

    public PopupMenuItem[] folderAppMenu = null;
    public PopupMenuItem[] folderShortcutMenuItems = null;
    public PopupMenuItem[] dockWidgetMenu = null;

    public WorkspaceItemPopup(Context context) {
        this.context = context;
        // Used for real widgets whose provider fails isWidgetProvider.
        unboundWidgetMenu = new PopupMenuItem[] {
                PopupMenuItem.AppInfo,
                PopupMenuItem.Delete,
        };

        // Used for real widgets whose provider passes isWidgetProvider; WidgetMenu here leads to
        // the widget chooser flow in popupCallback.
        boundWidgetMenu = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.WidgetMenu,
                PopupMenuItem.Delete,
        };

        // Used for a fake shortcut that is neither in a Dock nor directly in a Folder.
        homeShortcutMenu = new PopupMenuItem[] {
                PopupMenuItem.Delete,
        };

        // Used for a fake shortcut whose direct parent is a Folder.
        folderMenu = new PopupMenuItem[] {
                PopupMenuItem.Delete,
        };

        // Used for a fake widget without FakeType.Bind, and for a page shortcut whose intent opens
        // the widget picker.
        widgetBindMenu = new PopupMenuItem[] {
                PopupMenuItem.Delete,
        };

        // Used for a fake widget whose FakeType is Bind.
        boundWidgetBindMenu = new PopupMenuItem[] {
                PopupMenuItem.AppInfo,
                PopupMenuItem.Delete,
        };

        // The six-entry lists below hold the same entries. They differ only in the case showMenu
        // picks them for: application or other shortcut, on a page, under a Dock, or directly in a
        // Folder.
        appShortcutMenu = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.Edit,
                PopupMenuItem.ChangeAppLabel,
                PopupMenuItem.ChangeApp,
                PopupMenuItem.CopyNPaste,
                PopupMenuItem.Delete,
        };

        shortcutMenu = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.Edit,
                PopupMenuItem.ChangeAppLabel,
                PopupMenuItem.ChangeApp,
                PopupMenuItem.CopyNPaste,
                PopupMenuItem.Delete,
        };

        dockAppMenu = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.Edit,
                PopupMenuItem.ChangeAppLabel,
                PopupMenuItem.ChangeApp,
                PopupMenuItem.CopyNPaste,
                PopupMenuItem.Delete,
        };

        dockShortcutMenu = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.Edit,
                PopupMenuItem.ChangeAppLabel,
                PopupMenuItem.ChangeApp,
                PopupMenuItem.CopyNPaste,
                PopupMenuItem.Delete,
        };

        folderAppMenu = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.Edit,
                PopupMenuItem.ChangeAppLabel,
                PopupMenuItem.ChangeApp,
                PopupMenuItem.CopyNPaste,
                PopupMenuItem.Delete,
        };

        folderShortcutMenuItems = new PopupMenuItem[] {
                PopupMenuItem.AppTitle,
                PopupMenuItem.Edit,
                PopupMenuItem.ChangeAppLabel,
                PopupMenuItem.ChangeApp,
                PopupMenuItem.CopyNPaste,
                PopupMenuItem.Delete,
        };

        // Used for a fake ShortcutItem with a Dock as its direct parent.
        dockWidgetMenu = new PopupMenuItem[] {
                PopupMenuItem.Delete
        };
    }

    /**
     * Asks any open menu to dismiss; popup becomes null only when popupCallback.onDismiss runs.
     */
    @Override
    public void onClearSelection() {
        if (popup != null) {
            ((PopupLayerView.PopupFrame) popup).startDismiss();
        }
    }

    /**
     * Shows a menu only when the item is a shortcut whose package publishes at least one app
     * shortcut; otherwise it returns false and shows nothing. Because bNeedTitle is true, showMenu
     * adds just the AppTitle entry, if the chosen list has one, plus the app shortcuts. For
     * example, a page shortcut with three published shortcuts gets a header and three entries.
     */
    @Override
    public boolean onItemLongClick(View v, AbsItem item, boolean bMenu) {
        // Starts true, so non-shortcuts, shortcuts without a component and null package names all
        // count as having no app shortcuts.
        boolean empty = true;

        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            if (shortcutItem.getComponentName() != null) {
                String packageName = shortcutItem.getComponentName().getPackageName();
                if (packageName != null) {
                    List<ShortcutInfo> list = new LineShortcutLoader(v.getContext()).queryShortcuts(packageName);
                    empty = list.isEmpty();
                }
            }
        }

        if (empty) {
            return false;
        }

        showMenu(v, item, bMenu, true);
        return true;
    }

    @Override
    public void onItemSelected(View v, AbsItem item) {
        // Items whose direct parent is a Folder pass false, which later sets outsideTouchMode 2;
        // all other items pass true, giving mode 0.
        boolean isHomeScreenItem = !(item.getParent() instanceof Folder);
        showMenu(v, item, isHomeScreenItem, false);
    }

    /**
     * Builds a fresh menu on each call. It dismisses any open one, stops launcher, records the
     * view and item weakly for popupCallback and picks an entry list. It then builds a balloon
     * menu with a one- or two-line header, appends the package's app shortcuts and shows the menu
     * anchored around the view.
     */
    public void showMenu(final View v, final AbsItem item, final boolean bOnTouching, final boolean bNeedTitle) {
        // Nothing can be shown without a layer, so the user gets a loading toast instead.
        if (popupLayer == null) {
            ToastUtils.showToast(v, R.string.loading_msg);
            return;
        }

        // Only asks the previous menu to close; the popup field is replaced by the new menu at the
        // end of this method.
        if (popup != null) {
            ((PopupLayerView.PopupFrame) popup).startDismiss();
        }

        launcher.stop();

        viewRef = new WeakReference<View>(v);
        itemRef = new WeakReference(item);

        PopupMenuItem[] menuItems = null;
        // Fake items choose by type and container first. Other non-widget items choose by folder
        // parent, any Dock ancestor, the widget-picker intent or the application flag. Real
        // widgets choose by whether their provider passes isWidgetProvider.
        if (FakeAppUtil.isFakeItem(item)) {
            if (item instanceof ShortcutItem) {
                ItemContainer container = item.getParent();
                if (container instanceof Dock) {
                    menuItems = dockWidgetMenu;
                } else if (container instanceof Folder) {
                    menuItems = folderMenu;
                } else {
                    menuItems = homeShortcutMenu;
                }

            }else if (item instanceof AppWidgetItem) {
                if (FakeAppUtil.getFakeType(context, item) == FakeAppIconDrawable.FakeType.Bind) {
                    menuItems = boundWidgetBindMenu;
                } else {
                    menuItems = widgetBindMenu;
                }
            }
        } else if (!(item instanceof AppWidgetItem)) {
            // Walks every ancestor, so an item in a folder inside the dock counts as docked; the
            // walk stops at a null parent.
            boolean dockedShortcut = false;
            {
                ItemContainer parentCont = item.getParent();
                while (parentCont != null) {
                    if (parentCont instanceof Dock) {
                        dockedShortcut = true;
                        break;
                    }
                    parentCont = parentCont.getParent();
                }
            }

            boolean isApplicationShortcut = false;
            boolean isShowEditWidgets = false;
            boolean inFolder = false;

            // Only ShortcutItems set these flags; any other non-widget item, such as a Folder,
            // falls through to dockShortcutMenu or shortcutMenu.
            if (item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                isApplicationShortcut = shortcutItem.isApplication();

                Intent intent = shortcutItem.getOriginalIntent();
                String intentAction = (intent != null ? intent.getAction() : null);
                isShowEditWidgets = (intentAction != null && intentAction.equals("com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER"));

                // Only the direct parent is checked, and this test wins over the Dock ancestor
                // test, so a shortcut in a docked folder gets a folder list.
                inFolder = item.getParent() instanceof Folder;
            }
            if (inFolder) {
                if (isApplicationShortcut) {
                    menuItems = folderAppMenu;
                }
                else {
                    menuItems = folderShortcutMenuItems;
                }
            } else if (dockedShortcut) {
                if (isApplicationShortcut) {
                    menuItems = dockAppMenu;
                }
                else {
                    menuItems = dockShortcutMenu;
                }
            } else if (isShowEditWidgets) {
                menuItems = widgetBindMenu;
            } else if (isApplicationShortcut) {
                menuItems = appShortcutMenu;
            } else {
                menuItems = shortcutMenu;
            }
        } else {
            AppWidgetItem widgetItem = (AppWidgetItem)item;
            if (WidgetProviderUtils.isWidgetProvider(context, widgetItem.getProviderName())) {
                menuItems = boundWidgetMenu;
            } else {
                menuItems = unboundWidgetMenu;
            }
        }

        // The anchor is the view's on-screen visible area grown by 10 px on each side. For
        // example, (100, 200, 196, 296) becomes (90, 190, 206, 306) before the vertical extension
        // below.
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        r.inset(-10, -10);

        // Real shortcuts, folders, and real widgets whose provider passes isWidgetProvider get the
        // two-line header menu; everything else gets the plain balloon. packageName is set for any
        // shortcut with a component, fake or not.
        boolean useTwoLineTab = false;
        String packageName = null;
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)item;
            useTwoLineTab = !shortcutItem.isFake();
            if(shortcutItem.getComponentName() != null) {
                packageName = shortcutItem.getComponentName().getPackageName();
            }
        } else if (item instanceof Folder) {
            useTwoLineTab = true;
        } else if (item instanceof AppWidgetItem) {
            AppWidgetItem widgetItem = (AppWidgetItem)item;
            if (WidgetProviderUtils.isWidgetProvider(context, widgetItem.getProviderName()) &&
                    !widgetItem.isFake()) {
                useTwoLineTab = true;
            }
        }
        BalloonPopupMenu popupMenu = (useTwoLineTab? new AppInfoBalloonPopupMenu(context) : new BalloonPopupMenu(context));
        for (PopupMenuItem menuItem : menuItems) {
            boolean isIconChangeMenuShown = false;

            // The new-feature badge is flagged only while the feature is in range and not expired,
            // and showing it calls markShown.
            if (menuItem == PopupMenuItem.IconChange && NewFeatures.iconChangeFeature.isInRange() && !NewFeatures.iconChangeFeature.isNewFeatureExpired(context)) {
                isIconChangeMenuShown = true;
                NewFeatures.iconChangeFeature.markShown(context);
            }

            // The title row is built from the item itself, since AppTitle has no resource ids.
            // Shortcuts use IconUtils.copyIcon of the original icon, or of the custom icon when
            // that returns null, with the original title. Folders use the default folder icon and
            // string; widgets use the provider's app label.
            if (menuItem == PopupMenuItem.AppTitle) {
                Drawable icon = null;
                String title = null;
                if (item instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem)item;
                    Icon copyIcon = IconUtils.copyIcon(shortcutItem.getOriginalIcon());
                    if (copyIcon == null) {
                        copyIcon = IconUtils.copyIcon(shortcutItem.getCustomIcon());
                    }
                    if (copyIcon != null) {
                        icon = copyIcon.getDrawable();
                    }

                    title = shortcutItem.getOriginalTitle();
                }

                else if (item instanceof Folder) {
                    icon = IconUtils.defaultFolderTempIcon().getDrawable();
                    title = context.getResources().getString(R.string.folder);
                }

                else if (item instanceof AppWidgetItem) {
                    ComponentName providerName = ((AppWidgetItem)item).getProviderName();
                    if (WidgetProviderUtils.isWidgetProvider(context, providerName)) {
                        title = BuzzHomeAppWidgetManager.getInstance(context).findProviderInfo(context, providerName)
                                .getBuzzAppWidgetProviderInfo().getAppLabel(context);
                    } else {
                        // Other providers are looked up through widgetProviders; a missing info
                        // leaves the title null.
                        AppWidgetProviderInfo info = widgetProviders.getProviderInfo(providerName);
                        if (info != null) {
                            title = info.label;
                        }
                    }
                }

                popupMenu.add(menuItem, icon, title);
            } else if (!bNeedTitle){
                popupMenu.add(menuItem, menuItem.iconResId, menuItem.textResId, menuItem.newFeatureResId, isIconChangeMenuShown);
            }
        }

        // Each published app shortcut becomes an extra entry keyed by its id, with the launcher's
        // badged icon at the screen density. popupCallback treats any selection that is not a
        // PopupMenuItem as such an id.
        if (packageName != null) {
            List<ShortcutInfo> list = new LineShortcutLoader(v.getContext()).queryShortcuts(packageName);
            LauncherApps launcher = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (!list.isEmpty()) {
                for (ShortcutInfo info : list) {
                    Drawable badgedIcon = launcher.getShortcutBadgedIconDrawable(info, context.getResources().getDisplayMetrics().densityDpi);
                    popupMenu.add(info.getId(), badgedIcon, info.getShortLabel());
                }
            }
        }

        int anchorExt = context.getResources().getDimensionPixelSize(R.dimen.workspace_popup_anchor_add);
        // Extends the anchor up and down by the dimension; with 12 px, top 190 and bottom 306
        // become 178 and 318.
        r.set(r.left, r.top - anchorExt, r.right, r.bottom + anchorExt);
        // popupCallback is shared by every item menu, so its handlers act on whatever itemRef and
        // viewRef hold at selection time. outsideTouchMode is set on the returned frame before
        // show() is called.
        PopupLayerView.Popup shownPopup = popupMenu.showAt(popupLayer, r, 0, false, popupCallback);
        ((PopupLayerView.PopupFrame) shownPopup).outsideTouchMode = bOnTouching ? 0 : 2;
        ((PopupLayerView.PopupFrame) shownPopup).show();
        popup = shownPopup;
    }

    /**
     * Fixed menu entries with their icon, text and optional new-feature badge resource ids;
     * IconChange and WidgetMenu carry the new_menu_mark badge.
     */
    public static enum PopupMenuItem {
        AppTitle,

        Edit(R.drawable.ic_kisekae_selector, R.string.desktop_item_menu_edit),
        ChangeAppLabel(R.drawable.ic_menu_change_app_title, R.string.desktop_item_menu_change_app_title),
        ChangeApp(R.drawable.ic_menu_change_app, R.string.desktop_item_menu_change_app),
        AppInfo(R.drawable.ic_menu_appinfo, R.string.desktop_item_menu_appinfo),
        Delete(R.drawable.ic_trash_selector, R.string.desktop_item_menu_delete),
        IconChange(R.drawable.ic_menu_icon_change, R.string.desktop_item_menu_iconchange, R.drawable.new_menu_mark),
        CopyNPaste(R.drawable.ic_copy_selector, R.string.desktop_item_menu_copypaste),
        WidgetMenu(R.drawable.ic_menu_edit, R.string.item_edit_tab_title_recommend_widgets, R.drawable.new_menu_mark),
        ;

        public final int iconResId;
        public final int textResId;
        public final int newFeatureResId;

        /**
         * Used by AppTitle alone: all three ids are 0.
         */
        private PopupMenuItem() {
            this(0, 0, 0);
        }

        /**
         * Entries without a badge get newFeatureResId 0.
         */
        private PopupMenuItem(int iconResId, int textResId) {
            this(iconResId, textResId, 0);
        }

        private PopupMenuItem(int iconResId, int textResId, int newFeatureResId) {
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.newFeatureResId = newFeatureResId;
        }
    }

    public BalloonPopupMenu.ItemSelectListener popupCallback = new BalloonPopupMenu.ItemSelectListener() {
        @Override
        public void onSelect(Object item) {
            // Every selection first hides the resizing layer, whether or not an action follows.
            resizingLayer.hide();

            // Either reference can be null if the view or item was collected. Edit, AppInfo,
            // Delete and CopyNPaste still pass it on, while ChangeAppLabel and ChangeApp stop on a
            // null view.
            AbsItem targetItem = itemRef.get();
            View v = viewRef.get();
            String packageName = null;
            if (targetItem instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) targetItem;
                if (shortcutItem.getComponentName() != null) {
                    packageName = shortcutItem.getComponentName().getPackageName();
                }
            }

            // Fixed entries arrive as PopupMenuItem values; app-shortcut entries arrive as the ids
            // added in showMenu.
            if (item instanceof PopupMenuItem) {
                switch ((PopupMenuItem)item) {
                    case Edit:
                        if (actionListener != null) {
                            // The click is logged only when a listener will receive the edit.
                            UltTracker.logClick(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED.getValue(), UltConst.Slk.EDIT_APP_WIDGET.getValue(), "");
                            actionListener.edit(v, targetItem);
                        }
                        break;
                    case ChangeAppLabel:
                        if (v == null) break;
                        if (actionListener != null) {
                            actionListener.changeAppLabel(v, targetItem);
                        }
                        break;
                    case ChangeApp:
                        if (v == null) break;
                        if (actionListener != null) {
                            actionListener.changeApp(v, targetItem);
                        }
                        break;
                    case AppInfo:
                        if (actionListener != null) {
                            actionListener.showAppInfo(targetItem);
                        }
                        break;
                    case Delete:
                        if (actionListener != null) {
                            actionListener.delete(v, targetItem);
                        }
                        break;
                    case CopyNPaste:
                        if (actionListener != null) {
                            actionListener.copyAndPaste(v, targetItem);
                        }
                        break;
                    case WidgetMenu:
                        // Both tracking calls run even when the target is not a widget.
                        UltTracker.logSectionSlk(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED, UltConst.Slk.EDIT_WIDGET);
                        UltTracker.logEventSlk(context,UltConst.PageType.HOMESCREEN,UltConst.EventName.HOME_WIDGET_EDIT,UltConst.Key.CLICK,UltConst.Slk.MENU);

                        if (targetItem instanceof AppWidgetItem) {
                            AppWidgetItem widgetItem = (AppWidgetItem) targetItem;
                            // The other constructor arguments take their defaults.
                            WidgetBindRetryer retryer = new WidgetBindRetryer(v);
                            int appWidgetId = widgetItem.getAppWidgetId();
                            // Without saved bind info for this widget id, nothing further happens.
                            WidgetBindInfo bindInfo = retryer.getWidgetBindInfoDB().findByAppWidgetId(appWidgetId);
                            if (bindInfo == null) {
                                Disposables.empty();
                            } else {
                                // ImageLoadTask runs on the retryer's IO scheduler, and its result
                                // reaches WidgetChooserAction on the main scheduler; an empty
                                // result does nothing.
                                new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(new ImageLoadTask(bindInfo, retryer, 1))
                                        .subscribeOn(retryer.getIoScheduler())
                                        .observeOn(retryer.getMainScheduler())
                                        .subscribe(new MaybeCallbackObserver<>(new WidgetChooserAction(retryer, appWidgetId),
                                                androidx.room.f_2.K, Functions.EMPTY_ACTION));
                            }
                        }
                        break;
                }
            } else if (packageName != null) {
                Object systemService = context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if(!(systemService instanceof LauncherApps)) {
                    return;
                }
                LauncherApps launcher = (LauncherApps)systemService;
                launcher.startShortcut(packageName, item.toString(), null, null, Process.myUserHandle());
            }
        }

        @Override
        public void onDismiss() {
            // Clears the tracked menu, so onClearSelection and the next showMenu see nothing open.
            popup = null;
        }

        @Override
        public void onDismissing(boolean dismissed) {
            // Hides the resizing layer and logs a cancel each time a menu starts closing, whatever
            // the dismissed flag says.
            resizingLayer.hide();
            UltTracker.logSectionSlk(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_I_ED, UltConst.Slk.CANCEL);
        }

        @Override
        public void onShow() {
            // nothing to do
        }

        @Override
        public void onDismissStart() {

        }
    };

    /**
     * Receiver of the fixed entries' actions. popupCallback calls one method per entry, passing
     * the weakly held view, which may be null, and the item.
     */
    public interface ItemActionListener {
        void delete(View v, AbsItem item);
        void changeApp(View v, AbsItem item);
        void changeAppLabel(View v, AbsItem item);
        void showAppInfo(AbsItem item);
        void copyAndPaste(View v, AbsItem item);
        void edit(View v, AbsItem item);
    }

    /**
     * The earlier form of the menu's receiver: one callback per entry, plus the scale mode picked
     * in IconScaleModePopup and the resize frame.
     */
    public interface OnMenuItemSelectedListener {
        void onIconChangedSelected(View itemView, AbsItem item);
        void onAppInfoSelected(AbsItem item);
        void onDeleteSelected(View itemView, AbsItem item);
        void onCopyNPasteSelected(View itemView, AbsItem item);
        void onIconScaleModeSelected(IconLabelView itemView, AbsItem item, IconLabelView.IconScaleMode mode);
        void onResizeMenuSelected(ResizingLayerView resizingLayerView, View itemView, AbsItem item);
        void onEditMenuSelected(View itemView, AbsItem item);
        void showWidgetEdit(View itemView, AppWidgetItem item);
    }

    /**
     * A balloon menu of the icon scale modes, shown over the item on the item popup's layer. The
     * picked mode goes to listener.onIconScaleModeSelected; a dismiss without a pick does nothing.
     */
    public static class IconScaleModePopup {
        public final WorkspaceItemPopup itemPopup;
        public OnMenuItemSelectedListener listener;

        public IconScaleModePopup(WorkspaceItemPopup itemPopup) {
            this.itemPopup = itemPopup;
        }

        /**
         * Adds one row per IconScaleMode, labelled with the constant's name and no icon. The menu
         * is anchored on the view's visible rect without showMenu's inset, and it is never stored
         * in popup, so onClearSelection does not close it.
         */
        public void showPopup(final View itemView, final AbsItem item) {
            BalloonPopupMenu menu = new BalloonPopupMenu(itemPopup.context);
            for (IconLabelView.IconScaleMode mode : IconLabelView.IconScaleMode.values()) {
                menu.add(mode, null, mode.name());
            }
            Rect r = new Rect();
            itemView.getGlobalVisibleRect(r);
            menu.showAt(itemPopup.popupLayer, r, 0, false, new BalloonPopupMenu.ItemSelectListener() {
                @Override
                public void onSelect(Object tag) {
                    // A pick is dropped unless a listener is set and the view is an IconLabelView,
                    // which the cast requires.
                    if (listener != null && itemView instanceof IconLabelView) {
                        listener.onIconScaleModeSelected((IconLabelView) itemView, item, (IconLabelView.IconScaleMode) tag);
                    }
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onDismissing(boolean isCanceled) {
                }

                @Override
                public void onDismissStart() {
                }

                @Override
                public void onDismiss() {
                }
            }).show();
        }
    }
}
