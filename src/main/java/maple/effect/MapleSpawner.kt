/*
 * Releases a new FallingLeaf about every three seconds and drives the leaves that are still
 * falling. update must run before start: it clears the leaves, stores the matrix and scene size
 * that every new leaf is updated with, resets the clock and decodes the shared textures. Each
 * start call spawns leaves if enough time has passed, advances every leaf, and removes the ones
 * that hid themselves after passing their bounds.
 */
package maple.effect

import android.graphics.BitmapFactory
import app.effect.EffectRenderer
import app.effect.GlTextures
import app.effect.ParticleController
import app.effect.PlaneEffect
import com.quabevik.aqua.launcher.buzzhome.R
import logging.ErrorLogger

class MapleSpawner(
        private val renderContext: EffectRenderer.ProgramCache
) : ParticleController {
    private var width: Float = 0f
    private var height: Float = 0f
    private var startTime: Long = 0
    private var lastSpawnTime: Long = 0
    private lateinit var prjViewMatrix: FloatArray
    private lateinit var textures: Array<GlTextures.GlTexture?>
    private val leaves: MutableList<PlaneEffect> = ArrayList()

    /**
     * Scratch list reused each frame to collect the leaves to drop; it is emptied after every
     * removal.
     */
    private val finished: MutableList<PlaneEffect> = ArrayList()

    override fun update(projectionViewMatrix: FloatArray, width: Float, height: Float) {
        leaves.clear()
        prjViewMatrix = projectionViewMatrix
        this.width = width
        this.height = height
        startTime = 0

        // Textures that fail to decode stay null and are logged; FallingLeaf picks from this whole
        // array, nulls included.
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
    }

    override fun start() {
        val now = System.currentTimeMillis()
        // The first call only starts the clock, so the first leaf comes only after more than 3 s.
        if (startTime == 0L) {
            startTime = now
            lastSpawnTime = now
        }
        val interval = (now - lastSpawnTime) / 1000f
        if (interval > 3f) {
            // Counts whole 3 s periods since the last spawn and drops the remainder: after a 7.5 s
            // stall, two leaves are made and lastSpawnTime jumps to now.
            val spawnCount = (interval / 3f).toInt()
            for (i in 0 until spawnCount) {
                try {
                    // x runs from half the width to just under one and a half widths, for example
                    // 540 to 1619 for a width of 1080; y is 0.7 of the height.
                    val x = width / 2f + (width * Math.random()).toInt()
                    val y = height * 0.2f + height / 2f
                    val leaf = FallingLeaf(renderContext, textures, x, y).apply {
                        // Inside apply the leaf's own width and height shadow the spawner's, so
                        // the spawner's values are reached through the qualified this.
                        update(prjViewMatrix, this@MapleSpawner.width, this@MapleSpawner.height)
                    }
                    leaves.add(leaf)
                } catch (e: Throwable) {
                    ErrorLogger.logError(e)
                }

            }
            lastSpawnTime = now
        }
        for (leaf in leaves) {
            leaf.start()
            // Hidden leaves are collected here and removed after the loop, because removing from
            // leaves while iterating over it would throw ConcurrentModificationException.
            if (!leaf.visible) {
                finished.add(leaf)
            }
        }
        if (!finished.isEmpty()) {
            leaves.removeAll(finished)
            finished.clear()
        }

    }

    override fun stop() {
        for (leaf in leaves) {
            leaf.stop()
        }
    }

    companion object {
        private val TEXTURE_IDS = intArrayOf(R.drawable.maple_02, R.drawable.maple_04)
    }
}
