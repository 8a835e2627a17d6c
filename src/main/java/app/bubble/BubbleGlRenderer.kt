package app.bubble

import android.content.Context
import app.effect.EffectRenderer

internal class BubbleGlRenderer(context: Context) : EffectRenderer(context) {
    /**
     * Both effects share the renderer's glContext.
     */
    protected override fun initEffects() {
        addEffect(BubbleEmitter(glContext))
        addEffect(IconStorage(glContext))
    }
}
