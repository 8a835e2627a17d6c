/*
 * Exports the launcher's workspace as a zip archive while filling a caller-supplied XFenrevio tree
 * with matching X nodes. run() creates the workspace, dock and desktop nodes and registers them in
 * itemRefMap. It then writes header values, maps live views by fakeable id, writes display options
 * and wallpaper, and walks the model tree so each mapped item is attached under its parent's X
 * node with its bitmaps written as entries. It finishes with the application list and widget
 * extras. Preview images are rendered on the UI thread through RunOnUISync, and an optional
 * Callback is told about my-icons, screenshots and packages found on the way.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils;
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemUriFactory;
import com.quabevik.aqua.homepackxml.XApplication;
import com.quabevik.aqua.homepackxml.XApplications;
import com.quabevik.aqua.homepackxml.XBuiltInWidget;
import com.quabevik.aqua.homepackxml.XDesktop;
import com.quabevik.aqua.homepackxml.XDisplayOptions;
import com.quabevik.aqua.homepackxml.XDock;
import com.quabevik.aqua.homepackxml.XFolder;
import com.quabevik.aqua.homepackxml.XFenrevio;
import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XItemContainer;
import com.quabevik.aqua.homepackxml.XPanel;
import com.quabevik.aqua.homepackxml.XRestrictable;
import com.quabevik.aqua.homepackxml.XRestrictableItem;
import com.quabevik.aqua.homepackxml.XRestrictableItems;
import com.quabevik.aqua.homepackxml.XRestrictableService;
import com.quabevik.aqua.homepackxml.XRestrictableServices;
import com.quabevik.aqua.homepackxml.XShortcut;
import com.quabevik.aqua.homepackxml.XWidget;
import com.quabevik.aqua.homepackxml.XWorkspace;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.WorkspaceDisplayOptions;
import com.quabevik.aqua.launcher.app.error.homepackexport.FilesZipIOException;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.app.service.AllXItemMappers;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.BitmapUtils;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.RunOnUISync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a fenrevio archive to the given file while filling the passed XFenrevio tree in place.
 * Model items are mapped to XItems, and their bitmaps and extra data become zip entries named from
 * the item URIs.
 */
class FilesZipWriter {
    /**
     * Target archive; run() opens it with a new FileOutputStream, so any existing content is
     * replaced.
     */
    private final File file;
    private Context context;
    /**
     * Handler given to RunOnUISync so that view capture and drawable rendering run on the UI
     * thread.
     */
    private Handler uiThreadHandler;
    private AllXItemMappers xItemMappers;
    private XItemUriFactory uriFactory;
    private Workspace workspace;
    private WorkspaceView workspaceView;
    private XFenrevio xhomepack;
    /**
     * Panel screenshots, consumed one per XPanel in traversal order; there must be at least as
     * many files as panels, or Iterator.next() throws NoSuchElementException mid-export.
     */
    private final List<File> screenshots;
    /**
     * Links each model item to its X node. A child is attached by looking up its parent here, and
     * collectAndWriteWidgetConfigs uses it to find the XWidget for each AppWidgetItem.
     */
    private final Map<AbsItem, XItem> itemRefMap = new HashMap<AbsItem, XItem>();
    /**
     * Reset at the start of run() and raised only by writeBitmapWithUri and writeBytesWithUri; the
     * dummy entry is not counted.
     */
    private int addedZipEntryCount;
    /**
     * Extra data per model widget; a null value makes that widget's extra attribute cleared.
     */
    private Map<AppWidgetItem, byte[]> widgetExtraDatas;

    /**
     * Live views keyed by FakeableItem id. It is filled by buildFakeableViews before buildModels
     * so fillFakeDataProperties can capture a widget's on-screen view.
     */
    final Map<Long, View> viewsForFakeables = new HashMap<Long, View>();
    /**
     * Optional listener; when null, events are dropped and getCollectedFakePackages yields null,
     * so the applications node stays empty.
     */
    private Callback callback;

    /**
     * The on* methods fire during the model traversal. getCollectedFakePackages is read only
     * afterwards, in buildFakePackageDatas, so it can return what onNewFakePackage gathered.
     */
    interface Callback {
        void onNewMyIcon(String uri);
        void onNewScreenshot(String uri, File file);
        void onNewFakePackage(String packageName);
        Collection<FakePackageData> getCollectedFakePackages();
    }

    /**
     * Must be set before run() for events to reach the listener.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the arguments and builds the item mappers from the application's IconManager,
     * taking the URI factory from those mappers; no file is touched until run().
     */
    public FilesZipWriter(File file,
                          Context context, Handler uiThreadHandler,
                          WorkspaceView workspaceView, Workspace exportWorkspace,
                          XFenrevio xhomepack, List<File> screenshots, Map<AppWidgetItem, byte[]> widgetExtraDatas) {
        this.file = file;
        this.context = context;
        this.uiThreadHandler = uiThreadHandler;

        IconManager iconManager = LauncherApplication.getInstance().getIconManager();
        this.xItemMappers = new AllXItemMappers(context, iconManager);
        this.uriFactory = xItemMappers.getXItemUriFactory();

        this.workspaceView = workspaceView;
        this.workspace = exportWorkspace;
        this.xhomepack = xhomepack;
        this.screenshots = screenshots;
        this.widgetExtraDatas = widgetExtraDatas;
    }

    /**
     * The steps must run in this order: views before models (previews need them), models before
     * widget configs (XWidgets must exist and be registered), and everything before finish().
     */
    public void run() {
        addedZipEntryCount = 0;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(file));

            XDock xdock = new XDock();
            XDesktop xdesktop = new XDesktop();

            XWorkspace xworkspace = new XWorkspace();
            // These three are registered before traversal so top-level items can find their parent
            // X node; buildModels skips Dock and Desktop, so these prebuilt nodes are the ones
            // used.
            itemRefMap.put(workspace, xworkspace);
            itemRefMap.put(workspace.getDock(), xdock);
            itemRefMap.put(workspace.getDesktop(), xdesktop);
            xworkspace.addChild(xdock);
            xworkspace.addChild(xdesktop);

            xhomepack.addChild(xworkspace);

            // Also creates the restrictable subtree that onNewMyIcon and
            // collectAndWriteWidgetConfigs later append items to.
            initFenrevioVars(xhomepack);

            // Must precede buildModels, since fillFakeDataProperties reads viewsForFakeables.
            buildFakeableViews();

            // Adds the display options node to the workspace after the dock and desktop children.
            buildDisplayOptions(zos);
            buildModels(zos);
            buildFakePackageDatas(zos);

            collectAndWriteWidgetConfigs(xhomepack, widgetExtraDatas, zos);

            // ZipOutputStream.finish() throws a ZipException for an archive with no entries, so a
            // placeholder entry is written when nothing else was.
            if (addedZipEntryCount == 0) {
                addDummyEntryToZip(zos);
            }

            zos.finish();

        } catch (IOException e) {
            // run() declares no checked exception, so the IOException is rethrown wrapped in the
            // unchecked FilesZipIOException; the same type thrown by the helpers passes through
            // unchanged.
            e.printStackTrace();
            throw new FilesZipIOException(e);
        } finally {
            // The stream is closed on success and failure alike, and close errors are ignored; a
            // failed run leaves the partly written file on disk.
            try {
                if (zos != null) zos.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void initFenrevioVars(XFenrevio xhomepack) {
        // Density and the format version are stored as strings; the version is the fixed constant
        // shown.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        xhomepack.setDensityDpi(String.valueOf(density));
        xhomepack.setVersion(String.valueOf(13));

        // The restrictable node holds a services list and an items list; only the services are
        // filled here.
        XRestrictable restrictable = new XRestrictable();
        xhomepack.setRestrictable(restrictable);
        XRestrictableServices services = new XRestrictableServices();
        restrictable.addChild(services);
        XRestrictableItems items = new XRestrictableItems();
        restrictable.addChild(items);

        // Registers the two check services, one per URI scheme, with URLs read from string
        // resources.
        XRestrictableService myicon = new XRestrictableService();
        myicon.setScheme("myicon");
        myicon.setUrl(context.getString(R.string.myicon_content_restrictable_check_url));
        services.addChild(myicon);
        XRestrictableService widgetService = new XRestrictableService();
        widgetService.setScheme("widget-service");
        widgetService.setUrl(context.getString(R.string.widget_content_restrictable_check_url));
        services.addChild(widgetService);
    }

    private void buildFakeableViews() {
        // Walks every view under workspaceView. Views tagged with a FakeableItem are stored by
        // item id, and a later view with the same id replaces an earlier one.
        ViewUtils.forEachView(workspaceView, new ViewUtils.ViewVisitor() {
            @Override
            public void visit(View view) {
                if(view.getTag() instanceof FakeableItem) {
                    FakeableItem fakeableItem = (FakeableItem)view.getTag();
                    viewsForFakeables.put(fakeableItem.getId(), view);
                }
            }
        });
    }

    /**
     * Gathers all XWidgets in the finished tree, then handles each widget that has extra data: a
     * built-in widget gets the data as its extra string plus a restrictable item, while any other
     * widget gets a zip entry named from the extra URI the mapper already set.
     */
    private void collectAndWriteWidgetConfigs(final XFenrevio xhomepack, final Map<AppWidgetItem, byte[]> widgetExtraDatas, ZipOutputStream zos) {
        final Collection<XWidget> widgetItems = new ArrayList<XWidget>();
        // The full tree is traversed, not just itemRefMap, so widgets missing from
        // widgetExtraDatas are also found and cleared by the final loop.
        XItemTreeUtils.traverse(xhomepack, new XItemTreeUtils.OnTraverseListener() {
            @Override
            public void onTravel(XItemTreeUtils.TraverseContext ctx, XItem xitem) {
                if(xitem instanceof XWidget)
                    widgetItems.add((XWidget)xitem);
            }
        });

        if(!widgetExtraDatas.isEmpty()) {
            for(AppWidgetItem widget : widgetExtraDatas.keySet()) {
                byte[] extra = widgetExtraDatas.get(widget);
                XWidget xwidget = (XWidget)itemRefMap.get(widget);
                if(extra != null) {
                    if(xwidget instanceof XBuiltInWidget) {
                        // Decoded with the platform default charset.
                        String extraValue = new String(extra);
                        xwidget.setExtra(extraValue);
                        XRestrictableItem item = new XRestrictableItem();
                        item.setUri(extraValue);
                        xhomepack.getRestrictable().getItems().addChild(item);
                    } else {
                        // The entry name is the first segment of the XWidget's existing extra URI,
                        // so the mapper must have set that URI.
                        writeBytesWithUri(extra, xwidget.getExtra(), zos);
                    }

                    // Handled widgets are removed so the final loop leaves their extra in place.
                    widgetItems.remove(xwidget);
                } else {
                    // A null data value clears the extra immediately.
                    xwidget.setExtra(null);
                }
            }
        }

        // Every widget not handled above, including those absent from widgetExtraDatas, ends with
        // no extra attribute.
        for(XWidget xwidget : widgetItems) {
            xwidget.setExtra(null);
        }
    }

    private void buildDisplayOptions(ZipOutputStream zos) {
        // The options the workspace shows, as stored in the preferences.
        WorkspaceDisplayOptions displayOptions = new WorkspaceDisplayOptions();
        displayOptions.loadFromPrefs(context);

        XDisplayOptions xdisplayOptions = new XDisplayOptions();
        // The node is attached before its attributes are set; since the tree holds the same
        // object, the later setters still apply.
        xhomepack.getWorkspace().addChild(xdisplayOptions);
        // Each flag is written as the string "true" or "false".
        xdisplayOptions.setStatusbar(String.valueOf(displayOptions.isStatusbarShown()));
        xdisplayOptions.setIndicator(String.valueOf(displayOptions.isIndicatorShown()));
        xdisplayOptions.setDock(String.valueOf(displayOptions.isDockShown()));
        xdisplayOptions.setLabel(String.valueOf(displayOptions.isLabelShown()));
        xdisplayOptions.setCycle(String.valueOf(displayOptions.isCycleMode()));

        int displayMode = displayOptions.getDisplayMode();
        // Only display mode 0 exports the wallpaper; with any other mode, or with no wallpaper
        // bitmap, neither the attribute nor an entry is written.
        if(displayMode == 0) {
            Bitmap wallpaperBitmap = getWallPaperBitmap();
            if(wallpaperBitmap != null) {
                // A fresh common-file URI names the wallpaper, and its first segment becomes the
                // entry name.
                xdisplayOptions.setWallpaper(uriFactory.getNextCommonFileUri().toString());
                writeBitmapWithUri(wallpaperBitmap, xdisplayOptions.getWallpaper(), zos, Bitmap.CompressFormat.PNG, 100);
            }
        }
    }

    private void buildFakePackageDatas(ZipOutputStream zos) {
        // The applications node is always added, even when there is no callback or no package.
        XApplications xapps = new XApplications();
        xhomepack.addChild(xapps);

        Collection<FakePackageData> fakePackageDatas = getCollectedFakePackages();
        if (fakePackageDatas != null) {
            for (FakePackageData fakePackageData : fakePackageDatas) {
                XApplication xapp = new XApplication();
                xapp.setPackageName(fakePackageData.getPackageName());
                xapp.setLabel(fakePackageData.getLabel());
                // Stored as the strings "true" or "false", matching the other boolean attributes.
                xapp.setSystem(fakePackageData.isSystemApp()? "true" : "false");
                xapps.addChild(xapp);
            }
        }
    }

    private void buildModels(final ZipOutputStream zos) {
        // The traversal must visit a parent before its children, because each item is attached by
        // looking up its parent in itemRefMap.
        ModelTreeUtil.traverse(workspace, new ModelTreeUtil.OnTraverseListener() {
            // One iterator per buildModels call, so screenshots are consumed exactly once, in
            // panel order.
            Iterator<File> screenshotIterator = screenshots.iterator();
            @Override
            public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
                // Items with no X form are skipped entirely: nothing is written, reported or
                // registered for them.
                XItem xitem = xItemMappers.createXItem(item);
                if(xitem == null)
                    return;

                if(xitem instanceof XPanel) {
                    XPanel xPanel = (XPanel) xitem;
                    // Pairs this panel's screenshot URI with the next file; the file itself goes
                    // only to the callback.
                    onNewPanelScreenshot(xPanel.getScreenshot(), screenshotIterator.next());
                    // The panel background is reported like a my-icon URI; a null background is
                    // ignored.
                    onNewMyIcon(xPanel.getBackground());
                } else if(xitem instanceof XShortcut) {
                    ShortcutItem shortcutItem = (ShortcutItem) item;
                    XShortcut xshortcut = (XShortcut) xitem;
                    // Icon URIs come from the mapper. An entry is written only when the icon is a
                    // BitmapIcon, so for other icon kinds the URI is kept but no entry is written.
                    String originalIconUri = xshortcut.getOriginalIcon();
                    String customIconUri = xshortcut.getCustomIcon();
                    if(originalIconUri != null) {
                        Icon originalIcon = shortcutItem.getOriginalIcon();
                        if(originalIcon instanceof Icon.BitmapIcon) {
                            Bitmap bitmap = ((Icon.BitmapIcon)originalIcon).getBitmap();
                            writeBitmapWithUri(bitmap, originalIconUri, zos, Bitmap.CompressFormat.PNG, 100);
                        }
                    }
                    if(customIconUri != null) {
                        Icon customIcon = shortcutItem.getCustomIcon();
                        if(customIcon instanceof Icon.BitmapIcon) {
                            Bitmap bitmap = ((Icon.BitmapIcon)customIcon).getBitmap();
                            writeBitmapWithUri(bitmap, customIconUri, zos, Bitmap.CompressFormat.PNG, 100);
                        }
                        // The custom icon URI is reported even when no bitmap entry was written
                        // for it.
                        onNewMyIcon(customIconUri);
                    }

                    fillFakeDataProperties(xshortcut, shortcutItem, zos);
                } else if(xitem instanceof XWidget) {
                    XWidget xwidget = (XWidget)xitem;
                    AppWidgetItem appWidgetItem = (AppWidgetItem)item;
                    fillFakeDataProperties(xwidget, appWidgetItem, zos);
                } else if(xitem instanceof XFolder) {
                    XFolder xfolder = (XFolder)xitem;
                    Folder folder = (Folder)item;

                    Icon bgIcon = folder.getBgIcon();
                    if(bgIcon instanceof Icon.BitmapIcon) {
                        Bitmap bitmap = ((Icon.BitmapIcon)bgIcon).getBitmap();
                        // The entry name comes from the URI the mapper set on the XFolder.
                        writeBitmapWithUri(bitmap, xfolder.getBgIcon(), zos, Bitmap.CompressFormat.PNG, 100);
                    }

                    onNewMyIcon(xfolder.getBgIcon());

                    fillFakeDataProperties(xfolder, folder, zos);
                }

                // add to package collector.
                if(item instanceof FakeableItem) {
                    // find appPackageName for the fake item
                    String appPackageName = null;
                    if(FakeableItemUtils.isFake(item)) {
                        appPackageName = FakeableItemUtils.getFakeItemAppPackageName(item);
                    } else if(item instanceof ShortcutItem && ((ShortcutItem)item).isApplication()) {
                        ShortcutItem shortcutItem = (ShortcutItem)item;
                        appPackageName = shortcutItem.getApplicationData().getComponentName().getPackageName();
                    } else if(item instanceof AppWidgetItem) {
                        AppWidgetItem appWidgetItem = (AppWidgetItem)item;
                        appPackageName = appWidgetItem.getProviderName().getPackageName();
                    }

                    if (appPackageName != null) {
                        onNewFakePackage(appPackageName);
                    }
                }

                // Dock and Desktop already have prebuilt nodes registered in run(), so the node
                // mapped here is discarded.
                if(item instanceof Dock || item instanceof Desktop) {
                    return;
                }

                // Registered before its children are visited, so they can find this node as their
                // parent.
                itemRefMap.put(item, xitem);

                AbsItem parentItem = (AbsItem) item.getParent();
                // The parent's node must be a container; the cast fails otherwise.
                XItemContainer xParentItem = (XItemContainer) itemRefMap.get(parentItem);

                xParentItem.addChild(xitem);
            }
        });
    }

    /**
     * Only widgets, folders and shortcuts get previews. A folder is no FakeableItem and has no fake
     * data.
     */
    private void fillFakeDataProperties(XItem targetXItem, AbsItem targetItem, ZipOutputStream zos) {
        // Other X types have no preview attributes; this guard keeps the preview helpers from
        // reaching their IllegalArgumentException branches.
        if(!(targetXItem instanceof XWidget || targetXItem instanceof XFolder || targetXItem instanceof XShortcut))
            return;

        // With stored fake data, its icon and saved preview geometry are reused. Without it, the
        // preview is rendered from the live view or drawable and always trimmed.
        FakeItemData fakeData = targetItem instanceof FakeableItem ? ((FakeableItem)targetItem).getFakeData() : null;
        String previewUri = getPreviewNameFromXItem(targetXItem);
        Bitmap bitmap = null;
        int previewWidth = 0;
        int previewHeight = 0;
        int previewOffsetX = 0;
        int previewOffsetY = 0;
        boolean needTrimBitmap = false;
        if(fakeData != null) {
            bitmap = fakeData.getIcon();
            previewWidth = fakeData.getPreviewWidth();
            previewHeight = fakeData.getPreviewHeight();
            previewOffsetX = fakeData.getPreviewOffsetX();
            previewOffsetY = fakeData.getPreviewOffsetY();

            // The stored bitmap is trimmed only when a width or height is missing; otherwise the
            // saved size and offsets are kept as they are.
            if(bitmap != null && (previewWidth == 0 || previewHeight == 0)) {
                needTrimBitmap = true;
            }

        } else {
            needTrimBitmap = true;
            if(targetItem instanceof AppWidgetItem) {
                // The view was recorded by buildFakeableViews; a missing or not yet laid out view
                // yields a null bitmap.
                View appwidgetView = viewsForFakeables.get(targetItem.getId());
                bitmap = createFakeImageOfView(appwidgetView);
            } else if(targetItem instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem)targetItem;
                bitmap = createFakeIcon(shortcutItem.getIcon());
            } else if(targetItem instanceof Folder) {
                Folder folder = (Folder)targetItem;
                bitmap = createFakeIcon(folder.getBgIconDrawable());
            }
        }

        if(bitmap != null) {
            // Width and height record the size before trimming, and the offsets come from
            // offsetHolder. For example, a 100x80 capture always records 100 and 80, whatever size
            // the trimmed bitmap ends up.
            if(needTrimBitmap) {
                previewWidth = bitmap.getWidth();
                previewHeight = bitmap.getHeight();
                int[] offsetHolder = new int[2];
                bitmap = BitmapUtils.createTrimmedBitmap(bitmap, offsetHolder);
                previewOffsetX = offsetHolder[0];
                previewOffsetY = offsetHolder[1];
            }

            // The entry name is taken from the preview URI already set by the mapper.
            writeBitmapWithUri(bitmap, previewUri, zos, Bitmap.CompressFormat.PNG, 100);
            setPreviewSizeAndOffsetToXItem(targetXItem, previewWidth, previewHeight, previewOffsetX, previewOffsetY);
        } else {
            // With no bitmap, the preview name is cleared and the size and offset attributes are
            // left untouched.
            setPreviewNameToXItem(targetXItem, null);
        }

        if(targetXItem instanceof XShortcut) {
            XShortcut xshortcut = (XShortcut)targetXItem;
            ShortcutItem shortcutItem = (ShortcutItem)targetItem;
            // Stored fake data decides the system app kind. Otherwise a kind is looked up only for
            // system application shortcuts, and it stays unset when none is found.
            FakeItemData.SystemAppKind systemAppKind = null;
            if(fakeData != null) {
                systemAppKind = fakeData.getSystemAppKind();
            } else if(shortcutItem.isApplication() && shortcutItem.getApplicationData().isSystemApplication()) {
                // Resolved from the shortcut's activity via the PackageManager.
                FakeItemData.SystemAppKind foundKind = FakeItemData.SystemAppKind.findKindFromActivity(context.getPackageManager(), shortcutItem.getApplicationData().getComponentName());
                if(foundKind != null) {
                    systemAppKind = foundKind;
                }
            }
            if (systemAppKind != null) {
                xshortcut.setSystemAppKind(systemAppKind.name());
            }
        }
    }

    /**
     * Copies the same four values onto whichever of the three preview-bearing X types is given;
     * any other type throws.
     */
    private void setPreviewSizeAndOffsetToXItem(XItem xitem, int previewWidth, int previewHeight, int previewOffsetX, int previewOffsetY) {
        if(xitem instanceof XWidget) {
            XWidget xwidget = (XWidget)xitem;
            xwidget.setPreviewWidth(previewWidth);
            xwidget.setPreviewHeight(previewHeight);
            xwidget.setPreviewOffsetX(previewOffsetX);
            xwidget.setPreviewOffsetY(previewOffsetY);
        } else if(xitem instanceof XFolder) {
            XFolder xfolder = (XFolder)xitem;
            xfolder.setPreviewWidth(previewWidth);
            xfolder.setPreviewHeight(previewHeight);
            xfolder.setPreviewOffsetX(previewOffsetX);
            xfolder.setPreviewOffsetY(previewOffsetY);
        } else if(xitem instanceof XShortcut) {
            XShortcut xshortcut = (XShortcut)xitem;
            xshortcut.setPreviewWidth(previewWidth);
            xshortcut.setPreviewHeight(previewHeight);
            xshortcut.setPreviewOffsetX(previewOffsetX);
            xshortcut.setPreviewOffsetY(previewOffsetY);
        } else {
            throw new IllegalArgumentException(xitem.getClass().getName());
        }
    }

    /**
     * Returns the preview URI that the mapper set; only XWidget, XFolder and XShortcut have one.
     */
    private String getPreviewNameFromXItem(XItem xitem) {
        if(xitem instanceof XWidget) {
            return ((XWidget)xitem).getPreview();
        } else if(xitem instanceof XFolder) {
            return ((XFolder)xitem).getPreview();
        } else if(xitem instanceof XShortcut) {
            return ((XShortcut)xitem).getPreview();
        } else {
            throw new IllegalArgumentException(xitem.getClass().getName());
        }
    }

    /**
     * Used with null to drop a preview reference when no image was written.
     */
    private void setPreviewNameToXItem(XItem xitem, String previewUri) {
        if(xitem instanceof XWidget) {
            ((XWidget)xitem).setPreview(previewUri);
        } else if(xitem instanceof XFolder) {
            ((XFolder)xitem).setPreview(previewUri);
        } else if(xitem instanceof XShortcut) {
            ((XShortcut)xitem).setPreview(previewUri);
        } else {
            throw new IllegalArgumentException(xitem.getClass().getName());
        }
    }

    /**
     * The entry name is the URI's first segment, and the bitmap is compressed straight into the
     * open entry. Two URIs with the same first segment make ZipOutputStream throw a
     * duplicate-entry ZipException, which is wrapped here.
     */
    private void writeBitmapWithUri(Bitmap bitmap, String uri, ZipOutputStream zos, Bitmap.CompressFormat format, int quality) {
        final String filename = IconUtils.getFirstSegmentOf(uri);
        ZipEntry ze = new ZipEntry(filename);
        try {
            zos.putNextEntry(ze);
            bitmap.compress(format, quality, zos);
            zos.closeEntry();
            addZipEntryCount();
        } catch (IOException e) {
            e.printStackTrace();
            throw new FilesZipIOException(e);
        }
    }

    /**
     * Writes raw bytes under the same naming rule and counting as writeBitmapWithUri.
     */
    private void writeBytesWithUri(byte[] bytes, String uri, ZipOutputStream zos) {
        final String filename = IconUtils.getFirstSegmentOf(uri);
        ZipEntry ze = new ZipEntry(filename);
        try {
            zos.putNextEntry(ze);
            zos.write(bytes);
            zos.closeEntry();
            addZipEntryCount();
        } catch (IOException e) {
            e.printStackTrace();
            throw new FilesZipIOException(e);
        }
    }

    /**
     * Blocks until the UI thread has captured the view. A null view, or one with zero width or
     * height, gives null and so no preview.
     */
    private Bitmap createFakeImageOfView(final View view) {
        RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap> work = new RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap>() {
            @Override
            public Bitmap onExecuteUIThread() {
                if(view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    return ViewUtils.captureView(view);
                }
                return null;
            }
        };
        return new RunOnUISync(uiThreadHandler).runWork(work);
    }

    private Bitmap createFakeIcon(final Drawable drawable) {
        // Error placeholders and missing drawables produce no preview, and no UI-thread work is
        // posted for them.
        if(drawable instanceof MyIconErrorDrawable || drawable == null) {
            return null;
        }

        RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap> work = new RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap>() {
            @Override
            public Bitmap onExecuteUIThread() {
                return createFakeIconOnMainThread(drawable);
            }
        };
        return new RunOnUISync(uiThreadHandler).runWork(work);
    }

    /**
     * Renders the drawable and scales it down to fit 512x512, keeping its aspect ratio. For
     * example, 1024x768 gives ratios 0.5 and about 0.667; the minimum, 0.5, yields 512x384, with
     * fractions truncated by the int cast.
     */
    private Bitmap createFakeIconOnMainThread(Drawable drawable) {
        Bitmap bitmap = BitmapUtils.createBitmapFromDrawable(drawable);
        if(bitmap.getWidth() > 512 || bitmap.getHeight() > 512) {
            float widhtRatio = 512.0f / bitmap.getWidth();
            float heightRatio = 512.0f / bitmap.getHeight();
            float ratio = Math.min(widhtRatio, heightRatio);
            int width = (int) (bitmap.getWidth() * ratio);
            int height = (int) (bitmap.getHeight() * ratio);

            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private Bitmap getWallPaperBitmap() {
        return LauncherUtils.getWallPaperBitmap(context);
    }

    private void onNewMyIcon(String uri) {
        // Null URIs are ignored. Every other URI goes to the callback, but only fenrevio my-icon
        // URIs become restrictable items, once per call with no de-duplication.
        if (uri != null) {
            if (callback != null) {
                callback.onNewMyIcon(uri);
            }

            if(IconUtils.isMyIconUriString(uri)) {
                XRestrictableItem item = new XRestrictableItem();
                item.setUri(uri);
                xhomepack.getRestrictable().getItems().addChild(item);
            }
        }
    }

    /**
     * Screenshots are passed only to the callback; this writer writes no entry for them, so
     * without a callback the file is not used.
     */
    private void onNewPanelScreenshot(String uri, File file) {
        if (callback != null) {
            callback.onNewScreenshot(uri, file);
        }
    }

    private void onNewFakePackage(String packageName) {
        if (callback != null) {
            callback.onNewFakePackage(packageName);
        }
    }

    private Collection<FakePackageData> getCollectedFakePackages() {
        // Null without a callback, in which case buildFakePackageDatas adds no applications.
        return callback != null? callback.getCollectedFakePackages() : null;
    }

    private void addDummyEntryToZip(ZipOutputStream zos) {
        // The placeholder entry's content is its own name, and it is not counted in
        // addedZipEntryCount.
        String dummyEntryName = "dummy_zipentry";
        ZipEntry ze = new ZipEntry(dummyEntryName);
        try {
            zos.putNextEntry(ze);
            zos.write(dummyEntryName.getBytes());
            zos.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
            throw new FilesZipIOException(e);
        }
    }

    /**
     * Called once after each successful entry write, so run() can tell whether the archive would
     * be empty.
     */
    private void addZipEntryCount() {
        addedZipEntryCount++;
    }
}
