/*
 * A customization panel that inflates an embedded WorkspaceEditView, forwards paging and binder
 * calls to it, and gates an apply button on its selection state. Making the panel visible
 * registers the edit controller's eight change trackers and points them at notifyAction; hiding it
 * clears them. dismiss hands each tracker a handler, runs onApplyCallback and disables apply.
 * canDismiss is true only while the apply button is enabled, so a selection must enable apply
 * before the panel reports it can be dismissed.
 */
package com.quabevik.aqua.launcher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.clicks.ClickDispatcher
import app.workspaceedit.listeners.EditModeChangeHandler
import app.workspaceedit.listeners.GridSizeChangeHandler
import app.workspaceedit.listeners.MarginOrTouchEffectHandler
import app.workspaceedit.listeners.SettingChangeHandler
import com.quabevik.aqua.launcher.app.Dismissible
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView
import com.quabevik.aqua.launcher.app.wallpaper.DispatchingClickListener
import com.quabevik.aqua.launcher.buzzhome.R

class AdvanceCustomizeView(context: Context, set: AttributeSet?) : ConstraintLayout(context, set, 0), WorkspaceEditViewBinder, PagedView.OnPagedViewListener, Dismissible {

    var workspaceEditView: WorkspaceEditView? = null
    var applyButton: View? = null
    @JvmField
    var onCancelCallback: (() -> Unit)?  = null
    @JvmField
    var onApplyCallback: (() -> Unit)? = null

    fun setApplyEnabled(applyEnabled : Boolean) {
        // The button is enabled only when both the request is true and the panel is visible, so
        // setApplyEnabled(true) on a hidden panel leaves apply disabled and canDismiss false.
        applyButton?.isEnabled = applyEnabled && visibility == View.VISIBLE
    }

    /**
     * Reapplies the edit view's own current panelBackgroundMode and does nothing if the edit view
     * was not found in the layout.
     */
    fun refreshPanelsBackground() {
        workspaceEditView?.apply {
            settingDisplayPanelsBackground(panelBackgroundMode)
        }
    }

    /**
     * Switches the main pager to the given tab index; a null edit view or pager makes this a
     * no-op.
     */
    fun selectPanel(tabPosition : Int){
        workspaceEditView?.mainPager?.currentItem = tabPosition
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.advance_customize_view, this, true)
        // selectionCallback feeds the edit view's enabled flag into setApplyEnabled, so selection
        // changes are what turn the apply button on and off.
        workspaceEditView = findViewById<WorkspaceEditView>(R.id.content_workspace_edit_screen)?.apply {
            setVisibilityDecoView(View.GONE)
            this.selectionCallback = { isEnabled: Boolean ->
                setApplyEnabled(isEnabled)
            }
        }

        findViewById<View>(R.id.button_cancel)
                ?.setOnClickListener(ClickDispatcher(this, 23))

        applyButton = findViewById<View>(R.id.button_apply)?.apply {
            // Apply starts disabled, so canDismiss is false until a selection enables it.
            isEnabled = false
        }

        applyButton?.setOnClickListener(DispatchingClickListener(this, 3))
    }

    fun setOnApplyCallback(callback: () -> Unit) {
        onApplyCallback = callback
    }

    fun setOnCancelCallback(callback: () -> Unit) {
        onCancelCallback = callback
    }

    /**
     * Tracker registration follows visibility: a visible panel holds all eight trackers, and a
     * panel with any other visibility holds none.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            val changeTrackers = workspaceEditView?.editController
            changeTrackers?.apply {
                // Clearing first keeps repeated VISIBLE calls from registering the same trackers
                // twice.
                trackers.clear()

                with(trackers) {
                    add(badgeStyleTracker)
                    add(transitionTracker)
                    add(touchEffectTracker)
                    add(inMarginTracker)
                    add(outMarginTracker)
                    add(gridListTracker)
                    add(displayOptionsTracker)
                    add(seasonTracker)
                }

                // Every registered tracker reports changes through the controller's single
                // notifyAction.
                trackers.forEach { it.setOnChange(notifyAction) }
            }
        } else {
            workspaceEditView?.editController?.trackers?.clear()
        }
    }

    override fun onPageCountChanged(pagedView: PagedView?, count: Int) {
        workspaceEditView?.onPageCountChanged(pagedView, count)
    }

    override fun onScrolled(pagedView: PagedView?, h: Int, v: Int) {
        workspaceEditView?.onScrolled(pagedView, h, v)
    }

    override fun onPagingStarted(pagedView: PagedView?) {
        // DO NOTHING
    }

    override fun onPagingStopped(pagedView: PagedView?) {
        workspaceEditView?.onPagingStopped(pagedView)
    }

    /**
     * The binder methods below only forward to the edit view and become no-ops if it was not found
     * in the layout.
     */
    override fun setListener(listener: WorkspaceEditView.EditListener) {
        workspaceEditView?.setListener(listener)
    }

    override fun setOnDisplayConfigListener(listener: WorkspaceEditView.DisplayConfigListener) {
        workspaceEditView?.setOnDisplayConfigListener(listener)
    }

    override fun setPopupLayerView(popupLayerView: PopupLayerView) {
        workspaceEditView?.setPopupLayerView(popupLayerView)
    }

    override fun setSeasonEffectApplyCallback(applyCallback: WorkspaceEditView.SeasonEffectCallback) {
        workspaceEditView?.setSeasonEffectApplyCallback(applyCallback)
    }

    override fun setTransitionEffectApplyCallback(applyCallback: WorkspaceEditView.TransitionEffectCallback) {
        workspaceEditView?.setTransitionEffectApplyCallback(applyCallback)
    }

    override fun setWorkspaceView(workspaceView: WorkspaceView) {
        workspaceEditView?.setWorkspaceView(workspaceView)
    }

    override fun dismiss() {
        workspaceEditView?.editController?.apply {
            // Each of the eight trackers gets its handler, built on the same controller, before
            // onApplyCallback runs and before apply is disabled.
            badgeStyleTracker.notifyIfChanged(EditModeChangeHandler(this, 0))
            transitionTracker.notifyIfChanged(GridSizeChangeHandler(this, 1))
            touchEffectTracker.notifyIfChanged(MarginOrTouchEffectHandler(this, 1))
            inMarginTracker.notifyIfChanged(MarginOrTouchEffectHandler(this, 0))
            outMarginTracker.notifyIfChanged(SettingChangeHandler(this, 1))
            gridListTracker.notifyIfChanged(GridSizeChangeHandler(this, 0))
            displayOptionsTracker.notifyIfChanged(EditModeChangeHandler(this, 1))
            seasonTracker.notifyIfChanged(SettingChangeHandler(this, 0))
        }
        onApplyCallback?.invoke()
        // Disabling apply after applying makes canDismiss false until a new selection enables it
        // again.
        setApplyEnabled(false)
    }

    /**
     * A missing apply button counts as not dismissible.
     */
    override fun canDismiss(): Boolean = applyButton?.isEnabled  ?: false
}
