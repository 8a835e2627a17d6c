/*
 * Merges a set of newly loaded items into the live workspace, carrying their custom icons over to
 * shortcuts already on screen. mergeItems first indexes the new top-level shortcuts by package
 * name or intent URI, keeps copies of copyable ones in copiedItems and picks a folder background
 * icon. It then waits for the widget loader and traverses the workspace model with a
 * FakeIconTraverser, which receives this merger, a ShortcutSelection, the index and a folder list.
 * After the traversal it updates the collected folders, restores widgets, deletes the selected
 * shortcuts from views and storage, and posts the copies onto the first panel.
 */
package app.obvatia

import android.view.View
import androidx.core.view.get
import androidx.lifecycle.o_2
import app.fenrevio.icons.IconUtils
import app.launcher.appicon.WorkspaceShortcutRunnable
import app.shortcut.ShortcutSelection
import app.task.TaskRunnable
import app.widget.loader.DefaultWidgetLoader
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.error.FenrevioModelMergeFailedException
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.model.dao.ItemDao
import com.quabevik.aqua.launcher.view.IconLabelView
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class FenrevioItemMerger(val itemDao: ItemDao) {
    /**
     * Passed to every WorkspaceShortcutRunnable posted at the end of mergeItems.
     */
    val itemRepository = o_2(itemDao)
    /**
     * Filled in mergeItems with copies of top-level shortcuts whose isCpShortcut is true, then
     * read to post them onto the first panel.
     */
    val copiedItems = mutableListOf<AbsItem>()

    fun mergeItems(workspaceView: WorkspaceView, listNewItem: Set<AbsItem>, loader: DefaultWidgetLoader) {
        // Keys are package names or, for three launcher actions, intent URIs. A later item with
        // the same key replaces the earlier one.
        val shortcutMap = hashMapOf<String, ShortcutItem>()
        // Only the first folder without a custom icon sets this. It stays null when no such folder
        // is among the new items.
        var bgIcon: Icon? = null
        listNewItem.forEach {
            // Shortcuts inside folders are neither indexed nor copied.
            if (it is ShortcutItem && it.parent !is Folder) {
                val component = it.componentName
                // One fixed package is never indexed by package name.
                if (component != null && component.packageName != "com.quabevik.aqua.launcher.buzzhome") {
                    shortcutMap[component.packageName] = it
                }
                val intent = it.originalIntent
                if (intent != null) {
                    // 以下3つのintentはaction名で比較し、インテントURIをキーにする
                    if (intent.action == "com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER"
                        || intent.action == "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU"
                        || intent.action == "com.quabevik.aqua.launcher.home.intent.action.HOMEPACKBUZZ") {
                        // These entries serve the intent-URI fallback in restoreCustomIcon, which
                        // is tried when the package name finds nothing.
                        shortcutMap[intent.toUri(0)] = it
                    }
                    // This check sits inside the non-null intent branch, so a shortcut without
                    // originalIntent is never copied.
                    if (it.isCpShortcut()) {
                        copiedItems.add(ShortcutItem().also { copy -> copy.copyFrom(it) })
                    }
                }
            }
            if (it is Folder && bgIcon == null && !it.hasCustomIcon()) {
                bgIcon = it.bgIcon
            }
        }

        // ローダーの準備ができるまで200ms間隔で最大20回待つ
        for (@Suppress("UNUSED_VARIABLE") j in 0..19) {
            // Once the loader is enabled, this branch runs a single time and always ends in a
            // return or a throw.
            if (loader.config.isEnabled) {
                val selection = ShortcutSelection(itemDao)
                val list = mutableListOf<Folder>()
                val workspace = workspaceView.tag as? Workspace

                ModelTreeUtil.traverse(workspace, FakeIconTraverser(this, selection, shortcutMap, workspaceView, loader, list))

                if (list.isNotEmpty()) {
                    // フォルダ背景アイコンの変更
                    list.forEach { folder ->
                        if (bgIcon == null) {
                            // With no background icon found, folders get FIXED scale mode and the
                            // default folder background.
                            folder.scaleMode = IconLabelView.IconScaleMode.FIXED.name
                        }
                        folder.bgIcon = bgIcon ?: IconUtils.defaultFolderBgIcon()
                        itemDao.save(folder, "bgIcon", "scaleMode")
                    }
                }

                // ウィジェットがない場合も成功判定
                var successfulRestorationOfWidgets = true
                if (loader.widgetKeys.isNotEmpty()) {
                    // onErrorComplete turns a dispatcher error into completion, so blockingAwait
                    // returns false only on timeout.
                    val completable = io.reactivex.Completable.create(ActionDispatcher(loader, 16)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorComplete()
                    // 5秒以内に完了しなければ失敗とする
                    successfulRestorationOfWidgets = completable.blockingAwait(5L, TimeUnit.SECONDS)
                }

                if (!successfulRestorationOfWidgets) {
                    // A failed widget restore throws before any view or stored item is removed.
                    throw FenrevioModelMergeFailedException("Widget over write is failed.")
                }

                // 画面上のパーツのワイプ
                workspaceView.desktopView?.let { desktopView ->
                    for (i in 0 until desktopView.childCount) {
                        (desktopView.getChildAt(i) as? DesktopPanelView)?.let { panel ->
                            val removeTarget = mutableListOf<View>()
                            for (k in 0 until panel.childCount) {
                                val child = panel.getChildAt(k)
                                (child.tag as? ShortcutItem)?.let { shortcut ->
                                    if (selection.selectedShortcuts.contains(shortcut)) {
                                        // Views are only collected here and are removed later by
                                        // the TaskRunnable posted to the panel, so the childCount
                                        // loop is not disturbed.
                                        removeTarget.add(child)
                                        selection.itemDao.delete(shortcut)
                                    }
                                } ?: (child.tag as? Folder)?.let { folder ->
                                    folder.allChild.forEach { shortcut ->
                                        if (selection.selectedShortcuts.contains(shortcut)) {
                                            // Selected shortcuts inside a folder are detached from
                                            // it one by one and deleted from storage.
                                            folder.removeChild(shortcut)
                                            selection.itemDao.delete(shortcut)
                                        }
                                    }
                                    // A folder emptied this way is deleted as well, and its view
                                    // is queued for removal.
                                    if (folder.isEmpty) {
                                        removeTarget.add(child)
                                        selection.itemDao.delete(folder)
                                    }
                                }
                            }
                            panel.post(TaskRunnable(removeTarget, panel, 6))
                        }
                    }
                }

                // The copies go to the first panel of both the model and the view.
                val panel = workspace?.desktop?.children<AbsItem>()?.first() as Panel?
                val firstPanelView = workspaceView.desktopView?.get(0) as? DesktopPanelView
                copiedItems.forEach { item ->
                    (item as? ShortcutItem)?.let { shortcut ->
                        workspaceView.post(WorkspaceShortcutRunnable(itemRepository, workspaceView, firstPanelView, shortcut, panel))
                    }
                }
                return
            }
            Thread.sleep(200)
        }
        // Reached only when the loader stays disabled for all 20 checks, after about 4 seconds of
        // sleeping.
        throw FenrevioModelMergeFailedException(SocketTimeoutException())
    }

    /**
     * The lookup tries the package name first and uses the intent URI only on a miss. For example,
     * an item for package p gets a copy of the indexed p item's customIcon. With no match, the
     * custom icon is cleared and, outside folders, scale mode becomes CENTER_INSIDE when a theme
     * name is set, else FIXED.
     */
    fun restoreCustomIcon(item: ShortcutItem, selection: ShortcutSelection, shortcutMap: HashMap<String, ShortcutItem>, fenreVioView: AppSettingsState) {
        if (item.isFake() || item.isImageIcon) {
            // フェイクまたは画像アイコンのショートカットは後で画面から削除する
            selection.selectedShortcuts.add(item)
            // Returning here skips the save, so these items keep their stored icon fields.
            return
        }
        var found = false
        val intent = item.originalIntent
        val component = item.componentName
        component?.packageName?.let { shortcutMap[it] }?.let { sItem ->
            item.customIcon = IconUtils.copyIcon(sItem.customIcon)
            found = true
        } ?: intent?.let { shortcutMap[it.toUri(0)] }?.let { sItem ->
            item.customIcon = IconUtils.copyIcon(sItem.customIcon)
            found = true
        }

        if (!found) {
            item.customIcon = null
            if (item.parent !is Folder) {
                item.scaleMode = if (fenreVioView.hasThemeName()) IconLabelView.IconScaleMode.CENTER_INSIDE.name else IconLabelView.IconScaleMode.FIXED.name
            }
        }
        // Runs on every path past the early return, whether a match was found or not, writing only
        // customIcon and scaleMode.
        itemDao.save(item, "customIcon", "scaleMode")
    }
}
