/*
 * Reads another launcher's favorites table through its content provider on a background thread and
 * rebuilds it as this app's Workspace of desktop panels, dock and folders. getDatas turns each row
 * into an AbsItemInfo wrapping a Folder, ShortcutItem or AppWidgetItem and sorts it into desktop,
 * dock or folder-child lists, while recording the highest desktop screen and cell indices in
 * fields. mergeWorkspaceItems then uses those fields to size the panels, places desktop items
 * while rejecting a second item on an already used cell, fits the dock to five entries and
 * attaches folder children to their parent folders by row id. The finished workspace, or the
 * caught error, reaches the Listener in onPostExecute. A LauncherKind supplies the authority, item
 * type codes and container codes of the source launcher.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;

import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.mapper.types.BitmapMapper;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvailableLauncherWorkspaceImporter extends AsyncTask<Void, Void, Workspace> {

    public static final int DOCK_SCREEN_INDEX = -2;

    private final Context context;
    private final Listener listener;
    private Throwable errorCause;

    final List<ProviderInfo> providerInfos = new ArrayList<ProviderInfo>();
    private LauncherKind launcherKind;
    /**
     * Highest screen number seen on a desktop-container row; starts at 0 and only grows, and it
     * counts rows that are later skipped too.
     */
    private int maxScreenIndex;

    /**
     * Highest top-left column and row among accepted desktop items; mergeWorkspaceItems increments
     * them in place to turn them into column and row counts.
     */
    private int maxCellX;
    private int maxCellY;

    /**
     * Per-screen grid of cells already taken by a placed desktop item, filled lazily by
     * makeOccupied.
     */
    private Map<Integer, boolean[][]> occupiedMap = new HashMap<Integer, boolean[][]>();

    public AvailableLauncherWorkspaceImporter(Context context, LauncherKind launcher, Listener listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.launcherKind = launcher;
    }

    /**
     * Describes the source launcher: where its provider lives, which integer codes it uses for
     * item types and containers, and how a parsed row is classed as desktop or dock.
     */
    public interface LauncherKind extends Parcelable {
        String getPackageName();
        String getAuthority();

        int getItemTypeApplication();
        int getItemTypeShortcut();
        int getItemTypeAppWidget();
        int getItemTypeFolder();

        int getContainerDesktop();
        int getContinerDock();

        boolean isDesktopItem(AbsItemInfo absItemInfo);
        boolean isDockItem(AbsItemInfo absItemInfo);
    }

    /**
     * Holds the three lists built by getDatas so mergeWorkspaceItems can consume them together.
     */
    class ItemModels {
        List<AbsItemInfo> desktopChildren;
        List<AbsItemInfo> dockChildren;
        List<AbsItemInfo> folderChildren;

        public ItemModels(List<AbsItemInfo> desktopChildren, List<AbsItemInfo> dockChildren, List<AbsItemInfo> folderChildren) {
            super();
            this.desktopChildren = desktopChildren;
            this.dockChildren = dockChildren;
            this.folderChildren = folderChildren;
        }
    }

    /**
     * Walks every favorites row once, builds an item for the known item types and drops rows it
     * cannot use; rows of any other type leave absItemInfo null and are discarded.
     */
    private ItemModels getDatas(final LauncherKind launcher) {
        final List<AbsItemInfo> desktopChildren = new ArrayList<AbsItemInfo>();
        final List<AbsItemInfo> dockChildren = new ArrayList<AbsItemInfo>();
        final List<AbsItemInfo> folderChildren = new ArrayList<AbsItemInfo>();
        final List<AppWidgetItem> appWidgetItems = new ArrayList<AppWidgetItem>();

        List<AbsItemInfo> containerList;

        // Passing null for projection, selection and order asks the provider for all columns of
        // all rows in its own order.
        final Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + launcher.getAuthority() + "/favorites"),
                null, null, null, null );
        try {
        // These columns must exist; a missing one throws, which doInBackground turns into an
        // import failure.
        final int idIndex = cursor.getColumnIndexOrThrow("_id");
        final int intentIndex = cursor.getColumnIndexOrThrow("intent");
        final int titleIndex = cursor.getColumnIndexOrThrow("title");
        final int containerIndex = cursor.getColumnIndexOrThrow("container");
        final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemtype");
        final int screenIndex = cursor.getColumnIndexOrThrow("screen");
        final int iconIndex = cursor.getColumnIndexOrThrow("icon");
        final int iconPackageIndex = cursor.getColumnIndexOrThrow("iconpackage");
        final int iconResourceIndex = cursor.getColumnIndexOrThrow("iconresource");
        final int cellXIndex = cursor.getColumnIndexOrThrow("cellx");
        final int cellYIndex = cursor.getColumnIndexOrThrow("celly");
        final int spanXIndex = cursor.getColumnIndexOrThrow("spanx");
        final int spanYIndex = cursor.getColumnIndexOrThrow("spany");

        // Optional columns: getColumnIndex yields -1 when absent, and the values below are only
        // read when the index is positive, otherwise they stay null.
        final int packageNameIndex = cursor.getColumnIndex("packagename");
        final int classNameIndex = cursor.getColumnIndex("classname");
        final int appWidgetProviderIndex = cursor.getColumnIndex("appwidgetprovider");

        while ( cursor.moveToNext() ) {
            AbsItemInfo absItemInfo = null;

            final int id = cursor.getInt(idIndex);
            final String intentDescription = cursor.getString(intentIndex);
            final String title = cursor.getString(titleIndex);
            final int container = cursor.getInt(containerIndex);

            final int itemType = cursor.getInt(itemTypeIndex);
            final int screen = cursor.getInt(screenIndex);
            final int cellX = cursor.getInt(cellXIndex);
            final int cellY = cursor.getInt(cellYIndex);

            final int spanX = cursor.getInt(spanXIndex);
            final int spanY = cursor.getInt(spanYIndex);

            String packageName = null;
            String className = null;
            String appWidgetProvider = null;
            if (packageNameIndex > 0)
                packageName = cursor.getString(packageNameIndex);
            if (classNameIndex > 0)
                className = cursor.getString(classNameIndex);
            if (appWidgetProviderIndex > 0)
                appWidgetProvider = cursor.getString(appWidgetProviderIndex);

            // Only desktop rows widen the screen range; for example desktop rows on screens 0 and
            // 2 leave 2 here, which later yields three panels.
            if (maxScreenIndex < screen && container == launcher.getContainerDesktop()) {
                maxScreenIndex = screen;
            }

            Intent intent = null;
            final String iconPackageName = cursor.getString(iconPackageIndex);
            final String iconResourceName = cursor.getString(iconResourceIndex);

            if (itemType == launcher.getItemTypeFolder()) {
                // folder
                Folder newFolder = new Folder();
                newFolder.setTitle(title);
                newFolder.setBgIcon(IconUtils.defaultFolderBgIcon());
                newFolder.setCellRect(new CellRect(cellX, cellY, 1, 1));

                absItemInfo = new AbsItemInfo(newFolder, id, screen, container);
            }
            else if (itemType == launcher.getItemTypeShortcut() || itemType == launcher.getItemTypeApplication()) {
                // shortcut or application
                final ShortcutItem shortcutItem = new ShortcutItem();

                // Rows whose intent string cannot be parsed are skipped entirely.
                try {
                    intent = Intent.parseUri(intentDescription, 0);
                } catch (URISyntaxException e) {
                    continue;
                }

                // Entries pointing at the source launcher's own package are left out.
                ComponentName componentName = intent.getComponent();
                // 자신은 불러오지 않는다.
                if (componentName != null && componentName.getPackageName().equals(launcher.getPackageName())) {
                    continue;
                }

                // When the component is known to the application cache, the item is backed by that
                // cached application data.
                if (itemType == launcher.getItemTypeApplication() || itemType == launcher.getItemTypeShortcut()) {
                    if (componentName != null) {
                        final ApplicationData applicationData = LauncherApplication.getInstance().getApplicationDataCache().
                                get(componentName, 0);
                        if (applicationData != null) {
                            shortcutItem.setApplicationData(applicationData);
                        }
                    }
                }

                // Items not recognised as applications keep the source title, intent and icon; the
                // icon must be resolvable or the row is dropped.
                if (!shortcutItem.isApplication()) {
                    Icon originalIcon = null;
                    // A named resource icon is used only if that package still has the drawable;
                    // otherwise the row is skipped.
                    if (iconPackageName != null && iconResourceName != null) {
                        if (LauncherUtils.hasResourceDrawable(context, iconPackageName, iconResourceName)) {
                            originalIcon = new Icon.ResourceIcon(iconPackageName, iconResourceName);
                        }
                        else {
                            // 리소스 목록에 아이콘이 있지만 제공자로 부터 제거 되었음.
                            continue;
                        }
                    }
                    else {
                        // With no resource name, the stored icon bytes are decoded by
                        // BitmapMapper; a row with no bytes is skipped.
                        final byte[] iconBlob = cursor.getBlob(iconIndex);
                        if (iconBlob != null) {
                            originalIcon = new Icon.BitmapIcon(BitmapMapper.unmarshall(cursor.getBlob(iconIndex)));
                        }
                        else {
                            originalIcon = new Icon.BitmapIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_resicon_error));
                            continue;
                        }
                    }

                    shortcutItem.setOriginalTitle(title);
                    shortcutItem.setOriginalIntent(intent);
                    shortcutItem.setOriginalIcon(originalIcon);
                }
                // Shortcuts always take a single cell regardless of the stored span.
                shortcutItem.setCellRect(new CellRect(cellX, cellY, 1, 1));
                absItemInfo = new AbsItemInfo(shortcutItem, id, screen, container);
            }
            else if (itemType == launcher.getItemTypeAppWidget()) {
                // The provider comes from the flattened appwidgetprovider string first, then from
                // the separate package and class columns.
                ComponentName componentName = null;
                if (appWidgetProvider != null)
                    componentName = ComponentName.unflattenFromString(appWidgetProvider);
                else if (packageName != null && className != null)
                    componentName = new ComponentName(packageName, className);

                AbsItem widgetOrShortcut = null;

                // A known provider gives a widget item with the stored span and a fake data record
                // carrying the same component.
                if (componentName != null) {
                    final AppWidgetItem appWidgetItem = new AppWidgetItem();
                    appWidgetItem.setCellRect(new CellRect(cellX, cellY, spanX, spanY));
                    appWidgetItem.setProviderName(componentName);
                    FakeItemData fakeItemData = new FakeItemData();
                    fakeItemData.setAppComponentName(componentName);
                    appWidgetItem.setFakeData(fakeItemData);
                    appWidgetItems.add(appWidgetItem);

                    widgetOrShortcut = appWidgetItem;
                }
                else {
                    // Without a provider, the slot keeps its size as a shortcut that fires this
                    // app's widget-picker command, scaled to fill the span.
                    Intent showWidgetPicker = new Intent("com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER");
                    showWidgetPicker.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND");

                    final ShortcutItem shortcutItem = new ShortcutItem();
                    shortcutItem.setOriginalTitle(null);
                    shortcutItem.setOriginalIntent(showWidgetPicker);
                    shortcutItem.setCellRect(new CellRect(cellX, cellY, spanX, spanY));
                    shortcutItem.setScaleMode(IconLabelView.IconScaleMode.FILL.name());

                    widgetOrShortcut = shortcutItem;
                }

                absItemInfo = new AbsItemInfo(widgetOrShortcut, id, screen, container);
            }

            // The LauncherKind predicates choose the list; anything neither desktop nor dock is
            // treated as living inside a folder.
            if (absItemInfo != null) {
                if (launcher.isDesktopItem(absItemInfo)) {
                    containerList = desktopChildren;
                    // Only the top-left cell is tracked, so a widget's span does not widen the
                    // grid.
                    if (this.maxCellX < cellX) {
                        this.maxCellX = cellX;
                    }

                    if (this.maxCellY < cellY) {
                        this.maxCellY = cellY;
                    }
                }
                else if (launcher.isDockItem(absItemInfo)) {
                    containerList = dockChildren;
                }
                else {
                    containerList = folderChildren;
                }
            }
            else {
                containerList = null;
            }

            // containerList is non-null only when an item was built, so both checks agree.
            if (containerList != null && absItemInfo != null) {
                addToContainer(absItemInfo, containerList);
            }
        }

        // Dock entries are ordered left to right by column; every dock entry is cast to CellItem
        // here.
        Collections.sort(dockChildren, new Comparator<AbsItemInfo>() {
            @Override
            public int compare(AbsItemInfo lhs, AbsItemInfo rhs) {
                CellItem lhsCellItem = (CellItem)lhs.absItem;
                CellItem rhsCellItem = (CellItem)rhs.absItem;
                return lhsCellItem.getCellRect().getCellX() - rhsCellItem.getCellRect().getCellX();
            }
        });

        } finally {
            cursor.close();
        }

        ItemModels itemModels = new ItemModels(desktopChildren, dockChildren, folderChildren);

        return itemModels;
    }

    /**
     * Single place where parsed items enter a list.
     */
    private void addToContainer(AbsItemInfo absItemInfo, List<AbsItemInfo> itemInfoList) {
        itemInfoList.add(absItemInfo);
    }

    /**
     * Builds the workspace from the collected lists; it must run after getDatas because it reads
     * and increments the max fields that getDatas filled.
     */
    private Workspace mergeWorkspaceItems(ItemModels itemModels) {
        Workspace workspace = new Workspace(new Desktop(), new Dock());

        final List<AbsItemInfo> desktopChildren = itemModels.desktopChildren;
        final List<AbsItemInfo> dockChildren = itemModels.dockChildren;
        final List<AbsItemInfo> folderChildren = itemModels.folderChildren;

        Desktop desktop = workspace.getDesktop();
        Dock dock = workspace.getDock();

        // maxScreenIndex starts at 0, so at least one panel is created; screens 0 to 3 give four
        // panels.
        int panelCount = (maxScreenIndex >= 0) ? Math.max(maxScreenIndex + 1, 0) : 0;
        // Column count is the larger of the highest used column plus one and the user's grid
        // preference; with column 5 used and a preference of 4, the grid gets 6 columns.
        int cellXCount = Math.max(++maxCellX, HomePrefs.DESKTOP_GRID_NUM_X_CELLS.getValue(context));
        int cellYCount = Math.max(++maxCellY, HomePrefs.DESKTOP_GRID_NUM_Y_CELLS.getValue(context));

        // Every panel gets the same grid size so indices checked by makeOccupied stay within each
        // panel.
        for ( int i = 0; i < panelCount; i++ ) {
            Panel panel = new Panel();
            panel.setGridSize(cellXCount, cellYCount);
            desktop.addChild(panel);
        }

        // Items keep list order, so the first row read for a cell wins it and later rows for the
        // same cell are dropped.
        for ( int i = 0; i < desktopChildren.size(); i++ ) {
            AbsItemInfo absItemInfo = desktopChildren.get(i);
            AbsItem absItem = absItemInfo.absItem;
            int screenIndex = absItemInfo.screenIndex;
            CellRect cellRect;

            if (absItem instanceof CellItem) {
                cellRect = ((CellItem) absItem).getCellRect();

                if (cellRect != null) {
                    // Items that are not CellItems, or have no rect, skip the occupancy check and
                    // are always added.
                    if (!makeOccupied(screenIndex, cellRect.getCellX(), cellRect.getCellY(), cellXCount, cellYCount))
                        continue;
                }
            }

            // The item goes to the panel at its source screen number, which assumes that number is
            // below panelCount.
            Panel panel = (Panel)desktop.getChildAt(screenIndex);
            panel.setGridSize(cellXCount, cellYCount);
            panel.addChild(absItem);
        }

        // The dock always ends with five entries when it had five or more; with fewer, an
        // app-drawer shortcut is appended after the sorted items.
        if (dockChildren.size() < 5) {
            dockChildren.add(new AbsItemInfo(createAppDrawerItem(), -1, 0, launcherKind.getContinerDock()));
        }
        else if (dockChildren.size() > 5) {
            // Removes from the end of the sorted list, so with seven entries the two rightmost are
            // dropped.
            for (int i = dockChildren.size(); i > 5; i--)
                dockChildren.remove(i - 1);
        }

        for ( AbsItemInfo dockAbsItemInfo : dockChildren ) {
            AbsItem absItem = dockAbsItemInfo.absItem;
            dock.addChild(absItem);
        }

        // Each folder child is matched to a parent folder whose source row id equals the child's
        // container value, searching desktop and dock lists.
        for ( AbsItemInfo folderAbsItemInfo : folderChildren ) {
            AbsItem childAbsItem = folderAbsItemInfo.absItem;

            for ( AbsItemInfo parentInfo : desktopChildren ) {
                if ((parentInfo.absItem instanceof Folder) && folderAbsItemInfo.containerId == parentInfo.id) {
                    Folder parentFolder = (Folder) parentInfo.absItem;
                    // Folders nested inside folders are not carried over.
                    if (!(childAbsItem instanceof Folder))
                        parentFolder.addChild(childAbsItem);
                }
            }

            for ( AbsItemInfo parentInfo : dockChildren ) {
                if ((parentInfo.absItem instanceof Folder) && folderAbsItemInfo.containerId == parentInfo.id) {
                    Folder parentFolder = (Folder) parentInfo.absItem;
                    if (!(childAbsItem instanceof Folder))
                        parentFolder.addChild(childAbsItem);
                }
            }
        }

        return workspace;
    }

    /**
     * Runs off the main thread; any throwable from reading or merging is stored and leaves the
     * result null.
     */
    @Override
    protected Workspace doInBackground(final Void... args) {
        Workspace workspace = null;

        try {

            final ItemModels itemModels = getDatas(launcherKind);
            workspace = mergeWorkspaceItems(itemModels);

        } catch (Throwable e) {
            this.errorCause = e;
            e.printStackTrace();
        }

        return workspace;
    }

    /**
     * Runs on the main thread; a null workspace means the import threw, and the stored cause is
     * handed on.
     */
    @Override
    protected void onPostExecute(final Workspace workspace) {
        if (workspace == null)
            listener.onImportFailed(errorCause);
        else {
            listener.onCompleted(workspace);
        }
    }

    /**
     * Builds a dock shortcut that opens this app's app drawer, with its own icon and label.
     */
    private ShortcutItem createAppDrawerItem() {
        LauncherActionsAdapter.Item appDrawerItem = new LauncherActionsAdapter.Item(R.drawable.ic_otherlauncher_appdraw, R.string.action_app_drawer, "com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER");
        final ShortcutItem shortcutItem = appDrawerItem.createShortcut(context);

        return shortcutItem;
    }

    /**
     * Returns true and marks the cell when it was free, false when it was already taken; e.g. two
     * items at column 1, row 2 on screen 0 give true then false.
     */
    private boolean makeOccupied(int screen, int cellX, int cellY, int maxCellX, int maxCellY) {
        boolean isOccupied = false;

        boolean [][] cellXY = occupiedMap.get(screen);

        if (cellXY == null) {
            // The grid is allocated with the panel's column and row counts and starts all false.
            cellXY = (boolean [][]) Array.newInstance(boolean.class, new int [] {maxCellX, maxCellY});
            occupiedMap.put(screen, cellXY);
        }

        if (cellXY[cellX][cellY]) {
            isOccupied = false;
        } else {
            isOccupied = true;
            cellXY[cellX][cellY] = true;
        }

        return isOccupied;
    }

    /**
     * Receives the outcome of one import run on the main thread.
     */
    public static interface Listener {
        void onCompleted(Workspace importedWorkspace);
        void onImportFailed(Throwable errorCause);
    }

    /**
     * Pairs a built item with the source row's id, screen and container so it can be placed on a
     * panel and matched to its parent folder.
     */
    public class AbsItemInfo {
        public final AbsItem absItem;
        public final int id;
        public final int screenIndex;
        public final int containerId;

        public AbsItemInfo(AbsItem absItem, int id, int screenIndex, int containerId) {
            this.id = id;
            this.absItem = absItem;
            this.screenIndex = screenIndex;
            this.containerId = containerId;
        }
    }
}
