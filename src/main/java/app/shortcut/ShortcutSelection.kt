package app.shortcut

import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.dao.ItemDao

class ShortcutSelection(private val itemDao: ItemDao) {

    /**
     * A set, so a shortcut equal to one already selected is stored once.
     */
    private val selectedShortcuts = mutableSetOf<ShortcutItem>()

}
