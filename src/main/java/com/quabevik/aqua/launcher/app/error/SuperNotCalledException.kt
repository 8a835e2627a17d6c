/*
 * Runtime exception carrying an optional message, with a fixed serialVersionUID.
 */
package com.quabevik.aqua.launcher.app.error

class SuperNotCalledException(message: String?) : RuntimeException(message) {

    companion object {
        private const val serialVersionUID = 1L
    }
}
