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
) {
    /**
     * Runs on each refresh request. contentView (the progress) shows while loading. When loading
     * has ended with an empty list, titleView shows the error text position (a string id, -1 for
     * none), and on the original-widget list (selectable) badgeView, the add button, shows too.
     */
    fun update(@Suppress("UNUSED_PARAMETER") request: Unit?) {
        val loading = visibleState()
        val empty = !loading && enabledState()
        contentView.visibility = if (loading) View.VISIBLE else View.GONE
        if (empty && position != -1) titleView.setText(position)
        titleView.visibility = if (empty && position != -1) View.VISIBLE else View.GONE
        badgeView.visibility = if (empty && selectable) View.VISIBLE else View.GONE
    }
}
