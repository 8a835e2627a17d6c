/*
 * When the task completes, walks the workspace view with IconLabelClickHandler(activity, false); a
 * null workspace view throws.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.view.ViewUtils

class WorkspaceReadyListener(private val activity: HomeActivity) : TaskCallback {
    override fun onComplete() {
        ViewUtils.forEachView(activity.workspaceView!!, IconLabelClickHandler(activity, false))
    }
}
