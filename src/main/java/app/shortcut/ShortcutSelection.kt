/*
 * Pairs an item DAO with a mutable set of selected shortcut items; adding an equal item again
 * changes nothing.
 */
package app.shortcut

import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.dao.ItemDao

class ShortcutSelection(val itemDao: ItemDao) {

    val selectedShortcuts = mutableSetOf<ShortcutItem>()

}
