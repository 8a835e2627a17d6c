/*
 * Declares an animator contract that receives float keyframes and is started and stopped.
 */
package app.animation2

internal interface FloatAnimator {
    fun applyValues(values: FloatArray, startValue: Float, endValue: Float)
    fun start()
    fun stop()
}
