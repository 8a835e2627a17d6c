package com.quabevik.aqua.launcher.app.appwidget

/**
 * Entries use ComponentName.flattenToString form, "package/class". A match skips the configure
 * step and reports the widget at once.
 */
object ConfigureExclusions {
    // Configuration activities that are skipped when a widget is added
    @JvmField
    val excludedComponents: Set<String> = setOf(
        "com.google.android.googlequicksearchbox/com.google.android.apps.gsa.staticplugins.smartspace.widget.SmartspaceWidgetConfiguration",
        "jp.co.weltalin.android.sports.npb.textlive/jp.co.weltalin.android.sports.npb.textlive.YJSNPBLWidgetPreferenceActivity"
    )
}
