/*
 * Moves one bubble of BubbleEmitter's set from a fixed start point and sends it back there
 * whenever it leaves the bounds, so revealed bubbles loop for as long as start is called. update
 * stores the matrix and view size, sets the bounds and a velocity derived from the view size, and
 * resets the position. start, called each frame while visible, advances by velocity times elapsed
 * seconds and rebuilds the model matrix. The scale is fixed per bubble at construction.
 */
package app.bubble

import android.opengl.Matrix
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures.GlTexture
import app.effect.PlaneEffect
import app.telvatra.TelvaTraHelper

/**
 * texture may be null when BubbleEmitter failed to load the chosen drawable.
 */
internal class BubbleParticle(glContext: EffectRenderer.ProgramCache,
                              texture: GlTexture?,
                              private val scale: Float,
                              private val startX: Float,
                              private val startY: Float
) : PlaneEffect(glContext, texture) {
    private val position = FloatArray(3)
    private val wobble = FloatArray(2)
    private val velocity = FloatArray(3)
    private val tmpVelocity = FloatArray(3)

    private var minX = 0f
    private var topBound = 0f
    private var lastTimeMillis = 0L
    private var width = 0f
    private var height = 0f

    /**
     * @param projectionViewMatrix : Projection-View matrix
     * @param viewWidth : Current view width
     * @param viewHeight : Current view height
     */
    override fun update(projectionViewMatrix: FloatArray, viewWidth: Float, viewHeight: Float) {
        this.mvpMatrix = projectionViewMatrix
        width = viewWidth
        height = viewHeight

        // set left/top bounds
        minX = -(viewWidth / 2f) - planeWidth
        topBound = viewHeight / 2f + planeHeight

        // For a 1080 by 1920 view this gives (-180, -640, 0) before the division by 2.5 below,
        // larger than the flying bubble's (-135, -480, 0).
        velocity[0] = (-viewWidth * 1f / 3 / 2).toFloat()
        velocity[1] = (-viewHeight * 1f / 3)
        velocity[2] = 0f
        TelvaTraHelper.divideInPlace(velocity, 2.5f)

        resetPosition()
    }

    override fun start() {
        // check visible
        if (!isVisible) return

        val x = position[0]
        val y = position[1]
        val z = position[2]

        // After the reset lastTimeMillis is 0, so the same call then places the bubble back at its
        // start point instead of moving it.
        if (y < -topBound || x < minX) {
            // objet... out bounds! reset
            resetPosition()
        }

        // update position
        val nowTime = System.currentTimeMillis()
        val savedLastTime = lastTimeMillis
        val newX: Float
        val newY: Float
        val newZ: Float
        // First frame after a reset: there is no previous time, so no step is taken.
        if (savedLastTime == 0L) {
            // set position
            lastTimeMillis = nowTime
            newX = startX
            newY = startY
            newZ = 0f
        } else {
            lastTimeMillis = nowTime

            tmpVelocity[0] = velocity[0]
            tmpVelocity[1] = velocity[1]
            tmpVelocity[2] = velocity[2]
            // Scales the per-second velocity by elapsed seconds; a 20 ms frame gives a factor of
            // 0.02.
            TelvaTraHelper.scaleInPlace(tmpVelocity, (nowTime - savedLastTime) / 1000f)

            // rotation
            val directionVector = floatArrayOf(0f, -1f, 0f)
            val resultVector = floatArrayOf(0f, 0f, 0f)
            TelvaTraHelper.multiplyMatrixVector(resultVector, modelMatrix, directionVector)
            // As in BubbleFlyingParticle, but the factor is 0.7, so a right angle yields 0.7
            // against 0.3 there.
            val angle = (TelvaTraHelper.angleBetween(directionVector, resultVector) / (Math.PI / 2)).toFloat() * 0.7f

            tmpVelocity[0] += angle * tmpVelocity[0]
            // With angle 0.7 the step becomes 1.7 times in x and z and 0.3 times in y.
            tmpVelocity[1] += angle * tmpVelocity[1] * -1
            tmpVelocity[2] += angle * tmpVelocity[2]

            // neee update
            newX = x + tmpVelocity[0]
            newY = y - tmpVelocity[1]
            newZ = z + tmpVelocity[2]
        }

        // update position
        position[0] = newX
        position[1] = newY
        position[2] = newZ

        // and make bubble model matrix
        Matrix.setIdentityM(modelMatrix, 0)

        // translate to position
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2])

        // rotation
        Matrix.rotateM(modelMatrix, 0, 0f, 0f, 1f, 1f)

        // scale
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1f)
    }

    /**
     * Called from update and on leaving bounds; clearing lastTimeMillis makes the next step a
     * placement at the start point.
     */
    private fun resetPosition() {
        val xMax = width * 0.012f
        val yMax = height * 0.0076f
        val yMin = height * 0.0070f

        // reset start position
        position[0] = startX
        position[1] = startY
        position[2] = 0f

        // random wobble
        wobble[0] = FileUtils2.randomFloat(-xMax, xMax)

        wobble[1] = FileUtils2.randomFloat(yMin, yMax) * -1

        // clear save time
        lastTimeMillis = 0

        // reset matrix
        Matrix.setIdentityM(modelMatrix, 0)
    }

}
