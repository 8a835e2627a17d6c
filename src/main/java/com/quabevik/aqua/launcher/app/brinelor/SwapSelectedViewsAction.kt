/*
 * Handles a tap on an icon option and updates the selection shared on the adapter. After restyling
 * the titles, it stores the old and new holders in previousView and selectedView. It then passes
 * the adapter's iconMode and this item to adapter.callback.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan

// Moves the selected (bold) state from the previously selected holder to this one
internal class SwapSelectedViewsAction(
    val adapter: TutorialIconEditAdapter,
    private val holder: TutorialIconViewHolder,
    private val item: TutorialChangeIconValues
) : () -> Unit {
    override fun invoke() {
        swap()
    }

    private fun swap() {
        // Tapping the holder that is already selected does nothing, not even the callback.
        if (adapter.selectedView == holder) return

        val previous = adapter.selectedView
        if (previous == null) {
            holder.titleText?.let { text ->
                text.isSelected = true

                // The text is rebuilt from its plain string, so earlier spans are dropped before
                // the new style covers its whole length.
                val spannable = SpannableString(text.text.toString())
                spannable.setSpan(StyleSpan(Typeface.BOLD), 0, spannable.length, 0)
                text.text = spannable
            }
        } else {
            val previousText = previous.titleText
            val currentTitleTextView = holder.titleText

            previousText?.let {
                it.isSelected = false

                val spannable = SpannableString(it.text.toString())
                spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, spannable.length, 0)
                it.text = spannable
            }

            currentTitleTextView?.let {
                it.isSelected = true

                val spannable = SpannableString(it.text.toString())
                spannable.setSpan(StyleSpan(Typeface.BOLD), 0, spannable.length, 0)
                it.text = spannable
            }
        }

        // Both holders are stored before the callback runs, so the adapter already holds the new
        // selection when the callback is called.
        adapter.previousView = adapter.selectedView
        adapter.selectedView = holder
        adapter.callback(adapter.iconMode, item)
    }
}
