package picker

import android.graphics.Color
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.quabevik.appwidget.colorpicker.ColorPickerActivity

/**
 * Done on the color-code field applies the typed "#RRGGBB" to the field, the bar and the preview,
 * and hides the keyboard.
 */
class EditorActionListener(private val activity: ColorPickerActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE)
            return false
        val text = v.text.toString()
        // HexCodeWatcher keeps the text as '#' plus hex digits, so only the length needs checking.
        if (text.length == 7) {
            val color = Color.parseColor(text)
            activity.colorPickerField.setColor(color)
            activity.colorPickerBar.setColor(color)
            activity.applyColor(color)
        }
        activity.inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
        return true
    }
}
