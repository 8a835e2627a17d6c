/*
 * Routes clicks from many unrelated launcher and widget-editor views through one
 * View.OnClickListener. The constructor stores a target object and an integer action code, and
 * onClick switches on that code, casts target to the type that branch expects and runs its
 * behavior. The caller must pair each code with a target of the matching type: every branch casts
 * without checking, so a mismatch throws ClassCastException. Branches range from number or text
 * entry dialogs and nudging widget items to logging clicks with UltTracker and starting
 * activities. Any code not listed, 27 among them, falls through to the gallery-cancel branch.
 */
package com.quabevik.appwidget.view

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.room.c_2
import androidx.room.t_2
import app.quatalio.AppPreferenceSettingDialog
import app.dialog.AlertController2
import app.dialog.ButtonDialogBuilder
import app.dialog.ListDialog
import logging.ErrorLogger
import logging.FolderEditLogger
import app.widget.ActivityResultDelegate
import app.task.TaskRunnable
import app.quasalio.FakeOtherWidgetLog
import app.quasalio.UltTracker
import com.quabevik.appwidget.`object`.BackgroundData
import com.quabevik.appwidget.`object`.DigitalClockSetData
import com.quabevik.appwidget.`object`.TextData
import com.quabevik.aqua.launcher.app.AllAppsListener
import com.quabevik.aqua.launcher.app.AppDrawerPresenter
import com.quabevik.aqua.launcher.app.BottomPanelController
import com.quabevik.aqua.launcher.app.DialogButtonListener
import com.quabevik.aqua.launcher.app.BriroZoWidgetDialog
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.FenrevioCallbacks
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity
import com.quabevik.aqua.launcher.app.crop.CropActivity
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioDialog
import com.quabevik.aqua.launcher.app.homepacktimeline.ActivityActionDelegate
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineDetailView
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditPopup
import com.quabevik.aqua.launcher.app.iconedit.util.MenuPopupItemClickAction
import com.quabevik.aqua.launcher.app.brinelor.view.ThemePreviewView
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.settings.BackupHeaderMenuItem
import com.quabevik.aqua.launcher.app.settings.FloatingIconSettingsActivity
import com.quabevik.aqua.launcher.app.settings.FloatingIconType
import com.quabevik.aqua.launcher.app.settings.NotificationSettingsActivity
import com.quabevik.aqua.launcher.app.settings.SettingsListActivityBase
import com.quabevik.aqua.launcher.app.view.ActionBarMenuAdapter
import com.quabevik.aqua.launcher.app.view.ActionBarView2
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView
import com.quabevik.aqua.launcher.app.view.appdrawer.AppsRecyclerAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImagesFragment
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.common.ui.view.ClearableEditText
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.cybevio.YJLoginManager

/**
 * action picks the branch in onClick, and target must be of the type that branch casts to; both
 * are exposed as plain JVM fields.
 */
class ViewClickDispatcher(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> { // DifferentialSelectorView
                val dsv = target as DifferentialSelectorView
                // Only the dx and dy value labels open the entry dialog; a click on any other view
                // skips straight to the clamp and listener call below.
                if (v == dsv.dxValueText || v == dsv.dyValueText) {
                    val contentView = (dsv.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                            .inflate(R.layout.add_text_dialog, null)
                    val textEntryView = contentView.findViewById<ClearableEditText>(
                            R.id.textEdit)
                    textEntryView.editTextView.hint = dsv.context.getString(R.string.input_number_message)
                    // TYPE_CLASS_NUMBER without the signed flag limits input to digits, which fits
                    // the range starting at 0 shown in the title.
                    textEntryView.editTextView.inputType = InputType.TYPE_CLASS_NUMBER
                    textEntryView.editTextView.setSelection(textEntryView.editTextView.length())
                    val self = dsv.self
                    val title: String
                    if (v == dsv.dxValueText) {
                        // The title shows the allowed range, e.g. maxDx 40 gives the dx label
                        // followed by "  (0 ~ 40)", and the field is prefilled with the current dx
                        // of self.
                        title = dsv.context.getString(R.string.dx) + "  (0 ~ " + dsv.maxDx + ")"
                        textEntryView.editTextView.setText(self.dx.toString())
                    } else {
                        title = dsv.context.getString(R.string.dy) + "  (0 ~ " + dsv.maxDy + ")"
                        textEntryView.editTextView.setText(self.dy.toString())
                    }
                    textEntryView.editTextView.setSelection(textEntryView.editTextView.length())
                    val builder = ButtonDialogBuilder(dsv.context)
                    val params = builder.params
                    params.title = title
                    params.customView = contentView
                    // Pressing OK hands the entry view and the clicked label v to
                    // DialogClickListener; Cancel only closes the dialog.
                    builder.setPositiveButton(R.string.ok, DialogClickListener(dsv, textEntryView, v, 0))
                            .setNegativeButton(R.string.cancel, null)
                            .create().show()
                    // A task built from this view and the entry field is posted 300 ms later, once
                    // the dialog is already on screen.
                    dsv.handler.postDelayed(t_2(dsv, textEntryView, 1), 300L)
                }
                // show() does not block, so this clamp and notification run at once with the
                // values held before any new input; the edited value is applied later through the
                // dialog's own listener.
                dsv.clampAndRefresh()
                val listener = dsv.listener
                if (listener != null) {
                    listener.onDifferentialChanged(dsv.self, dsv.dx, dsv.dy)
                }
            }
            1 -> { // EditorDetailAnchorSubView
                val subView = target as EditorDetailAnchorSubView
                // The clicked view's tag must be an Int anchor type; any other tag throws here.
                subView.applyAnchorType(v.tag as Int)
            }
            2 -> { // EditorDetailDigitalClockSetSubView
                val clockSubView = target as EditorDetailDigitalClockSetSubView
                // Only the type button opens the picker, and only when widget data is set.
                if (clockSubView.widgetData != null && v == clockSubView.typeButton) {
                    clockSubView.reset()
                    val tempFocusData = clockSubView.widgetData!!.focusData
                    val dialog = ListDialog(clockSubView.context)
                    dialog.showChecks = true
                    dialog.autoDismiss = true
                    dialog.setTitle(R.string.select)
                    // The row to check is found by indexing entries with the focused item's type,
                    // e.g. type 1 with entries [A, B] checks B; when the focus is not a clock set,
                    // the button's current text is matched instead.
                    val type = if (tempFocusData is DigitalClockSetData)
                        clockSubView.entries[tempFocusData.type]
                    else
                        clockSubView.typeButton.text.toString()
                    for (s in clockSubView.entries) {
                        val item = ListDialog.TextListItem(s, null)
                        // This is a text comparison, so every entry equal to that string is
                        // checked; the entry string also serves as the row tag.
                        if (TextUtils.equals(type, s)) {
                            item.checked = true
                        }
                        item.tag = s
                        dialog.items.add(item)
                    }
                    dialog.itemClickListener = c_2(clockSubView, 8)
                    dialog.show()
                }
            }
            3 -> { // EditorDetailEditView
                val detailEditView = target as EditorDetailEditView
                // Only text items get the edit dialog; a click while any other kind of item is
                // focused does nothing.
                val tempItemData = detailEditView.widgetData.focusData
                if (tempItemData is TextData) {
                    val curText = tempItemData.text
                    val contentView = LayoutInflater.from(detailEditView.context)
                            .inflate(R.layout.add_text_dialog, null)
                    val textEntryView = contentView.findViewById<ClearableEditText>(R.id.textEdit)
                    textEntryView.editTextView.setText(curText)
                    textEntryView.editTextView.setSelection(textEntryView.editTextView.length())
                    val builder = ButtonDialogBuilder(detailEditView.context)
                    builder.setTitle2(R.string.edit_text_title)
                    builder.params.customView = contentView
                    // The field starts with the current text and the cursor at its end; OK passes
                    // the edited field to DialogActionListener.
                    builder.setPositiveButton(R.string.ok, DialogActionListener(detailEditView, textEntryView, 0))
                            .setNegativeButton(R.string.cancel, null)
                            .create().show()
                    // Posted 300 ms later, after the dialog has been shown.
                    detailEditView.handler.postDelayed(TaskRunnable(detailEditView, textEntryView, 1), 300L)
                }
            }
            4 -> { // EditorDetailMoveSubView
                val mv = target as EditorDetailMoveSubView
                // Each click moves by 1, or by 10 when fastStepEnabled is set.
                var ddx = 0
                var ddy = 0
                if (mv.widgetData != null) {
                    val tempFocusData = mv.widgetData.focusData
                    if (tempFocusData != null) {
                        // With the background focused, every other item is shifted by the delta
                        // instead, e.g. fast mode plus the right button moves each non-background
                        // item 10 to the right while the background stays put.
                        if (tempFocusData is BackgroundData) {
                            if (mv.widgetData.focusData is BackgroundData) {
                                if (v === mv.leftButton) {
                                    ddx = -if (mv.fastStepEnabled) 10 else 1
                                } else if (v === mv.rightButton) {
                                    ddx = if (mv.fastStepEnabled) 10 else 1
                                } else if (v === mv.downButton) {
                                    ddy = if (mv.fastStepEnabled) 10 else 1
                                } else if (v === mv.upButton) {
                                    ddy = -if (mv.fastStepEnabled) 10 else 1
                                }
                                for (i in 0 until mv.widgetData.dataCount) {
                                    val m = mv.widgetData.getDataAt(i)
                                    if (m !is BackgroundData) {
                                        // Each new position goes to the setter together with the
                                        // background drawable's intrinsic width or height.
                                        m.setLeftInsideBackground(m.left + ddx, mv.widgetView.drawable.intrinsicWidth)
                                        m.setTopInsideBackground(m.top + ddy, mv.widgetView.drawable.intrinsicHeight)
                                    }
                                }
                                mv.widgetView.invalidate()
                            }
                        } else {
                            // Any other focused item moves on its own, and its new position is
                            // clamped to ±5000 first, e.g. left -4995 with a fast step gives
                            // -5005, which is stored as -5000.
                            if (v === mv.leftButton) {
                                val nx = tempFocusData.left - (if (mv.fastStepEnabled) 10 else 1)
                                tempFocusData.setLeftInsideBackground(if (nx < -5000.0f) -5000.0f else nx.toFloat(),
                                        mv.widgetView.drawable.intrinsicWidth)
                            } else if (v === mv.rightButton) {
                                val nx = tempFocusData.left + if (mv.fastStepEnabled) 10 else 1
                                tempFocusData.setLeftInsideBackground(if (nx > 5000.0f) 5000.0f else nx.toFloat(),
                                        mv.widgetView.drawable.intrinsicWidth)
                            } else if (v === mv.downButton) {
                                val ny = tempFocusData.top + (if (mv.fastStepEnabled) 10 else 1)
                                tempFocusData.setTopInsideBackground(if (ny > 5000.0f) 5000.0f else ny.toFloat(),
                                        mv.widgetView.drawable.intrinsicHeight)
                            } else if (v === mv.upButton) {
                                val ny = tempFocusData.top - (if (mv.fastStepEnabled) 10 else 1)
                                tempFocusData.setTopInsideBackground(if (ny < -5000.0f) -5000.0f else ny.toFloat(),
                                        mv.widgetView.drawable.intrinsicHeight)
                            }
                            // reset() runs only on this single-item path, not after the background
                            // move above.
                            mv.reset()
                            mv.widgetView.invalidate()
                        }
                    }
                }
            }
            5 -> { // FontSelectorView
                val fsv = target as FontSelectorView
                // The case menu is offered only when a listener exists to receive the choice.
                if (fsv.listener != null) {
                    val context = fsv.context
                    val dialog = ListDialog(context)
                    dialog.showChecks = true
                    dialog.autoDismiss = true
                    // caseType 1, 2 and 3 map to first-upper, lower and upper case, with the
                    // number kept in each row's tag; a caseType outside 1..3 leaves no row
                    // checked.
                    val item1 = ListDialog.ResourceListItem(R.string.first_upper_case, 0)
                    item1.checked = fsv.caseType == 1
                    item1.tag = 1
                    dialog.items.add(item1)
                    val item2 = ListDialog.ResourceListItem(R.string.lower_case, 0)
                    item2.checked = fsv.caseType == 2
                    item2.tag = 2
                    dialog.items.add(item2)
                    val item3 = ListDialog.ResourceListItem(R.string.upper_case, 0)
                    item3.checked = fsv.caseType == 3
                    item3.tag = 3
                    dialog.items.add(item3)
                    dialog.itemClickListener = c_2(fsv, 11)
                    dialog.show()
                }
            }
            6 -> { // SeekBarSelectorView
                val ssv = target as SeekBarSelectorView
                if (v == ssv.btnPlus) {
                    // The step is 10 in fast mode, else 1, and clampAndApply receives the
                    // unclamped sum, e.g. value 95 plus 10 passes 105.
                    val newValue = ssv.value + if (ssv.fast) 10 else 1
                    ssv.clampAndApply(newValue)
                } else if (v == ssv.btnMinus) {
                    val newValue = ssv.value - if (ssv.fast) 10 else 1
                    ssv.clampAndApply(newValue)
                }
            }
            7 -> { // BriroZoWidgetDialog
                val dialog = target as BriroZoWidgetDialog
                // The click is logged and the package handed on only when a callback is set.
                if (dialog.callback != null) {
                    UltTracker.logClickWithDefaults(dialog.ultTracker.context,
                        FakeOtherWidgetLog.pageType, FakeOtherWidgetLog.sec, UltConst.Slk.PLAYSTORE)
                    dialog.callback!!.onReadyWithPackage(dialog, dialog.packageName)
                }
            }
            8 -> { // HomeActivity
                val activity = target as HomeActivity
                // Nothing happens until the icon label is ready.
                if (!activity.isIconLabelReady()) return
                val iconLabelView = activity.iconLabelView
                // The label view's tag is taken as the folder whose contents are being edited.
                val folder = iconLabelView?.tag as Folder
                val presenter = activity.appDrawerPresenter
                var rootView: View? = null
                if (presenter != null) {
                    val checkedItems = ArrayList<AbsItem>()
                    // checkedItems starts empty, the adapter is bound to this folder, and
                    // limitItems is switched on.
                    val adapter = ItemCheckAdapter(presenter.context, folder, checkedItems, true)
                    adapter.limitItems = true
                    // A page view is logged once per click before the edit view is built, and the
                    // same logger is handed to both the callbacks and the task.
                    val pageLogger = FolderEditLogger(UltConst.PageType.APP_FOLDER_EDIT_HOME)
                    pageLogger.logPageView(presenter.context)
                    rootView = ChildViewFactory.createChildView(
                        presenter.context,
                        adapter,
                        true,
                        true,
                        FenrevioCallbacks(presenter, folder, adapter, iconLabelView, pageLogger),
                        null,
                        TaskRunnable(presenter, pageLogger, 5)
                    )
                    val allApps = presenter.allApps
                    // If the app list has not loaded yet, the grid shows a loading state and an
                    // AllAppsListener is registered with the presenter's all-apps manager;
                    // otherwise the adapter is filled and refreshed at once.
                    if (allApps == null) {
                        // the grid is filled once all apps are loaded
                        val gridAdapterView = rootView.findViewById<LoadBalanceFixedGridAdapterView>(R.id.grid_adapter_view)
                        gridAdapterView.showLoadingIndicator()
                        gridAdapterView.markPreDataNotLoaded()
                        val allAppsListener = presenter.allAppsManager.listeners
                        val l = AllAppsListener(presenter, gridAdapterView, allAppsListener, adapter)
                        allAppsListener.listeners.add(l)
                    } else {
                        adapter.replaceItems(allApps.allApplicationItems)
                        adapter.notifyDataSetChanged()
                    }
                }
                val pagerPresenter = activity.appDrawerPresenter
                if (pagerPresenter != null) {
                    // LinkedHashMap keeps the tabs in insertion order; rootView is still null here
                    // when no presenter was available above.
                    val popupViews = LinkedHashMap<ViewPagerTap.TapItem, View?>()
                    popupViews[ViewPagerTap.TapItem.NEW_FOLDER] = rootView
                    pagerPresenter.showPagerPopup(popupViews)
                }
                // Any popup on the folder detail view is reset after the pager popup is shown.
                if (activity.folderDetailView != null) {
                    activity.folderDetailView!!.resetPopup()
                }
            }
            9 -> { // AppDrawerPresenter
                val presenter = target as AppDrawerPresenter
                presenter.finishPendingAdd(false)
            }
            10 -> { // BottomPanelController
                val controller = target as BottomPanelController
                // The listener receives the gesture-settings action string, and then the panel
                // hides itself.
                controller.listener.onValue("com.quabevik.aqua.launcher.home.intent.action.SHOW_GESTURE_SETTINGS")
                controller.hide()
            }
            11 -> { // AppPreferenceSettingDialog
                val dialog = target as AppPreferenceSettingDialog
                val context = dialog.context
                val intent = Intent(dialog.context, AppPreferenceListActivity::class.java)
                // A failed start is logged instead of rethrown, so this click cannot crash the
                // caller.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
            12 -> { // CropActivity
                val activity = target as CropActivity
                activity.startCrop()
            }
            // A click on the target view only ever checks the radio button and never unchecks it.
            13 -> { // AppCompatRadioButton
                (target as AppCompatRadioButton).isChecked = true
            }
            14 -> { // PreviousFenrevioDialog
                val dialog = target as PreviousFenrevioDialog
                dialog.cancel()
            }
            15 -> { // FenrevioTimelineDetailView
                val detailView = target as FenrevioTimelineDetailView
                // The detail view's action listener must be an ActivityActionDelegate; this click
                // only refreshes the activity's adapter.
                val actionDelegate = detailView.actionListener as ActivityActionDelegate
                actionDelegate.callback.activity.adapter.notifyDataSetChanged()
            }
            16 -> { // IconEditPopup
                val popup = target as IconEditPopup
                // REMOVE_ALL is reported to the callback before the popup window is dismissed.
                popup.callback(MenuPopupItemClickAction.REMOVE_ALL)
                popup.popupWindow.dismiss()
            }
            17 -> { // ThemePreviewView
                val previewView = target as ThemePreviewView
                previewView.listener?.onStart()
            }
            18 -> {
                // MyIconCopyrightListPopupView
                val popupFrame = (target as MyIconCopyrightListPopupView).popup
                // The popup may be null when none is showing; otherwise it must be a PopupFrame.
                if (popupFrame != null) {
                    (popupFrame as PopupLayerView.PopupFrame).startDismiss()
                }
            }
            19 -> { // SettingsListActivityBase
                val activity = target as SettingsListActivityBase
                activity.onBackPressed()
            }
            20 -> { // BackupHeaderMenuItem
                val menuItem = target as BackupHeaderMenuItem
                // The help page opens only when a click listener is set, yet that listener is
                // never called here; the click is logged with the application context before the
                // page is shown.
                if(menuItem.clickListener != null) {
                    val context = LauncherApplication.AppRuntime.requireInstance().applicationContext
                    UltTracker.logClickWithDefaults(context, UltConst.PageType.LOCAL_BACKUP, UltConst.Sec.LOCAL_BACKUP,
                        UltConst.Slk.NOTICE)
                    HomepackbuzzActivity.Launcher.showDelayed(context, v,
                        "https://help.example/s/article/H000008271", null)
                }
            }
            21 -> { // FloatingIconSettingsActivity
                val settingsActivity = target as FloatingIconSettingsActivity
                // This button always selects SEARCH: the radio buttons are updated first, and then
                // the choice is saved.
                val type = FloatingIconType.SEARCH
                settingsActivity.updateRadioButtons(type)
                FloatingIconType.save(settingsActivity, type)
            }
            22 -> { // NotificationSettingsActivity
                val settingsActivity = target as NotificationSettingsActivity
                // Logged-in users go through startLoginForResult with the bare path and an
                // ActivityResultDelegate for the result; otherwise a full https URL is built from
                // the host string resource plus the same path and opened directly.
                if (YJLoginManager.isLoggedIn(settingsActivity)) {
                    HomepackbuzzActivity.Launcher.startLoginForResult(
                        settingsActivity, "/secure/user/settings/mobile_notification",
                        ActivityResultDelegate(settingsActivity), 0, null)
                } else {
                    val url = "https://" + settingsActivity.getString(R.string.homepackbuzz_service_host) + "/secure/user/settings/mobile_notification"
                    HomepackbuzzActivity.Launcher.openActivity(settingsActivity, null, url, null)
                }
            }
            23 -> { // ActionBarView2
                val view = target as ActionBarView2
                // A new adapter is set on every click, so the popup always lists the current
                // menuItems.
                view.menuList.adapter = ActionBarMenuAdapter(
                    view, view.context, 0, view.menuItems)
                val xOffset = view.width
                // The drop-down is shifted horizontally by the view's own width.
                view.menuPopup.showAsDropDown(view, xOffset, 0)
            }
            24 -> { // PopupLayerView.PopupFrame
                val popupFrame = target as PopupLayerView.PopupFrame
                popupFrame.startDismiss()
            }
            25 -> { // PagerContainerChildView
                val view = target as PagerContainerChildView
                view.searchInput.setText("")
            }
            26 -> { // AppsRecyclerAdapter
                val adapter = target as AppsRecyclerAdapter
                // The clicked view is passed to the listener if one is set; otherwise the click is
                // ignored.
                adapter.listener?.onItemClick(v)
            }
            28 -> { // AppSearchPanel
                // Here target is only a Context, which is used to build the confirmation dialog.
                val context = target as Context
                val builder = AlertController2.Builder(context)
                builder.setTitle2(R.string.title_dialog_clear_search_history_in_app_drawer)
                builder.setMessage(R.string.message_dialog_clear_search_history_in_app_drawer)
                // Cancel and OK each get their own listener, with codes 2 and 6; this branch
                // clears nothing itself and only asks for confirmation and logs the click.
                com.quabevik.aqua.launcher.app.shrunk.e_2.safeShow(
                    builder.setNegativeButton(R.string.cancel, DialogButtonListener(context, 2))
                        .setPositiveButton(R.string.ok, ActionDialogClickListener(context, 6))
                        .create())
                UltTracker.logClickWithDefaults(context, UltConst.PageType.APP_SEARCH_PANEL, UltConst.Sec.APP_SRCH,
                    UltConst.Slk.CLEAR_SEARCH_HISTORY)
            }
            else -> { // GalleryImagesFragment
                // Every action not matched above, including 27 and any negative value, reaches
                // this branch and is cast to GalleryImagesFragment; the click is logged before the
                // gallery is cancelled.
                val galleryFragment = target as GalleryImagesFragment
                val context = v.context
                UltTracker.logClickWithDefaults(context, UltConst.PageType.SINGLE_IMAGE_THEME_GALLERY, UltConst.Sec.IMAGE_GALLERY,
                    UltConst.Slk.CANCEL)
                galleryFragment.cancelGallery()
            }
        }
    }
}
