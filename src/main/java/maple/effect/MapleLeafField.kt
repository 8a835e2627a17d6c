/*
 * Keeps a row of 40 DriftingLeaf planes that appear one after another and then keep drifting.
 * update rebuilds everything: it decodes the textures, creates every leaf hidden and updated with
 * the same matrix and size, and resets the reveal count. update must therefore run before start,
 * which needs the filled list. start times the reveal from its first call and then drives every
 * leaf; hidden leaves return at once from their own start.
 */
package maple.effect

import android.graphics.BitmapFactory
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures
import app.effect.ParticleController
import app.effect.PlaneEffect
import com.quabevik.aqua.launcher.buzzhome.R
import logging.ErrorLogger

class MapleLeafField(
        private val renderContext: EffectRenderer.ProgramCache
) : ParticleController {
    private var startTime: Long = 0
    private lateinit var textures: Array<GlTextures.GlTexture?>
    private var spawnedCount: Int = 0
    private val particles: MutableList<PlaneEffect> = ArrayList()

    override fun update(projectionViewMatrix: FloatArray, width: Float, height: Float) {
        particles.clear()
        startTime = 0

        // A texture that fails to decode stays null and is logged, so later leaves can be given a
        // null texture.
        textures = arrayOfNulls(TEXTURE_IDS.size)
        for (i in textures.indices) {
            try {
                val bitmap = BitmapFactory.decodeResource(
                        renderContext.context.resources, TEXTURE_IDS[i])
                textures[i] = renderContext.store.createTexture(bitmap)
            } catch (e: Throwable) {
                ErrorLogger.logError(e)
            }
        }

        for (i in 0..39) {
            try {
                // Spacing uses particles.size rather than i, so a leaf that fails to build leaves
                // no gap. Example: a width of 1080 puts the first leaf at 360 and each next one 27
                // further right.
                val startX = width / 3f + width / 40f * particles.size
                val startY = height / 2f
                val texture = textures[(Math.random() * textures.size).toInt()]

                val particle = DriftingLeaf(
                        renderContext, texture, FileUtils2.randomInRange(0.5f, 1.2f), startX, startY).apply {
                    this.update(projectionViewMatrix, width, height)
                    // The leaf stays hidden until start reveals it; the update above has already
                    // reset it to its start point.
                    this.visible = false
                }

                particles.add(particle)
            } catch (e: Throwable) {
                ErrorLogger.logError(e)
            }
        }
        spawnedCount = 0
    }

    override fun start() {
        val now = System.currentTimeMillis()
        // startTime is 0 after update, so the reveal clock starts at the first start call and not
        // at update.
        if (startTime == 0L) {
            startTime = now
        }
        val elapsedTime = (now - startTime) / 1000f

        // Gives how many leaves should be showing: one every 0.1 s after the first 0.1 s. Example:
        // at 0.35 s appearTime is 2.5, so with none shown floor(2.5) + 1 = 3 leaves appear; at
        // 0.42 s it is 3.2 and one more appears.
        val appearTime = (elapsedTime - 0.1f) / 0.1f

        if (appearTime > 0 && spawnedCount < 40 && spawnedCount < appearTime) {
            var spawnCount = Math.floor((appearTime - spawnedCount).toDouble())
                    .toInt() + 1
            // Caps the total at 40, the number of leaves update builds.
            if (spawnedCount + spawnCount > 40) {
                spawnCount = 40 - spawnedCount
            }

            for (i in 0 until spawnCount) {
                particles[spawnedCount + i].visible = true
            }
            spawnedCount += spawnCount
        }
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
        private val TEXTURE_IDS = intArrayOf(
                R.drawable.maple_01, R.drawable.maple_03, R.drawable.maple_05)
    }
}
