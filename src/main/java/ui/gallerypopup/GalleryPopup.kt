/*
 * Builds a non-focusable popup from the home gallery layout with a transparent background and its
 * own animation style. The whole content view is one click target, handled by
 * IconEditClickListener with this popup and the number 4. The companion holds a default value and
 * one-day and two-day durations in milliseconds.
 */
package ui.gallerypopup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat
import java.util.concurrent.TimeUnit

class GalleryPopup(val context: Context) {

    val popupWindow = PopupWindow(context)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_home_gallery, null, false)

        popupWindow.run {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT

            setBackgroundDrawable(ColorDrawable(ContextColorCompat.getColor(view.context, R.color.transparent)))
            contentView = view
            // Without focus, the window underneath keeps key input, and touches outside still
            // dismiss the popup.
            isFocusable = false
            isTouchable = true
            isOutsideTouchable = true
            animationStyle = R.style.GalleryPopup

        }

        view.setOnClickListener(IconEditClickListener(view, this, 4))
    }


    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * 1 day is 86,400,000 ms, and 2 days is 172,800,000 ms.
         */
        val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
        val TWO_DAYS_MILLIS = TimeUnit.DAYS.toMillis(2)


    }
}
