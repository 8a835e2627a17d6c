/*
 * Shows the change-app dialog for a shortcut and its view, both stored at construction, passing
 * null as the third argument.
 */
package com.quabevik.aqua.launcher.app

import android.view.View
import com.quabevik.aqua.launcher.app.view.itemedit.service.ChangeAppDialogService
import com.quabevik.aqua.launcher.model.ShortcutItem

internal class HomeActivityShowChangeAppDialog(
        shortcut: ShortcutItem,
        view: View) : () -> Unit {
    val shortcut: ShortcutItem
    val view: View
    override fun invoke() {
        ChangeAppDialogService.showDialog(shortcut, view, null)
    }

    /**
     * Assigns both vals from the constructor parameters, so invoke always sees them set.
     */
    init {
        this.shortcut = shortcut
        this.view = view
    }
}
