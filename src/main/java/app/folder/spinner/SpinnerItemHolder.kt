/*
 * Writes row text into the wrapped view, and only when that view is itself a TextView; any other
 * view is left unchanged.
 */
package app.folder.spinner

import android.view.View
import android.widget.TextView

class SpinnerItemHolder(val itemView: View) {

    fun setText(text: String) {
        when (val textView = itemView) {
            is TextView -> {
                textView.text = text
            }
        }
    }
}
