/*
 * Shortcut for an application item. It is never a header, always reports page -3, and never
 * matches content, even with itself.
 */
package com.quabevik.aqua.launcher.model

class PreviousApplicationShortcutItem(applicationItem: ApplicationItem) : ShortcutItem(applicationItem) {

    override fun isHeaderItem(): Boolean = false

    private val itemPage: Int = -3

    override fun isSameContentAs(other: Any?): Boolean {
        return false
    }

    override fun getItemPage(): Int = itemPage
}
