/*
 * Reports every touch as handled, so nothing under the view it is set on receives touches.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
