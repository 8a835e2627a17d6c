package com.quabevik.aqua.launcher.view

import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView

/**
 * Wires a WorkspaceEditView's collaborators. Every argument is non-null, so nothing can be unbound
 * through this interface.
 */
interface WorkspaceEditViewBinder {
    fun setWorkspaceView(workspaceView: WorkspaceView)
    fun setPopupLayerView(popupLayerView: PopupLayerView)
    fun setListener(listener: WorkspaceEditView.Listener)
    fun setTransitionEffectApplyCallback(callback: WorkspaceEditView.TransitionEffectApplyCallback)
    fun setSeasonEffectApplyCallback(callback: WorkspaceEditView.SeasonEffectApplyCallback)
    fun setOnDisplayConfigListener(listener: WorkspaceEditView.OnDisplayConfigListener)
}
