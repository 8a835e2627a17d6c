/*
 * Turns a cached theme package (an XML tree plus a zip of images) into the launcher's Workspace
 * model and its display settings. loadWorkspace parses the XML, converts the display options, then
 * walks the item tree with ItemCallback. ItemCallback converts each node, repairs or remaps its
 * fake-app data, and attaches it to the already converted parent it finds in the shared itemMap.
 * Any failure while loading is reported and yields an empty Workspace with default settings.
 */
package fenrevio.convert

import android.content.ComponentName
import android.content.Context
import android.text.TextUtils
import com.quabevik.aqua.homepackxml.XApplications
import com.quabevik.aqua.homepackxml.XDisplayOptions
import com.quabevik.aqua.homepackxml.XItem
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.FakeComponentMap
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppItemMapping
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.theme.model.ThemeFile
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.ApplicationDataCache
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.FakePackageData
import com.quabevik.aqua.launcher.model.FakeableItem
import com.quabevik.aqua.launcher.model.ItemContainer
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.model.converter.YahooJPBrowserAppConverter
import app.cache.FakeAppUtil
import app.fenrevio.ItemConverter
import logging.ErrorLogger
import app.fenrevio.resource.ImageLoader
import app.util3.CommonUtils2
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

class FenrevioConverter(val context: Context) {

    /**
     * Maps each parsed node to its converted model item, so ItemCallback can find a node's parent.
     * It is never cleared, so entries from earlier loadWorkspace calls stay in it.
     */
    val itemMap: MutableMap<XItem, AbsItem> = HashMap()
    val appCache: ApplicationDataCache = LauncherApplication.getInstance().getApplicationDataCache()


    /**
     * Null input gives an empty list. The system flag needs the exact, case-sensitive text "true",
     * so "TRUE" or a missing value both give a non-system app.
     */
    fun toPackageList(applications: XApplications?): List<FakePackageData> {
        val re = ArrayList<FakePackageData>()
        if (applications == null) {
            return re
        }
        for (i in 0 until applications.getChildCount()) {
            val xapp = applications.getChildAt(i)
            val pkg = FakePackageData()
            pkg.setPackageName(xapp.getPackageName())
            pkg.setLabel(xapp.getLabel())
            pkg.setVersion(xapp.getVersion())
            pkg.setSystemApp(xapp.getSystem() != null && xapp.getSystem().equals("true"))
            re.add(pkg)
        }
        return re
    }

    /**
     * Each Boolean.valueOf gives true only for a case-insensitive "true", and false for null or
     * any other text. A label color of "4" sets columnCount to 4, and an empty one sets it to -1;
     * text that is not a number throws NumberFormatException. An empty display shadow locks the
     * layout, while "false" unlocks it.
     */
    fun toDisplayOptions(xOpt: XDisplayOptions): AppSettingsState {
        val opt = AppSettingsState()
        opt.setShowIcons(java.lang.Boolean.valueOf(xOpt.getStatusbar()))
        opt.setShowLabels(java.lang.Boolean.valueOf(xOpt.getIndicator()))
        opt.setAutoRotate(java.lang.Boolean.valueOf(xOpt.getDock()))
        opt.setFullscreen(java.lang.Boolean.valueOf(xOpt.getLabel()))
        opt.setCompactMode(java.lang.Boolean.valueOf(xOpt.getCycle()))
        val labelColor = xOpt.getLabelColor()
        val displayShadow = xOpt.getDisplayShadow()
        val iconStyle = xOpt.getIconstyle()
        if (!TextUtils.isEmpty(iconStyle)) {
            opt.setThemeName(iconStyle)
        }
        if (!TextUtils.isEmpty(labelColor)) {
            opt.columnCount = xOpt.getLabelColor().toInt()
        } else {
            opt.columnCount = -1
        }
        if (!TextUtils.isEmpty(displayShadow)) {
            opt.lockLayout = java.lang.Boolean.valueOf(xOpt.getDisplayShadow())
        } else {
            opt.lockLayout = true
        }
        return opt
    }

    /**
     * The ImageLoader must be released on both the success path and the failure path. That is why
     * it is declared outside the try and released in both places.
     */
    fun loadWorkspace(): Pair<Workspace, AppSettingsState> {
        val workspace = Workspace()
        var imageLoader: ImageLoader? = null
        try {
            val fenrevio = LoadNewFenrevioWork.readFenrevio(ThemeFile.XML.get(context.cacheDir))
            val itemXWorkspace = fenrevio.getWorkspace()
            // The root is registered before traversal, so that its Dock and Desktop children find
            // the Workspace as their parent in itemMap.
            itemMap.put(itemXWorkspace, workspace)
            val itemConverter: ItemConverter = ItemConverter(context, LauncherApplication.getInstance().getIconManager())
            imageLoader = ImageLoader(fenrevio, ThemeFile.ZIP.get(context.cacheDir))
            val xOpt = itemXWorkspace.getDisplayOptions()
            val opt = toDisplayOptions(xOpt)
            // As LoadNewFenrevioWork loads a theme: its panels show their own backgrounds (display mode 1).
            opt.rowCount = 1
            val fakePackages: ArrayList<FakePackageData> = ArrayList<FakePackageData>()
            val fakeComponentMap: FakeComponentMap = FakeComponentMap()
            val xWorkspace = fenrevio.getWorkspace()
            // onTravel attaches an item only when its parent is already in itemMap, so a child
            // visited before its parent is left unattached.
            XItemTreeUtils.traverse(xWorkspace, ItemCallback(itemConverter, imageLoader, this, fakeComponentMap, fakePackages))
            val packageList = toPackageList(fenrevio.getApplications())
            try {
                imageLoader.release()
            } catch (ignore: IOException) {
            }
            (packageList as ArrayList<FakePackageData>).addAll(fakePackages)
            return Pair(workspace, opt)
        } catch (t: Throwable) {
            // Any Throwable ends up here, including a number-parse failure in toDisplayOptions.
            // The caller then gets the untouched empty workspace and a fresh AppSettingsState, not
            // the partly built one.
            ErrorLogger.report(t)
            try {
                imageLoader?.release()
            } catch (ignore: IOException) {
            }
            val opt = AppSettingsState()
            return Pair(workspace, opt)
        }
    }

    class ItemCallback(
        private val itemConverter: ItemConverter,
        private val imageLoader: ImageLoader,
        private val owner: FenrevioConverter,
        private val fakeComponentMap: FakeComponentMap,
        private val fakePackages: MutableList<FakePackageData>
    ) : XItemTreeUtils.OnTraverseListener {

        override fun onTravel(ctx: XItemTreeUtils.TraverseContext, xitem: XItem) {
            //データを取り出す。
            val item = itemConverter.toAbsItem(xitem, imageLoader) ?: return
            var fakePkg: FakePackageData? = null
            if (item is FakeableItem) {
                val fakeData = item.fakeData
                val appCmpName = fakeData?.appComponentName
                if (fakeData != null && appCmpName != null) {
                    val pkgName = appCmpName.packageName
                    // Only launcher-internal packages are remapped, and the buzzhome package is
                    // excluded. The version is reset to 0 only when a replacement component is
                    // found, and that component's package data is collected into fakePackages.
                    val check = (pkgName.startsWith("com.quabevik.aqua.launcher")
                            && ("com.quabevik.aqua.launcher.buzzhome" != pkgName))
                    val c: FakeComponentMap.FakeComponent? = if (check) {
                        fakeComponentMap.findComponent(pkgName, appCmpName.className)
                    } else {
                        null
                    }
                    val newComponent = c?.componentName
                    if (c != null && newComponent != null) {
                        fakeData.appComponentName = newComponent
                        fakeData.appCmpVersion = 0
                        fakePkg = c.packageData
                    }
                }
            }
            if (fakePkg != null) {
                fakePackages.add(fakePkg)
            }
            val isShortcut = item is ShortcutItem
            val isFakeItem = isShortcut && FakeAppUtil.isFakeItem(item)
            // A fake shortcut without a component loses its fake data. One with a system-app kind
            // only goes through the converter created here. Otherwise the code tries that
            // converter, then looks up installed app data. If none is found, a download report is
            // sent. If it is found, an intent pointing to another package is dropped and the real
            // app data replaces the fake data.
            if (isFakeItem) {
                val fakeData = (item as ShortcutItem).getFakeData()
                val appCmpName = fakeData.appComponentName
                if (appCmpName == null) {
                    // remove invalid fakeItem data.
                    item.setFakeData(null)
                } else {
                    val kind = fakeData.systemAppKind
                    if (kind != null) {
                        val converter: YahooJPBrowserAppConverter = YahooJPBrowserAppConverter()
                        if (converter.willConvert(owner.context, item)) {
                            converter.convert(owner.context, item)
                        }
                    } else {
                        val converter: YahooJPBrowserAppConverter = YahooJPBrowserAppConverter()
                        if (converter.willConvert(owner.context, item)) {
                            converter.convert(owner.context, item)
                        } else {
                            val appData = FakeAppUtil.getApplicationData(owner.context, item, owner.appCache, false)
                            if (appData == null) {
                                val packageName = appCmpName.packageName
                                CommonUtils2.reportAppDownload(owner.context, packageName, false)
                            } else {
                                // if itemIntent & applicationData mismatch, intent null
                                val itemIntent = item.getOriginalIntent()
                                val comp = if (itemIntent != null) itemIntent.component else null
                                if (comp != null && appData.getComponentName().getPackageName() != comp.getPackageName()) {
                                    item.setOriginalIntent(null)
                                }
                                item.setApplicationData(appData)
                                item.setFakeData(null)
                            }
                        }
                    }
                }
            }
            //「メール」という名前のショートカットをY!メールアプリに置き換える
            if (isShortcut) {
                val shortCutItem = item as ShortcutItem
                // This runs after the fake-data handling, so for a "メール" shortcut it overrides any
                // app data set above.
                if (shortCutItem.title == "メール") {
                    shortCutItem.setOriginalTitle("Y!メール")
                    shortCutItem.applicationData = ApplicationData(ComponentName(AppItemMapping.YAHOO_MAIL.packageName, "YMailStartActivity"))
                    shortCutItem.fakeData = null
                }
            }
            //変換したアイテムを親アイテムに追加する。
            owner.itemMap.put(xitem, item)
            val parent = xitem.getParent()
            val parentItem = owner.itemMap.get(parent)
            // The workspace's children must be a Dock or a Desktop. Anything else throws
            // IllegalArgumentException out of onTravel.
            if (parentItem is Workspace) {
                if (item is Dock) {
                    parentItem.setDock(item)
                } else if (item is Desktop) {
                    parentItem.setDesktop(item)
                } else {
                    throw IllegalArgumentException("Invalid type detected from workspace's child")
                }
            } else if (parentItem is ItemContainer) {
                parentItem.addChild(item)
            }
        }

    }

}
