/*
 * Shows a text view in which one substring is painted as a link, in the app's link color and
 * without underline. The substring comes from the linkText attribute at construction and is
 * spanned once, after inflation.
 */
package jp.co.weltalin.android.saloon

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat

class TextWithLinkView(context: Context, attributeSet: AttributeSet?): AppCompatTextView(context, attributeSet, 0) {
    /**
     * Falls back to the whole text when the attribute is absent, so the entire text gets the link
     * style.
     */
    var linkText: CharSequence = run {
        val array = context.obtainStyledAttributes(attributeSet, intArrayOf(R.attr.linkText))
        (array.getText(0) ?: text).also {
            array.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Span bounds run from the first match to its end; with text "Agree to terms" and linkText
        // "terms" they are 9 and 14.
        val indexLinkText = TextUtils.indexOf(text, linkText).let {
            it to (it + linkText.length)
        }

        object: ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                val linkColor = ContextColorCompat.getColor(context, R.color.text_common_link)
                ds.color = linkColor
            }
            override fun onClick(widget: View) {}
        }.let {
            val spannable = SpannableString(text)
            spannable.setSpan(it, indexLinkText.first, indexLinkText.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = spannable
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
