/*
 * Declares the setters that hand a workspace edit binder its workspace view, popup layer, edit
 * listener, and callbacks for transition effects, season effects and display configuration.
 */
package com.quabevik.aqua.launcher.view

import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView

interface WorkspaceEditViewBinder {
    fun setWorkspaceView(workspaceView: WorkspaceView)
    fun setPopupLayerView(popupLayerView: PopupLayerView)
    fun setListener(listener: WorkspaceEditView.EditListener)
    fun setTransitionEffectApplyCallback(callback: WorkspaceEditView.TransitionEffectCallback)
    fun setSeasonEffectApplyCallback(callback: WorkspaceEditView.SeasonEffectCallback)
    fun setOnDisplayConfigListener(listener: WorkspaceEditView.DisplayConfigListener)
}
