/*
 * Registers two layers of falling textured planes with the base renderer, a SakuraParticleEmitter
 * first and then a SpecialSakuraFallingRender, each built on the renderer's shared GL context.
 */
package com.quabevik.aqua.launcher.gl.sakura;

import android.content.Context;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.RenderObject;

public class SakuraEffectRenderer extends EffectGLRenderer {
	
	public SakuraEffectRenderer(Context context) {
		super(context);
	}

	@Override
    protected void setupRenderObjects() {
		RenderObject emitter = new SakuraParticleEmitter(getGLContext());
		addRenderObject(emitter);
		
		SpecialSakuraFallingRender specialSakura = new SpecialSakuraFallingRender(getGLContext());
		addRenderObject(specialSakura);
    }
}
