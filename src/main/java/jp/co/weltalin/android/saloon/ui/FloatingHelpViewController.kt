package jp.co.weltalin.android.saloon.ui

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.buzzhome.R
import feature.home.help.floating.core.LayoutCondition
import feature.home.help.floating.core.dialog.FloatingHelpDialogFragment
import h.k.a.b_2
import launcher.common.home.core.settings.HomePrefs
import launcher.common.home.core.settings.help.FloatingHelpMenuEvents
import launcher.common.home.core.theme.FloatingHelpIcons
import launcher.common.ui.dialog.alert.AlertBuilderImpl
import launcher.common.ui.dialog.alert.AlertDialogs.AlertBuilder
import java.util.concurrent.TimeUnit

public class FloatingHelpViewController(private val contextApplier: () -> Context, private val showDialogFragment: (b_2) -> Unit) {
    private var helpIconView: ImageView? = null
    private var helpView: FloatingHelpView? = null
    private var dialogFragment: b_2? = null

    fun showIfNeeded(workspaceView: WorkspaceView, setIsDragging: (Boolean) -> Unit, setEnableGestureDetection: (Boolean) -> Unit, setOnDragDeleteZone: (Boolean) -> Unit, isEditHomeScreenShowing: () -> Boolean) {
        // helpIconView is set only at the end, after the icon is added, so a repeat call after
        // success returns here and never adds a second icon.
        if (helpIconView != null) {
            return
        }

        val condition = LayoutCondition(contextApplier)

        if (!condition.isAvailable()) {
            return
        }

        val iconView = ImageView(ContextThemeWrapper(contextApplier(), R.style.ClickableIconBlackRipple), null, 0)
        iconView.layoutParams = ViewGroup.LayoutParams(condition.width, condition.height)
        iconView.setImageResource(FloatingHelpIcons.getIconResId(contextApplier()))

        // A stored position of -1 means the icon was never placed, so the default position is stored instead
        val prefContext = condition.contextApplier()
        var savedX = condition.positionX.getValue(prefContext)
        if (savedX == -1) {
            savedX = condition.defaultX
        }
        // The resolved value is written back, so later reads get a real position instead of -1.
        condition.positionX.setValue(prefContext, savedX)
        var savedY = condition.positionY.getValue(prefContext)
        if (savedY == -1) {
            // The default Y is a third of the area, e.g. an areaHeight of 900 gives 300.
            savedY = condition.areaHeight / 3
        }
        condition.positionY.setValue(prefContext, savedY)

        val (x, y) = Pair(savedX.toFloat(), savedY.toFloat())
        iconView.translationX = x
        iconView.translationY = y

        iconView.setOnTouchListener { view, event ->
            val helpIconRect = Rect().apply {
                set(
                    view.translationX.toInt(),
                    view.translationY.toInt(),
                    view.translationX.toInt() + view.width,
                    view.translationY.toInt() + view.height
                )
            }

            condition.handleTouch(
                event,
                helpIconRect,
                setIsDragging,
                createOnClickAction(workspaceView, iconView, setEnableGestureDetection, condition, isEditHomeScreenShowing),
                { showRemoveConfirmDialog(workspaceView, condition) },
                { isDragging: Boolean, x: Float, y: Float ->
                    if (isDragging) {
                        // While dragging, the icon animates to the target over 150 ms and the
                        // guide reappears only when the animation ends.
                        view.animate()
                            .translationX(x)
                            .translationY(y)
                            .setDuration(ANIMATION_DURATION)
                            .setListener(AnimationEndCallback {
                                workspaceView.showFloatingHelpGuide(iconView)
                            })
                            .start()
                    } else {
                        // When not dragging, the icon jumps straight to the position and the guide
                        // is hidden.
                        view.translationX = x
                        view.translationY = y
                        workspaceView.hideFloatingHelpGuide()
                    }
                },
                setOnDragDeleteZone
            )

            // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
            // runs after handleTouch has seen it.
            return@setOnTouchListener false
        }

        workspaceView.addView(iconView)
        workspaceView.showFloatingHelpGuide(iconView)

        helpIconView = iconView
    }

    public fun hide(workspaceView: WorkspaceView) {
        // Stored layout state is cleared even when no icon is currently attached.
        LayoutCondition(contextApplier).clear()

        helpIconView?.let {
            workspaceView.removeView(it)

            // Runs only when an icon was actually removed.
            completeFirstTimeDrag(workspaceView)
        }

        helpIconView = null
    }

    private fun createOnClickAction(workspaceView: WorkspaceView, iconView: View, setEnableGestureDetection: (Boolean) -> Unit, condition: LayoutCondition, isEditHomeScreenShowing: () -> Boolean): () -> Unit {
        return {
            workspaceView.onFloatingHelpMenuOpened()

            // Only the menu is shown while it is open
            iconView.visibility = View.INVISIBLE
            setEnableGestureDetection(false)

            // The menu is placed using the icon's translationY at the moment of the click.
            val floatingHelpView = FloatingHelpView(contextApplier(), iconView.translationY.toInt(), { type ->
                dialogFragment = FloatingHelpDialogFragment.newInstance(type)
                dialogFragment?.let {
                    showDialogFragment(it)
                }
            }, {
                FloatingHelpMenuEvents.onMenuAction(contextApplier())
            }, {
                // On close, the icon returns only if the edit screen is not showing; otherwise it
                // becomes GONE. Gesture detection follows the same flag.
                val visible = !isEditHomeScreenShowing()
                iconView.visibility = if (visible) View.VISIBLE else View.GONE
                setEnableGestureDetection(visible)
                // With helpView cleared, later setCloseCallback and dismiss calls do nothing for
                // this menu.
                helpView = null
                FloatingHelpMenuEvents.onMenuClosed(contextApplier())

                completeFirstTimeDrag(workspaceView)
            }, {
                showRemoveConfirmDialog(workspaceView, condition)
            })
            floatingHelpView.setUp(contextApplier(), iconView, condition)
            workspaceView.addView(floatingHelpView)
            helpView = floatingHelpView
        }
    }

    public fun setCloseCallback(callback: () -> Unit = {}) {
        helpView?.close(callback)
    }

    public fun dismiss() {
        // The reference is dropped right after, so a second dismiss does not touch the same
        // fragment again.
        dialogFragment?.f(true)
        dialogFragment = null
        helpView?.dismiss()
        helpView = null
    }

    private fun showRemoveConfirmDialog(workspaceView: WorkspaceView, condition: LayoutCondition) {
        val builder: AlertBuilder = AlertBuilderImpl(contextApplier())
        builder.setTitle(R.string.floating_help_remove_confirm_dialog_title)
        builder.setMessage(R.string.floating_help_remove_confirm_dialog_message)
        val dialog = builder.setPositiveButton(R.string.floating_help_remove_confirm_dialog_positive) { _, _ ->
            removeIcon(workspaceView, condition)
        }.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }.create()
        dialog.show()
    }

    private fun removeIcon(workspaceView: WorkspaceView, condition: LayoutCondition) {
        condition.clear()

        helpIconView?.let {
            workspaceView.removeView(it)

            completeFirstTimeDrag(workspaceView)
        }

        helpIconView = null
    }

    private fun completeFirstTimeDrag(workspaceView: WorkspaceView) {
        workspaceView.hideFloatingHelpGuide()

        // Set on every hide, removal or menu close, not only after a drag.
        HomePrefs.FLOATING_HELP_ICON_MOVED.setValue(contextApplier(), true)

        val twiceOff = HomePrefs.FIRST_TIME_DRAG.getValue(contextApplier())
        if (twiceOff) {
            // Runs only when FIRST_TIME_DRAG is already true.
            workspaceView.onFirstTimeDragCompleted()
        }
    }

    public fun setIconVisible(workspaceView: WorkspaceView, visible: Boolean) {
        if (helpIconView == null) {
            return
        }

        val condition = LayoutCondition(contextApplier)

        // Visibility is left alone when there is no icon or the layout is not available.
        if (!condition.isAvailable()) {
            return
        }

        helpIconView?.apply {
            this.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                workspaceView.showFloatingHelpGuide(this)
            } else {
                workspaceView.hideFloatingHelpGuide()
            }
        }
    }

    private class AnimationEndCallback(private val callback: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator?) {}
        /**
         * Only a normal end triggers the callback; a cancelled animation never runs it.
         */
        override fun onAnimationEnd(animator: Animator?) = callback()
        override fun onAnimationCancel(animator: Animator?) {}
        override fun onAnimationStart(animator: Animator?) {}
    }

    companion object {
        /**
         * Converting milliseconds to milliseconds leaves the value at 150.
         */
        private val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(150L)
    }
}
