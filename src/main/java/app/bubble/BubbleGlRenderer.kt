package app.bubble

import android.content.Context
import android.graphics.BitmapFactory
import app.effect.EffectRenderer
import app.effect.FileUtils2
import app.effect.GlTextures.GlTexture
import app.effect.ParticleController

internal class BubbleGlRenderer(context: Context) : EffectRenderer(context) {
    /**
     * Both effects share the renderer's programCache.
     */
    public override fun initEffects() {
        addEffect(BubbleEmitter(programCache))
        addEffect(BubbleFlyingEmitter(programCache))
    }
}

/**
 * Sends up one flying bubble every second from a random point of the bottom edge; each one hides
 * itself once out of bounds and is dropped then.
 */
internal class BubbleFlyingEmitter(private val glContext: EffectRenderer.ProgramCache) : ParticleController {
    private val particles: MutableList<BubbleFlyingParticle> = mutableListOf()
    private var textures: Array<GlTexture> = emptyArray()
    private var projectionViewMatrix = FloatArray(16)
    private var viewWidth = 0f
    private var viewHeight = 0f
    private var lastSpawnTime = 0L

    override fun update(projectionViewMatrix: FloatArray, viewWidth: Float, viewHeight: Float) {
        this.projectionViewMatrix = projectionViewMatrix
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        particles.clear()
        lastSpawnTime = 0L
        // The emitter's drawables; one that fails to decode or upload is left out. Index 2, the
        // smaller bubble, gets a random scale in BubbleFlyingParticle.
        textures = BubbleEmitter.bubbleDrawables.asList().mapNotNull {
            runCatching {
                glContext.store.createTexture(BitmapFactory.decodeResource(glContext.context.resources, it))
            }.getOrNull()
        }.toTypedArray()
    }

    override fun start() {
        if (textures.isEmpty() || viewWidth <= 0f) return
        val now = System.currentTimeMillis()
        if (now - lastSpawnTime >= 1000L) {
            lastSpawnTime = now
            val particle = BubbleFlyingParticle(glContext, textures, FileUtils2.randomFloat(0f, viewWidth), -viewHeight / 2f)
            particle.update(projectionViewMatrix, viewWidth, viewHeight)
            particles.add(particle)
        }
        particles.removeAll { !it.isVisible }
        for (particle in particles) {
            particle.start()
        }
    }

    override fun stop() {
        for (particle in particles) {
            particle.stop()
        }
    }
}
