/*
 * A stateless singleton no-argument action that does nothing when invoked.
 */
package com.quabevik.aqua.launcher.app

internal object HomeActivityNoOpAction : () -> Unit {
    override fun invoke() { // do nothing
    }
}
