/*
 * Inflates the home-screen header editor layout into this FrameLayout and forwards taps on its
 * theme-gallery view to a HeaderEditorListener.
 */
package com.quabevik.aqua.launcher.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.quabevik.aqua.launcher.buzzhome.R

class HeaderEditorHomeScreenView: FrameLayout {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private lateinit var onCompleteAction: (View) -> Long
    lateinit var listener: HeaderEditorListener

    constructor(context: Context, attrs: AttributeSet): super(context, attrs, 0) {
        LayoutInflater.from(context).inflate(R.layout.layout_header_edit_home_screen, this, true)
        findViewById<View>(R.id.view_post_theme_gallery)?.run {
            setOnClickListener {
                // listener is lateinit, so it must be set through
                // setHeaderEditorHomeScreenViewListener or directly before the first tap, or
                // Kotlin throws UninitializedPropertyAccessException.
                listener.onEvent()
            }
        }
    }

    fun setHeaderEditorHomeScreenViewListener(listener: HeaderEditorListener) {
        this.listener = listener
    }

    fun setOnCompleteAction(action: (View) -> Long) {
        onCompleteAction = action
    }
}
