/*
 * Sets up a translucent OpenGL ES 2.0 surface that draws above the window and is rendered
 * continuously by a SnowParticleGLRenderer built in the constructor. Pause and resume reach the GL
 * thread and the renderer only while the SNOW_TOGGLE preference reads true.
 */
package com.quabevik.aqua.launcher.gl.snow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GL20SurfaceSnowView extends GLSurfaceView {

	private final SnowParticleGLRenderer mRenderer;

	public GL20SurfaceSnowView(final Context context) {
		this(context, null);
	}

	public GL20SurfaceSnowView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GL20SurfaceSnowView(final Context context, final AttributeSet attrs, final int defStyle) {
		// defStyle is accepted for the three-argument constructor form but is not passed on,
		// because GLSurfaceView takes only context and attrs.
		super(context, attrs);

		setEGLContextClientVersion(2);
		setZOrderOnTop(true);
        setPreserveEGLContextOnPause(true);

        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; the alpha bits
        // plus the TRANSLUCENT holder format let content behind the surface show through.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		mRenderer = new SnowParticleGLRenderer(context);

		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onPause() {
		if (SnowPrefs.SNOW_TOGGLE.getValue(getContext())) {
			super.onPause();
			mRenderer.onPause();
		}
    }

	@Override
    public void onResume() {
		// When the toggle is off, both lifecycle calls do nothing at all, so the GL thread's pause
		// and resume state is left as it was.
		if (SnowPrefs.SNOW_TOGGLE.getValue(getContext())) {
			super.onResume();
			mRenderer.onResume();
		}
    }
}
