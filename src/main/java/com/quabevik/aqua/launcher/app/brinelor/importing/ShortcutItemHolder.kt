/*
 * Keeps one mutable set of shortcut items for the whole process in a singleton object.
 */
package com.quabevik.aqua.launcher.app.brinelor.importing

import com.quabevik.aqua.launcher.model.ShortcutItem

object ShortcutItemHolder {
    var shortcutItems = mutableSetOf<ShortcutItem>()
}
