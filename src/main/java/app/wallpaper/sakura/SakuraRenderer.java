/*
 * Sets up the cherry-blossom effect by registering a leaf emitter and a blossom emitter that share
 * the renderer's program cache.
 */
package app.wallpaper.sakura;

import android.content.Context;

import app.effect.EffectRenderer;

public class SakuraRenderer extends EffectRenderer {
    public SakuraRenderer(Context context) {
        super(context);
    }

    @Override
    public void initEffects() {
        addEffect(new LeafEmitter(programCache));
        addEffect(new BlossomEmitter(programCache));
    }
}
