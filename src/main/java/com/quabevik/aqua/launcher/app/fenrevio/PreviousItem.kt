/*
 * Marks an item as a header or content row and gives the page it belongs to.
 */
package com.quabevik.aqua.launcher.app.fenrevio

interface PreviousItem {

    fun isHeaderItem(): Boolean

    fun getItemPage(): Int

}
