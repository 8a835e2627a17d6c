package com.quabevik.aqua.launcher.app.view.appdrawer

import app.dialog.ButtonDialogBuilder
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.brinelor.view.DialogDismissListener
import com.quabevik.aqua.launcher.app.view.ActionBarView2
import com.quabevik.aqua.launcher.app.view.GridSettingView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.appwidget.view.DialogClickHandler
import jp.co.weltalin.android.ult.UltConst
import util.ViewUtils

class AllAppsMenuListener(val view: AllAppsAndAppWidgetView) :
    ActionBarView2.MenuListener {
    /**
     * Menu choices act only in the ALLAPPS state; in any other state they are ignored.
     */
    override fun onMenuItemSelected(menuItem: ActionBarView2.MenuEntry) {
        if (view.currentState == AllAppsAndAppWidgetView.State.ALLAPPS) {
                // verticalScrollItem is compared on AllAppsAndAppWidgetView itself; the other
                // items are compared on this view instance.
                if(menuItem == AllAppsAndAppWidgetView.verticalScrollItem) {
                    UltTracker.logClickWithDefaults(
                        view.context,
                        UltConst.PageType.APPDRAWER,
                        UltConst.Sec.A_MNU,
                        UltConst.Slk.VERTICAL_DRAWER
                    )
                    view.appDrawerCallback?.setScrollType(AppDrawerScrollType.VERTICAL)
                } else
                    if(menuItem == view.newFolderItem) {
                        // The folder is created first and the click is logged after it.
                        view.allAppsView?.createNewFolder()
                        UltTracker.logClickWithDefaults(
                            view.context,
                            UltConst.PageType.APPDRAWER,
                            UltConst.Sec.A_MNU,
                            UltConst.Slk.NEW_FOLDER
                        )
                    } else
                        if(menuItem == view.sortItem) {
                            // Sorting is the only action here that logs no click.
                            view.allAppsView?.sortApps()
                        } else
                            if(menuItem == view.hideShowItem) {
                                view.allAppsView?.showHiddenApps()
                                UltTracker.logClickWithDefaults(
                                    view.context,
                                    UltConst.PageType.APPDRAWER,
                                    UltConst.Sec.A_MNU,
                                    UltConst.Slk.HIDDEN_APPS
                                )
                            } else
                                if(menuItem == view.changeGridItem) {
                                    // If allAppsView is null nothing happens, but the click below
                                    // is still logged.
                                    view.allAppsView?.let { allAppsView ->
                                        if (!allAppsView.loaded) {
                                            // Before loading completes, only a message is shown
                                            // and no dialog opens.
                                            ViewUtils.showMessage(allAppsView, R.string.loading_msg)
                                        } else {
                                            val context = allAppsView.context
                                            val gridSettingView = GridSettingView(context)
                                            // The picker is limited to 3..7 and starts from the
                                            // current grid size.
                                            gridSettingView.setRange(3, 7)
                                            gridSettingView.setGridSize(allAppsView.numColumns, allAppsView.numRows)
                                            val builder = ButtonDialogBuilder(context)
                                            builder.setTitle(R.string.more_menu_change_grid)
                                            builder.params.view = gridSettingView
                                            builder.setNegativeButton(R.string.cancel, DialogDismissListener.INSTANCE)
                                            builder.setPositiveButton(
                                                R.string.preservation,
                                                DialogClickHandler(allAppsView, gridSettingView, 4)
                                            )
                                            allAppsView.dialogManager.show(builder.create())
                                        }
                                    }
                                    // Logged whether a dialog opened or the loading message was
                                    // shown.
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

}
