/*
 * Places a draggable floating help icon on a WorkspaceView and opens a FloatingHelpView menu when
 * the icon is tapped. The icon's position is read from, and written back to, the DragCondition
 * preferences. showIfNeeded must succeed first, because hide, removeIcon and setIconVisible do
 * nothing to the view while iconView is null. iconView, helpView and dialogFragment are state
 * shared across calls. Removing the icon, or closing the menu, ends in completeFirstTimeDrag,
 * which records that the icon was moved.
 */
package jp.co.weltalin.android.saloon.ui

import android.animation.Animator
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.fragment.app.DialogFragment
import app.dialog.AlertController2
import com.quabevik.aqua.launcher.app.settings.FloatingIconType
import floatingicon.DragCondition
import com.quabevik.aqua.launcher.app.HomePrefs
import launcher.common.home.core.settings.help.FloatingHelpMenuEvents
import java.util.concurrent.TimeUnit

/**
 * A Context is fetched from contextProvider at each use instead of being kept in a field.
 */
public class FloatingHelpViewController(@JvmField val contextProvider: () -> Context, private val showDialogFragment: (DialogFragment) -> Unit) {
    @JvmField
    var iconView: ImageView? = null
    /**
     * Set when the menu opens and cleared by the menu's close callback or by dismiss, so
     * setCloseCallback only acts while a menu is showing.
     */
    private var helpView: FloatingHelpView? = null
    /**
     * Holds only the latest fragment opened from the menu, so dismiss can close it; a newer
     * selection replaces the reference.
     */
    private var dialogFragment: DialogFragment? = null

    fun showIfNeeded(workspaceView: WorkspaceView, setIsDragging: (Boolean) -> Unit, setEnableGestureDetection: (Boolean) -> Unit, setOnDragDeleteZone: (Boolean) -> Unit, isEditHomeScreenShowing: () -> Boolean) {
        // iconView is set only at the end, after the icon is added, so a repeat call after
        // success returns here and never adds a second icon.
        if (this.iconView != null) {
            return
        }

        val condition = DragCondition(contextProvider)

        // When unavailable, nothing is added and iconView stays null, so a later call checks the
        // condition again.
        if (!condition.isAvailable()) {
            return
        }

        val iconView = ImageView(ContextThemeWrapper(contextProvider(), R.style.ClickableIconBlackRipple), null, 0)
        iconView.layoutParams = ViewGroup.LayoutParams(condition.width, condition.height)
        iconView.setImageResource(FloatingIconType.load(contextProvider()).iconDrawableId)

        // A stored position of -1 means the icon was never placed, so the default position is stored instead
        val prefContext = condition.contextProvider()
        var savedX = condition.savedX.getValue(prefContext)
        if (savedX == -1) {
            savedX = condition.defaultX
        }
        // Writing the value back stores the default, so a later call reads that value instead of
        // -1.
        condition.savedX.setValue(prefContext, savedX)
        var savedY = condition.savedY.getValue(prefContext)
        if (savedY == -1) {
            // The default Y is a third of the area height, e.g. an areaHeight of 900 gives 300.
            savedY = condition.areaHeight / 3
        }
        condition.savedY.setValue(prefContext, savedY)

        val (x, y) = Pair(savedX.toFloat(), savedY.toFloat())
        iconView.translationX = x
        iconView.translationY = y

        // The listener never consumes the event, so the view's own onTouchEvent still runs after it.
        iconView.setOnTouchListener(FloatingIconTouchListener(
            condition,
            setIsDragging,
            createOnClickAction(workspaceView, iconView, setEnableGestureDetection, condition, isEditHomeScreenShowing),
            { showRemoveConfirmDialog(workspaceView, condition) },
            { isDragging: Boolean, x: Float, y: Float ->
                if (isDragging) {
                    // While a drag is in progress the icon animates toward the touch point over
                    // ANIMATION_DURATION, and the guide is shown again once the animation ends.
                    iconView.animate()
                        .translationX(x)
                        .translationY(y)
                        .setDuration(ANIMATION_DURATION)
                        .setListener(AnimationEndCallback {
                            workspaceView.showFloatingHelpGuide(iconView)
                        })
                        .start()
                } else {
                    // When the drag ends the icon jumps to the final point without animation, and
                    // the guide is hidden.
                    iconView.translationX = x
                    iconView.translationY = y
                    workspaceView.hideFloatingHelpGuide()
                }
            },
            setOnDragDeleteZone
        ))

        workspaceView.addView(iconView)
        // The guide needs the icon already attached, so it is shown only after addView.
        workspaceView.showFloatingHelpGuide(iconView)

        this.iconView = iconView
    }

    public fun hide(workspaceView: WorkspaceView) {
        // Clears the stored drag state even when no icon is on screen.
        DragCondition(contextProvider).clear()

        iconView?.let {
            workspaceView.removeView(it)

            // The first-drag bookkeeping runs only if an icon was actually removed.
            completeFirstTimeDrag(workspaceView)
        }

        iconView = null
    }

    private fun createOnClickAction(workspaceView: WorkspaceView, iconView: View, setEnableGestureDetection: (Boolean) -> Unit, condition: DragCondition, isEditHomeScreenShowing: () -> Boolean): () -> Unit {
        return {
            workspaceView.onFloatingHelpMenuOpened()

            // Only the menu is shown while it is open
            iconView.visibility = View.INVISIBLE
            setEnableGestureDetection(false)

            // The menu is placed using the icon's current translationY. The callbacks, in order,
            // handle an item choice by showing a dialog fragment, report a menu action, restore
            // state on close, and ask to remove the icon.
            val floatingHelpView = FloatingHelpView(contextProvider(), iconView.translationY.toInt(), { type ->
                dialogFragment = FloatingHelpDialogFragment.newInstance(type)
                dialogFragment?.let {
                    showDialogFragment(it)
                }
            }, {
                FloatingHelpMenuEvents.onMenuAction(contextProvider())
            }, {
                // If the edit home screen is showing when the menu closes, the icon stays GONE and
                // gesture detection stays off.
                val visible = !isEditHomeScreenShowing()
                iconView.visibility = if (visible) View.VISIBLE else View.GONE
                setEnableGestureDetection(visible)
                helpView = null
                FloatingHelpMenuEvents.onMenuClosed(contextProvider())

                completeFirstTimeDrag(workspaceView)
            }, {
                showRemoveConfirmDialog(workspaceView, condition)
            })
            floatingHelpView.showContent(contextProvider(), iconView, condition)
            workspaceView.addView(floatingHelpView)
            helpView = floatingHelpView
        }
    }

    public fun setCloseCallback(callback: () -> Unit = {}) {
        // Passes the callback to the open menu; with no menu the callback is never invoked.
        helpView?.close(callback)
    }

    public fun dismiss() {
        // dismissAllowingStateLoss lets the fragment close even after the host's state has been
        // saved.
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = null
        helpView?.dismiss()
        helpView = null
    }

    private fun showRemoveConfirmDialog(workspaceView: WorkspaceView, condition: DragCondition) {
        val builder = AlertController2.Builder(contextProvider())
        builder.setTitle2(R.string.floating_help_remove_confirm_dialog_title)
        builder.setMessage(R.string.floating_help_remove_confirm_dialog_message)
        // Only the positive button removes the icon; cancel just closes the dialog.
        val dialog = builder.setPositiveButton(R.string.floating_help_remove_confirm_dialog_positive) { _, _ ->
            removeIcon(workspaceView, condition)
        }.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }.create()
        dialog.show()
    }

    private fun removeIcon(workspaceView: WorkspaceView, condition: DragCondition) {
        // The same steps as hide, reached from the confirm dialog.
        condition.clear()

        iconView?.let {
            workspaceView.removeView(it)

            completeFirstTimeDrag(workspaceView)
        }

        iconView = null
    }

    private fun completeFirstTimeDrag(workspaceView: WorkspaceView) {
        workspaceView.hideFloatingHelpGuide()

        HomePrefs.FLOATING_HELP_ICON_MOVED.setValue(contextProvider(), true)

        // The workspace is told the first drag is complete only when FIRST_TIME_DRAG is true. This
        // runs on hide, on removal and on every menu close.
        val twiceOff = HomePrefs.FIRST_TIME_DRAG.getValue(contextProvider())
        if (twiceOff) {
            workspaceView.onFirstTimeDragCompleted()
        }
    }

    public fun setIconVisible(workspaceView: WorkspaceView, visible: Boolean) {
        // Has no effect before showIfNeeded has added an icon or after the icon was removed.
        if (iconView == null) {
            return
        }

        val condition = DragCondition(contextProvider)

        if (!condition.isAvailable()) {
            return
        }

        iconView?.apply {
            this.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                workspaceView.showFloatingHelpGuide(this)
            } else {
                workspaceView.hideFloatingHelpGuide()
            }
        }
    }

    /**
     * Forwards only the end event; start, repeat and cancel are ignored.
     */
    private class AnimationEndCallback(private val callback: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator?) {}
        override fun onAnimationEnd(animator: Animator?) = callback()
        override fun onAnimationCancel(animator: Animator?) {}
        override fun onAnimationStart(animator: Animator?) {}
    }

    companion object {
        const val DEFAULT_STATE = 0
        const val DEFAULT_VALUE = 0

        /**
         * Converting milliseconds to milliseconds leaves 150 unchanged.
         */
        private val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(150L)
    }
}
