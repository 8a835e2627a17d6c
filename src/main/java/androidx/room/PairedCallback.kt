/*
 * Adapts two captured values to many different callback interfaces through one class. Each
 * override casts functionOneWidth and functionTwoHeight to the types its own interface needs. An
 * instance therefore works only for the callback whose pair of values it was constructed with, and
 * calling any other override throws ClassCastException. The two fields are the only state, and no
 * method reassigns them.
 */
package androidx.room

import android.content.ComponentName
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.sqlite.db.SupportSQLiteDatabase
import com.quabevik.aqua.launcher.app.ShortcutChooserAdapter
import com.quabevik.aqua.launcher.app.ViewActionRunnable
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView
import com.quabevik.aqua.launcher.app.view.appdrawer.AppWidgetsAdapter
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerFragment
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.view.FixedGridAdapterView
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.drag.DragStateListener
import com.quabevik.aqua.launcher.view.drag.DropTarget
import com.quabevik.appwidget.view.ContextMenuPopup
import data.DataRepository
import app.function.ValueConsumer
import logging.ErrorLogger
import app.permission.PermissionHelper
import selection.ItemSelectionListener
import app.addeditview.support.AddEditClickListener
import task.TaskExecutor
import ui.ToastUtils as MessageUtils
import app.cache.SystemUtil

/**
 * Shared callback holding two captured values; each listener method casts them to the types it needs.
 */
class PairedCallback(
    @JvmField val functionOneWidth: Any?,
    @JvmField val functionTwoHeight: Any?
) : ItemSelectionListener, ValueConsumer<Any?>, ContextMenuPopup.MenuItemListener, WorkspaceEditView.EditListener,
    LoadBalanceFixedGridAdapterView.LoadCompleteListener, FixedGridAdapterView.OnListItemClickListener,
    FolderDetailView.OnDismissListener, PermissionHelper.PermissionResultCallback, ModelTreeUtil.OnTraverseListener,
    TaskExecutor.Task {

    /**
     * Passes the chosen row at position i to the adapter, with a listener bound to the dialog so
     * the dialog receives the choice.
     */
    override fun onItemClick(view: View, i: Int) {
        val dialog = (functionOneWidth as AddEditDialog)
        val adapter = functionTwoHeight as ShortcutChooserAdapter
        val listener = AddEditClickListener(dialog)
        adapter.handleChoice(
            adapter.getItem(i).value as ShortcutChooserAdapter.ChoiceItem,
            listener
        )
    }

    /**
     * Executes the SQL held in functionOneWidth against the database given as applyObj, using
     * functionTwoHeight as the bind arguments; there is no result, so it returns null.
     */
    override fun apply(applyObj: Any?): Any? {
        val sql = functionOneWidth as String
        val bytes = functionTwoHeight as Array<Any?>
        (applyObj as SupportSQLiteDatabase).execSQL(sql, bytes)
        return null
    }

    /**
     * Hands the whole iterable of configurations to the repository's store in a single submitAll
     * call.
     */
    override fun accept(): Any? {
        val _customWidthDp = functionOneWidth as DataRepository
        val panelConfigurations = functionTwoHeight as Iterable<*>
        _customWidthDp.store.submitAll(panelConfigurations)
        return null
    }

    /**
     * Passes t to ErrorLogger whether or not it is null. The message is shown on the view only
     * when both the throwable and its message are non-null. The listener runs in every case, after
     * any message.
     */
    override fun accept(t: Any?) {
        val listener = functionOneWidth as () -> Unit

        val view = functionTwoHeight as View
        val it = t as Throwable?
        ErrorLogger.log(it)
        if (it != null) {
            it.message?.let { MessageUtils.showMessage(view, it) }
        }
        listener.invoke()
    }

    /**
     * When z is false, finishes the fragment's activity if the fragment is attached to one; when z
     * is true, builds the fragment's view instead.
     */
    override fun onResult(z: Boolean) {
        val fragment = functionOneWidth as ImagePickerFragment
        val view = functionTwoHeight as View
        if (!z) {
            fragment.activity?.finish()
        } else {
            fragment.setupView(view)
        }
    }

    override fun onLoadComplete() {
        val gridView = functionOneWidth as LoadBalanceFixedGridAdapterView
        val componentName = functionTwoHeight as ComponentName
        val adapter = gridView.listAdapter as AppWidgetsAdapter
        val packageName = componentName.packageName
        val numColumns = gridView.numColumns
        // Items per page: with 4 rows and 5 columns pageSize is 20, so a matching entry at index
        // 45 lands on page 45 / 20 = 2.
        val pageSize = gridView.numRows * numColumns
        val items = adapter.allItem
        // Page holding the first widget from the component's package, or the first page.
        var page = 0
        if (items != null) {
            for (entry in items) {
                val name = (entry.item as AppWidgetsAdapter.WidgetAdapterItem).getProviderName(0)
                if (name != null && TextUtils.equals(name.packageName, packageName)) {
                    page = items.indexOf(entry) / pageSize
                    break
                }
            }
        }
        // After switching pages, scans the visible page's children for the first widget item from
        // the same package. It posts ViewActionRunnable on that child after 500 ms, and the return
        // stops the scan at the first match.
        gridView.pagedView.setCurrentPage(page)
        val currentPageView = gridView.pagedView.currentPageView
        if (currentPageView is ViewGroup) {
            val childCount = currentPageView.childCount
            for (index in 0 until childCount) {
                val child = currentPageView.getChildAt(index)
                val tag = child.tag
                if (tag is AppWidgetsAdapter.WidgetAdapterItem) {
                    if (TextUtils.equals(componentName.packageName, tag.getProviderName(0).packageName)) {
                        child.postDelayed(ViewActionRunnable(child, 0), 500L)
                        return
                    }
                }
            }
        }
    }

    override fun onDismiss() {
        val view = functionOneWidth as AllAppsNewView
        val icon = functionTwoHeight as IconLabelView
        // Removes the folder view from the drag controller, as both a drop target and a scroll
        // listener, before rebinding the icon. The as? casts pass null when the folder view is not
        // of that type.
        view.dragController?.removeDropTarget(view.folderDetailView as? DropTarget)
        view.dragController?.removeHorizontalScrollListener(view.folderDetailView as? DragStateListener)
        view.bindFolderIcon(icon)
    }

    /**
     * For each AppWidgetItem visited, adds its widget data string to the set when that string is
     * non-null. All other item types are ignored, and the set drops duplicate strings.
     */
    override fun onTravel(traverseContext: ModelTreeUtil.TraverseContext, item: AbsItem) {
        val context = functionOneWidth as Context
        val set = functionTwoHeight as MutableSet<String>
        if (item is AppWidgetItem) {
            val widgetData = SystemUtil.getWidgetData(context, item as AppWidgetItem)
            if (widgetData != null) {
                set.add(widgetData)
            }
        }
    }
}
