/*
 * Contract for a particle effect that can be started, stopped and updated with an array of
 * rectangle values and an x/y offset.
 */
package app.effect

interface ParticleController {
    fun update(rectValues: FloatArray, offsetX: Float, offsetY: Float)

    fun start()

    fun stop()
}
