/*
 * Sets up the sakura effect by registering two render objects with the base GL renderer: a fixed
 * pool of leaf particles, then a stream of blossom planes spawned over time.
 */
package com.quabevik.aqua.launcher.app.yj.sakura;

import android.content.Context;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.RenderObject;

public class SakuraEffectRenderer extends EffectGLRenderer {

	public SakuraEffectRenderer(Context ctx) {
		super(ctx);
	}

	@Override
	protected void setupRenderObjects() {
		RenderObject sakuraEmitter = new SakuraParticleEmitter(getGLContext());
		addRenderObject(sakuraEmitter);
		
		RenderObject specialSakura = new SpecialSakuraFallingRender(getGLContext());
		addRenderObject(specialSakura);
	}

}
