/*
 * Pairs a DominantColor with a mutable checked flag for a color chooser list. defaultItem is one
 * shared black, unchecked instance, so setting its isChecked is seen by every holder.
 */
package app.colorchooser

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor

data class FilteringColorChooserItem(val dominantColor: DominantColor, var isChecked: Boolean) {
    companion object {
        val defaultItem = FilteringColorChooserItem(DominantColor.BLACK, false)
    }
}
