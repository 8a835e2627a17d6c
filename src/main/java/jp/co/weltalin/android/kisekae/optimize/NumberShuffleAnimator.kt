package jp.co.weltalin.android.kisekae.optimize

import android.widget.TextView
import java.util.Random

/**
 * While running, the text shows a new random percentage every 50 ms (the figure spins while memory
 * is freed); stop shows the final figure.
 */
class NumberShuffleAnimator(private val textView: TextView) : Runnable {
    var running = false
    private val random = Random()

    fun start() {
        textView.removeCallbacks(this)
        run()
    }

    override fun run() {
        if (!running) {
            return
        }
        textView.text = format(random.nextInt(100))
        textView.postDelayed(this, 50)
    }

    fun stop(percent: Int) {
        running = false
        textView.removeCallbacks(this)
        textView.text = format(percent)
    }

    private fun format(percent: Int) = "$percent%"
}
