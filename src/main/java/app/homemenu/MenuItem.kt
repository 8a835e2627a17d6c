package app.homemenu

/**
 * One entry of the home menu: key tags its view, iconRes and labelRes fill it, and arrowVisible
 * shows the arrow at its end.
 */
class MenuItem(val key: String, val iconRes: Int, val labelRes: Int, val arrowVisible: Boolean)
