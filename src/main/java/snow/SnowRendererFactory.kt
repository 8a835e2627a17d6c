package snow

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLSurfaceView
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures.GlTexture
import app.effect.ParticleController
import app.effect.PlaneEffect
import app.effect.SeasonEffect
import app.wallpaper.sakura.LeafParticle
import com.quabevik.aqua.launcher.libcore.R

/**
 * Season effect named "SNOW". Each call builds a new renderer of falling snow crystals.
 */
class SnowRendererFactory : SeasonEffect {
    override fun createRenderer(context: Context): GLSurfaceView.Renderer = SnowRenderer(context)

    override fun getName(): String = "SNOW"
}

internal class SnowRenderer(context: Context) : EffectRenderer(context) {
    override fun initEffects() {
        addEffect(SnowEmitter(programCache))
    }
}

/**
 * Builds FLAKE_COUNT flakes above the top edge in update() and hides them; start() reveals one per
 * SPAWN_INTERVAL seconds. A flake that leaves the screen starts over from its start point.
 */
internal class SnowEmitter(private val host: EffectRenderer.ProgramCache) : ParticleController {
    private val particles: MutableList<PlaneEffect> = mutableListOf()
    private var startTime = 0L
    private var spawnedCount = 0

    override fun update(projectionViewMatrix: FloatArray, viewWidth: Float, viewHeight: Float) {
        particles.clear()
        startTime = 0L
        // A crystal that fails to decode or upload leaves its slot null.
        val textures = arrayOfNulls<GlTexture>(FLAKE_DRAWABLES.size)
        for (i in textures.indices) {
            runCatching {
                textures[i] = host.store.createTexture(BitmapFactory.decodeResource(host.context.resources, FLAKE_DRAWABLES[i]))
            }
        }
        for (i in 0 until FLAKE_COUNT) {
            runCatching {
                // Spread over the width, shifted right because the fall drifts to the left.
                val x = FileUtils2.randomInRange(-viewWidth / 2f, viewWidth)
                val y = viewHeight / 2f + viewHeight * 0.1f
                val texture = textures[(Math.random() * textures.size).toInt()]
                val particle = LeafParticle(host, texture, FileUtils2.randomInRange(0.2f, 0.7f), x, y)
                particle.update(projectionViewMatrix, viewWidth, viewHeight)
                particle.visible = false
                particles.add(particle)
            }
        }
        spawnedCount = 0
    }

    override fun start() {
        val now = System.currentTimeMillis()
        if (startTime == 0L) startTime = now
        val due = ((now - startTime) / 1000f / SPAWN_INTERVAL).toInt() + 1
        while (spawnedCount < particles.size && spawnedCount < due) {
            particles[spawnedCount++].visible = true
        }
        // Hidden flakes return at once from their own start().
        for (particle in particles) particle.start()
    }

    override fun stop() {
        for (particle in particles) particle.stop()
    }

    companion object {
        private const val FLAKE_COUNT = 80
        private const val SPAWN_INTERVAL = 0.2f
        private val FLAKE_DRAWABLES = intArrayOf(R.drawable.snowcrystal_1, R.drawable.snowcrystal_2, R.drawable.snowcrystal_3)
    }
}
