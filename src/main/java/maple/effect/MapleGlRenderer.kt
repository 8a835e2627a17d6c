/*
 * Registers the maple scene's two controllers on the shared program cache: recycling drifting
 * leaves and one-shot falling leaves.
 */
package maple.effect

import android.content.Context
import app.effect.EffectRenderer

class MapleGlRenderer(context: Context) : EffectRenderer(context) {
    public override fun initEffects() {
        addEffect(MapleLeafField(programCache))
        addEffect(MapleSpawner(programCache))
    }
}
