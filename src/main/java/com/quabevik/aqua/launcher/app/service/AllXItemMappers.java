/*
 * Converts launcher model items (panels, widgets, shortcuts, folders, dock and desktop) to XML
 * item objects and back, by looking up a mapper registered under the exact runtime class of the
 * input. Each mapper instance serves both directions, since it is stored under both its XML class
 * and its model class. Exports share one XItemUriFactoryImpl whose counters hand out numbered file
 * and screenshot URIs, so the numbers depend on the order items are exported. Imports build the
 * model item first, then, for a fakeable shortcut or widget, attach FakeItemData built from the
 * component, version, preview image and sizes read through the XFenrevioContext.
 */
package com.quabevik.aqua.launcher.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.appwidget.WidgetUtil;
import com.quabevik.appwidget.database.WidgetUris;
import com.quabevik.aqua.homepackbuzz.client.legacy.XFenrevioContext;
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemUriFactory;
import com.quabevik.aqua.homepackxml.XBuiltInWidget;
import com.quabevik.aqua.homepackxml.XDesktop;
import com.quabevik.aqua.homepackxml.XDock;
import com.quabevik.aqua.homepackxml.XFolder;
import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XPanel;
import com.quabevik.aqua.homepackxml.XShortcut;
import com.quabevik.aqua.homepackxml.XWidget;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.util.BitmapUtils;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class AllXItemMappers {
    /**
     * Keyed by exact class, because lookups use getClass(); a subclass that is not registered gets
     * no mapper, and both create methods then return null.
     */
    private final Map<Class<?>, XItemMapper<?, ?>> itemMappers;
    /**
     * One factory for the lifetime of this object; its counters never reset, so a second export
     * through the same instance continues the numbering of the first.
     */
    private XItemUriFactory uriFactory;
    private Context context;
    /**
     * Scratch buffer reused by each trimming call; createTrimmedBitmap fills it, and the two
     * entries are read right after as the X and Y offsets.
     */
    private int[] previewOffset = new int[2];

    public AllXItemMappers(final Context context, final IconManager iconManager) {
        this.itemMappers = new HashMap<Class<?>, XItemMapper<?, ?>>();
        this.uriFactory = new XItemUriFactoryImpl(iconManager);
        this.context = context;

        // Must run after the map is created, since it fills it.
        initMappers();
    }

    public XItemUriFactory getXItemUriFactory() {
        return uriFactory;
    }

    private void initMappers() {
        XPanelItemMapper panelItemMapper = new XPanelItemMapper();
        itemMappers.put(XPanel.class, panelItemMapper);
        // The same instance is stored under both classes, so createXItem and createAbsItem reach
        // one mapper for a given kind.
        itemMappers.put(Panel.class, panelItemMapper);

        XWidgetItemMapper widgetItemMapper = new XWidgetItemMapper();
        itemMappers.put(XWidget.class, widgetItemMapper);
        // Registered separately because XBuiltInWidget is a subtype of XWidget and the exact-class
        // lookup would not find the XWidget entry for it.
        itemMappers.put(XBuiltInWidget.class, widgetItemMapper);
        itemMappers.put(AppWidgetItem.class, widgetItemMapper);

        XShortcutItemMapper shortcutItemMapper = new XShortcutItemMapper();
        itemMappers.put(XShortcut.class, shortcutItemMapper);
        itemMappers.put(ShortcutItem.class, shortcutItemMapper);


        XFolderItemMapper folderItemMapper = new XFolderItemMapper();
        itemMappers.put(XFolder.class, folderItemMapper);
        itemMappers.put(Folder.class, folderItemMapper);

        XDockItemMapper dockItemMapper = new XDockItemMapper();
        itemMappers.put(XDock.class, dockItemMapper);
        itemMappers.put(Dock.class, dockItemMapper);

        XDesktopItemMapper dekstopItemMapper = new XDesktopItemMapper();
        itemMappers.put(XDesktop.class, dekstopItemMapper);
        itemMappers.put(Desktop.class, dekstopItemMapper);
    }

    /**
     * Converts one launcher item class to its XML item and back.
     */
    abstract static class XItemMapper<A extends AbsItem, X extends XItem> {
        /**
         * Implementations may draw URIs from the factory, each draw advancing its counters.
         */
        public abstract X createXItem(XItemUriFactory uriFactory, A absItem);

        public abstract A createAbsItem(Context context, X xItem, XFenrevioContext xContext);
    }

    /**
     * The raw mapper type lets the model item pass without the generic pairing, which the map
     * cannot keep; a null item throws NullPointerException at getClass(), and an unregistered
     * class returns null.
     */
    @SuppressWarnings("unchecked")
    public XItem createXItem(AbsItem item) {
        @SuppressWarnings("rawtypes")
        XItemMapper mapper = itemMappers.get(item.getClass());
        return mapper == null ? null : mapper.createXItem(uriFactory, item);
    }

    /**
     * Returns null when no mapper exists; otherwise the built item also gets its fake data from
     * the same XML item before it is returned.
     */
    @SuppressWarnings("unchecked")
    public AbsItem createAbsItem(XItem item, XFenrevioContext xContext) {
        @SuppressWarnings("rawtypes")
        XItemMapper mapper = itemMappers.get(item.getClass());
        AbsItem createdItem = null;
        if (mapper != null) {
            createdItem = mapper.createAbsItem(context, item, xContext);
            fillFakeData(item, createdItem, context, xContext);
        }
        return createdItem;
    }
    
    /**
     * The casts rely on the mapper pairing: a ShortcutItem can only come from the XShortcut
     * mapper, and an AppWidgetItem only from an XWidget or XBuiltInWidget. Items that are not
     * FakeableItem are left untouched.
     */
    private void fillFakeData(XItem xitem, AbsItem item, Context context, XFenrevioContext xContext) {
        if (item instanceof FakeableItem) {
            ComponentName cmpName = null;
            FakeItemData fakeData = null;
            
            if (item instanceof ShortcutItem) {
                XShortcut xshortcut = (XShortcut)xitem;
                ShortcutItem shortcutItem = (ShortcutItem)item;
                String cmpVersion = xshortcut.getComponentVersion();
                
                String componentString = xshortcut.getComponent();
                if (componentString != null) {
                    // The short "package/class" form written on export; a string that does not
                    // parse gives a null component.
                    cmpName = ComponentName.unflattenFromString(componentString);
                }
                
                // Shortcuts pass their custom icon and system app kind but no extra URI.
                fakeData = createFakeItemData(context, xContext, cmpName, cmpVersion
                        , shortcutItem.getCustomIcon()
                        , xshortcut.getPreview(), xshortcut.getPreviewWidth(), xshortcut.getPreviewHeight()
                        , xshortcut.getPreviewOffsetX(), xshortcut.getPreviewOffsetY()
                        , null, xshortcut.getSystemAppKind());
                shortcutItem.setFakeData(fakeData);
            } else if (item instanceof AppWidgetItem) {
                AppWidgetItem widgetItem = (AppWidgetItem)item;
                XWidget xwidget = (XWidget)xitem;
                
                // The provider name comes from the item just built, which was parsed from the same
                // XML provider string; widgets pass the extra URI but no icon or app kind.
                fakeData = createFakeItemData(context, xContext, widgetItem.getProviderName(), xwidget.getProviderVersion()
                        , null, xwidget.getPreview(), xwidget.getPreviewWidth(), xwidget.getPreviewHeight()
                        , xwidget.getPreviewOffsetX(), xwidget.getPreviewOffsetY()
                        , xwidget.getExtra(), null);
                widgetItem.setFakeData(fakeData);
            }
        }
    }
    
    /**
     * Any Exception thrown inside returns the partly filled object, so fields set before the
     * failure are kept; for example, an unknown app kind still returns data with component,
     * version and preview set.
     */
    private FakeItemData createFakeItemData(Context context, XFenrevioContext xContext, ComponentName cmpName
            , String cmpVersion, Icon icon, String previewFilename, int previewWidth, int previewHeight
            , int previewOffsetX, int previewOffsetY, String extraUri, String systemAppKind) {
        FakeItemData fakeData = new FakeItemData();
        try {
            
            fakeData.setAppComponentName(cmpName);
            // A non-numeric version such as "1.2" throws NumberFormatException and leaves the
            // version unset, while "12" sets 12.
            if (cmpVersion != null) {
                try {
                    fakeData.setAppCmpVersion(Integer.valueOf(cmpVersion));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (extraUri != null) {
                // A service URI is stored as its own bytes, in the platform default charset; any
                // other value names a common file whose whole contents are stored.
                if (WidgetUris.isServiceUri(extraUri)) {
                    fakeData.setExtraDatas(extraUri.getBytes());
                } else {
                    fakeData.setExtraDatas(xContext.getBytesFromInputStream(xContext.getCommonFile(extraUri)));
                }
            }
            if (previewFilename != null) {
                final int density = context.getResources().getDisplayMetrics().densityDpi;
                Bitmap previewBitmap = xContext.getScaledBitmapFromStream(xContext.getCommonFile(previewFilename), density);
                // Packs older than version 6 take sizes from the decoded bitmap and compute
                // offsets by trimming it. The else branch also runs when decoding returns null,
                // and then uses the sizes and offsets written in the XML.
                if (previewBitmap != null && xContext.getFenrevioVersion() < 6) {
                    // Width and height are those of the untrimmed bitmap, recorded before
                    // trimming.
                    fakeData.setPreviewWidth(previewBitmap.getWidth());
                    fakeData.setPreviewHeight(previewBitmap.getHeight());

                    try {
                        previewBitmap = BitmapUtils.createTrimmedBitmap(previewBitmap, previewOffset);
                        fakeData.setPreviewOffsetX(previewOffset[0]);
                        fakeData.setPreviewOffsetY(previewOffset[1]);
                    } catch (OutOfMemoryError e) {
                    }
                }
                else {
                    final int fenrevioDensity = xContext.getHomeapckDensity();

                    // Values in the XML are stated at the pack's density and are converted to the
                    // device's density before they are stored.
                    previewOffsetX = BitmapUtils.convertDimensition(fenrevioDensity, density, previewOffsetX);
                    previewOffsetY = BitmapUtils.convertDimensition(fenrevioDensity, density, previewOffsetY);
                    previewWidth = BitmapUtils.convertDimensition(fenrevioDensity, density, previewWidth);
                    previewHeight = BitmapUtils.convertDimensition(fenrevioDensity, density, previewHeight);

                    fakeData.setPreviewOffsetX(previewOffsetX);
                    fakeData.setPreviewOffsetY(previewOffsetY);
                    fakeData.setPreviewWidth(previewWidth);
                    fakeData.setPreviewHeight(previewHeight);
                }

                // May be null when the file could not be decoded.
                fakeData.setIcon(previewBitmap);
            }

            if (systemAppKind != null){
                // valueOf needs the exact constant name; any other string throws, and the outer
                // catch returns the data built so far.
                fakeData.setSystemAppKind(FakeItemData.SystemAppKind.valueOf(systemAppKind));
            }
            
            return fakeData;
        } catch (Exception e) {
            e.printStackTrace();
            return fakeData;
        }
    }




    /**
     * Format "x,y,spanX,spanY", e.g. a cell at 1,2 spanning 2 by 1 gives "1,2,2,1";
     * parseCellrectString reads the same order.
     */
    private static String getCellRectString(CellRect cr) {
        return cr.getCellX() + "," + cr.getCellY() + "," + cr.getSpanX() + "," + cr.getSpanY();
    }
    
    private static CellRect parseCellrectString(String cellRectString) {
        // Fewer than four parts or a non-number throws, and the exception propagates out of
        // createAbsItem.
        String[] numbres = cellRectString.split(",");
        return new CellRect(Integer.parseInt(numbres[0]), Integer.parseInt(numbres[1]), Integer.parseInt(numbres[2]), Integer.parseInt(numbres[3]));
    }

    
    /**
     * Returns null for a null icon or an unhandled subtype. A bitmap icon only reserves the next
     * numbered file URI, so its position in the export order decides the file id.
     */
    private static String getXIconString(Icon icon, XItemUriFactory uriFactory) {
        String iconUri = null;
        if (icon instanceof Icon.MyIcon) {
            iconUri = uriFactory.getMyIconUri(((Icon.MyIcon)icon).getUri()).toString(); 
        } else if (icon instanceof Icon.ResourceIcon) {
            Icon.ResourceIcon resIcon = ((Icon.ResourceIcon)icon);
            iconUri = uriFactory.getResUri(resIcon.getPackageName(), resIcon.getResourceName()).toString();
        } else if (icon instanceof Icon.BitmapIcon) {
            iconUri = uriFactory.getNextCommonFileUri().toString();
        } else if (icon instanceof Icon.TransparentIcon) {
            iconUri = uriFactory.getTransparentIconUri().toString();
        }
        return iconUri;
    }
    
    private static Icon getIconFromXItem(Context context, String uriString, XFenrevioContext xContext) {
        // Null or empty input means the XML had no icon.
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        
        Icon icon = null;
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            // The first path segment is the common file name, e.g. the id 0 from a URI built by
            // getNextCommonFileUri; a missing file yields no icon.
            String filename = uri.getPathSegments().get(0);
            InputStream is = xContext.getCommonFile(filename);
            if (is != null) {
                Bitmap bitmap = xContext.getScaledBitmapFromStream(is, density);
                icon = new Icon.BitmapIcon(bitmap);
            }
        } else if (scheme.equals("res") || scheme.equals("transparent") || scheme.equals("myicon") || scheme.equals("image")) {
            // Schemes not listed here, such as theme or scr, yield null.
            icon = IconUtils.iconFromUri(uri);
        }
        return icon;
    }

    /**
     * Counters start at 0 and post-increment, so the first screenshot URI carries id 0 and the
     * next 1; screenshot and file ids are counted independently.
     */
    class XItemUriFactoryImpl implements XItemUriFactory {
        int screenshotId = 0;
        int imageId = 0;
        int commonFileId = 0;

        IconManager iconManager;

        public XItemUriFactoryImpl(IconManager iconManager) {
            super();
            this.iconManager = iconManager;
        }

        public Uri getNextScreenshotUri() {
            return new Uri.Builder().scheme("scr").appendPath(getNextScreenshotId() + "").build();
        }

        public Uri getNextCommonFileUri() {
            return new Uri.Builder().scheme("file").appendPath(getNextCommonFileId() + "").build();
        }

        private int getNextScreenshotId() {
            return screenshotId++;
        }

        private int getNextCommonFileId() {
            return commonFileId++;
        }

        public Uri getResUri(String packageName, String resourceName) {
            return new Uri.Builder().scheme("res").appendPath(packageName).appendPath(resourceName).build();
        }

        @Override
        public Uri getThemeUri(String resourceName) {
            return new Uri.Builder().scheme("theme").appendPath(resourceName).build();
        }

        public Uri getMyIconUri(Uri originUri) {
            // Returned unchanged, so a MyIcon keeps its own URI in the XML.
            return originUri;
        }

        public Uri getTransparentIconUri() {
            // Carries only the scheme; on import it goes to IconUtils.iconFromUri.
            return new Uri.Builder().scheme("transparent").build();
        }
    }

    class XPanelItemMapper extends XItemMapper<Panel, XPanel> {
        @Override
        public XPanel createXItem(XItemUriFactory uriFactory, Panel absItem) {
            XPanel xpanel = new XPanel();
            // Each exported panel takes the next screenshot id, so panels are numbered in export
            // order.
            xpanel.setScreenshot(uriFactory.getNextScreenshotUri().toString());
            // Columns then rows, e.g. a 4 by 5 grid gives "4,5", split back in the same order on
            // import.
            xpanel.setGrid(absItem.getNumXCells() + "," + absItem.getNumYCells());
            xpanel.setBackground(getXIconString(absItem.getBackground(), uriFactory));
            xpanel.setInMargin(String.valueOf(absItem.getInMargin()));
            xpanel.setOutMargin(String.valueOf(absItem.getOutMargin()));
            return xpanel;
        }

        @Override
        public Panel createAbsItem(Context context, XPanel xItem, XFenrevioContext xContext) {
            Panel panel = new Panel();
            
            // The grid attribute must be present with two comma-separated numbers, or parsing
            // throws.
            String[] gridSizeStrings = xItem.getGrid().split(",");
            panel.setGridSize(Integer.parseInt(gridSizeStrings[0]), Integer.parseInt(gridSizeStrings[1]));
            
            panel.setBackground(getIconFromXItem(context, xItem.getBackground(), xContext));

            String inMargin = xItem.getInMargin();
            // A missing margin leaves the panel's own default.
            if (inMargin != null) {
                panel.setInMargin(Integer.valueOf(inMargin));
            }

            String outMargin = xItem.getOutMargin();
            if (outMargin != null) {
                panel.setOutMargin(Integer.valueOf(outMargin));
            }

            return panel;
        }
    }

    class XWidgetItemMapper extends XItemMapper<AppWidgetItem, XWidget> {
        @Override
        public XWidget createXItem(XItemUriFactory uriFactory, AppWidgetItem absItem) {
            XWidget xwidget;
            ComponentName cmpName = absItem.getProviderName();
            
            // The built-in check only picks the XML subtype; both kinds get the same fields.
            if (WidgetUtil.isBuiltInWidget(context, cmpName)) {
                xwidget = new XBuiltInWidget();
            } else {
                xwidget = new XWidget();
            }

            xwidget.setCell(getCellRectString(absItem.getCellRect()));
            xwidget.setProvider(absItem.getProviderName().flattenToShortString());
            // Each widget takes two file ids, preview before extra; with the counter at 3, the
            // preview gets 3 and the extra 4.
            xwidget.setPreview(uriFactory.getNextCommonFileUri().toString());
            xwidget.setExtra(uriFactory.getNextCommonFileUri().toString());
            return xwidget;
        }

        @Override
        public AppWidgetItem createAbsItem(Context context, XWidget xItem, XFenrevioContext xContext) {
            // Only cell and provider are restored here; preview and extra data are attached
            // afterwards by fillFakeData.
            AppWidgetItem widgetItem = new AppWidgetItem();
            widgetItem.setCellRect(parseCellrectString(xItem.getCell()));
            widgetItem.setProviderName(ComponentName.unflattenFromString(xItem.getProvider()));
            return widgetItem;
        }
    }

    class XShortcutItemMapper extends XItemMapper<ShortcutItem, XShortcut> {
        @Override
        public XShortcut createXItem(XItemUriFactory uriFactory, ShortcutItem absItem) {
            XShortcut xshortcut = new XShortcut();
            xshortcut.setCell(getCellRectString(absItem.getCellRect()));
            
            ComponentName cmpName = null;
            // The component comes from the app data for applications, from the fake data for fake
            // items, and is left out otherwise.
            if (absItem.isApplication()) {
                ApplicationData appData = absItem.getApplicationData();
                cmpName = appData.getComponentName();
            } else if (absItem.isFake()) {
                FakeItemData fakeItemData = absItem.getFakeData();
                cmpName = fakeItemData.getAppComponentName();
            }
            if (cmpName != null) {
                xshortcut.setComponent(cmpName.flattenToShortString());
            }

            Intent intent = absItem.getOriginalIntent();
            if (intent != null) {
                // Serialized with flags 0 and read back on import with Intent.parseUri and the
                // same flags.
                xshortcut.setIntent(intent.toUri(0));
            }

            xshortcut.setOriginalTitle(absItem.getOriginalTitle());
            xshortcut.setOriginalIcon(getXIconString(absItem.getOriginalIcon(), uriFactory));

            if (absItem.hasCustomIcon()) {
                xshortcut.setCustomIcon(getXIconString(absItem.getCustomIcon(), uriFactory));
            }
            if (absItem.hasCustomTitle()) {
                xshortcut.setCustomTitle(absItem.getCustomTitle());
            }
            if (absItem.hasCustomTitleColor()) {
                String colorString = "#";
                // The signed int is written as hex, so opaque colors come out negative: 0xFFFF0000
                // is -65536, written "#-10000". Import parses "-10000" in base 16 back to -65536,
                // so the value round-trips.
                colorString += new BigInteger(String.valueOf(absItem.getCustomTitleColor())).toString(16);
                xshortcut.setTitleColor(colorString);
            }

            // Taken after any bitmap original icon and custom icon, so those get lower file ids
            // than the preview.
            xshortcut.setPreview(uriFactory.getNextCommonFileUri().toString());
            
            xshortcut.setLabelShown(String.valueOf(absItem.isLabelShown()));
            xshortcut.setScaleMode(absItem.getScaleMode());
            return xshortcut;
        }

        @Override
        public ShortcutItem createAbsItem(Context context, XShortcut xitem, XFenrevioContext xContext) {
            ShortcutItem shortcutItem = new ShortcutItem();
            
            shortcutItem.setCellRect(parseCellrectString(xitem.getCell()));
            // A malformed intent is printed and leaves the original intent unset; the rest of the
            // item is still built.
            try {
                String originIntentStr = xitem.getIntent();
                if (originIntentStr != null) {
                    shortcutItem.setOriginalIntent(Intent.parseUri(originIntentStr, 0));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            
            shortcutItem.setOriginalIcon(getIconFromXItem(context, xitem.getOriginalIcon(), xContext));
            shortcutItem.setCustomIcon(getIconFromXItem(context, xitem.getCustomIcon(), xContext));
            shortcutItem.setOriginalTitle(xitem.getOriginalTitle());
            shortcutItem.setCustomTitle(xitem.getCustomTitle());
            
            String titleColor = xitem.getTitleColor();
            if (titleColor != null) {
                shortcutItem.setCustomTitleColor(
                        new BigInteger(titleColor.replace("#", ""), 16).intValue());
            }
            
            // Boolean.valueOf is true only for "true" in any case, so a missing attribute gives
            // false.
            shortcutItem.setLabelShown(Boolean.valueOf(xitem.getLabelShown()));
            shortcutItem.setScaleMode(xitem.getScaleMode());
            return shortcutItem;
        }
    }

    class XFolderItemMapper extends XItemMapper<Folder, XFolder> {
        
        @Override
        public XFolder createXItem(XItemUriFactory uriFactory, Folder absItem) {
            XFolder xfolder = new XFolder();

            // The background is converted first, so a bitmap background takes a lower file id than
            // the folder preview.
            xfolder.setBgIcon(getXIconString(absItem.getBgIcon(), uriFactory));
            xfolder.setCell(getCellRectString(absItem.getCellRect()));
            xfolder.setTitle(absItem.getTitle());
            xfolder.setLabelShown(String.valueOf(absItem.isLabelShown()));
            xfolder.setScaleMode(absItem.getScaleMode());
            xfolder.setPreview(uriFactory.getNextCommonFileUri().toString());
            return xfolder;
        }

        @Override
        public Folder createAbsItem(Context context, XFolder xItem, XFenrevioContext xContext) {
            Folder folder = new Folder();
            
            folder.setBgIcon(getIconFromXItem(context, xItem.getBgIcon(), xContext));
            folder.setCellRect(parseCellrectString(xItem.getCell()));
            folder.setTitle(xItem.getTitle());
            folder.setLabelShown(Boolean.valueOf(xItem.getLabelShown()));
            folder.setScaleMode(xItem.getScaleMode());
            
            return folder;
        }
    }

    class XDockItemMapper extends XItemMapper<Dock, XDock> {
        @Override
        public XDock createXItem(XItemUriFactory uriFactory, Dock absItem) {
            // Dock and desktop carry no fields; only the element type is mapped.
            XDock xdock = new XDock();
            return xdock;
        }

        @Override
        public Dock createAbsItem(Context context, XDock xItem, XFenrevioContext xContext) {
            Dock dock = new Dock();
            return dock;
        }
    }
    
    class XDesktopItemMapper extends XItemMapper<Desktop, XDesktop> {
        @Override
        public XDesktop createXItem(XItemUriFactory uriFactory, Desktop absItem) {
            XDesktop xdesktop = new XDesktop();
            return xdesktop;
        }

        @Override
        public Desktop createAbsItem(Context context, XDesktop xItem, XFenrevioContext xContext) {
            Desktop desktop = new Desktop();
            return desktop;
        }
    }
}
