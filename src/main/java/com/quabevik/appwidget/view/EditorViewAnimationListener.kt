/*
 * Drives an editor panel's show animation. At the start it makes the animated view visible, puts
 * the editor into adding mode and closes any open dialog or popup. At the end it reveals the
 * drawer background with the dim color.
 */
package com.quabevik.appwidget.view

import android.animation.Animator
import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R

class EditorViewAnimationListener(
    val view: View,
    val editorView: EditorView
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        editorView.drawerBackground?.visibility = View.VISIBLE
        editorView.drawerBackground?.setBackgroundColor(
            androidx.core.content.ContextCompat.getColor(
                editorView.context,
                R.color.expand_listview_dim
            )
        )
    }

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
        editorView.addingObjects = true
        editorView.dismissPreviousDialog(null)
        editorView.dismissPopup(null)
    }

    /**
     * Cancel needs no work here, since Animator still calls onAnimationEnd after a cancel, and
     * that shows the dim background.
     */
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
