/*
 * A clickable text span that passes its textId to the callback when tapped.
 */
package com.quabevik.common.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TextLinkUtils(
    private val textId: Int,
    private val act: (Int) -> Unit): ClickableSpan() {
    
    override fun onClick(widget: View) {
        act.invoke(textId)
    }

    /**
     * super is not called, so this span does not set the link colour. It only turns the underline
     * off.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.apply {
            isUnderlineText = false
        }
    }
}
