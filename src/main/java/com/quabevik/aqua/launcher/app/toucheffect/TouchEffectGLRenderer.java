/*
 * Drives the OpenGL touch effect. Public calls wrap their work in Runnables and hand them to the
 * surface view's event queue, so emitter state changes in order with frame drawing. start stops
 * the current emitter and adds a new TouchParticleEmitter built from the current option. stop only
 * stops the emitter, so its live particles play out. onDrawFrame drops completed emitters and
 * keeps asking for frames while any render object remains. start and stop do nothing until
 * setupRenderObjects has set glPrepared.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.content.Context;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.RenderObject;

import javax.microedition.khronos.opengles.GL10;

public class TouchEffectGLRenderer extends EffectGLRenderer implements TouchEffectRenderer {

	private TouchParticleEmitter lastEmitter;
	private int lastEmitterX;
	private int lastEmitterY;
	/**
	 * Lets start place a new emitter at the last reported touch point.
	 */
	private boolean hasEmitterPosition = false;
    private ParticleEmitterOption particleEmitterOption;
    private boolean glPrepared = false;

	public TouchEffectGLRenderer(Context context) {
		super(context);
	}

	@Override
	public void setParticleEmitterOption(final ParticleEmitterOption factory) {
		queueRunnable(new Runnable() {
			@Override
			public void run() {
				particleEmitterOption = factory;
				markValidateTextures();
			}
		});
	}

	@Override
	protected void setupRenderObjects() {
        glPrepared = true;
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);

        // Walks backwards so that removing an object does not shift the ones still to be visited.
        for(int i = getRenderObjectCount() - 1; i >= 0; i--) {
            RenderObject obj = getRenderObject(i);
            if(obj instanceof TouchParticleEmitter) {
                TouchParticleEmitter emitter = (TouchParticleEmitter)obj;
                if(emitter.isCompleted())
                    removeRenderObject(emitter);
            }
        }

        // Requests the next frame only while objects remain, so drawing stops once every emitter
        // has finished.
        if(getRenderObjectCount() > 0) {
            requestRender();
        }
	}

	@Override
	public void setEmitterPosition(final int emitterX, final int emitterY) {
		queueRunnable(new Runnable() {
			@Override
			public void run() {
				lastEmitterX = emitterX;
				lastEmitterY = emitterY;
				hasEmitterPosition = true;
				if (lastEmitter != null)
					lastEmitter.setEmitterPosition(emitterX, emitterY);
			}
		});
	}

	@Override
	public void start() {
		if (glPrepared) {
			queueRunnable(new Runnable() {
				@Override
				public void run() {
					// The old emitter is stopped, not removed; onDrawFrame removes it once its
					// particles are gone.
					if (lastEmitter != null) {
						lastEmitter.stop();
						lastEmitter = null;
					}

					try {
						lastEmitter = new TouchParticleEmitter(
								getGLContext(), particleEmitterOption);
						if (hasEmitterPosition)
							lastEmitter.setEmitterPosition(lastEmitterX, lastEmitterY);

						addRenderObject(lastEmitter);
						requestRender();

					} catch (Throwable t) {
						lastEmitter = null;
						t.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void stop() {
		if (glPrepared) {
			queueRunnable(new Runnable() {
				@Override
				public void run() {
					if (lastEmitter != null) {
						lastEmitter.stop();
						lastEmitter = null;
					}
				}
			});
		}
	}

    private void queueRunnable(Runnable r) {
        getGlSurfaceView().queueEvent(r);
    }

    private void requestRender() {
        getGlSurfaceView().requestRender();
    }

}
