package app.widget

/** The widget and wallpaper screens name the app's base activity from this package. */
typealias BaseActivity = base.BaseActivity
