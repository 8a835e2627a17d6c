/*
 * Builds a full-width popup from layout_update_notification with a transparent background and the
 * UpdateNotification animation style. Tapping the close button or the touch area, or swiping left,
 * right or up, logs a click with its own slk and dismisses the popup; a downward swipe does
 * nothing. Every handler casts trackingInfo.first and trackingInfo.second to the page type and
 * section, so they must hold those types when any handler fires.
 */
package jp.co.weltalin.android.kisekae.notification.update

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.GestureDetectorCompat
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.notification.update.SwipeGestureListener.SwipeDirection
import jp.co.weltalin.android.ult.UltConst
import app.cookie.Holder

@SuppressLint("ClickableViewAccessibility")
class UpdateNotificationPopup(val context: Context) {
    @JvmField val popupWindow: PopupWindow = PopupWindow(context)
    /**
     * Public and assigned in init; this popup instance is handed to UpdateTouchListener.
     */
    val gestureDetector: GestureDetectorCompat
    val trackingInfo = Holder(11)

    init {
        val popupView = LayoutInflater.from(context).inflate(R.layout.layout_update_notification, null, false)

        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ContextCompat.getColor(popupView.context, R.color.transparent).toDrawable())
        popupWindow.contentView = popupView
        popupWindow.animationStyle = R.style.UpdateNotification

        popupView.findViewById<View>(R.id.update_notification_close).setOnClickListener {
            UltTracker.logClick(context, trackingInfo.first as UltConst.PageType, trackingInfo.second as UltConst.Sec, UltConst.Slk.CLOSE)
            popupWindow.dismiss()
        }
        val touchArea = popupView.findViewById<View>(R.id.update_notification_touch_area)
        touchArea.setOnClickListener {
            UltTracker.logClick(context, trackingInfo.first as UltConst.PageType, trackingInfo.second as UltConst.Sec, UltConst.Slk.OK)
            popupWindow.dismiss()
        }

        gestureDetector = GestureDetectorCompat(context, SwipeGestureListener { direction ->
            when (direction) {
                SwipeDirection.LEFT, SwipeDirection.RIGHT, SwipeDirection.UP -> {
                    UltTracker.logClick(context, trackingInfo.first as UltConst.PageType, trackingInfo.second as UltConst.Sec, UltConst.Slk.SWIPE)
                    popupWindow.dismiss()
                }
                else -> Unit
            }
        })

        // touchArea has both a click and a touch listener, so its click handler runs only if
        // UpdateTouchListener lets the touch events through instead of consuming them.
        touchArea.setOnTouchListener(UpdateTouchListener(this))
    }
}
