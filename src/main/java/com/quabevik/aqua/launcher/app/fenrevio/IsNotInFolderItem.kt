/*
 * Predicate that rejects only ShortcutItem entries whose parent is a Folder; every other item
 * passes.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem

object IsNotInFolderItem : (PreviousItem) -> Boolean {

    override fun invoke(item: PreviousItem): Boolean {
        return !((item as? ShortcutItem)?.parent is Folder)
    }
}
