/*
 * Two closing modes callers pick from: CLOSE_ALL or CLOSE_EDIT_ICON_SCREEN.
 */
package com.quabevik.aqua.launcher.app.view

enum class CloseEditIconMode {CLOSE_ALL, CLOSE_EDIT_ICON_SCREEN}
