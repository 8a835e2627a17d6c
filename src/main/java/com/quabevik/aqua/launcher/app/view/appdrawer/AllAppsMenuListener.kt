/*
 * Routes action-bar menu selections in the app drawer to the drawer view this listener was built
 * for. The two public constructors each set exactly one of drawerView and newView, so
 * onMenuItemSelected reaches only one of the private overloads. Each overload identifies the entry
 * by comparing it with entry objects held by its view. It then opens a dialog, changes the scroll
 * type, or starts a mode on the view or its view model, and logs the click through UltTracker.
 * Dialogs are handed to the view's dialog tracker or manager rather than shown here; the one-time
 * placement intro is the only exception.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.widget.ImageView
import android.widget.ListView
import androidx.core.content.ContextCompat as ContextColorCompat
import app.dialog.AlertController2
import app.dialog.ButtonDialogBuilder
import app.fenrevio.icons.IconUtils
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import app.quasalio.UltTracker
import com.quabevik.appwidget.view.DialogClickHandler
import com.quabevik.appwidget.view.DialogClickListener3
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.app.brinelor.view.DialogDismissListener
import com.quabevik.aqua.launcher.app.fenrevio.DismissClickListener
import com.quabevik.aqua.launcher.app.view.ActionBarView2
import com.quabevik.aqua.launcher.app.view.GridSettingView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Folder
import jp.co.weltalin.android.ult.UltConst
import ui.ToastUtils

/**
 * The drawer's action bar menu: the horizontal drawer (AllAppsAndAppWidgetView) and the vertical
 * drawer (AllAppsNewView) each build one over their own view.
 */
class AllAppsMenuListener private constructor(
    private val drawerView: AllAppsAndAppWidgetView?,
    private val newView: AllAppsNewView?
) : ActionBarView2.MenuListener {
    constructor(view: AllAppsAndAppWidgetView) : this(view, null)
    constructor(allAppsView: AllAppsNewView) : this(null, allAppsView)

    override fun onMenuItemSelected(menuItem: ActionBarView2.MenuEntry) {
        drawerView?.let { onMenuItemSelected(it, menuItem) }
        newView?.let { onMenuItemSelected(it, menuItem) }
    }

    private fun onMenuItemSelected(view: AllAppsAndAppWidgetView, menuItem: ActionBarView2.MenuEntry) {
        // Entries are ignored unless the horizontal drawer is showing its app list; in any other
        // state a selection does nothing.
        if (view.currentState == AllAppsAndAppWidgetView.State.ALLAPPS) {
                // makeVerticalScrollItem is compared against an entry held on the class itself
                // rather than one of this view's fields; choosing it asks the drawer callback to
                // switch to the vertical layout.
                if(menuItem == AllAppsAndAppWidgetView.makeVerticalScrollItem) {
                    UltTracker.logClickWithDefaults(
                        view.context,
                        UltConst.PageType.APPDRAWER,
                        UltConst.Sec.A_MNU,
                        UltConst.Slk.VERTICAL_DRAWER
                    )
                    view.appDrawerCallback?.setScrollType(AppDrawerScrollType.VERTICAL)
                } else
                    if(menuItem == view.newFolderItem) {
                        view.allAppsView?.createNewFolder()
                        UltTracker.logClickWithDefaults(
                            view.context,
                            UltConst.PageType.APPDRAWER,
                            UltConst.Sec.A_MNU,
                            UltConst.Slk.NEW_FOLDER
                        )
                    } else
                        if(menuItem == view.sortItem) {
                            // Sorting is the only entry in this chain that logs no click.
                            view.allAppsView?.showSortDialog()
                        } else
                            if(menuItem == view.hideShowItem) {
                                view.allAppsView?.enterHiddenAppsMode()
                                UltTracker.logClickWithDefaults(
                                    view.context,
                                    UltConst.PageType.APPDRAWER,
                                    UltConst.Sec.A_MNU,
                                    UltConst.Slk.HIDDEN_APPS
                                )
                            } else
                                if(menuItem == view.changeGridItem) {
                                    // While the app list has not loaded, only a loading toast
                                    // appears; the click below is logged either way.
                                    view.allAppsView?.let { allAppsView ->
                                        if (!allAppsView.loaded) {
                                            ToastUtils.showMessage(allAppsView, R.string.loading_msg)
                                        } else {
                                            val context = allAppsView.context
                                            val gridSettingView = GridSettingView(context)
                                            // Both pickers are limited to 3 through 7 and start at
                                            // the current column and row counts, so a 4x5 grid
                                            // opens with 4 and 5 selected.
                                            gridSettingView.setPickerRange(3, 7)
                                            gridSettingView.setPickerValues(allAppsView.numColumns, allAppsView.numRows)
                                            val builder = ButtonDialogBuilder(context)
                                            builder.setTitle2(R.string.more_menu_change_grid)
                                            builder.params.customView = gridSettingView
                                            builder.setNegativeButton(R.string.cancel, DialogDismissListener.DISMISS_LISTENER)
                                            // Saving goes through DialogClickHandler, which
                                            // receives both the app list view and the picker view;
                                            // cancel only dismisses.
                                            builder.setPositiveButton(
                                                R.string.preservation,
                                                DialogClickHandler(allAppsView, gridSettingView, 4)
                                            )
                                            // The dialog is registered with the view's
                                            // dialogTracker instead of being shown directly.
                                            allAppsView.dialogTracker.addDialog(builder.create())
                                        }
                                    }
                                    UltTracker.logClickWithDefaults(
                                        view.context,
                                        UltConst.PageType.APPDRAWER,
                                        UltConst.Sec.A_MNU,
                                        UltConst.Slk.CHANGE_GRID
                                    )
                                }
        }
    }
    override fun onMenuOpened() {}
    override fun onMenuClosed() {}

    /**
     * Entries are matched in the listed order against the vertical drawer's entry fields; an entry
     * matching none of them is ignored.
     */
    private fun onMenuItemSelected(allAppsView: AllAppsNewView, menuItem: ActionBarView2.MenuEntry) {
        when (menuItem){
            allAppsView.horizontalScrollItem -> allAppsView.onSwitchAction.invoke()
            allAppsView.sortItem -> {
                // A sort order already held by the view is kept, and the saved setting is loaded
                // only when none is set, so the dialog starts from the view's current choice.
                allAppsView.sortOrder = allAppsView.sortOrder ?: SortBy.getCurrentSortBy(allAppsView.context)
                // The list offers every SortBy value in declaration order; SortOrderSelectListener
                // receives the same list and adapter as the ListView.
                val list = SortBy.values().toList()
                val adapter = SortByAdapter(list, allAppsView, allAppsView.context)
                val listView = ListView(allAppsView.context)
                listView.divider = ContextColorCompat.getDrawable(allAppsView.context, R.drawable.list_divider_appdrawer_dialog)
                // The divider height is one density unit in pixels, truncated, so a density of
                // 2.75 gives a 2-pixel divider.
                listView.dividerHeight = allAppsView.context.resources.displayMetrics.density.toInt()
                listView.adapter = adapter
                listView.onItemClickListener = SortOrderSelectListener(allAppsView, list, adapter)
                val builder: AlertController2.Builder = ButtonDialogBuilder(allAppsView.context)
                builder.setTitle2(R.string.more_menu_sort)
                // Cancel only dismisses; saving goes through SortDialogClickListener.
                val dialogBuilder = builder.setNegativeButton(R.string.cancel, DismissClickListener.ALL_APPS_CANCEL)
                        .setPositiveButton(R.string.preservation, SortDialogClickListener(allAppsView, 0))
                val params = dialogBuilder.params
                // SortDismissListener runs on the view when the dialog is dismissed.
                params.dismissListener = SortDismissListener(allAppsView)
                params.customView = listView
                allAppsView.dialogManager.addDialog(dialogBuilder.create())
                UltTracker.logClickWithDefaults(allAppsView.context, UltConst.PageType.APPDRAWER, UltConst.Sec.VERTICAL_DRAWER_MENU, UltConst.Slk.SORT)
            }
            allAppsView.gridColumnItem -> {
                // This uses the same fallback as sortOrder: a column setting already on the view
                // wins over the saved column.
                allAppsView.gridColumn = allAppsView.gridColumn ?: AllAppsGridColumn.findSavedColumn(allAppsView.context)
                val list = AllAppsGridColumn.values().toList()
                val adapter = AllAppsColumnAdapter(list, allAppsView, allAppsView.context)
                val listView = ListView(allAppsView.context)
                listView.divider = ContextColorCompat.getDrawable(allAppsView.context, R.drawable.list_divider_appdrawer_dialog)
                listView.dividerHeight = allAppsView.context.resources.displayMetrics.density.toInt()
                listView.adapter = adapter
                listView.onItemClickListener = MenuItemClickListener(allAppsView, list, adapter)
                // log the buttons shown in the grid size dialog
                val sec = UltConst.Sec.GRID_SIZE_CHANGE
                // Records a view event for the dialog's buttons (cancel plus three column choices)
                // before the dialog is created.
                val moduleBuilder = LogModuleBuilder(listOf(LogModule(sec, UltConst.Slk.CANCEL), LogModule(sec, UltConst.Slk.FOUR_OK),
                        LogModule(sec, UltConst.Slk.FIVE_OK), LogModule(sec, UltConst.Slk.SIX_OK)))
                UltTracker.logView(allAppsView.context, UltConst.PageType.APPDRAWER, moduleBuilder.logs)
                val builder: AlertController2.Builder = ButtonDialogBuilder(allAppsView.context)
                builder.setTitle2(R.string.more_menu_change_grid_column)
                // Here cancel goes through SortDialogClickListener and saving through
                // DialogClickListener3, the reverse of the sort dialog.
                val dialogBuilder = builder.setNegativeButton(R.string.cancel, SortDialogClickListener(allAppsView, 1))
                        .setPositiveButton(R.string.preservation, DialogClickListener3(allAppsView, 7))
                val params = dialogBuilder.params
                params.dismissListener = DismissListener(allAppsView, 0)
                params.customView = listView
                allAppsView.dialogManager.addDialog(dialogBuilder.create())
            }
            allAppsView.editPlacementItem -> {
                val viewModel = allAppsView.viewModel
                // Placement editing proceeds only when there is no view model or it reports
                // needsReload; otherwise the entry does nothing and shows no toast.
                if (viewModel == null || viewModel.needsReload) {
                    // The flag is cleared before the intro dialog is built, so the introduction
                    // appears only on the first qualifying selection.
                    val value = LauncherPrefsKeys.IS_MARK_NEW_FEATURE_APP_PLACEMENT.getValue(allAppsView.context) as Boolean
                    if (value) {
                        LauncherPrefsKeys.IS_MARK_NEW_FEATURE_APP_PLACEMENT.setValue(allAppsView.context, false)
                        val builder = AlertController2.Builder(allAppsView.context)
                        builder.setTitle2(R.string.title_dialog_intro_app_placement)
                        builder.params.customView = ImageView(allAppsView.context).apply {
                            setImageResource(R.drawable.dialog_app_position_image)
                        }
                        builder.setPositiveButton(R.string.ok, null)
                                .createAndShow()
                    }
                    // With a null view model this call is skipped, though the click is still
                    // logged.
                    allAppsView.viewModel?.setSearchBarStatus(SearchBarViewStatus.MOVE_APP)
                    UltTracker.logClickWithDefaults(allAppsView.context, UltConst.PageType.APPDRAWER, UltConst.Sec.VERTICAL_DRAWER_MENU, UltConst.Slk.ARRANGE_APPS)
                }
            }
            allAppsView.newFolderItem -> {
                val viewModel = allAppsView.viewModel
                // The loading toast appears when a view model exists and needs no reload; the
                // folder is created only when the view model is missing or needs a reload.
                if (viewModel != null && !viewModel.needsReload) {
                    ToastUtils.showToast(allAppsView, R.string.loading_msg)
                } else {
                    // A fresh folder with the default title and background icon is kept in
                    // pendingFolder and opened in detail view with a no-op callback; it is not
                    // added to any list here.
                    val folder = Folder()
                    folder.setTitle(allAppsView.context.getString(R.string.new_folder))
                    folder.setBgIcon(IconUtils.defaultFolderBgIcon())
                    allAppsView.pendingFolder = folder
                    allAppsView.showFolderDetail(folder, {}, false)
                    UltTracker.logClickWithDefaults(allAppsView.context, UltConst.PageType.APPDRAWER, UltConst.Sec.VERTICAL_DRAWER_MENU, UltConst.Slk.NEW_FOLDER)
                }
            }
            allAppsView.hideAppsItem -> {
                val viewModel = allAppsView.viewModel
                // The same condition as the new-folder entry decides between the loading toast and
                // hidden-apps mode.
                if (viewModel != null && !viewModel.needsReload) {
                    ToastUtils.showToast(allAppsView, R.string.loading_msg)
                } else {
                    // viewModel can be null on this path, in which case only the click is logged.
                    viewModel?.setSearchBarStatus(SearchBarViewStatus.VISIBILITY_APP)
                    UltTracker.logClickWithDefaults(allAppsView.context, UltConst.PageType.APPDRAWER, UltConst.Sec.VERTICAL_DRAWER_MENU, UltConst.Slk.HIDDEN_APPS)
                }
            }
        }
    }
}
