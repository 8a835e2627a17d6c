/*
 * Sorts card items into the allocator's per-color lists. Each item's image is tested against every
 * dominant color, and the item is added to the list of each matching color that has one.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor
import logging.ErrorLogger
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem

fun CardItemColorAllocator.allocateToColors(items: Collection<CardItem>) {
    for (item in items) {
        // A null image returns from the whole function, so items after it are left unsorted.
        val image = item.loadImage(requestManager) ?: return
        val colors = DominantColor.values()
            .filter {
                it.contains(image)
            }
        for (color in colors) {
            try {
                colorLists[color.name]?.add(item)
            } catch (e: ArrayIndexOutOfBoundsException) {
                ErrorLogger.log(e)
            }
        }
    }
}
