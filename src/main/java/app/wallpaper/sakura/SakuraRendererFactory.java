/*
 * Supplies the season effect named "SAKURA", whose renderer is a new SakuraRenderer built for the
 * given context on each call.
 */
package app.wallpaper.sakura;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.effect.SeasonEffect;

public class SakuraRendererFactory implements SeasonEffect {
    @Override
    public GLSurfaceView.Renderer createRenderer(Context context) {
        return new SakuraRenderer(context);
    }

    @Override
    public String getName() {
        return "SAKURA";
    }
}
