/*
 * Type test that returns true only for PreviousItem instances; null gives false.
 */
package com.quabevik.aqua.launcher.app.fenrevio

object IsPreviousItem : (Any?) -> Boolean {

    override fun invoke(item: Any?) = item is PreviousItem
}
