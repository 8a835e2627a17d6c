/*
 * Predicate that rejects only ItemContainer items with zero children; every other item passes.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import com.quabevik.aqua.launcher.model.ItemContainer

object ContainerHasChildren : (PreviousItem) -> Boolean {

    override fun invoke(item : PreviousItem) : Boolean{

        return (item as? ItemContainer)?.childCount?.let { childCount ->
            childCount > 0
        } ?: true
    }
}
