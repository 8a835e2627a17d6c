/*
 * Contract for types that can check whether another value has the same content.
 */
package com.quabevik.aqua.launcher.app.fenrevio

interface ContentComparable {
    fun isSameContentAs(other: Any?): Boolean
}
