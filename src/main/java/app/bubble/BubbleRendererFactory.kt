/*
 * Supplies the bubble season effect, returning a new BubbleGlRenderer for each call under the name
 * BUBBLE.
 */
package app.bubble

import android.content.Context
import android.opengl.GLSurfaceView
import app.effect.SeasonEffect

class BubbleRendererFactory : SeasonEffect {
    override fun createRenderer(context: Context): GLSurfaceView.Renderer {
        return BubbleGlRenderer(context)
    }

    override fun getName(): String {
        return "BUBBLE"
    }
}
