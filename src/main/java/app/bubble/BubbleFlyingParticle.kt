/*
 * Moves one flying bubble from its start point at a velocity derived from the view size and hides
 * it once it leaves the bounds. update sets the matrix, velocity, bounds, a random texture and the
 * scale, then resets the position. start, called each frame, advances the position by velocity
 * times elapsed seconds and rebuilds the model matrix from it. Once hidden, start returns early
 * and the bubble never moves again, so BubbleFlyingEmitter drops it from its list.
 */
package app.bubble

import android.opengl.Matrix
import android.view.animation.DecelerateInterpolator
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures.GlTexture
import app.effect.PlaneEffect
import app.telvatra.TelvaTraHelper

/**
 * Built with no texture; update picks one from textures and sets it.
 */
internal class BubbleFlyingParticle(glContext: EffectRenderer.ProgramCache,
                                    private val textures: Array<GlTexture>,
                                    private val startX: Float,
                                    private val startY: Float
) : PlaneEffect(glContext, null) {
    private val position = FloatArray(3)
    private val wobble = FloatArray(2)
    private val velocity = FloatArray(3)
    private val tmpVelocity = FloatArray(3)

    private val interpolators = Interpolators()

    private var minX = 0f
    private var topBound = 0f
    private var lastTimeMillis = 0L
    private var width = 0f
    private var height = 0f
    private var scale = 0f

    private inner class Interpolators {
        val decelerateInterpolator: DecelerateInterpolator = DecelerateInterpolator(2f)
        val starPaper: Float = FileUtils2.randomFloat(0f, FileUtils2.randomFloat(1f, 5f))
        val rotation: Float = FileUtils2.randomFloat(-180f, 180f)
    }

    override fun update(prjViewMatrix: FloatArray, viewWidth: Float, viewHeight: Float) {
        this.mvpMatrix = prjViewMatrix
        width = viewWidth
        height = viewHeight
        // For a 1080 by 1920 view this gives (-135, -480, 0) before the division by 2.5 below.
        velocity[0] = (-viewWidth * 1f / 4 / 2).toFloat()
        velocity[1] = (-viewHeight * 1f / 4)
        velocity[2] = 0f
        TelvaTraHelper.divideInPlace(velocity, 2.5f)
        resetPosition()

        // random select texture
        val index = (Math.random() * textures.size).toInt()
        setTexture(textures[index])

        // set scale
        if (index == 2) {
            scale = FileUtils2.randomFloat(0.3f, 0.7f)
        } else {
            // other
            scale = 0.7f
        }

        // set left/top bounds
        minX = -(viewWidth / 2f) - planeWidth
        topBound = viewHeight / 2f + planeHeight
    }

    override fun start() {
        // check visible
        if (!isVisible) return

        val x = position[0]
        val y = position[1]
        val z = position[2]

        // Hidden here, the bubble stays hidden: the visibility check above returns before any
        // further step.
        if (y < -topBound || x < minX) {
            // out of bounds, hide
            isVisible = false
            return
        }

        // update position
        val nowTime = System.currentTimeMillis()
        val savedLastTime = lastTimeMillis
        val newX: Float
        val newY: Float
        val newZ: Float
        // First frame after a reset: no previous time is known, so the bubble is placed at its
        // start point instead of moved.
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
            // Turns the per-second velocity into this frame's step; a 16 ms frame scales it by
            // 0.016.
            TelvaTraHelper.scaleInPlace(tmpVelocity, (nowTime - savedLastTime) / 1000f)

            // rotation
            val directionVector = floatArrayOf(0f, -1f, 0f)
            val resultVector = floatArrayOf(0f, 0f, 0f)
            TelvaTraHelper.multiplyMatrixVector(resultVector, modelMatrix, directionVector)
            // The angle is divided by π/2 and multiplied by 0.3, so a right angle yields 0.3 and
            // no angle yields 0.
            val angle = (TelvaTraHelper.angleBetween(directionVector, resultVector) / (Math.PI / 2)).toFloat() * 0.3f

            tmpVelocity[0] += angle * tmpVelocity[0]
            // x and z grow by the angle fraction while y shrinks by it: with 0.3 the step becomes
            // 1.3 times in x and 0.7 times in y.
            tmpVelocity[1] += angle * tmpVelocity[1] * -1
            tmpVelocity[2] += angle * tmpVelocity[2]

            // neee update
            newX = x + tmpVelocity[0]
            // y subtracts its step while x and z add theirs.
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
        Matrix.rotateM(modelMatrix, 0, 0f, 0f, 0f, 1f)

        // scale
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1f)
    }

    /**
     * Puts the bubble back at its start point and clears the frame time, so the next start call
     * only places it.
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
