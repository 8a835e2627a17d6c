/*
 * Two app drawer scroll directions, each with a fixed string value.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

enum class AppDrawerScrollType(val value: String) {
	VERTICAL("app_drawer_vertical_scroll"),
	HORIZONTAL("app_drawer_horizontal_scroll")
}
