/*
 * Inflates the snackbar layout into itself and keeps the content, description and action views so
 * that text, icon and click listener can be set by resource id. Every setter goes through these
 * cached views, and swapping the layout with setLayout refreshes them.
 */
package com.quabevik.aqua.launcher.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quabevik.aqua.launcher.buzzhome.R

@SuppressLint("ViewConstructor")
class SnackbarView @JvmOverloads constructor(
        context: Context,
) : FrameLayout(context, null, 0) {

    var contentView: View? = null
    var descriptionText: TextView? = null
    var actionText: TextView? = null

    init {
        setLayout(R.layout.snackbar_view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true consumes every touch, so touches inside the snackbar never reach views
        // behind it.
        return true
    }

    fun setActionIcon(iconRes: Int) {
        // The icon is placed at the start (left) with no other drawables, and any earlier left
        // icon is replaced.
        actionText?.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    fun setActionText(textRes: Int) {
        actionText?.setText(textRes)
    }

    fun setDescriptionText(textRes: Int) {
        descriptionText?.setText(textRes)
    }

    fun setLayout(layoutResId: Int) {
        // Clearing children first keeps repeated calls from stacking layouts, and the lookups
        // below then point only at the new views.
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutResId, this)
        // If the layout lacks one of these ids the field becomes null, and the setters then do
        // nothing.
        contentView = findViewById(R.id.content_view)
        descriptionText = findViewById(R.id.description_text)
        actionText = findViewById(jp.co.weltalin.android.customlog.R.id.action_text)
    }

    fun setOnActionClickListener(listener: View.OnClickListener?) {
        // The listener goes on the whole content view, not only the action text.
        contentView?.setOnClickListener(listener)
    }
}
