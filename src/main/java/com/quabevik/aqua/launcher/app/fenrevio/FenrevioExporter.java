/*
 * Builds the XItem tree of a fenrevio zip from the launcher's item tree, one item per traversal
 * visit. Each visited item is converted by the builder's preview helper. Its bitmap icons and
 * backgrounds are written into the shared zip stream under the uris its XItem names, and those
 * uris are registered. The XItem is then attached under the XItem of its parent, so parents must
 * be visited, and stored in the builder's xItemsByItem map, before their children. Screenshot
 * files are handed to panels in visit order.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.graphics.Bitmap;

import com.quabevik.aqua.homepackxml.XFolder;
import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XItemContainer;
import com.quabevik.aqua.homepackxml.XPanel;
import com.quabevik.aqua.homepackxml.XShortcut;
import com.quabevik.aqua.homepackxml.XWidget;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import app.cache.FakeAppUtil;
import util.LauncherUtils;

public class FenrevioExporter implements ModelTreeUtil.OnTraverseListener {
    public final FenrevioZipBuilder fenrevioContext;
    public final ZipOutputStream zipStream;
    /**
     * Advanced once per visited panel while files remain, so the first panel gets the first file,
     * the second panel the second, and so on; it stays null when the builder has no file list, and
     * then panels get no screenshot.
     */
    public Iterator<File> screenshotFiles;
    /**
     * Maps each MyIcon saved during this export to its uri string as it was before the save; the
     * map is passed with every icon uri that is registered.
     */
    public final Map<Icon.MyIcon, String> iconUriMap;

    public FenrevioExporter(FenrevioZipBuilder fenrevioContext, ZipOutputStream zipStream) {
        this.fenrevioContext = fenrevioContext;
        this.zipStream = zipStream;

        List<File> files = fenrevioContext.files;
        this.screenshotFiles = (files != null ? files.iterator() : null);
        this.iconUriMap = new HashMap<Icon.MyIcon, String>();
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
        // An item the helper can't convert (null) writes nothing to the zip and is not attached to
        // any parent.
        XItem xitem = fenrevioContext.previewHelper.toXItem(item);

        if (xitem == null)
            return;

        if (xitem instanceof XPanel) {
            XPanel xPanel = (XPanel) xitem;

            if (screenshotFiles != null && screenshotFiles.hasNext()) {
                // the next screenshot file is consumed even when no callback is set
                String screenshot = xPanel.getScreenshot();
                File screenshotFile = screenshotFiles.next();
                if (fenrevioContext.callback != null) {
                    fenrevioContext.callback.addFile(screenshot, screenshotFile);
                }
            }

            // A bitmap background goes into the zip under the entry its file uri names, as a
            // shortcut's bitmap icon does, so a load of this fenrevio finds it.
            Icon background = ((Panel) item).getBackground();
            if (background instanceof Icon.BitmapIcon) {
                fenrevioContext.writeBitmap(((Icon.BitmapIcon) background).getBitmap(), xPanel.getBackground(), zipStream, Bitmap.CompressFormat.PNG, 100);
            }
            // Registered whatever kind of background the panel has, not only bitmap backgrounds.
            FenrevioZipBuilder.registerIconUri(fenrevioContext, xPanel.getBackground(), iconUriMap);

        } else if (xitem instanceof XShortcut) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            XShortcut xShortcut = (XShortcut) xitem;

            // All three uris are read from the first conversion, before any MyIcon save below, so
            // the bitmap writes use these uris even if the item is converted again later.
            String originalIconUri = xShortcut.getOriginalIcon();
            String customIconUri = xShortcut.getCustomIcon();
            String customAnimatedIconUri = xShortcut.getCustomAnimatedIcon();

            if (originalIconUri != null) {
                Icon originalIcon = shortcutItem.getOriginalIcon();

                if (originalIcon instanceof Icon.BitmapIcon) {
                    Bitmap bitmap = ((Icon.BitmapIcon) originalIcon).getBitmap();
                    fenrevioContext.writeBitmap(bitmap, originalIconUri, zipStream, Bitmap.CompressFormat.PNG, 100);
                }
            }

            if (customIconUri != null) {
                Icon customIcon = shortcutItem.getCustomIcon();

                if (customIcon instanceof Icon.BitmapIcon) {
                    Bitmap bitmap = ((Icon.BitmapIcon) customIcon).getBitmap();
                    fenrevioContext.writeBitmap(bitmap, customIconUri, zipStream, Bitmap.CompressFormat.PNG, 100);
                }

                // save myIcon file
                if (fenrevioContext.done && customIcon instanceof Icon.MyIcon) {
                    // A MyIcon is saved only once the builder is done; after a successful save the
                    // item is converted again so the XShortcut carries the recalculated uri, and
                    // the uri from before the save is kept in iconUriMap.
                    Icon.MyIcon myIcon = (Icon.MyIcon) customIcon;
                    String uriString = myIcon.getUri().toString();

                    if (LauncherUtils.saveMyIcon(myIcon)) {
                        xShortcut = (XShortcut) fenrevioContext.previewHelper.toXItem(item); // recalculate uri
                        // xitem is replaced too, so the recalculated XShortcut, not the first one,
                        // is the one stored and attached to the parent at the end.
                        xitem = xShortcut;
                        iconUriMap.put(myIcon, uriString);
                    }
                }

                // Reads the uri from xShortcut, which after a successful save is the recalculated
                // one rather than customIconUri.
                FenrevioZipBuilder.registerIconUri(fenrevioContext, xShortcut.getCustomIcon(), iconUriMap);
            }

            if (customAnimatedIconUri != null) {
                FenrevioZipBuilder.registerIconUri(fenrevioContext, customAnimatedIconUri, iconUriMap);
                fenrevioContext.checkAnimatedFile(customAnimatedIconUri);
            }

            // Every converted shortcut gets a preview entry, whatever its icons are.
            FenrevioZipBuilder.writePreview(fenrevioContext, xShortcut, shortcutItem, zipStream);

        } else if (xitem instanceof XWidget) {
            XWidget xWidget = (XWidget) xitem;
            AppWidgetItem appWidgetItem = (AppWidgetItem) item;

            FenrevioZipBuilder.writePreview(fenrevioContext, xWidget, appWidgetItem, zipStream);

        } else if (xitem instanceof XFolder) {
            XFolder xFolder = (XFolder) xitem;
            Icon bgIcon = ((Folder) item).getBgIcon();

            // save myIcon file
            if (fenrevioContext.done && bgIcon instanceof Icon.MyIcon) {
                Icon.MyIcon myIcon = (Icon.MyIcon) bgIcon;

                String uriString = myIcon.getUri().toString();

                if (LauncherUtils.saveMyIcon(myIcon)) {
                    // Same reconversion as for shortcuts: the recalculated XFolder replaces xitem
                    // so it is the one attached below.
                    xFolder = (XFolder) fenrevioContext.previewHelper.toXItem(item); // recalculate uri
                    xitem = xFolder;
                    iconUriMap.put(myIcon, uriString);
                }
            }

            FenrevioZipBuilder.registerIconUri(fenrevioContext, xFolder.getBgIcon(), iconUriMap);

            // Folders register the animated background and check its file without a null test
            // here, unlike shortcuts, which do both only when the uri is set.
            String bgAnimatedIcon = xFolder.getBgAnimatedIcon();
            FenrevioZipBuilder.registerIconUri(fenrevioContext, bgAnimatedIcon, iconUriMap);

            fenrevioContext.checkAnimatedFile(bgAnimatedIcon);

            FenrevioZipBuilder.writePreview(fenrevioContext, xFolder, item, zipStream);
        }

        // Excepting fake item data
        if (item instanceof FakeableItem) {
            // The package name found here is removed from the callback's files: a fake item's own
            // package, an application shortcut's component package, or a widget's provider
            // package. Other fakeable items, and any item when there is no callback, remove
            // nothing.
            String fakePackageName = null;

            if (FakeAppUtil.isFakeItem(item)) {
                fakePackageName = FakeAppUtil.getFakePackageName(item);

            } else if (item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;

                if(shortcutItem.isApplication()) {
                    fakePackageName = shortcutItem.getApplicationData().getComponentName().getPackageName();
                }
            } else if (item instanceof AppWidgetItem) {
                fakePackageName = ((AppWidgetItem) item).getProviderName().getPackageName();
            }

            if (fakePackageName != null && fenrevioContext.callback != null) {
                fenrevioContext.callback.removeFile(fakePackageName);
            }
        }

        // Dock and Desktop are neither stored nor attached here; every other converted item is
        // stored so that its children find it as their parent XItem.
        if (item instanceof Dock || item instanceof Desktop)
            return;

        fenrevioContext.xItemsByItem.put(item, xitem);
        AbsItem absItemParent = (AbsItem) item.getParent();
        // The parent's XItem must already be stored and must be an XItemContainer, or the cast or
        // the addChild call fails.
        XItemContainer xItemParent = (XItemContainer) fenrevioContext.xItemsByItem.get(absItemParent);
        xItemParent.addChild(xitem);
    }
}
