package jp.co.weltalin.android.kisekae.optimize

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import kotlin.math.abs

/**
 * The optimize screen's circle. After the reset (the used share running down to 0) it fills to the
 * free share before optimizing; once the optimizer's result is in, it moves to the free share left
 * after it, in that level's colour, then gives way (onFinished begins the screen's transition and
 * the circle is hidden).
 */
class OptimizeCircleAnimator(val circleView: OptimizeCircleView, private val onFinished: () -> Unit) {
    var freePercent = 0
    /** Set when the optimization starts; the result animation runs once. */
    var started = false
    private var firstDone = false
    private var result: MemoryStatus? = null

    fun bindAnimator(view: OptimizeCircleView, animator: ValueAnimator, listener: Animator.AnimatorListener) {
        animator.addUpdateListener { view.setCirclePercent(it.animatedValue as Int) }
        animator.addListener(listener)
    }

    fun startFirstAnimation() {
        circleView.setMemoryStatusLevel(MemoryStatus(freePercent, false).levelIgnoreCoolTime)
        animate(0, freePercent) {
            firstDone = true
            result?.let { showResult(it) }
        }
    }

    fun showResult(status: MemoryStatus) {
        result = status
        if (!started || !firstDone) {
            return
        }
        started = false
        circleView.setMemoryStatusLevel(status.levelIgnoreCoolTime)
        animate(freePercent, status.freePercent) {
            onFinished()
            circleView.visibility = View.GONE
        }
    }

    /** 10 ms a percentage point. */
    private fun animate(from: Int, to: Int, onEnd: () -> Unit) {
        val animator = ValueAnimator.ofInt(from, to).apply { duration = 10L * abs(to - from) }
        bindAnimator(circleView, animator, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = onEnd()
        })
        animator.start()
    }
}
