/*
 * Holds one homepack row for the icon-editing list, with its thumbnail, icons, layout type and
 * preview icons.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.model.ImageData

class FenrevioItem(
    fenrevioID: String = "",
    var thumbnailUrl: String = "",
    fenrevioDesc: String = "",
    var iconList: MutableList<ImageData> = mutableListOf(),
    val layoutType: ItemLayout = ItemLayout.FENREVIO_ITEM_LAYOUT
)  {

    var previewIcons: MutableList<ImageData> = mutableListOf()

    /**
     * previewIcons is filled once: five icons give the first three, two give both, and none gives
     * an empty list.
     */
    init {
        for (i in 0 until 3.coerceAtMost(iconList.size) ) {
            if (iconList.isEmpty()) break
            val imageData = iconList[i]

            previewIcons.add(imageData)
        }
    }

}
