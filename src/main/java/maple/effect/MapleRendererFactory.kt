/*
 * Season effect named "MAPLE"; each createRenderer call builds a new MapleGlRenderer for the given
 * context.
 */
package maple.effect

import android.content.Context
import android.opengl.GLSurfaceView
import app.effect.SeasonEffect

class MapleRendererFactory : SeasonEffect {
    override fun createRenderer(context: Context): GLSurfaceView.Renderer {
        return MapleGlRenderer(context)
    }

    override fun getName(): String {
        return "MAPLE"
    }
}
