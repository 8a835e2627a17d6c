/*
 * Animates one textured leaf plane that drifts from a fixed start point along a per-second offset,
 * turns through random tumbles and returns to its start after leaving the scene. update must be
 * called before start: it stores the matrix and scene size, derives the bounds and offset, then
 * calls reset. Each start call moves the leaf by the elapsed time, scaled by how far the last
 * model matrix tilts it, and rebuilds modelMatrix from position, angle and scale. reset clears
 * lastUpdateTime so that the following start re-anchors at the start point.
 */
package maple.effect

import android.opengl.Matrix
import android.view.animation.DecelerateInterpolator
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures
import app.effect.PlaneEffect
import app.telvatra.TelvaTraHelper

class DriftingLeaf(
    renderContext: EffectRenderer.ProgramCache,
    texture: GlTextures.GlTexture?,
    private val scale: Float,
    private val startX: Float,
    private val startY: Float

) : PlaneEffect(renderContext, texture) {
    private var sceneWidth: Float = 0.toFloat()
    private var sceneHeight: Float = 0.toFloat()
    private var leftBound: Float = 0.toFloat()
    private var topBound: Float = 0.toFloat()
    private val position = FloatArray(3)
    private val speed = FloatArray(2)
    private val offset = FloatArray(3)
    private val delta = FloatArray(3)
    private var lastUpdateTime: Long = 0
    private var angle: Float = 0.toFloat()
    private val tumble = TumbleState()

    override fun update(projectionViewMatrix: FloatArray, width: Float, height: Float) {
        this.mvpMatrix = projectionViewMatrix
        sceneWidth = width
        sceneHeight = height
        leftBound = -(width / 2) - this.width.toFloat()
        topBound = height / 2 + this.height.toFloat()

        // Example: for a 1080 by 1920 scene the offset before divideInPlace is (-180, -640, 0), a
        // fixed drift that start scales by each frame's interval.
        offset[0] = (-width / 3 / 2).toFloat()
        offset[1] = (-height / 3).toFloat()
        offset[2] = 0f
        TelvaTraHelper.divideInPlace(offset, 2.5f)
        reset()
    }

    override fun start() {
        if (!visible) {
            return
        }
        var x = position[0]
        var y = position[1]
        var z = position[2]

        // Passing leftBound or dropping below -topBound sends the leaf back to its start; both
        // bounds add the plane's own size beyond half the scene.
        if (y < -topBound || x < leftBound) {
            reset()
        }

        val now = System.currentTimeMillis()
        // lastUpdateTime is 0 only right after reset. That frame places the leaf at its start
        // without moving it, so the next interval is measured from now and not from time 0.
        if (lastUpdateTime == 0L) {
            lastUpdateTime = now
            x = startX
            y = startY
            z = 0f
        } else {
            // Milliseconds since the last frame, turned into seconds; for example, 16 ms gives
            // 0.016.
            val interval = (now - lastUpdateTime).toFloat() / 1000f
            lastUpdateTime = now

            delta[0] = offset[0]
            delta[1] = offset[1]
            delta[2] = offset[2]
            TelvaTraHelper.scaleInPlace(delta, interval)

            // rotating
            val front = floatArrayOf(0f, -1f, 0f)
            val rotated = FloatArray(3)
            TelvaTraHelper.multiplyMatrixVector(rotated, modelMatrix, front)
            // Compares the down vector with its image under last frame's modelMatrix; the angle is
            // divided by π/2, so an angle of π/2 gives angleDiff 1.
            val angleDiff = (TelvaTraHelper.angleBetween(front, rotated) / (Math.PI / 2)).toFloat()

            // Tilt speeds up x and z and slows y. With angleDiff 1 the factor is 0.7, so the x and
            // z deltas become 1.7 times their base and the y delta 0.3 times.
            val factor = angleDiff * 0.7f
            delta[0] += delta[0] * factor
            delta[1] += delta[1] * factor * -1f
            delta[2] += delta[2] * factor

            var newAngle = angle
            tumble.elapsed += interval
            // Past the tumble's duration, new random timing is drawn and the angle is left
            // unchanged this frame; before the delay the leaf also holds its angle.
            if (tumble.duration < tumble.elapsed) {
                tumble.restart()
            } else if (tumble.delay <= tumble.elapsed) {
                var t = tumble.elapsed - tumble.delay
                // Between delay and duration the turning rate rises over the first half and falls
                // over the second. Example: duration 4 and delay 2 give halves of 1 s, and at t
                // 0.5 DecelerateInterpolator(2) gives 1 - 0.5^4 = 0.9375, so the angle grows by
                // interval times 0.9375 times swing.
                val duration = (tumble.duration - tumble.delay) / 2f
                val d: Float = if (t < duration) {
                    tumble.interpolator.getInterpolation(t / duration)
                } else {
                    val d2 = t - duration
                    tumble.interpolator.getInterpolation(1 - d2 / duration)
                }
                newAngle += interval * tumble.swing * d
            }
            angle = newAngle

            x += delta[0]
            y += delta[1]
            z += delta[2]
        }

        position[0] = x
        position[1] = y
        position[2] = z

        // Scale is applied to the vertices first, then rotation, then translation, so the leaf
        // turns about its own center and not the scene origin.
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2])
        // The (0, 1, 1) axis tips the leaf out of the screen plane while it turns, unlike
        // FallingLeaf's turn about z.
        Matrix.rotateM(modelMatrix, 0, angle, 0f, 1f, 1f)
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1f)
    }

    /**
     * Returns the leaf to its start with an identity modelMatrix and a random angle from -15 to 15
     * degrees, and draws speed from ranges proportional to the scene size. The tumble timing is
     * not restarted here.
     */
    fun reset() {
        val width = sceneWidth * 0.012f
        val height = sceneHeight * 0.007f
        val height2 = sceneHeight * 0.0076f

        position[0] = startX
        position[1] = startY
        position[2] = 0f
        speed[0] = FileUtils2.randomInRange(-width, width)
        speed[1] = -(FileUtils2.randomInRange(height, height2))
        angle = FileUtils2.randomInRange(-15f, 15f)
        lastUpdateTime = 0
        Matrix.setIdentityM(modelMatrix, 0)
    }

    /**
     * Random tumble timing: a cycle of 1 to 5 seconds, a still delay anywhere within it, and a
     * swing rate from -180 to 180 degrees per second, all redrawn by restart.
     */
    private inner class TumbleState {
        var elapsed: Float = 0.0f
        var duration: Float = 0.0f
        var delay: Float = 0.0f
        var swing: Float = 0.0f // degrees/sec

        val interpolator: DecelerateInterpolator = DecelerateInterpolator(2.0f)

        init {
            restart()
        }

        fun restart() {
            elapsed = 0.0f
            duration = FileUtils2.randomInRange(1.0f, 5.0f)
            delay = FileUtils2.randomInRange(0f, duration)
            swing = FileUtils2.randomInRange(-180.0f, 180.0f)
        }
    }
}
