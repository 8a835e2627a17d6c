/*
 * Predicate passing items whose page isn't the Int.MIN_VALUE marker.
 */
package com.quabevik.aqua.launcher.app.fenrevio

object HasItemPage : (PreviousItem) -> Boolean {

    override fun invoke(item : PreviousItem) : Boolean {
        return item.getItemPage() != Int.MIN_VALUE
    }
}
