package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service

import android.view.View
import android.widget.TextView

/**
 * visibleState and enabledState are evaluated on each call, so they reflect the current state.
 */
class WidgetViewState(
    val titleView: TextView,
    val contentView: View,
    val badgeView: View,
    val visibleState: () -> Boolean,
    val enabledState: () -> Boolean,
    val position: Int,
    val selectable: Boolean,
)
