package switchutil

import android.content.res.ColorStateList
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * Colours a switch by its state: green when on, grey when off.
 */
object SwitchStyler {
    fun refresh(switch: SwitchCompat) {
        val color = ColorStateList.valueOf(
            ContextCompat.getColor(switch.context, if (switch.isChecked) R.color.optimize_circle_good else R.color.optimize_circle_gray)
        )
        switch.thumbTintList = color
        switch.trackTintList = color
    }
}
