/*
 * Builds a wrap-content popup window from the popup_beginner layout, with a transparent background
 * and the BeginnerPopup animation style, and queues a dismiss on its content view when
 * constructed; callers show it through the popup field.
 */
package app.beginner.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat
import java.util.concurrent.TimeUnit

class BeginnerPopup(val context: Context) {

    val popup = PopupWindow(context)

    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_beginner, null, false)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setBackgroundDrawable(
            ColorDrawable(
                ContextColorCompat.getColor(contentView.context, R.color.transparent)
            )
        )
        popup.contentView = contentView
        // Neither focusable nor touchable, so key focus and touches stay with the window
        // underneath while the popup shows.
        popup.isFocusable = false
        popup.isTouchable = false
        popup.isOutsideTouchable = true
        popup.animationStyle = R.style.BeginnerPopup

        // Closes the popup again after five seconds
        contentView.postDelayed(
            { popup.dismiss() },
            TimeUnit.SECONDS.toMillis(5)
        )
    }
}
