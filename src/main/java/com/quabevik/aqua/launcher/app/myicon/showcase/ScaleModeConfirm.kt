/*
 * Callback that applies an icon scale mode: it marks the matching option view as selected, sets
 * the mode on the ShortcutItem or Folder in the view model, re-posts the item under "receive_item"
 * and finishes the activity. Items of other types are posted without a mode change. If the view
 * model, its value or the item is null, only the selection changes.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase

import android.view.View
import com.quabevik.aqua.launcher.app.iconedit.IconResizeFragment
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView

private class ScaleModeConfirm(
    private val listScaleModeView: ArrayList<View>,
    private val mode: IconLabelView.IconScaleMode,
    private val fragment: IconResizeFragment
) : () -> Unit {

    override fun invoke() {
        // Selection compares the mode with each view's tag, so the option views must carry
        // IconScaleMode values as tags.
        listScaleModeView.forEach { it.isSelected = (mode == it.tag) }

        fragment.iconStyleViewModel?.run {
            itemLiveData?.value?.run {
                second?.let { item ->
                    when (item) {
                        is ShortcutItem -> item.setScaleMode(mode.name)
                        is Folder -> item.setScaleMode(mode.name)
                    }

                    fragment.iconStyleViewModel?.itemLiveData?.setValue("receive_item" to item)

                    fragment.activity?.finish()
                }
            }
        }
    }
}
