/*
 * Tells a tap from a drag by comparing where the touch went down and came up, and finishes the
 * activity when the tap lands outside every visible child of its searchModules. Each child's hit
 * rect is grown by searchModulesPadding before the check. The keyboard is hidden on every event,
 * and false is always returned, so the touched view still gets the event.
 */
package jp.co.weltalin.android.saloon.ui

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import app.util.LauncherUtils

class OutsideTouchListener(private val slop: Int, private val activity: SearchActivity) : View.OnTouchListener {
    /**
     * Kept between calls, because the ACTION_UP check measures against the position from the last
     * ACTION_DOWN.
     */
    private var downX = 0f
    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
        }
        if (event.action == MotionEvent.ACTION_UP
                && abs(event.x - downX) < slop
                && abs(event.y - downY) < slop) {
            // 表示中のモジュールの外がタップされたら閉じる
            var finish = true
            val x = event.x.toInt()
            val y = event.y.toInt()
            val childCount = activity.searchModules.childCount
            for (i in 0 until childCount) {
                val child = activity.searchModules.getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    // Padding をつけた意味上のヒット領域を利用してタッチ判定
                    val hitRect = Rect()
                    child.getHitRect(hitRect)
                    // The index set is Rect.set(left, top, right, bottom), so each side grows by
                    // the padding: a rect of 10,20,110,70 with padding 8 becomes 2,12,118,78.
                    hitRect[hitRect.left - activity.searchModulesPadding, hitRect.top - activity.searchModulesPadding, hitRect.right + activity.searchModulesPadding] = hitRect.bottom + activity.searchModulesPadding
                    if (hitRect.contains(x, y)) {
                        finish = false
                        break
                    }
                }
            }
            if (finish) {
                // Also reached when searchModules has no children or none is visible.
                activity.finish()
            }
        }

        // キーボードを隠す
        LauncherUtils.hideKeyboard(activity.applicationContext, activity.searchBox)
        return false
    }
}
