/*
 * Animates one leaf that falls once from its start point and then hides itself instead of
 * recycling. update stores the matrix and scene size, sets a per-second offset and calls reset.
 * reset picks a random texture from the shared array and, from that choice, the leaf's scale,
 * tumble mode and off-scene bounds. Each start call moves the leaf by the offset scaled by elapsed
 * time and tilt, turns it about the z axis and rebuilds modelMatrix. Once the leaf passes the left
 * or lower bound it sets visible to false and stops moving, which lets its owner drop it.
 */
package maple.effect

import android.opengl.Matrix
import android.view.animation.DecelerateInterpolator
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures
import app.effect.PlaneEffect
import app.telvatra.TelvaTraHelper

class FallingLeaf(

        renderContext: EffectRenderer.ProgramCache,
        private val textures: Array<GlTextures.GlTexture?>, private val startX: Float,
        private val startY: Float
) : PlaneEffect(renderContext, null) {

    private var sceneWidth: Float = 0.toFloat()
    private var sceneHeight: Float = 0.toFloat()
    private var scale: Float = 0.toFloat()
    private var leftBound: Float = 0.toFloat()
    private var bottomBound: Float = 0.toFloat()
    private val position = FloatArray(3)
    private val speed = FloatArray(2)
    private val offset = FloatArray(3)
    private val delta = FloatArray(3)
    private var lastUpdateTime: Long = 0
    private var angle: Float = 0.toFloat()

    private val tumble = FlutterState()

    override fun update(prjViewMatrix: FloatArray, width: Float, height: Float) {
        this.mvpMatrix = prjViewMatrix
        sceneWidth = width
        sceneHeight = height
        // Uses quarters where DriftingLeaf uses thirds: for a 1080 by 1920 scene the offset before
        // divideInPlace is (-135, -480, 0).
        offset[0] = (-width / 4 / 2).toFloat()
        offset[1] = (-height / 4).toFloat()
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

        // Unlike DriftingLeaf this is final: the leaf is hidden and left where it is, and every
        // later call returns at the visibility check.
        if (y < -bottomBound || x < leftBound) {
            visible = false
            return
        }

        val now = System.currentTimeMillis()
        // A zero lastUpdateTime marks a fresh reset, so this frame only places the leaf at its
        // start and sets the time base for the next interval.
        if (lastUpdateTime == 0L) {
            lastUpdateTime = now
            x = startX
            y = startY
            z = 0f
        } else {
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
            val angleDiff = (TelvaTraHelper.angleBetween(front, rotated) / (Math.PI / 2)).toFloat()

            // Tilt affects this leaf less than DriftingLeaf. With angleDiff 1 the factor 0.3 makes
            // the x and z deltas 1.3 times their base and the y delta 0.7 times.
            val factor = angleDiff * 0.3f
            delta[0] += delta[0] * factor
            delta[1] += delta[1] * factor * -1f
            delta[2] += delta[2] * factor

            var rotationDelta = 0.0f
            var newAngle = angle
            tumble.elapsed += interval
            // Flipping leaves follow the timed rise and fall of the tumble. The others spin at a
            // steady swing rate and never restart their timing, though elapsed still grows.
            if (tumble.flipEnabled) {
                if (tumble.duration < tumble.elapsed) {
                    tumble.restart()
                } else if (tumble.delay <= tumble.elapsed) {
                    var t = tumble.elapsed - tumble.delay
                    val duration = (tumble.duration - tumble.delay) / 2f
                    val d: Float = if (t < duration) {
                        tumble.interpolator.getInterpolation(t / duration)
                    } else {
                        val d2 = t - duration
                        tumble.interpolator.getInterpolation(1 - d2 / duration)
                    }
                    // Same easing as DriftingLeaf: two halves of (duration - delay) / 2, each
                    // shaped by DecelerateInterpolator(2).
                    rotationDelta = interval * tumble.swing * d
                }
            } else {
                // Example: a swing of 90 degrees per second and a 0.016 s frame turn the leaf by
                // 1.44 degrees.
                rotationDelta = interval * tumble.swing
            }
            newAngle += rotationDelta
            angle = newAngle

            x += delta[0]
            y += delta[1]
            z += delta[2]
        }

        position[0] = x
        position[1] = y
        position[2] = z
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2])
        // Rotates about z only, so the leaf stays flat in the screen plane.
        Matrix.rotateM(modelMatrix, 0, angle, 0f, 0f, 1f)
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1f)
    }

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

        // Math.random() is in [0, 1), so truncating its product with the array size gives an index
        // from 0 to size - 1.
        val textureIndex = Math.random()
                .times(textures.size).toInt()
        setTexture(textures[textureIndex])
        // Only the texture at index 2 gets a random scale from 0.3 to 1 and flipping; every other
        // texture keeps scale 1 and a steady spin.
        if (textureIndex == 2) {
            scale = FileUtils2.randomInRange(0.3f, 1f)
            tumble.flipEnabled = true
        } else {
            scale = 1f
            tumble.flipEnabled = false
        }
        // The bounds are set here, after setTexture, from half the scene size plus the plane's
        // width and height as they stand at that point.
        leftBound = -(sceneWidth / 2).toFloat() - this.width.toFloat()
        bottomBound = sceneHeight / 2 + this.height.toFloat()
    }

    /**
     * Tumble timing like DriftingLeaf's TumbleState, plus flipEnabled. reset overwrites that flag
     * every time, and start uses it to choose between eased and steady turning.
     */
    internal inner class FlutterState {
        var elapsed: Float = 0.0f
        var duration: Float = 0.0f
        var delay: Float = 0.0f
        var swing: Float = 0.0f // degrees/sec
        var flipEnabled: Boolean = true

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
