/*
 * Sets up a translucent OpenGL ES 2 surface drawn above other views, with 8-bit RGBA and a 16-bit
 * depth buffer. The renderer comes from the given SeasonEffect and redraws continuously. Pause and
 * resume reach the GL thread only while the effect feature flag is on.
 */
package app.effect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import app.animation2.FeatureFlags;

public class EffectSurfaceView extends GLSurfaceView {
	public final SeasonEffect seasonEffect;
	
	public EffectSurfaceView(Context context, SeasonEffect seasonEffect) {
		super(context, null);

		this.seasonEffect = seasonEffect;

		setEGLContextClientVersion(2);
		setZOrderOnTop(true);
		setPreserveEGLContextOnPause(true);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// Pairs with the zero-alpha clear in the renderer so only drawn pixels show.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderer(seasonEffect.createRenderer(getContext()));
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}
	
	public SeasonEffect getCurrentSeasonEffect() {
	    return seasonEffect;
	}
	
	@Override
	public void onPause() {
		// With the flag off, the GL thread is neither paused nor resumed here.
		if(!FeatureFlags.effectEnabled.getValue(getContext())) return;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if(!FeatureFlags.effectEnabled.getValue(getContext())) return;
        super.onResume();
	}
}
