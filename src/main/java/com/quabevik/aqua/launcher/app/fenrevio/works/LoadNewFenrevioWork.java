/*
 * Loads a fenrevio from a directory into the launcher's Workspace model for a
 * SequentialWorkExecuter. The XML item tree is walked parent-first, and each node is converted,
 * registered in itemsByXItem and attached to its converted parent. While it walks, the visitor
 * collects custom icons, widgets, screenshots and icon names, remaps fake components and binds
 * fake shortcuts to installed apps. Shortcuts of system apps are held back and resolved afterwards
 * in buildCachedActivityInfo. Restriction lookups, the wallpaper, the icon style and the fake
 * package list are then settled, and every result is written into workState.results; any Throwable
 * instead marks the work cancelled and records the error.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyicon;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetRestrictInfo;
import com.quabevik.aqua.homepackxml.XApplication;
import com.quabevik.aqua.homepackxml.XApplications;
import com.quabevik.aqua.homepackxml.XDisplayOptions;
import com.quabevik.aqua.homepackxml.XFenrevio;
import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XPanel;
import com.quabevik.aqua.homepackxml.XWorkspace;
import com.quabevik.aqua.launcher.app.DeviceChecks;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.fenrevio.FakeComponentMap;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDownloader;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.converter.YahooJPBrowserAppConverter;
import com.quabevik.common.util.TimberLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.ads.AppUtils2;
import app.fenrevio.ItemConverter;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import app.util3.CommonUtils2;
import app.fenrevio.resource.ImageLoader;
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils;
import logging.ErrorLogger;
import app.notification.channel.PullNotiPrefs;
import app.cache.FakeAppUtil;
import app.cache.SequentialWorkExecuter;
import app.cache.SystemUtil;

/**
 * Reads fenrevio.xml and files.zip from fenrevioDir, turns them into a Workspace model and
 * publishes the outcome in workState.results. Set fenrevioDir and the flags before run. The
 * collections below are filled during run and never cleared (only pendingSystemAppItems is), so a
 * second run on the same instance adds to the first run's entries.
 */
public class LoadNewFenrevioWork implements SequentialWorkExecuter.Work {

    /**
     * Used for string resources, the package name and the app lookups done while converting items.
     */
    public final Context context;
    /**
     * Directory holding fenrevio.xml and files.zip; both are resolved against it at the start of
     * run.
     */
    public String fenrevioDir;
    /**
     * When true, the restriction result comes from the FREE_COPYRIGHT_THEME preference, the widget
     * set is published, and "set_replacing" is true.
     */
    public boolean replacing;
    /**
     * Stamped onto every FakeableItem produced by the traversal.
     */
    public long parentFenrevioId;
    /**
     * ignoreRestrictions takes precedence over replacing, which takes precedence over
     * skipRestrictCheck, when has_free_prohibited_items is computed.
     */
    public boolean ignoreRestrictions;
    public boolean skipRestrictCheck;
    /**
     * Optional; when null, no cropped wallpaper background is built.
     */
    public CroppedBitmapIcon.CroppedIconFactory croppedIconFactory;

    /**
     * Taken from the application singleton in the constructor, and used to look up installed apps
     * for fake shortcuts.
     */
    public final ApplicationDataCache applicationDataCache;

    /**
     * Packages of fake system-app shortcuts that the browser converter did not take, published as
     * "system_app_package_names".
     */
    public final Set<String> systemAppPackageNames = new HashSet<String>();

    /**
     * Each non-empty panel screenshot value, in traversal order.
     */
    public final List<String> screenshotUrls = new ArrayList<String>();

    /**
     * Cache key for each item whose icon passed through visitIcon, plus folders with a resource
     * background.
     */
    public final Map<AbsItem, IconCache.CacheKey> myIcons = new HashMap<AbsItem, IconCache.CacheKey>();

    /**
     * Every converted widget; this set is published only when replacing.
     */
    public final Set<AppWidgetItem> widgets = new HashSet<AppWidgetItem>();

    /**
     * Keyed by the icon uri as it is after any renaming; each value still holds the uris read from
     * the file.
     */
    public final Map<String, FenrevioSource> convertedIconInfos = new HashMap<String, FenrevioSource>();

    /**
     * Maps each visited XML node to its model item, so a child can find its converted parent.
     */
    public final Map<XItem, AbsItem> itemsByXItem = new HashMap<XItem, AbsItem>();

    // Shortcuts of system apps, resolved after the traversal.
    public final List<AbsItem> pendingSystemAppItems = new ArrayList<AbsItem>();

    /**
     * Keeps the given context and takes the shared ApplicationDataCache from LauncherApplication.
     */
    public LoadNewFenrevioWork(Context context) {
        this.context = context;
        this.applicationDataCache = LauncherApplication.getInstance2().getApplicationDataCache();
    }

    /**
     * Reads the file as UTF-8 and unmarshals it with a pull parser. The reader is closed when
     * parsing ends, whether or not it succeeds.
     */
    public static XFenrevio readFenrevio(File file) throws IOException, XmlPullParserException {
        FileInputStream stream = new FileInputStream(file);
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        try {
            // Each call builds a new parser, so concurrent reads share no parser state.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(reader);
            XFenrevio fenrevio = new XFenrevio();
            fenrevio.unmarshal(parser);
            return fenrevio;
        } finally {
            reader.close();
        }
    }

    /**
     * Run reads the XML first, so a missing or malformed file ends in the outer catch with the
     * work cancelled. Steps that follow depend on state left by the traversal:
     * buildCachedActivityInfo reads pendingSystemAppItems, and the restriction checks read the
     * icon and widget name sets.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void run(final SequentialWorkExecuter.WorkState workState) {
        try {
            XFenrevio xFenrevio = readFenrevio(new File(fenrevioDir, "fenrevio.xml"));

            final List<AbsItem> unsupportedItems = new ArrayList<AbsItem>();

            final Workspace workspace = new Workspace();
            final XWorkspace xWorkspace = xFenrevio.getWorkspace();
            // The root is registered before traversing, so that Dock and Desktop nodes find the
            // Workspace as their parent.
            itemsByXItem.put(xWorkspace, workspace);
            final IconManager iconManager = LauncherApplication.getInstance2().getIconManager();
            final ItemConverter converter = new ItemConverter(context, iconManager);
            // Serves image streams for uris referenced in the fenrevio from files.zip; it is
            // closed after the fake package list is built.
            final ImageLoader imageLoader = new ImageLoader(xFenrevio, new File(fenrevioDir, "files.zip"));
            // Built up front because its themeName and row count are adjusted later, before it is
            // published.
            final AppSettingsState newState = toFenreVioView(xWorkspace.getDisplayOptions());
            final List<FakePackageData> extraPackages = new ArrayList<FakePackageData>();
            // Source of replacement components for fake items that name another launcher package.
            final FakeComponentMap fakeComponentMap = new FakeComponentMap();

            // Filled with ids derived from widget data uris, and later sent to the widget
            // restriction check.
            final Set<String> widgetPackageNames = new HashSet<String>();

            final Set<String> myIconNames = new HashSet<String>();
            // myIconNames gathers custom icon names of shortcuts, panels and folders for the
            // restriction check. pageIconNames holds only panel backgrounds, for the lock screen
            // check.
            final Set<String> pageIconNames = new HashSet<String>();

            XItemTreeUtils.OnTraverseListener itemVisitor = new XItemTreeUtils.OnTraverseListener() {
                // Records the cache key for an item's icon. For my-icon uris, it also renames any
                // uri that already exists locally, so the imported icon cannot overwrite a stored
                // one. Example: if the normalized main uri is found in the dao, the icon gets
                // newImageUri(), and that new uri becomes both the convertedIconInfos key and the
                // key's main uri.
                public final void visitIcon(String type, AbsItem item, Icon.MyIcon myIcon, Icon.AnimatedIcon animatedIcon) {
                    String uri = myIcon.getUri().toString();
                    String animatedUri;
                    if (animatedIcon != null) {
                        animatedUri = animatedIcon.getUri().toString();
                    } else {
                        animatedUri = null;
                    }
                    if (IconUtils.isMyIconUriString(uri)) {
                        // Created before any renaming, so it keeps the uris as they appear in the
                        // fenrevio.
                        FenrevioSource info = new FenrevioSource(uri, animatedUri, type);
                        // Icons already stored locally get a fresh uri.
                        String localUri = iconManager.normalizeUri(uri);
                        // A clash of the main uri gives the main icon a new uri. The animated
                        // uri is checked and renewed on its own.
                        if (iconManager.dao.findByUri(localUri) != null) {
                            Uri newUri = iconManager.newImageUri();
                            myIcon.setUri(newUri);
                            uri = newUri.toString();
                        }
                        if (animatedUri != null) {
                            String localAnimatedUri = iconManager.normalizeUri(animatedUri);
                            if (iconManager.dao.findByAnimatedUri(localAnimatedUri) != null) {
                                Uri newUri = iconManager.newAnimatedUri();
                                animatedIcon.setUri(newUri);
                                animatedUri = newUri.toString();
                            }
                        }
                        convertedIconInfos.put(uri, info);
                    }
                    // Recorded for every call, including uris that are not my-icon uris and so
                    // skip the clash checks.
                    myIcons.put(item, new IconCache.CacheKey(uri, animatedUri));
                }

                @Override
                public final void onTravel(XItemTreeUtils.TraverseContext ctx, XItem xItem) {
                    // A node that converts to null is never registered, so its children find no
                    // parent and are not attached anywhere.
                    AbsItem item = converter.toAbsItem(xItem, imageLoader);
                    if (item == null)
                        return;

                    if (item instanceof AppWidgetItem) {
                        AppWidgetItem appWidgetItem = (AppWidgetItem) item;
                        if (appWidgetItem.getFakeData() == null) {
                            // The stop flag is set before throwing, and the exception reaches the
                            // outer catch, so the whole load is cancelled. Every widget in a
                            // fenrevio must carry fake data.
                            ctx.stop();
                            throw new RuntimeException("AppWidgetItem dosen't have fakeData()");
                        }

                        // A widget id is recorded only when widget data exists for the item; the
                        // widget is kept either way.
                        String uriString = SystemUtil.getWidgetData(context, appWidgetItem);
                        if (uriString != null) {
                            String widgetPackageName = AppUtils2.getWidgetIdFromUri(uriString);
                            widgetPackageNames.add(widgetPackageName);
                        }
                        widgets.add(appWidgetItem);
                    } else if (item instanceof ShortcutItem) {
                        ShortcutItem shortcutItem = (ShortcutItem) item;
                        // Only MyIcon custom icons are collected; an animated icon of any other
                        // type is passed as null.
                        if (shortcutItem.hasCustomIcon() && shortcutItem.getCustomIcon() instanceof Icon.MyIcon) {
                            Icon.MyIcon customIcon = (Icon.MyIcon) shortcutItem.getCustomIcon();
                            Icon.AnimatedIcon customAnimatedIcon = (shortcutItem.getCustomAnimatedIcon() instanceof Icon.AnimatedIcon) ? (Icon.AnimatedIcon) shortcutItem.getCustomAnimatedIcon() : null;

                            // Replace the old auction app title with the current short one.
                            String title = shortcutItem.getCustomTitle();
                            if (title != null && title.equals(context.getString(R.string.app_name_yahuoku_old))) {
                                title = context.getString(R.string.app_name_yauction_short);
                                shortcutItem.setCustomTitle(title);
                            }

                            // Shortcut and folder icons use the preset type, while panel
                            // backgrounds use the user type.
                            visitIcon(ImageUris.presetType, item, customIcon, customAnimatedIcon);

                            Uri uri = customIcon.getUri();
                            if (uri != null && IconUtils.isMyIconUri(uri)) {
                                // The first path segment of a my-icon uri is the name sent to the
                                // prohibited-icon lookup.
                                String name = uri.getPathSegments().get(0);
                                myIconNames.add(name);
                            }
                        }
                    } else if (item instanceof Panel) {
                        Panel panel = (Panel) item;
                        XPanel xPanel = (XPanel) xItem;

                        String screenshot = xPanel.getScreenshot();
                        if (!TextUtils.isEmpty(screenshot))
                            screenshotUrls.add(screenshot);

                        Icon background = panel.getBackground();
                        if (background instanceof Icon.MyIcon) {
                            Icon.MyIcon customIcon = (Icon.MyIcon) background;
                            visitIcon(ImageUris.userType, item, customIcon, null);

                            Uri uri = customIcon.getUri();
                            if (uri != null && IconUtils.isMyIconUri(uri)) {
                                String name = uri.getPathSegments().get(0);
                                myIconNames.add(name);
                                // Panel background names go into both sets; only pageIconNames
                                // decides whether the lock screen is allowed.
                                pageIconNames.add(name);
                            }
                        }
                    } else if (item instanceof Folder) {
                        Folder folder = (Folder) item;
                        Icon bgIcon = folder.getBgIcon();
                        if (bgIcon instanceof Icon.MyIcon) {
                            Icon.MyIcon myIcon = (Icon.MyIcon) bgIcon;
                            Icon.AnimatedIcon animatedIcon = (folder.getBgAnimatedIcon() instanceof Icon.AnimatedIcon) ? (Icon.AnimatedIcon) folder.getBgAnimatedIcon() : null;
                            visitIcon(ImageUris.presetType, item, myIcon, animatedIcon);

                            Uri uri = myIcon.getUri();
                            if (uri != null && IconUtils.isMyIconUri(uri)) {
                                String name = uri.getPathSegments().get(0);
                                myIconNames.add(name);
                            }
                        }

                        // A resource background still gets a key, with an empty main uri and no
                        // animated uri, so the folder appears in myicons.
                        if (bgIcon instanceof Icon.ResourceIcon) {
                            myIcons.put(item, new IconCache.CacheKey("", null));
                        }
                    }

                    boolean isFakeable = item instanceof FakeableItem;
                    if (isFakeable) {
                        ((FakeableItem) item).setParentFenrevioId(parentFenrevioId);
                    }

                    // Fake items pointing to another launcher package are mapped to this one.
                    FakeItemData fakeData;
                    ComponentName appComponentName;
                    String packageName;
                    FakeComponentMap.FakeComponent mapping;
                    ComponentName mappedComponent;
                    FakePackageData fakePackageData;
                    // Every condition must hold: fake data with a component whose package contains
                    // the launcher prefix, a package other than this app, and a mapping with a
                    // component. Otherwise the fake data is left untouched and no package is
                    // added.
                    if (isFakeable && (fakeData = ((FakeableItem) item).getFakeData()) != null
                            && (appComponentName = fakeData.getAppComponentName()) != null
                            && (packageName = appComponentName.getPackageName()).contains("com.quabevik.aqua.launcher")
                            && !context.getPackageName().equals(packageName)
                            && (mapping = fakeComponentMap.findComponent(packageName, appComponentName.getClassName())) != null
                            && (mappedComponent = mapping.componentName) != null) {
                        fakeData.setAppComponentName(mappedComponent);
                        // The version is reset because the component now points at a different
                        // package.
                        fakeData.setAppCmpVersion(0);
                        fakePackageData = mapping.packageData;
                    } else {
                        fakePackageData = null;
                    }
                    // Added to the result after the packages declared in the fenrevio.
                    if (fakePackageData != null)
                        extraPackages.add(fakePackageData);

                    // Fake shortcuts are bound to installed apps; system apps are resolved later.
                    if (item instanceof ShortcutItem && FakeAppUtil.isFakeItem(item)) {
                        ShortcutItem shortcutItem = (ShortcutItem) item;
                        FakeItemData shortcutFakeData = shortcutItem.getFakeData();
                        ComponentName fakeComponent = shortcutFakeData.getAppComponentName();
                        // A fake shortcut with no component cannot be bound, so its fake data is
                        // dropped.
                        if (fakeComponent != null) {
                            FakeItemData.SystemAppKind systemAppKind = shortcutFakeData.getSystemAppKind();
                            YahooJPBrowserAppConverter browserConverter = new YahooJPBrowserAppConverter();
                            // The browser converter takes precedence in both branches. System-app
                            // kinds it does not convert are deferred, because
                            // buildCachedActivityInfo resolves them by kind.
                            if (systemAppKind != null) {
                                if (browserConverter.willConvert(context, item)) {
                                    browserConverter.convert(context, item);
                                } else {
                                    systemAppPackageNames.add(fakeComponent.getPackageName());
                                    pendingSystemAppItems.add(item);
                                }
                            } else if (browserConverter.willConvert(context, item)) {
                                browserConverter.convert(context, item);
                            } else {
                                // The final argument is false, as in the shown call; a null result
                                // means the app was not found, and a download is reported for its
                                // package.
                                ApplicationData data = FakeAppUtil.getApplicationData(context, shortcutItem, applicationDataCache, false);
                                if (data != null) {
                                    Intent originalIntent = shortcutItem.getOriginalIntent();
                                    ComponentName component;
                                    if (originalIntent != null) {
                                        component = originalIntent.getComponent();
                                    } else {
                                        component = null;
                                    }
                                    // An original intent aimed at another package than the
                                    // resolved app is dropped, so the shortcut launches the
                                    // installed app.
                                    if (component != null && !data.getComponentName().getPackageName()
                                            .equals(component.getPackageName())) {
                                        shortcutItem.setOriginalIntent(null);
                                    }
                                    shortcutItem.setApplicationData(data);
                                    shortcutItem.setFakeData(null);
                                } else {
                                    CommonUtils2.reportAppDownload(context, fakeComponent.getPackageName(), false);
                                }
                            }
                        } else {
                            shortcutItem.setFakeData(null);
                        }
                    }

                    // The item is registered before it is attached, so its own children, visited
                    // later, can find it.
                    itemsByXItem.put(xItem, item);

                    final XItem xParent = xItem.getParent();
                    // The cast fails with ClassCastException if a parent converted to a
                    // non-container; like any Throwable here, it cancels the load.
                    ItemContainer parent = (ItemContainer) itemsByXItem.get(xParent);
                    if (parent instanceof Workspace) {
                        if (item instanceof Dock) {
                            ((Workspace) parent).setDock((Dock) item);
                        } else if (item instanceof Desktop) {
                            ((Workspace) parent).setDesktop((Desktop) item);
                        } else {
                            // A workspace may hold only a Dock or a Desktop; any other child
                            // aborts the whole load through the outer catch.
                            throw new IllegalArgumentException("Invalid type detected from workspace's child");
                        }
                    } else if (parent != null) {
                        parent.addChild(item);
                    }
                }
            };

            // The traversal must visit parents before their children, because attachment looks up
            // the parent in itemsByXItem.
            XItemTreeUtils.traverse(xFenrevio.getWorkspace(), itemVisitor);

            // Must run after the traversal, since it consumes and then clears
            // pendingSystemAppItems.
            final FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo = buildCachedActivityInfo();

            logUnsupportedItems(unsupportedItems);
            // Example: ignoreRestrictions=false, replacing=false and skipRestrictCheck=false lead
            // to the network check hasNoRestrictedItems. With replacing=true, the stored
            // preference is used instead.
            boolean hasFreeProhibitedItems = ignoreRestrictions ? false
                    : replacing ? LauncherPrefsKeys.FREE_COPYRIGHT_THEME.getValue(context) :
                    skipRestrictCheck ? true : hasNoRestrictedItems(myIconNames, widgetPackageNames);

            Activity activity = LauncherApplication.Holder.get().getCurrentActivity();
            boolean isLockScreenProhibited;
            // Without a current activity or the live wallpaper feature, the lock screen is treated
            // as prohibited and the log preference is not written.
            if (activity != null && activity.getPackageManager().hasSystemFeature("android.software.live_wallpaper")) {
                if (!DeviceChecks.INSTANCE.isHuawei()) {
                    try {
                        LauncherApplication application = LauncherApplication.getInstance2();
                        List<ProhibitedMyicon> prohibitedMyicons;
                        // With no panel background names, nothing is queried and the lock screen
                        // counts as allowed.
                        if (pageIconNames.isEmpty()) {
                            prohibitedMyicons = null;
                        } else {
                            prohibitedMyicons = application.getHomepackbuzzClient().getApi()
                                    .getProhibitedMyIcons(pageIconNames);
                        }
                        isLockScreenProhibited = prohibitedMyicons != null && !prohibitedMyicons.isEmpty();
                    } catch (Exception e) {
                        // A failed lookup counts as prohibited, so errors never enable the lock
                        // screen.
                        isLockScreenProhibited = true;
                    }
                } else {
                    isLockScreenProhibited = true;
                }
                // Records the outcome only when the device supports live wallpapers.
                LauncherPrefsKeys.IS_LOCKSCREEN_PROHIBITED_FOR_LOG.setValue(context, isLockScreenProhibited);
            } else {
                isLockScreenProhibited = true;
            }

            boolean lockScreenEnable = !isLockScreenProhibited;

            // create wallpaper bitmap, load image data from XFenrevio.
            Desktop desktop = workspace.getDesktop();
            boolean cantDecodeWallpaper = false;
            Bitmap wallpaper = null;
            String uriString;
            InputStream input = null;
            try {
                // An OutOfMemoryError while opening the stream clears uriString, so decoding is
                // skipped and the failure is flagged.
                uriString = xWorkspace.getDisplayOptions().getWallpaper();
                if (uriString != null) {
                    input = imageLoader.openStream(uriString);
                }
            } catch (OutOfMemoryError e) {
                uriString = null;
                cantDecodeWallpaper = true;
            }
            if (uriString != null) {
                try {
                    // A stream that cannot be decoded gives a null bitmap, which leaves panel
                    // backgrounds unchanged.
                    wallpaper = BitmapFactory.decodeStream(input);
                    input.close();
                } catch (OutOfMemoryError e) {
                    wallpaper = null;
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                } catch (IOException e) {
                    // An IOException, such as a failed close, also discards the bitmap; the flag
                    // is set only if logging it runs out of memory.
                    wallpaper = null;
                    try {
                        ErrorLogger.log(e);
                    } catch (OutOfMemoryError e2) {
                        cantDecodeWallpaper = true;
                    }
                }
            }
            // Stores the bitmap as a user image and gives it to each panel that has no background.
            setDesktopBackground(desktop, wallpaper);

            // This runs after setDesktopBackground, so it reaches only panels that are still
            // without a background, for example when storing the bitmap failed.
            if (croppedIconFactory != null && wallpaper != null) {
                CroppedBitmapIcon background = croppedIconFactory.create(wallpaper, 0.5f);
                background.createdAt = 0L;
                for (Panel panel : desktop.children(Panel.class)) {
                    if (panel.getBackground() != null)
                        continue;

                    panel.setBackground(background);
                }
            }

            // The row count is always 1, whatever the fenrevio says.
            newState.setRowCount(1);
            String themeName = newState.themeName;
            // A missing icon style is fetched now; failures are only logged, so the theme name
            // stays set either way.
            if (!TextUtils.isEmpty(themeName) && themeName != null) {
                try {
                    if (IconStyleCache.INSTANCE.getIconStyle(themeName) == null) {
                        new IconStyleDownloader().fetchStyle(context, themeName);
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            // Packages declared in the fenrevio come first, followed by those added by the
            // component remapping.
            List<FakePackageData> fakePackageDatas = toFakePackages(xFenrevio.getApplications());
            try {
                // A failure while closing the zip reader is ignored, since all images have already
                // been read.
                imageLoader.close();
            } catch (IOException ioe) {
            }
            fakePackageDatas.addAll(extraPackages);

            // The parsed screenshot name parts are not used.
            PullNotiPrefs pullNotiPrefs = PullNotiPrefs.getInstance();
            List<String> screenshotUrlList = screenshotUrls;

            if (screenshotUrlList != null && screenshotUrlList.size() > 0) {
                Iterator<String> iterator = screenshotUrlList.iterator();
                try {
                    while (iterator.hasNext()) {
                        String panelScreenshotUrl = iterator.next();
                        int extensionStartIndex = panelScreenshotUrl.lastIndexOf(".");
                        int uriPrefixLastIndex = panelScreenshotUrl.lastIndexOf("_");
                        panelScreenshotUrl.substring(uriPrefixLastIndex + 1, extensionStartIndex);
                        iterator.hasNext();
                    }
                } catch (IndexOutOfBoundsException ioobe) {}
            }

            // Consumers read the outcome by these string keys, so renaming any key breaks them.
            workState.results.put("new_fake_package_data", fakePackageDatas);
            workState.results.put("screenshot_urls", screenshotUrls);
            workState.results.put("myicons", myIcons);

            // "widgets" is absent unless replacing, so readers must handle a missing key.
            if (replacing) {
                workState.results.put("widgets", widgets);
            }

            workState.results.put("workspace", workspace);

            workState.results.put("workspace_display_options", newState);
            workState.results.put("wallpaper_bitmap", null);

            workState.results.put("system_app_package_names", systemAppPackageNames);

            workState.results.put("unsupported_items", unsupportedItems);

            workState.results.put("cantdecoding_wallpaper", cantDecodeWallpaper);

            workState.results.put("converted_icon_infos", convertedIconInfos);

            workState.results.put("cached_activity_info", cachedActivityInfo);

            workState.results.put("has_free_prohibited_items", hasFreeProhibitedItems);
            workState.results.put("set_replacing", replacing);
            workState.results.put("lock_screen_enable", lockScreenEnable);

        } catch (Throwable tr) {
            ErrorLogger.log(tr);
            workState.cancelled = true;
            workState.error = tr;
        }
    }

    /**
     * A null bitmap leaves every panel unchanged. If storing the bitmap fails, the error is logged
     * and no panel is changed.
     */
    public void setDesktopBackground(Desktop desktop, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Uri uri;
        try {
            uri = LauncherApplication.getInstance2().getIconManager().addBitmap(ImageUris.userType, bitmap);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return;
        }
        // One icon instance is shared by every panel that receives it.
        Icon.MyIcon icon = new Icon.MyIcon(uri);
        for (Panel panel : desktop.children(Panel.class)) {
            if (panel.getBackground() == null) {
                panel.setBackground(icon);
            }
        }
    }

    /**
     * Returns an empty list when the fenrevio has no applications element. Otherwise it builds one
     * entry per child, in document order.
     */
    public final List<FakePackageData> toFakePackages(XApplications applications) {
        ArrayList<FakePackageData> list = new ArrayList<FakePackageData>();
        if (applications != null) {
            int childCount = applications.getChildCount();
            for (int i = 0; i < childCount; i++) {
                XApplication application = applications.getChildAt(i);
                FakePackageData data = new FakePackageData();
                data.setPackageName(application.getPackageName());
                data.setLabel(application.getLabel());
                data.setVersion(application.getVersion());
                // Only the exact string "true" marks a system app; null or any other value gives
                // false.
                data.setSystemApp(application.getSystem() != null && application.getSystem().equals("true"));
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Boolean attributes are parsed with Boolean.parseBoolean, so a missing or unrecognised value
     * becomes false. The statusbar, indicator, dock, label and cycle options set show icons, show
     * labels, auto rotate, fullscreen and compact mode, in that order.
     */
    public final AppSettingsState toFenreVioView(XDisplayOptions options) {
        AppSettingsState view = new AppSettingsState();
        view.setShowIcons(Boolean.parseBoolean(options.getStatusbar()));
        view.setShowLabels(Boolean.parseBoolean(options.getIndicator()));
        view.setAutoRotate(Boolean.parseBoolean(options.getDock()));
        view.setFullscreen(Boolean.parseBoolean(options.getLabel()));
        view.setCompactMode(Boolean.parseBoolean(options.getCycle()));
        String labelColor = options.getLabelColor();
        String displayShadow = options.getDisplayShadow();
        String iconstyle = options.getIconstyle();
        // Example: a labelColor of "4" gives 4 columns, and an empty one gives -1. A non-numeric
        // value throws NumberFormatException, which aborts run.
        if (!TextUtils.isEmpty(labelColor)) {
            view.columnCount = Integer.parseInt(options.getLabelColor());
        } else {
            view.columnCount = -1;
        }
        if (!TextUtils.isEmpty(displayShadow)) {
            // An empty displayShadow keeps the layout locked; "false" unlocks it.
            view.lockLayout = Boolean.parseBoolean(options.getDisplayShadow());
        } else {
            view.lockLayout = true;
        }
        // The theme name is left unset when iconstyle is empty.
        if (!TextUtils.isEmpty(iconstyle)) {
            view.setThemeName(iconstyle);
        }
        return view;
    }

    /**
     * Returns true only when no custom icon is prohibited and no widget reports a restriction.
     * Example: empty name sets make no network calls and give true. Any exception from either
     * lookup gives false.
     */
    public final boolean hasNoRestrictedItems(Set<String> myIconNames, Set<String> widgetIds) {
        try {
            LauncherApplication application = LauncherApplication.getInstance2();
            boolean empty = myIconNames.isEmpty();
            List<WidgetRestrictInfo> restrictInfos = null;
            List<ProhibitedMyicon> prohibitedMyicons;
            if (empty) {
                prohibitedMyicons = null;
            } else {
                prohibitedMyicons = application.getHomepackbuzzClient().getApi()
                        .getProhibitedMyIcons(myIconNames);
            }
            // Widgets are checked only when no icon is prohibited; a non-empty prohibited list
            // falls through to false.
            if (prohibitedMyicons == null || prohibitedMyicons.isEmpty()) {
                if (!widgetIds.isEmpty()) {
                    restrictInfos = application.getWidgetClient().widgetApi.getRestrictInfo(widgetIds);
                }
                if (restrictInfos != null && !restrictInfos.isEmpty()) {
                    for (WidgetRestrictInfo info : restrictInfos) {
                        if (info.isRestrict()) {
                            return false;
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Writes debug lines only; it has no effect on the load.
     */
    public final void logUnsupportedItems(List<AbsItem> list) {
        TimberLog.d("LoadNewFenrevioWork", "UnsupportedItems count: " + list.size());
        for (AbsItem item : list) {
            String message;
            if (item instanceof FakeableItem) {
                if (((FakeableItem) item).getFakeData() != null) {
                    message = "Fake data : " + ((FakeableItem) item).getFakeData();
                } else {
                    // For a shortcut without fake data, the intent uri is appended, or the title
                    // when there is no intent. A widget without fake data gets its flattened
                    // provider name.
                    message = " No Fake data, item type : " + item;
                    if (item instanceof ShortcutItem) {
                        ShortcutItem shortcutItem = (ShortcutItem) item;
                        Intent intent = shortcutItem.getIntent();
                        message = intent != null ? message + intent.toUri(0)
                                : message + shortcutItem.getTitle();
                    } else if (item instanceof AppWidgetItem) {
                        ComponentName providerName = ((AppWidgetItem) item).getProviderName();
                        message = message + providerName.flattenToShortString();
                    }
                }
            } else {
                message = "";
            }
            TimberLog.d("LoadNewFenrevioWork", "\tUnsupportedItem : " + message);
        }
    }

    /**
     * Resolves each deferred system-app shortcut against the installed apps, then clears the
     * pending list. The activity info is built once for every SystemAppKind, and it is returned so
     * that it can be published.
     */
    public final FakeItemData.SystemAppKind.CachedActivityInfo buildCachedActivityInfo() {
        Set<FakeItemData.SystemAppKind> kinds = new HashSet<FakeItemData.SystemAppKind>(
                Arrays.asList(FakeItemData.SystemAppKind.values()));
        FakeItemData.SystemAppKind.CachedActivityInfo info = FakeItemData.SystemAppKind.createCachedActivityInfo(context,
                kinds);
        boolean isHuawei = DeviceChecks.INSTANCE.isHuawei();
        if (!pendingSystemAppItems.isEmpty()) {
            for (AbsItem item : pendingSystemAppItems) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                FakeItemData fakeData = shortcutItem.getFakeData();
                FakeItemData.SystemAppKind systemAppKind = fakeData.getSystemAppKind();
                ComponentName appComponentName = fakeData.getAppComponentName();
                String packageName = appComponentName != null ? appComponentName.getPackageName() : null;
                ComponentName launcherActivity;
                ApplicationData data;
                // Blocked packages skip the lookup by kind. When the kind finds nothing, the fake
                // component itself is looked up.
                if (systemAppKind != null && !FakeAppUtil.isBlockedPackage(packageName)
                        && (launcherActivity = FakeItemData.SystemAppKind.findLauncherActivityFromKindByCache(context, info,
                        systemAppKind)) != null) {
                    data = applicationDataCache.get(launcherActivity, 0);
                } else {
                    data = null;
                }
                // A shortcut that stays unresolved keeps its fake data.
                if (data == null) {
                    data = applicationDataCache.get(appComponentName, 0);
                }
                if (data != null) {
                    Intent originalIntent = shortcutItem.getOriginalIntent();
                    ComponentName component;
                    if (originalIntent != null) {
                        component = originalIntent.getComponent();
                    } else {
                        component = null;
                    }
                    // The original intent is dropped on a package mismatch. It is also dropped
                    // when the vendor check is true and the class name contains "HWSettings".
                    if (component != null) {
                        ComponentName componentName = data.getComponentName();
                        if (!componentName.getPackageName().equals(component.getPackageName())) {
                            shortcutItem.setOriginalIntent(null);
                        } else if (isHuawei && componentName.getClassName() != null
                                && componentName.getClassName().contains("HWSettings")) {
                            shortcutItem.setOriginalIntent(null);
                        }
                    }
                    shortcutItem.setApplicationData(data);
                    shortcutItem.setFakeData(null);
                }
            }
        }
        // Cleared so that a later call on the same instance does not resolve these items again.
        pendingSystemAppItems.clear();
        return info;
    }
}
