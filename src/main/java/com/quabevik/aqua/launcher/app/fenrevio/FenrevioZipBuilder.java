/*
 * Turns a live launcher workspace into an export archive written to outputFile through one
 * ZipOutputStream. export drives the run: it builds the workspace, dock and desktop nodes, then
 * writes display options, traverses the model with FenrevioExporter, and adds application entries
 * and widget extras. The static helpers writePreview and registerIconUri take the builder as an
 * argument and share its state. xItemsByItem links model items to XML nodes, viewsById holds live
 * views by item id, and animatedSizes collects animated icon sizes until writeAnimated adds them.
 * Bitmaps taken from views or drawables are produced through RunOnUISync with the builder's
 * handler.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import app.fenrevio.ItemConverter;
import app.fenrevio.icons.IconManager;
import app.text.TextBuilders;
import app.util3.CommonUtils2;
import logging.ErrorLogger;
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils;
import app.fenrevio.resource.UriSource;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.aqua.homepackxml.XAnimated;
import com.quabevik.aqua.homepackxml.XAnimatedIcon;
import com.quabevik.aqua.homepackxml.XApplication;
import com.quabevik.aqua.homepackxml.XApplications;
import com.quabevik.aqua.homepackxml.XBuiltInWidget;
import com.quabevik.aqua.homepackxml.XDesktop;
import com.quabevik.aqua.homepackxml.XDisplayOptions;
import com.quabevik.aqua.homepackxml.XDock;
import com.quabevik.aqua.homepackxml.XFolder;
import com.quabevik.aqua.homepackxml.XFenrevio;
import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XRestrictable;
import com.quabevik.aqua.homepackxml.XRestrictableItem;
import com.quabevik.aqua.homepackxml.XRestrictableItems;
import com.quabevik.aqua.homepackxml.XRestrictableService;
import com.quabevik.aqua.homepackxml.XRestrictableServices;
import com.quabevik.aqua.homepackxml.XShortcut;
import com.quabevik.aqua.homepackxml.XWidget;
import com.quabevik.aqua.homepackxml.XWorkspace;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.homepackexport.FilesZipIOException;
import com.quabevik.aqua.launcher.app.error.homepackexport.MyIconNotFoundException;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.BitmapUtils;
import com.quabevik.common.util.RunOnUISync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a fenrevio zip: the XML tree in fenrevio is filled in while bitmaps and widget extras go
 * into the zip as entries. entryCount counts those entries so export can tell when the archive
 * would be empty.
 */
public class FenrevioZipBuilder {
    public Context context;
    public Handler handler;
    public ItemConverter previewHelper;
    public UriSource wallpaperSource;
    public XFenrevio fenrevio;
    public Workspace workspace;
    public WorkspaceView workspaceView;
    /**
     * Live views by model item id; writePreview reads it to render an AppWidgetItem, and a missing
     * id passes a null view on.
     */
    public final Map<Long, View> viewsById = new HashMap<Long, View>();
    /**
     * Model item to XML node. export seeds the workspace, dock and desktop here, and writeWidgets
     * looks each widgetExtras key up and casts the result to XWidget, so every such key must be
     * mapped before it runs.
     */
    public final Map<AbsItem, XItem> xItemsByItem = new HashMap<AbsItem, XItem>();
    /**
     * Extra bytes per widget item; a null value makes writeWidgets clear that widget's extra in
     * the XML.
     */
    public Map<AppWidgetItem, byte[]> widgetExtras;
    public final List<File> files;
    /**
     * Animated icon uri to file length in bytes, filled by checkAnimatedFile and turned into XML
     * by writeAnimated.
     */
    public Map<String, Long> animatedSizes;
    public int entryCount;
    public boolean done = false;
    public final File outputFile;
    /**
     * Optional; while null, icon uris are not reported and writeApplications adds no application
     * entries.
     */
    public ExportCallback callback;

    public interface ExportCallback {
        void addFile(String path, File file);
        void removeFile(String path);
        void putIcons(String iconUri, Map<Icon.MyIcon, String> pathsByType);
        Collection<FakePackageData> getFakePackages();
    }

    /**
     * Needs the LauncherApplication instance for its IconManager. files and widgetExtras are kept
     * by reference, not copied.
     */
    public FenrevioZipBuilder(File outputFile, Context context, Handler handler, WorkspaceView workspaceView, Workspace workspace,
                             XFenrevio fenrevio, List<File> files, Map<AppWidgetItem, byte[]> widgetExtras) {
        super();
        this.outputFile = outputFile;
        this.context = context;
        this.handler = handler;
        IconManager iconManager = LauncherApplication.getInstance2().getIconManager();
        previewHelper = new ItemConverter(context, iconManager);
        wallpaperSource = previewHelper.uriSource;
        this.workspaceView = workspaceView;
        this.workspace = workspace;
        this.fenrevio = fenrevio;
        this.files  = files;
        this.widgetExtras = widgetExtras;
        this.animatedSizes = new HashMap();
    }

    /**
     * Adds one XAnimatedIcon per recorded uri, with the size as a decimal string (a 2048-byte file
     * gives "2048"). With nothing recorded no XAnimated node is added. Only the XML changes; no
     * zip entry is written.
     */
    public final void writeAnimated() {
        if(animatedSizes.size() > 0) {
            XAnimated anim = new XAnimated();

            for(String uri : animatedSizes.keySet()) {
                XAnimatedIcon item = new XAnimatedIcon();
                item.setUri(uri);
                item.setSize(String.valueOf(animatedSizes.get(uri)));
                anim.addChild(item);
            }

            if(anim.getChildCount() > 0) {
                fenrevio.addChild(anim);
            }
        }
    }

    /**
     * A null uri is ignored. Otherwise the callback hears of every uri, but only "myicon" uris
     * become restrictable items. There is no de-duplication, so registering a uri twice adds two
     * items. initFenrevio must have run first, because getRestrictable() is used.
     */
    public static void registerIconUri(FenrevioZipBuilder fenrevioZipBuilder, String uri, Map<Icon.MyIcon, String> pathsByType) {
        if(uri != null) {
            ExportCallback callback = fenrevioZipBuilder.callback;
            if(callback != null) {
                callback.putIcons(uri, pathsByType);
            }

            boolean myicon;
            try {
                Uri parsedUri = Uri.parse(uri);
                myicon = parsedUri.getScheme().equals("myicon");
            } catch (NullPointerException npe) {
                myicon = false;
            }

            if(myicon) {
                XRestrictableItem item = new XRestrictableItem();
                item.setUri(uri);
                fenrevioZipBuilder.fenrevio.getRestrictable().getItems().addChild(item);
            }
        }
    }

    /**
     * Records the byte length of the animated file behind uri. An empty or already recorded uri is
     * skipped. The lookup uses the IconManager-normalized uri, but the size is stored under the
     * uri as given.
     */
    public void checkAnimatedFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        if(animatedSizes.containsKey(uri)) {
            return;
        }

        IconManager iconManager = LauncherApplication.getInstance2().getIconManager();
        String normalizedUri = iconManager.normalizeUri(uri);

        ImageData data = iconManager.dao.findByAnimatedUri(normalizedUri);

        if(data == null) {
            throw new MyIconNotFoundException(uri);
        }

        String path = data.getAnimatedData();
        File animatedFile = new File(path);
        // File.length() is 0 both for an empty file and for a missing one, so either case throws
        // MyIconNotFoundException.
        if(animatedFile.length() == 0) {
            throw new MyIconNotFoundException(uri);
        }

        animatedSizes.put(uri, animatedFile.length());
    }

    /**
     * Writes an entry named "dummy_zipentry" that holds its own name as bytes in the platform
     * default charset; entryCount is not raised.
     */
    public final void writeDummyEntry(ZipOutputStream out) {
        String dummy = "dummy_zipentry";
        final ZipEntry dummyEntry = new ZipEntry(dummy);
        try {
            out.putNextEntry(dummyEntry);
            out.write(dummy.getBytes());
            out.closeEntry();
        } catch (IOException e) {
            ErrorLogger.logException(e);
            throw new FilesZipIOException(e);
        }
    }

    /**
     * Step order matters. The workspace node must be attached before writeDisplayOptions reads
     * fenrevio.getWorkspace(). initFenrevio must come before anything that adds restrictable
     * items. writeWidgets runs after the model traversal because it reads xItemsByItem. On
     * IOException the error is logged and rethrown as FilesZipIOException, and the partly written
     * file stays on disk.
     */
    public void export() {
        ZipOutputStream out = null;
        try {
            // Reset here so a second export on the same builder counts from zero.
            entryCount = 0;
            out = new ZipOutputStream(new FileOutputStream(outputFile));

            XDock dock = new XDock();
            XDesktop desktop = new XDesktop();
            XWorkspace xworkspace = new XWorkspace();

            // These three containers get their XML nodes here rather than from the traversal; the
            // mappings let later lookups by these model items find them.
            xItemsByItem.put(workspace, xworkspace);
            xItemsByItem.put(workspace.getDock(), dock);
            xItemsByItem.put(workspace.getDesktop(), desktop);

            xworkspace.addChild(dock);
            xworkspace.addChild(desktop);
            fenrevio.addChild(xworkspace);

            initFenrevio(fenrevio);
            ViewUtils.forEachView(workspaceView, new CallbackDispatcher(this, 15));

            writeDisplayOptions(out);
            ModelTreeUtil.traverse(workspace, new FenrevioExporter(this, out));
            writeApplications();
            writeWidgets(fenrevio, widgetExtras, out);

            // a zip file needs at least one entry
            if(entryCount == 0) {
                writeDummyEntry(out);
            }

            // writeAnimated touches only the XML, so running it after the empty-archive check does
            // not change that check.
            writeAnimated();
            // finish writes the zip's central directory. The close in finally also runs when a
            // helper throws an unchecked exception such as MyIconNotFoundException.
            out.finish();
        } catch (IOException e) {
            ErrorLogger.logException(e);
            throw new FilesZipIOException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Acts only on widget, folder and shortcut nodes; an item that is no FakeableItem (a folder)
     * has no fake data. With fake data, its stored size and offsets are used unless the source exists
     * and a stored width or height is 0. Without fake data, the bitmap comes from the live view or
     * icon and is always trimmed.
     */
    public static void writePreview(FenrevioZipBuilder fenrevioZipBuilder, XItem xItem, AbsItem item, ZipOutputStream out) {
        if(xItem instanceof XWidget || xItem instanceof XFolder || xItem instanceof XShortcut) {
            FakeItemData fakeData = item instanceof FakeableItem ? ((FakeableItem)item).getFakeData() : null;

            String filepath;
            boolean trim;
            Bitmap source = null;
            int previewWidth = 0;
            int previewHeight = 0;
            int previewOffsetX = 0;
            int previewOffsetY = 0;

            // The preview path must already be set on the XML node; writeBitmap turns it into the
            // zip entry name.
            if(xItem instanceof XWidget) {
                filepath = ((XWidget)xItem).getPreview();
            } else if(xItem instanceof XFolder) {
                filepath = ((XFolder)xItem).getPreview();
            } else if(xItem instanceof  XShortcut) {
                filepath = ((XShortcut)xItem).getPreview();
            } else {
                throw new IllegalArgumentException(xItem.getClass().getName());
            }

            if(fakeData != null) {
                trim = true;
                source = fakeData.getIcon();
                previewWidth = fakeData.getPreviewWidth();
                previewHeight = fakeData.getPreviewHeight();
                previewOffsetX = fakeData.getPreviewOffsetX();
                previewOffsetY = fakeData.getPreviewOffsetY();
                // trim stays true only when there is a fake icon and a stored width or height of
                // 0. For example, stored 0x120 with an icon is trimmed and sized anew, while
                // stored 96x96 keeps all four stored values and the icon as it is.
                if(!(source != null && (previewWidth == 0 || previewHeight == 0))) {
                    trim = false;
                }
            } else {
                if(item instanceof AppWidgetItem) {
                    final View widgetView = fenrevioZipBuilder.viewsById.get(item.getId());
                    // The widget's live view, found by item id, is rendered through RunOnUISync
                    // with the builder's handler, and the result is cast to Bitmap.
                    source = (Bitmap) new RunOnUISync(fenrevioZipBuilder.handler).runWork(new androidx.room.c0_2(widgetView, 15));
                    trim = true;
                } else if(item instanceof ShortcutItem) {
                    source = fenrevioZipBuilder.drawableToBitmap(((ShortcutItem)item).getIcon());
                    trim = true;
                } else if(item instanceof Folder) {
                    source = fenrevioZipBuilder.drawableToBitmap(((Folder)item).getBgIconDrawable());
                    trim = true;
                } else {
                    // Any other model type gets no bitmap, so its preview is dropped below.
                    trim = false;
                }
            }

            if(source != null) {
                if(trim) {
                    // Width and height record the size before trimming, and the offsets come from
                    // the array createTrimmedBitmap fills. A 200x100 source therefore stores 200
                    // and 100 whatever size the trimmed image ends up.
                    previewWidth = source.getWidth();
                    previewHeight = source.getHeight();
                    int[] offset = new int[2];
                    source = BitmapUtils.createTrimmedBitmap(source, offset);

                    previewOffsetX = offset[0];
                    previewOffsetY = offset[1];
                }

                // PNG is lossless, so Bitmap.compress ignores the quality of 100 here.
                fenrevioZipBuilder.writeBitmap(source, filepath, out, Bitmap.CompressFormat.PNG, 100);

                if(xItem instanceof XWidget) {
                    XWidget widget = (XWidget)xItem;
                    widget.setPreviewWidth(previewWidth);
                    widget.setPreviewHeight(previewHeight);
                    widget.setPreviewOffsetX(previewOffsetX);
                    widget.setPreviewOffsetY(previewOffsetY);
                } else if(xItem instanceof XFolder) {
                    XFolder folder = (XFolder)xItem;
                    folder.setPreviewWidth(previewWidth);
                    folder.setPreviewHeight(previewHeight);
                    folder.setPreviewOffsetX(previewOffsetX);
                    folder.setPreviewOffsetY(previewOffsetY);
                } else if(xItem instanceof XShortcut) {
                    XShortcut shortcut = (XShortcut)xItem;
                    shortcut.setPreviewWidth(previewWidth);
                    shortcut.setPreviewHeight(previewHeight);
                    shortcut.setPreviewOffsetX(previewOffsetX);
                    shortcut.setPreviewOffsetY(previewOffsetY);
                } else {
                    throw new IllegalArgumentException(xItem.getClass().getName());
                }
            } else {
                // Without a bitmap the preview path is cleared, so the XML names no entry that was
                // never written.
                if(xItem instanceof XWidget) {
                    ((XWidget)xItem).setPreview(null);
                } else if(xItem instanceof XFolder) {
                    ((XFolder)xItem).setPreview(null);
                } else if(xItem instanceof XShortcut) {
                    ((XShortcut)xItem).setPreview(null);
                } else {
                    throw new IllegalArgumentException(xItem.getClass().getName());
                }
            }

            if(xItem instanceof XShortcut) {
                XShortcut shortcutItem = (XShortcut)xItem;
                // An XShortcut must pair with a ShortcutItem here, or this cast throws
                // ClassCastException.
                ShortcutItem model = (ShortcutItem)item;
                FakeItemData.SystemAppKind systemAppKind = null;

                // Fake data's kind takes precedence. Otherwise a kind is looked up only for
                // application shortcuts of system apps, and a null result leaves the attribute
                // unset.
                if(fakeData != null) {
                    systemAppKind = fakeData.getSystemAppKind();
                } else if (model.isApplication() && model.getApplicationData().isSystemApplication()) {
                    FakeItemData.SystemAppKind kind = FakeItemData.SystemAppKind.findKindFromActivity(fenrevioZipBuilder.context.getPackageManager(), model.getApplicationData().getComponentName());
                    if(kind != null)
                        systemAppKind = kind;
                }

                if(systemAppKind != null) {
                    shortcutItem.setSystemAppKind(systemAppKind.name());
                }
            }
        }
    }

    /**
     * Needs the workspace node already attached to fenrevio. Flags and colours are stored as
     * strings. A wallpaper image is written only in wallpaper mode 0 and only when no live
     * wallpaper is set (getWallpaperInfo() returns null).
     */
    public final void writeDisplayOptions(ZipOutputStream out) {
        AppSettingsState displayOptions = workspaceView.getDisplayOptions();

        XDisplayOptions options = new XDisplayOptions();
        fenrevio.getWorkspace().addChild(options);

        options.setStatusbar(String.valueOf(displayOptions.showIcons));
        options.setIndicator(String.valueOf(displayOptions.showLabels));
        options.setDock(String.valueOf(displayOptions.autoRotate));
        options.setLabel(String.valueOf(displayOptions.fullscreen));
        options.setCycle(String.valueOf(displayOptions.compactMode));
        options.setIconstyle(displayOptions.themeName);
        options.setLabelColor(String.valueOf(displayOptions.columnCount));
        options.setDisplayShadow(String.valueOf(displayOptions.lockLayout));

        if(displayOptions.rowCount == 0) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            Bitmap bitmap = null;

            if(wallpaperInfo == null) {
                Drawable drawable = wallpaperManager.getDrawable();
                if(drawable != null) {
                    if(drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable)drawable).getBitmap();
                    } else {
                        // A non-bitmap drawable is drawn into a new ARGB_8888 bitmap at its
                        // intrinsic size.
                        int w = drawable.getIntrinsicWidth();
                        int h = drawable.getIntrinsicHeight();
                        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, w, h);
                        drawable.draw(canvas);
                    }
                }
            }

            if(bitmap != null) {
                // wallpaperSource must be an ItemConverter.UriProvider. The new uri becomes both
                // the XML value and, through its first path segment, the zip entry name.
                options.setWallpaper(((ItemConverter.UriProvider) wallpaperSource).nextUri().toString());
                writeBitmap(bitmap, options.getWallpaper(), out, Bitmap.CompressFormat.PNG, 100);
            }
        }
    }

    /**
     * Adds an XApplications node even when there is no callback or no fake packages, then one
     * XApplication per fake package, with system written as "true" or "false".
     */
    public final void writeApplications() {
        XApplications root = new XApplications();
        fenrevio.addChild(root);

        Collection<FakePackageData> fakePackages = this.callback != null ? this.callback.getFakePackages() : null;

        if(fakePackages != null) {
            for(FakePackageData data : fakePackages) {
                XApplication application = new XApplication();
                application.setPackageName(data.getPackageName());
                application.setLabel(data.getLabel());
                application.setSystem(data.isSystemApp() ? "true" : "false");
                root.addChild(application);
            }
        }
    }

    /**
     * Gives each XWidget in the tree either its extra or a null extra. Widgets are first gathered
     * from the whole tree into the list handed to WidgetCollector. Each widget handled by a
     * non-null entry in widgetExtras is removed from that list, and every widget left over,
     * including those with no entry at all, gets a null extra.
     */
    public final void writeWidgets(XFenrevio xFenrevio, Map<AppWidgetItem, byte[]> widgetExtras, ZipOutputStream out) {
        final List<XWidget> widgets = new ArrayList();
        final WidgetCollector collector = new WidgetCollector(widgets);
        XItemTreeUtils.traverse(xFenrevio, collector);

        if(widgetExtras.isEmpty() == false) {
            for(AppWidgetItem modelItem : widgetExtras.keySet()) {
                final byte[] extra = widgetExtras.get(modelItem);
                XWidget widget = (XWidget)xItemsByItem.get(modelItem);

                if(extra != null) {
                    // Built-in widgets store the bytes as a string in the platform default
                    // charset, both as the extra and as a restrictable item uri, and no zip entry
                    // is written for them.
                    if(widget instanceof XBuiltInWidget) {
                        String jsonData = new String(extra);
                        widget.setExtra(jsonData);
                        XRestrictableItem restrictableItem = new XRestrictableItem();
                        restrictableItem.setUri(jsonData);
                        fenrevio.getRestrictable().getItems().addChild(restrictableItem);
                    } else {
                        // The entry name is taken from the extra the XML node already holds, so
                        // that value must be set before this runs. Two widgets with the same first
                        // segment make putNextEntry throw ZipException for the duplicate name,
                        // which is rethrown as FilesZipIOException.
                        String name = CommonUtils2.getFirstPathSegment(widget.getExtra());
                        final ZipEntry extraEntry = new ZipEntry(name);

                        try {
                            out.putNextEntry(extraEntry);
                            out.write(extra);
                            out.closeEntry();
                            entryCount++;
                        } catch (IOException e) {
                            ErrorLogger.logException(e);
                            throw new FilesZipIOException(e);
                        }
                    }

                    widgets.remove(widget);
                } else {
                    widget.setExtra(null);
                }
            }
        }

        for (XWidget xWidget : widgets) {
            xWidget.setExtra(null);
        }
    }

    /**
     * Compresses straight into an open entry named by CommonUtils2.getFirstPathSegment of
     * filepath, and counts it in entryCount.
     */
    public final void writeBitmap(Bitmap bitmap, String filepath, ZipOutputStream out, Bitmap.CompressFormat compressFormat, int quality) {
        try {
            final ZipEntry extraEntry = new ZipEntry(CommonUtils2.getFirstPathSegment(filepath));
            out.putNextEntry(extraEntry);
            bitmap.compress(compressFormat, quality, out);
            out.closeEntry();
            entryCount++;
        } catch (IOException e) {
            ErrorLogger.logException(e);
            throw new FilesZipIOException(e);
        }
    }

    /**
     * Returns null for null, MyIconErrorDrawable and ColorDrawable, which makes writePreview drop
     * the preview. Any other drawable is converted by a PreviousItemsHandler run through
     * RunOnUISync with the builder's handler.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable instanceof MyIconErrorDrawable || drawable instanceof ColorDrawable || drawable == null) {
            return null;    // ignore
        }

        return (Bitmap) new RunOnUISync(handler).runWork(new PreviousItemsHandler(this, drawable));
    }

    /**
     * Sets the density as a decimal string (480 dpi gives "480") and the version as "16". It then
     * builds the restrictable node with a services child followed by an items child; items added
     * later through getRestrictable().getItems() rely on this node.
     */
    public final void initFenrevio(XFenrevio fenrevio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        fenrevio.setDensityDpi(String.valueOf(metrics.densityDpi));
        fenrevio.setVersion(String.valueOf(16));

        XRestrictable restrictable = new XRestrictable();
        fenrevio.setRestrictable(restrictable);

        XRestrictableServices services = new XRestrictableServices();
        restrictable.addChild(services);
        restrictable.addChild(new XRestrictableItems());

        XRestrictableService myiconService = new XRestrictableService();
        myiconService.setScheme("myicon");
        // The two services map the myicon and widget-service schemes to the client hosts: plain
        // http for myicon, and https with a fixed API path for widgets.
        myiconService.setUrl(TextBuilders.startBuilder("http://").append(LauncherApplication.getInstance2().getHomepackbuzzClient().apiHost).toString());
        services.addChild(myiconService);

        XRestrictableService widgetService = new XRestrictableService();
        widgetService.setScheme("widget-service");
        widgetService.setUrl("https://" + LauncherApplication.getInstance2().getWidgetClient().apiHost + "/api/getWidgetRestrictInfo");
        services.addChild(widgetService);
    }
}
