/*
 * Shortcut variant whose item page is always the fixed value -2.
 */
package com.quabevik.aqua.launcher.model

class OtherLauncherShortcutItem : ShortcutItem() {
    private val itemPage: Int = -2

    override fun getItemPage(): Int = itemPage
}
