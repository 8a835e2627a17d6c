/*
 * Declares a single call that returns a latest Fenrevio id as a Long.
 */
package com.quabevik.common.util

interface LatestFenrevioIdGetterInterface {
    fun getLatestFenrevioId(): Long
}
