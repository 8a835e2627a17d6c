/*
 * Turns a fling into one of four directions and passes it to the onSwipe callback; flings slower
 * than the threshold are consumed without a callback.
 */
package jp.co.weltalin.android.kisekae.notification.update

import android.content.res.Resources
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * アップデート通知のスワイプ動作用クラス
 */
class SwipeGestureListener(private val onSwipe: (SwipeDirection) -> Unit) : GestureDetector.SimpleOnGestureListener() {

    enum class SwipeDirection {
        LEFT, RIGHT, DOWN, UP
    }

    override fun onDown(event: MotionEvent): Boolean {
        return super.onDown(event)
    }

    override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // スワイプと判定する速度の閾値
        val minSwipeDistance = (200 * Resources.getSystem().displayMetrics.density).toInt()
        // 速度が閾値未満ならスワイプとして扱わない
        if (Math.abs(velocityX) < minSwipeDistance && Math.abs(velocityY) < minSwipeDistance) {
            return true
        }
        // The faster axis wins and ties go vertical: velocityX = -800 with velocityY = 300 gives
        // LEFT.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // 横方向のスワイプ
            if (velocityX > 0) onSwipe.invoke(SwipeDirection.RIGHT) else onSwipe.invoke(SwipeDirection.LEFT)
        } else {
            // 縦方向のスワイプ
            if (velocityY > 0) onSwipe.invoke(SwipeDirection.DOWN) else onSwipe.invoke(SwipeDirection.UP)
        }
        return true
    }
}
