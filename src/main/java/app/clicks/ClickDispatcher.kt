/*
 * Turns one View.OnClickListener class into many: each instance carries a target object and an
 * integer kind, and onClick picks the branch for that kind, casts the target to the type that
 * branch needs, and acts on it. The branches cover an image crop result, editor and selector
 * controls, launcher dialogs and popups, settings screens, app drawer views, wallpaper search and
 * icon style screens, a contact picker, a consent screen and a live wallpaper setting. Most
 * branches log a tracking event through UltTracker or a related tracker, call a callback held by
 * the target, or open a dialog built with ButtonDialogBuilder. No state is kept between clicks;
 * everything read or changed lives on the target or on the clicked view.
 */
package app.clicks

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ToggleButton
import app.cache.DialogUtils
import app.dialog.AlertController2
import app.dialog.ButtonDialogBuilder
import app.eltaza.BrowserWidgetDialogActions
import logging.ErrorLogger
import app.task.TaskRunnable
import ui.ToastUtils
import app.quasalio.EltaZaLinks
import app.quasalio.UltTracker
import app.common.model.LabelColorItem
import com.quabevik.appwidget.TaggedRunnable
import com.quabevik.appwidget.imagecropper.ImageCropperActivity
import com.quabevik.appwidget.`object`.BackgroundData
import com.quabevik.appwidget.view.ColorSelectorView
import com.quabevik.appwidget.view.DialogActionListener
import com.quabevik.appwidget.view.EditorDetailMoveSubView
import com.quabevik.appwidget.view.EditorDetailView
import com.quabevik.appwidget.view.SeekBarSelectorView
import com.quabevik.aqua.launcher.app.ActionResolver
import com.quabevik.aqua.launcher.app.BriroZoAppDialog
import com.quabevik.aqua.launcher.app.BriroZoYBrowserSearchDialog
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioDialogButtonListener
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioDialog
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditPopup
import com.quabevik.aqua.launcher.app.iconedit.util.MenuPopupItemClickAction
import com.quabevik.aqua.launcher.app.settings.BackupSettingsActivity
import com.quabevik.aqua.launcher.app.settings.FloatingIconSettingsActivity
import com.quabevik.aqua.launcher.app.settings.FloatingIconType
import com.quabevik.aqua.launcher.app.settings.BackupSettingsRestoreCallback
import com.quabevik.aqua.launcher.app.view.CustomNumberPicker
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView
import com.quabevik.aqua.launcher.app.view.SearchBarView
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView
import com.quabevik.aqua.launcher.app.view.appdrawer.FavoriteAppsView
import com.quabevik.aqua.launcher.app.wallpaper.SearchHistoryStore
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperBrowserCategoryView
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperSearchFragment
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.AllCheckClickListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.FrameIconPreview
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.LabelColorFragment
import com.quabevik.aqua.launcher.app.wallpaper.model.ColorName
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.AdvanceCustomizeView
import com.quabevik.aqua.launcher.view.FooterEditorView
import com.quabevik.aqua.launcher.view.FenreVioApplyView
import com.quabevik.aqua.launcher.widget.OneTouchDialTracker
import com.quabevik.aqua.launcher.widget.RegisterContactFragment
import com.quabevik.common.ui.view.ClearableEditText
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import jp.co.weltalin.android.kisekae.gdpr.GdprActivity
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity
import jp.co.weltalin.android.ult.UltConst
import com.quabevik.aqua.launcher.app.shrunk.e_2
import ui.availablearea.AvailableAreaDialog

/**
 * A single listener type serves every kind, so the pairing of kind and target is the caller's
 * duty: a target that is not the class the kind's branch casts to throws ClassCastException on the
 * first click. Any kind outside 0 to 28 falls to the else branch, which expects an
 * AlertController2.
 */
class ClickDispatcher(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : View.OnClickListener {

    /**
     * Each branch reads the target's fields when the click happens, not when the listener is
     * built, so later changes to callbacks or data on the target are seen.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as ImageCropperActivity
                val cropArea = activity.cropView.cropRect
                val source = activity.bitmap
                // With no decoded bitmap there is nothing to crop, so the activity closes without
                // setting a result here.
                if (source == null) {
                    activity.finish()
                    return
                }
                val transform = Matrix()
                // The crop is scaled down only when it exceeds a limit, and the same factor is
                // used on both axes to keep the aspect ratio. Example: a 2000 by 1000 crop with
                // limits 1000 by 1000 gives min(0.5, 1.0) = 0.5, so the output is 1000 by 500. A
                // crop within both limits keeps the identity matrix.
                if (cropArea.width() > activity.maxWidth || cropArea.height() > activity.maxHeight) {
                    val scale = minOf(
                        activity.maxWidth.toFloat() / cropArea.width(),
                        activity.maxHeight.toFloat() / cropArea.height()
                    )
                    transform.setScale(scale, scale)
                }
                try {
                    // The last argument turns on filtering, which smooths the result when the
                    // matrix scales the pixels.
                    val cropped = Bitmap.createBitmap(
                        source,
                        cropArea.left,
                        cropArea.top,
                        cropArea.width(),
                        cropArea.height(),
                        transform,
                        true
                    )
                    // A random UUID name in the cache directory gives each crop its own file, so
                    // an earlier result is not overwritten.
                    val out = File(activity.cacheDir, UUID.randomUUID().toString())
                    val stream = FileOutputStream(out)
                    // The check is case sensitive, so a path ending in "PNG" is saved as JPEG;
                    // only a path ending in lowercase "png" keeps PNG.
                    val format = if (activity.filePath.endsWith("png", false)) {
                        Bitmap.CompressFormat.PNG
                    } else {
                        Bitmap.CompressFormat.JPEG
                    }
                    // Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
                    cropped.compress(format, 100, stream)
                    stream.close()
                    val result = Intent()
                    result.data = Uri.fromFile(out)
                    // The file URI is returned as the intent data, and RESULT_OK is set only after
                    // the file is fully written and closed.
                    activity.setResult(Activity.RESULT_OK, result)
                } catch (ex: Exception) {
                    ErrorLogger.logError(ex)
                }
                // The activity finishes on both paths, so the caller gets RESULT_OK only when the
                // block above succeeds.
                activity.finish()
            }
            1 -> {
                val selectorView = target as ColorSelectorView
                val callback = selectorView.listener
                if (callback != null) {
                    // A click on the color code text previews with 1, and a click on any other
                    // view wired to this listener previews with 0. Nothing happens when no
                    // listener is set.
                    if (view.equals(selectorView.colorCodeText)) {
                        callback.onColorPreview(1)
                    } else {
                        callback.onColorPreview(0)
                    }
                }
            }
            2 -> {
                val moveView = target as EditorDetailMoveSubView
                val data = moveView.widgetData
                if (data != null) {
                    val focusData = data.focusData
                    // The background layer is excluded from depth changes, so only a focused
                    // non-background object can be moved.
                    if (focusData != null && focusData !is BackgroundData) {
                        if (view == moveView.aboveObjectButton) {
                            val newIndex = data.getDataIndex(focusData) + 1
                            // Moving up stops at the top slot: with dataCount 5 and the object at
                            // index 4, newIndex becomes 5 and nothing changes.
                            if (newIndex < data.dataCount) {
                                data.changeDepth(focusData, newIndex)
                            }
                        } else if (view == moveView.underObjectButton) {
                            val newIndex = data.getDataIndex(focusData) - 1
                            // Moving down keeps the object at index 2 or above, matching the back
                            // button, which places it at index 2. From index 3 it moves to 2; from
                            // index 2 the new value 1 is refused.
                            if (newIndex > 1) {
                                data.changeDepth(focusData, newIndex)
                            }
                        } else if (view == moveView.frontButton) {
                            data.changeDepth(focusData, data.dataCount - 1)
                        } else if (view == moveView.backButton) {
                            data.changeDepth(focusData, 2)
                        }
                        // The widget is redrawn after every button press in this branch, even when
                        // the depth did not change.
                        moveView.widgetView.invalidate()
                    }
                }
            }
            3 -> {
                val detailView = target as EditorDetailView
                // The clicked toggle's tag must hold an EditorDetailView.FOCUS value, or the cast
                // fails.
                val state = view.tag as EditorDetailView.FOCUS
                // A ToggleButton flips its checked state before its click listener runs, so when
                // setFocus refuses the change the button is checked again and does not show as
                // off.
                if (!detailView.setFocus(state)) {
                    (view as ToggleButton).isChecked = true
                }
            }
            4 -> {
                val seekView = target as SeekBarSelectorView
                if (view.equals(seekView.btnPlus)) {
                    // The fast flag sets the step to 10 instead of 1; with value 95 and fast on,
                    // 105 is passed on, and this branch does no clamping of its own.
                    val v = seekView.value + if (seekView.fast) 10 else 1
                    seekView.clampAndApply(v)
                } else if (view.equals(seekView.btnMinus)) {
                    val v = seekView.value - if (seekView.fast) 10 else 1
                    seekView.clampAndApply(v)
                } else if (view.equals(seekView.valueText)) {
                    val dialogView = (seekView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        .inflate(R.layout.add_text_dialog, null as ViewGroup?)
                    val clearable = dialogView.findViewById<ClearableEditText>(R.id.textEdit)
                    // The field takes digits only, shows the current value, and puts the cursor at
                    // its end so the user can edit from there.
                    clearable.editTextView.inputType = InputType.TYPE_CLASS_NUMBER
                    clearable.editTextView.hint = seekView.context.getString(R.string.input_number_message)
                    clearable.editTextView.setText(seekView.self.value.toString())
                    clearable.editTextView.setSelection(clearable.editTextView.length())
                    val alertBuilder = ButtonDialogBuilder(seekView.context)
                    // The title shows the allowed range, for example "Size  (0 ~ 100)" for a
                    // minValue of 0 and maxValue of 100.
                    alertBuilder.params.title = "${seekView.titleText.text}  (${seekView.minValue} ~ ${seekView.maxValue})"
                    alertBuilder.params.customView = dialogView
                    // The OK button is handled by DialogActionListener with the selector and the
                    // text field; cancel passes no listener.
                    alertBuilder.setPositiveButton(R.string.ok, DialogActionListener(seekView, clearable, 1))
                    alertBuilder.setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
                    alertBuilder.create().show()
                    // The TaskRunnable with kind 3 runs 300 ms after the dialog is shown, on the
                    // selector's handler, with the same selector and text field.
                    seekView.handler.postDelayed(TaskRunnable(seekView, clearable, 3), 300L)
                }
            }
            5 -> {
                val eltaZa = target as BriroZoAppDialog
                // Without a callback the branch returns before logging, so no delete click is
                // tracked.
                val dialogCallback = eltaZa.callback ?: return
                UltTracker.logClickWithDefaults(
                    eltaZa.ultTracker.context,
                    EltaZaLinks.pageType,
                    EltaZaLinks.sec,
                    UltConst.Slk.DELETE
                )
                dialogCallback.onReady(eltaZa)
            }
            6 -> {
                val eltaZa = target as BriroZoYBrowserSearchDialog
                val tracker = eltaZa.tracker
                // Unlike the branch above, this one logs the delete click first and then calls the
                // callback only if one is set.
                UltTracker.logClickWithDefaults(
                    tracker.context,
                    BrowserWidgetDialogActions.pageType,
                    BrowserWidgetDialogActions.sec,
                    UltConst.Slk.DELETE
                )
                eltaZa.callback?.onReady(eltaZa)
            }
            7 -> {
                val panel = target as FenrevioUploadFormPanel
                // The edit click is logged before the confirmation dialog opens, so it is counted
                // even when the user then cancels.
                UltTracker.logClickWithDefaults(
                    view.context,
                    UltConst.PageType.UPLOAD_RESTRICTED_DIALOG,
                    UltConst.Sec.UPLOAD_RESTRICTED_DIALOG,
                    UltConst.Slk.EDIT
                )
                val alertBuilder = ButtonDialogBuilder(panel.context)
                alertBuilder.setTitle3(R.string.dialog_msg_ask_goto_edit_screen_with_cancel_upload)
                // Only the OK button acts, through FenrevioDialogButtonListener with kind 1;
                // cancel has no listener of its own.
                alertBuilder.setPositiveButton(R.string.ok, FenrevioDialogButtonListener(panel, 1))
                alertBuilder.setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
                DialogUtils.showDialog(alertBuilder.create())
            }
            8 -> {
                (target as PreviousFenrevioDialog).onConfirmClicked(view)
            }
            9 -> {
                val menu = target as IconEditPopup
                // The remove action goes to the callback while the popup is still showing, and the
                // popup is dismissed afterwards.
                menu.callback.invoke(MenuPopupItemClickAction.REMOVE_ITEM)
                menu.popupWindow.dismiss()
            }
            10 -> {
                val backupSettings = target as BackupSettingsActivity
                val homeActivity = LauncherApplication.getInstance2().homeActivity
                // The restore dialog needs the workspace of the home activity, so it opens only
                // when that activity and its workspace exist. The click is logged either way.
                val workspaceView = homeActivity?.workspaceView
                if (workspaceView != null) {
                    // The dialog reads its data from a "previous_fenrevio" directory under the
                    // app's files directory, and its restore callback is bound to this settings
                    // activity.
                    val dialog = PreviousFenrevioDialog(
                        backupSettings,
                        workspaceView,
                        File(backupSettings.filesDir, "previous_fenrevio"),
                        BackupSettingsRestoreCallback(backupSettings)
                    )
                    DialogUtils.showDialog(dialog)
                }
                UltTracker.logClickWithDefaults(
                    backupSettings,
                    UltConst.PageType.LOCAL_BACKUP,
                    UltConst.Sec.LOCAL_BACKUP,
                    UltConst.Slk.RETURN
                )
            }
            11 -> {
                val settings = target as FloatingIconSettingsActivity
                val iconType = FloatingIconType.HELP
                // The radio buttons are updated first, then the HELP choice is saved, so the
                // screen matches the stored choice.
                settings.updateRadioButtons(iconType)
                FloatingIconType.save(settings, iconType)
            }
            12 -> {
                val picker = target as CustomNumberPicker
                val imm = picker.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden only when it is active for the picker's text field, and
                // that field then loses focus before the value steps.
                if (imm.isActive(picker.editText)) {
                    imm.hideSoftInputFromWindow(picker.windowToken, 0)
                }
                picker.editText.clearFocus()
                // The increment button steps up; any other view wired to this listener steps down.
                picker.stepValue(view.id == R.id.np_increment)
            }
            13 -> {
                val containerView = target as PreviousItemContainerView
                val action = containerView.cancelCallback
                action?.invoke()
            }
            14 -> {
                val searchBar = target as SearchBarView
                val listener = searchBar.listener
                if (listener != null) {
                    listener.onSettingsClick()
                }
            }
            15 -> {
                val dialog = target as AddEditDialog
                // The shortcut's title and icon are both looked up from the action string, so a
                // shortcut item is built for this command action.
                val actionIntent = Intent("com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION")
                    .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
                val shortcutTitle = dialog.context.resources.getString(
                    ActionResolver.getTitleRes(actionIntent.action)
                )
                val shortcutIcon = Icon.ResourceIcon(
                    dialog.context,
                    ActionResolver.getIconRes(actionIntent.action)
                )
                val shortcutItem = ShortcutItem()
                shortcutItem.setOriginalIntent(actionIntent)
                shortcutItem.setOriginalTitle(shortcutTitle)
                shortcutItem.setOriginalIcon(shortcutIcon)
                // After loading, the change is routed through a confirmation dialog, which is
                // added to the dialog's subscriptions. Before loading, the item is handed straight
                // to the item callback, if one is set, and the add/edit dialog is closed.
                if (dialog.hasLoaded) {
                    val changeDialog = dialog.createChangeDialog(
                        dialog.context.resources.getString(R.string.action_imageicon),
                        shortcutItem,
                        TaggedRunnable(dialog, 13)
                    )
                    dialog.subscriptions.addDialog(changeDialog)
                } else {
                    val itemCallback = dialog.itemCallback
                    itemCallback?.onItemChosen(shortcutItem)
                    e_2.safeDismiss(dialog)
                }
            }
            16 -> {
                val allAppsView = target as AllAppsView
                // Hidden apps mode is left first, then a "saved" toast is shown.
                allAppsView.exitHiddenAppsMode()
                ToastUtils.show(allAppsView, R.string.saved)
            }
            17 -> {
                val favoritesView = target as FavoriteAppsView
                // The same button toggles edit mode: in edit mode it leaves it, otherwise it
                // enters it, and only entering is logged.
                if (favoritesView.editMode) {
                    favoritesView.exitEditMode()
                } else {
                    if (!favoritesView.editMode) {
                        favoritesView.editMode = true
                        favoritesView.findViewById<View>(R.id.edit_favorite).visibility = View.GONE
                        favoritesView.findViewById<View>(R.id.edit_favorite_complete).visibility = View.VISIBLE
                        // Each favorite item is matched to its view in the grid by tag; items with
                        // no matching view are skipped, and found ones get their delete button
                        // shown.
                        for (apps in favoritesView.favoriteApps.children(AbsItem::class.java)) {
                            val deleteButton = favoritesView.favoriteGrid.findViewWithTag<View>(apps)
                            deleteButton?.let { favoritesView.updateDeleteButton(it, true, true) }
                        }
                        // The suggestion title and every suggestion cell fade to 30% opacity while
                        // editing.
                        favoritesView.suggestionTitle.animate().alpha(0.3f).start()
                        for (i in 0 until favoritesView.suggestionGrid.childCount) {
                            favoritesView.suggestionGrid.getChildAt(i).animate().alpha(0.3f).start()
                        }
                    }
                    UltTracker.logSection(
                        favoritesView.context,
                        UltConst.PageType.APPDRAWER,
                        UltConst.Sec.A_F_EDT
                    )
                }
            }
            18 -> {
                val searchFragment = target as WallpaperSearchFragment
                // The search runs with a null argument.
                searchFragment.search(null)
            }
            19 -> {
                val searchFragment = target as WallpaperSearchFragment
                // History is turned off in stored settings, then the history view is redrawn so it
                // reflects the new setting.
                SearchHistoryStore.SEARCH_HISTORY_ENABLED.setValue(searchFragment.activity, false)
                searchFragment.refreshHistoryView()
            }
            20 -> {
                val categoryView = target as WallpaperBrowserCategoryView
                val backAction = categoryView.eventListener
                if (backAction != null) {
                    backAction.invoke()
                }
            }
            21 -> {
                // The click is handed to a new AllCheckClickListener built for this preview.
                AllCheckClickListener(target as FrameIconPreview).onClick(view)
            }
            22 -> {
                val labelFragment = target as LabelColorFragment
                val options = labelFragment.displayOptions
                if (options != null) {
                    // tracking ULT event: app label
                    UltTracker.logEventSlk(
                        labelFragment.requireContext(),
                        UltConst.PageType.ICON_EDIT,
                        UltConst.EventName.APP_LABEL,
                        UltConst.Key.OK,
                        if (options.fullscreen) UltConst.Slk.ON else UltConst.Slk.OFF
                    )
                    // tracking ULT event: label shadow
                    UltTracker.logEventSlk(
                        labelFragment.requireContext(),
                        UltConst.PageType.ICON_EDIT,
                        UltConst.EventName.LABEL_SHADOW,
                        UltConst.Key.OK,
                        if (options.lockLayout) UltConst.Slk.ON else UltConst.Slk.OFF
                    )
                    // The label color event uses the first checked item in the adapter. If there
                    // is no adapter, no list, or no checked item, no color event is logged, but
                    // the two on/off events above still are.
                    val adapter = labelFragment.colorAdapter
                    val colorItems = adapter?.colorItems
                    var selectedColor: ColorName? = null
                    if (colorItems != null) {
                        var found: Pair<LabelColorItem, ColorName>? = null
                        for (pair in colorItems) {
                            if (pair.first.isChecked) {
                                found = pair
                                break
                            }
                        }
                        selectedColor = found?.second
                    }
                    if (selectedColor != null) {
                        UltTracker.logEventKey(
                            labelFragment.requireContext(),
                            UltConst.PageType.ICON_EDIT,
                            UltConst.EventName.LABEL_COLOR,
                            UltConst.Key.DESIGN,
                            selectedColor.value
                        )
                    }
                }
                // Navigation is requested on every click, even when displayOptions is null and
                // nothing was logged.
                labelFragment.eventViewModel.requestNavigation()
            }
            23 -> {
                val advance = target as AdvanceCustomizeView
                advance.dismiss()
            }
            24 -> {
                val footerEditor = target as FooterEditorView
                val listener = footerEditor.footerEditorViewListener
                if (listener != null) {
                    listener.onIconStyle()
                }
            }
            25 -> {
                val applyView = target as FenreVioApplyView
                val callback = applyView.onFinishedListener
                // The callback gets the view's append mode flag.
                callback?.invoke(applyView.isAppendMode)
            }
            26 -> {
                val fragment = target as RegisterContactFragment
                // The cancel choice is logged, then the host activity is closed if the fragment is
                // still attached to one.
                OneTouchDialTracker.logChooseNumber(view.context, UltConst.Slk.CANCEL)
                val activity = fragment.activity
                if (activity != null) {
                    activity.finish()
                }
            }
            27 -> {
                val activity = target as GdprActivity
                // The detail click is tracked before the page opens in a browser.
                activity.analyticsTracker.trackClick(activity, UltConst.Slk.DETAIL)
                AvailableAreaDialog.openInBrowser(
                    activity,
                    "https://privacy.launcher.example/areacheck/error.html"
                )
            }
            28 -> {
                val liveWallpaper = target as LiveWallpaperSettingActivity
                // A click on this view works like a click on the switch, so the switch toggles and
                // its own listeners run.
                liveWallpaper.settingSwitch.performClick()
            }
            else -> {
                // Any kind not listed above lands here; an exception thrown while cancelling is
                // logged so the click does not crash the app.
                val dialog = target as AlertController2
                try {
                    dialog.cancel()
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }
            }
        }
    }
}
