/*
 * Keeps a fixed pool of up to 120 leaf planes. init builds them hidden, each with one of three
 * textures picked at random, and places their start points along a row at 0.7 of the view height,
 * spread from half the view width onward. Each update reveals more of the pool as time passes,
 * roughly one leaf per 0.1 s, then steps every plane, and render draws them in list order. Visible
 * leaves are never hidden here, because each SakuraPlane wraps back to its start once it leaves
 * the view. init must run before update, and a later init rebuilds the pool and restarts the
 * reveal clock.
 */
package com.quabevik.aqua.launcher.app.yj.sakura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.RenderObject;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;
import com.quabevik.aqua.launcher.yjcore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SakuraParticleEmitter implements RenderObject {
	
	private static final float PARTICLE_ADD_INTERVAL_IN_SEC = 0.1f;
	private static final int PARTICLE_COUNT = 120;
	
	private long renderStartingTime = 0;
	private List<Plane> renderObjects = new ArrayList<Plane>();
	private float[] prjViewMatrix;
	
	private float viewWidth, viewHeight;
	private EffectGLRenderer.GLContext context;
	private int lastVisibleParticleCount = 0;
	private TextureManager.TextureInfo[] textures;
	
	private static final int[] textureResId = new int[]{R.drawable.leaf_01, R.drawable.leaf_02, R.drawable.leaf_03};

	public SakuraParticleEmitter(EffectGLRenderer.GLContext ctx) {
		context = ctx;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		// Clearing first means a repeated init replaces the pool rather than appending to it.
		renderObjects.clear();
		this.prjViewMatrix = prjViewMatrix;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.renderStartingTime = 0;
		
		textures = new TextureManager.TextureInfo[textureResId.length];
		
		for(int i = 0; i < textures.length; i++) {
			// A texture that fails to load is logged and leaves a null slot, and loading continues
			// with the next texture.
			try {
				Bitmap tex = BitmapFactory.decodeResource(context.getAndroidContext().getResources(), textureResId[i]);
				textures[i] = context.getTextureManager().getTextureInfo(tex);
				
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		
		for(int i = 0; i < PARTICLE_COUNT; i++) {
			try {
				// curIndex counts the planes actually built so far, so a plane whose construction
				// threw leaves no gap in the spacing.
				int curIndex = renderObjects.size();
				
				// For example, with width 1200 plane 0 starts at x 600, plane 60 at x 1200 and
				// plane 119 at x 1790.
				float startPosX = (viewWidth/2.0f) + curIndex * (viewWidth/(float) PARTICLE_COUNT);
				float startPosY = (viewHeight/2.0f) + 0.2f * viewHeight;
				
				int textureIndex =  (int) (Math.random() * textures.length);
				TextureManager.TextureInfo texture = textures[textureIndex];
				
				SakuraPlane obj = new SakuraPlane(context, texture, Utils.getRandomFloat(0.3f, 1.0f), startPosX, startPosY); 
				obj.init(prjViewMatrix, viewWidth, viewHeight);
				// The plane stays hidden until update reveals it by its index.
				obj.setVisible(false);
				renderObjects.add(obj);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		
		lastVisibleParticleCount = 0;
		
	}

	@Override
	public void update() {
		long nowTime = System.currentTimeMillis();
		
		if(renderStartingTime == 0) {
			renderStartingTime = nowTime;
		}
		
		// For example, 0.35 s in gives a progressRatio of 2.5. During the first 0.1 s the ratio is
		// 0 or below, so nothing is revealed yet.
		float elapsedInSec = (nowTime - renderStartingTime) / 1000.0f;
		
		// 간격만큼 개수를 셈
		float progressRatio = (elapsedInSec - PARTICLE_ADD_INTERVAL_IN_SEC) / PARTICLE_ADD_INTERVAL_IN_SEC; 
		int curObjectCount = lastVisibleParticleCount;
		
		if(progressRatio > 0 && curObjectCount < PARTICLE_COUNT && curObjectCount < progressRatio) {
			// Tops the visible count up to floor(progressRatio) + 1, capped at the planes built;
			// e.g. 0 visible at ratio 2.5 adds 3, then 3 visible at ratio 3.2 adds 1.
			int addedCount = (int)Math.floor(progressRatio - curObjectCount) + 1;
			
			// Caps reveals at the number of planes actually built, which is fewer than
			// PARTICLE_COUNT if any construction threw.
			if((curObjectCount + addedCount) > renderObjects.size()) {
				addedCount = renderObjects.size() - curObjectCount;
			}
			
			// add
			for(int i = 0; i < addedCount; i++) {
				renderObjects.get(lastVisibleParticleCount + i).setVisible(true);
			}
			
			lastVisibleParticleCount += addedCount;

			
		}
		
		// update
		for(Plane plane : renderObjects) {
			// Hidden planes are stepped too, but SakuraPlane only moves itself while it is
			// visible.
			plane.update();
		}

	}

	@Override
	public void render() {
		for(Plane plane : renderObjects) {
			plane.render();
		}
	}

	@Override
	public float[] getModelMatrix() {
		// The emitter has no model matrix of its own; it only drives its planes.
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
	}

	@Override
	public boolean isVisible() {
		// setVisible is ignored and this always returns true, so the emitter itself cannot be
		// hidden through this interface.
		return true;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
	}

	@Override
	public Collection<TextureManager.TextureInfo> getUsedTextureInfos() {
		// Returns null before the first init. Otherwise it is a list view over the array, which
		// may hold null slots for textures that failed to load.
		return textures != null ? Arrays.asList(textures) : null;
	}
}
