/*
 * Returns a label unchanged, or as a SpannableString with one bold StyleSpan over its whole
 * length; defaultInstance is a shared instance callers can use.
 */
package textstyle

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan

/**
 * Styles option labels: the whole text in bold, or plain.
 */
class TextStyleHelper {

    fun styleText(text: String, bold: Boolean): CharSequence {
        if (!bold) {
            return text
        }
        val styled = SpannableString(text)
        // The span runs from 0 to text.length, so "Yes" is bold on all three characters.
        styled.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, 0)
        return styled
    }

    companion object {
        @JvmField
        val defaultInstance = TextStyleHelper()
    }
}
