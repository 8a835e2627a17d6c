/*
 * Names an effect and makes the renderer for its surface.
 */
package app.effect;

import android.content.Context;
import android.opengl.GLSurfaceView;

public interface SeasonEffect {
    GLSurfaceView.Renderer createRenderer(Context context);
    String getName();
}
