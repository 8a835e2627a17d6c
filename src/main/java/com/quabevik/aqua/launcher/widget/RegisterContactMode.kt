/*
 * Two registration modes, each selecting the description text RegisterContactFragment shows.
 */
package com.quabevik.aqua.launcher.widget

enum class RegisterContactMode {
    CREATE_NEW,
    CHANGE,
}
