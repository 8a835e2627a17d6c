/*
 * Search bar modes, each tied to the view id of its action bar control.
 */
package com.quabevik.aqua.launcher.app.appwidget

import com.quabevik.aqua.launcher.buzzhome.R

enum class SearchBarViewStatus(val idResView: Int) {
    SEARCH(R.id.actionbar_search),
    VISIBILITY_APP(R.id.actionbar_visibility_app),
    MOVE_APP(R.id.actionbar_drop_drag_app)
}
