/*
 * Holds a fixed map from upper-case theme keys to season effects and compares two optional effects
 * by name. The map is filled once, when the object is first used, with one factory instance per
 * key.
 */
package app.effect

import android.text.TextUtils
import snow.SnowRendererFactory
import app.bubble.BubbleRendererFactory
import app.wallpaper.sakura.SakuraRendererFactory
import maple.effect.MapleRendererFactory

object ThemeRegistry {
    val themes: HashMap<String, SeasonEffect>

    init {
        // Each factory is created only here, so every lookup of the same key returns the same
        // instance.
        themes = hashMapOf<String, SeasonEffect>().apply {
            val sakura = SakuraRendererFactory()
            val bubble = BubbleRendererFactory()
            val maple = MapleRendererFactory()
            val snow = SnowRendererFactory()

            put("SAKURA", sakura)
            put("BUBBLE", bubble)
            put("MAPLE", maple)
            put("SNOW", snow)
        }
    }

    /**
     * Two effects differ when only one of them is null or when their names differ.
     */
    fun isDifferentEffect(seasonEffect1: SeasonEffect?, seasonEffect2: SeasonEffect?) : Boolean {
        if(seasonEffect1 != null && seasonEffect2 != null) {
            // TextUtils.equals treats two null names as equal, so two effects that both lack a
            // name count as the same effect.
            return !TextUtils.equals(seasonEffect1.name,seasonEffect2.name)
        }
        else if(seasonEffect1 != null || seasonEffect2 != null) {
            return true
        }
        else {
            // Two null effects are not different, for example when going from no effect to no
            // effect.
            return false
        }
    }
}
