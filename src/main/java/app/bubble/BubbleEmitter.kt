/*
 * Runs a set of 60 bubbles that are revealed one after another and then keep moving. update loads
 * the bubble textures, builds up to 60 hidden BubbleParticle objects spaced along x at y =
 * -viewHeight/2, and zeroes the timer and spawn count. start, called each frame, reveals the
 * bubbles that are due by elapsed time and then steps every particle. start works on whatever list
 * the last update built.
 */
package app.bubble

import android.graphics.BitmapFactory
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures.GlTexture
import app.effect.ParticleController
import app.effect.PlaneEffect
import com.quabevik.aqua.launcher.buzzhome.R

internal class BubbleEmitter(private val glContext: EffectRenderer.ProgramCache) : ParticleController {
    /**
     * Zero means "not started"; the next start call takes the current clock as the reveal origin.
     */
    private var startTime = 0L
    private var spawnedCount = 0

    private val particles: MutableList<PlaneEffect> = mutableListOf()
    private lateinit var textures: Array<GlTexture?>

    override fun update(projectionViewMatrix: FloatArray, viewWidth: Float, viewHeight: Float) {
        particles.clear()
        startTime = 0L

        // A drawable that fails to decode or upload leaves its slot null, and a particle may still
        // be given that null texture.
        textures = arrayOfNulls(bubbleDrawables.size)
        for (i in textures.indices) {
            runCatching {
                val icon = BitmapFactory.decodeResource(glContext.context.resources, bubbleDrawables[i])
                textures[i] = glContext.store.createTexture(icon)
            }
        }

        // make particles
        for (i in 0 until 60) {
            runCatching {
                // init x/y position
                val x = viewWidth / 60 * particles.size
                val y = -viewHeight / 2f

                // select texture
                val texture = textures[(Math.random() * textures.size).toInt()]
                val particle = BubbleParticle(glContext, texture, FileUtils2.randomFloat(0.3f, 1f), x, y)
                particle.update(projectionViewMatrix, viewWidth, viewHeight)
                particle.isVisible = false
                particles.add(particle)
            }
        }

        spawnedCount = 0
    }

    override fun start() {
        // get elapsed time
        val thisTime = System.currentTimeMillis()
        if (startTime == 0L) {
            // first update..
            startTime = thisTime
        }

        // check visible
        val elapsed = ((thisTime - startTime) / 1000f - 0.5f)  // 0.5 sec delay
        // Example: 2.3 s after the first start, elapsed is 1.8 and progress is 3.6.
        val particleSpawnTime = 0.5f // one bubble every 0.5 sec
        val progress = elapsed / particleSpawnTime

        val currentSpawnCount = spawnedCount
        if (progress > 0 && currentSpawnCount < 60 && currentSpawnCount.toFloat() < progress) {
            // spawn the bubbles that are due

            var toSpawn = Math.floor((progress - currentSpawnCount).toDouble()).toInt() + 1
            if (currentSpawnCount + toSpawn > 60) {
                toSpawn = 60 - currentSpawnCount
            }

            // set last visible
            for (i in 0 until toSpawn) {
                val particle = particles[spawnedCount + i]
                particle.isVisible = true
            }

            spawnedCount += toSpawn
        }

        // Hidden BubbleParticles return at once from their start, so stepping the whole list only
        // moves the revealed ones.
        for (particle in particles) {
            particle.start()
        }
    }

    override fun stop() {
        for (particle in particles) {
            particle.stop()
        }
    }

    companion object {
        /**
         * Also read by BubbleFlyingEmitter. bubble_01 is listed twice, so a random pick over the
         * three entries lands on it two times in three.
         */
        internal val bubbleDrawables = intArrayOf(
                R.drawable.bubble_01,
                R.drawable.bubble_01,
                R.drawable.bubble_02)
    }

}
