/*
 * Handles the folder chooser dialog for an IconStyleView. Confirming moves the style pager back to
 * its first page. Dismissing clears pendingChange, runs the completion callback and then refreshes
 * the view.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserCallbacks

class IconStyleDialogListener(val iconStyleView: IconStyleView) : FolderChooserCallbacks {

    override fun onConfirm() {
        iconStyleView.stylePage.viewPager?.setCurrentItem(0)
    }

    override fun onDismiss() {
        iconStyleView.apply {
            pendingChange = false

            onCompleteCallback?.invoke()
            refreshAll()
        }
    }
}
