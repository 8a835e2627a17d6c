package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.view.PagedView

/**
 * Keeps HomeActivity in step with its paged workspace: updating the editing style when paging
 * starts, refreshing the workspace when paging stops while idle, and passing page counts to the
 * footer editor.
 */
class HomePagedViewListener(val activity: HomeActivity) : PagedView.OnPagedViewListener {

	override fun onScrolled(pagedView: PagedView, x: Int, y: Int) {
	}
	override fun onPagingStarted(pagedView: PagedView) {
		// A single page cannot be paged through, so the editing style is left alone then.
		if (pagedView.childCount > 1) {
			activity.updateEditingStyle(activity.workspaceView)
		}
	}

	override fun onPagingStopped(pagedView: PagedView) {
		if (!activity.isHomeIdle) return
		activity.refreshWorkspaceView()
	}

	override fun onPageCountChanged(pagedView: PagedView, pageCount: Int) {
		activity.footerEditorView?.let {
			it.setPageCount(pageCount)
		}
	}

}
