/*
 * Holds items keyed by PreviousItem, and a LinkedHashMap keeps them in the order they were added.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.model.AbsItem
import java.util.LinkedHashMap

class ItemRegistry {
    val items = LinkedHashMap<PreviousItem, AbsItem>()
}
