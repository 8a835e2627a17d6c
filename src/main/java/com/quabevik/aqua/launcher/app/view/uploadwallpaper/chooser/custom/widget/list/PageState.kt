package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

/**
 * Paging position of a widget list: the index of the next page to request.
 */
class PageState {
    var pageIndex = 0
}
