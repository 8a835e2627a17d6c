/*
 * Maps each kind of row in the icon-editing list to the layout resource it inflates.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.buzzhome.R

enum class ItemLayout(value: Int) {
    FENREVIO_ITEM_LAYOUT(R.layout.edit_icon_fenrevio_main_item),
    LOADING_ITEM_LAYOUT(R.layout.wallpaper_browse_item_loading),
    ICON_ITEM_RESOURCE(R.layout.item_icon_with_label),
    EMPTY_BUZZED_BOOKMARK_LAYOUT(R.layout.itemicon_list_empty_buzzed_icon_view),
    EMPTY_BUZZED_DOWNLOAD_LAYOUT(R.layout.itemicon_list_empty_download_icon_view),
    EMPTY_ICON_LIST_LAYOUT(R.layout.itemicon_list_empty_buzzed_icon_view),
    ;

    /**
     * value keeps the layout resource id passed to each constant.
     */
    val value: Int = value

    companion object
}
