/*
 * Keeps a fixed pool of up to 120 SakuraPlane particles that fall without end. init decodes three
 * textures, builds every plane hidden with a random texture and scale and a start point staggered
 * along x, and clears the timeline. update then shows about one more plane every 0.1 s and
 * advances them all, and render draws them in list order. The planes recycle themselves, so after
 * init the pool neither grows nor shrinks.
 */
package com.quabevik.aqua.launcher.gl.sakura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.RenderObject;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SakuraParticleEmitter implements RenderObject {
	private static final float PARTICLE_ADD_INTERVAL_IN_SEC = 0.1f;
	private static final int PARTICLE_COUNT = 120;
	private static final int[] textureResId = {
		R.drawable.leaf_01,
		R.drawable.leaf_02,
		R.drawable.leaf_03,
	};

	private long renderStartingTime = 0;
	
	private List<Plane> renderObjects = new ArrayList<Plane>();
	private int lastVisibleParticleCount = 0;
	
	private float[] prjViewMatrix;
	private EffectGLRenderer.GLContext context;
	private TextureManager.TextureInfo[] textures;
	private float viewWidth;
	private float viewHeight;
	
	public SakuraParticleEmitter(EffectGLRenderer.GLContext context) {
		this.context = context;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		renderObjects.clear();
		
		this.prjViewMatrix = prjViewMatrix;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		renderStartingTime = 0;
		
		textures = new TextureManager.TextureInfo[textureResId.length];
		for (int i=0; i<textures.length; i++) {
			try {
				// A failed decode is printed and leaves that slot null.
				Bitmap texture = BitmapFactory.decodeResource(context.getAndroidContext().getResources(), textureResId[i]);
				textures[i] = context.getTextureManager().getTextureInfo(texture);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		for (int i=0; i<PARTICLE_COUNT; i++) {
			try {
				int curIndex = renderObjects.size();
				// Starts are spread evenly from viewWidth/2 up to just under 1.5 × viewWidth; for
				// width 1200 the step is 10, so plane 0 starts at 600 and plane 119 at 1790.
				float startPosX = curIndex * (viewWidth / PARTICLE_COUNT) + (viewWidth / 2);
				float startPosY = ((viewHeight / 2) + (viewHeight * 0.2f));
				int textureIndex = (int)(Math.random() * textures.length);

				TextureManager.TextureInfo texture = textures[textureIndex];
				SakuraPlane obj = new SakuraPlane(context, 
						texture,
						Utils.getRandomFloat(0.3f, 1.0f),
						startPosX,
						startPosY);
				obj.init(prjViewMatrix, viewWidth, viewHeight);
				// Kept hidden until update reveals it; SakuraPlane does no motion while hidden.
				obj.setVisible(false);
				renderObjects.add(obj);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		lastVisibleParticleCount = 0;
	}

	@Override
	public void update() {
		long nowTime = System.currentTimeMillis();
		// A zero start time marks the first update after init, so the reveal timeline is measured
		// from that frame, not from init.
		if (renderStartingTime == 0) {
			renderStartingTime = nowTime;
		}
		
		float elapsedInSec = (nowTime - renderStartingTime) / (float)1000.0;
		// progressRatio counts intervals past the first 0.1 s, and the visible count is caught up
		// to floor(progressRatio) + 1. At 0.35 s the ratio is 2.5 and three planes are shown; at
		// 0.42 s it is 3.2, so one more follows. All 120 are visible at 12 s.
		float progressRatio = (elapsedInSec - PARTICLE_ADD_INTERVAL_IN_SEC) / PARTICLE_ADD_INTERVAL_IN_SEC;
		int curObjectCount = lastVisibleParticleCount;

		if ((progressRatio > 0 ) && 
			(curObjectCount < PARTICLE_COUNT) && 
			(curObjectCount < progressRatio)) {
			int addedCount = (int)Math.floor(progressRatio - curObjectCount) + 1;
			// Clamps to the planes actually built, which can be fewer than PARTICLE_COUNT when
			// construction threw.
			if (curObjectCount + addedCount > renderObjects.size()) {
				addedCount = renderObjects.size() - curObjectCount;
			}
			
			for (int i=0; i<addedCount; i++) {
				renderObjects.get(lastVisibleParticleCount+i).setVisible(true);
			}

			lastVisibleParticleCount += addedCount;
		}

		// Hidden planes are updated too; each plane checks its own visibility.
		for (Plane plane : renderObjects) {
			plane.update();
		}
	}

	@Override
	public void render() {
		for (Plane plane : renderObjects) {
			plane.render();
		}		
	}
	

	@Override
	public Collection<TextureManager.TextureInfo> getUsedTextureInfos() {
		// Null before init; otherwise a list view over the array.
		return textures != null ? Arrays.asList(textures) : null;
	}


	/**
	 * The emitter has no transform, colour or visibility of its own: these are no-ops and it
	 * always reports itself visible.
	 */
	@Override
	public float[] getModelMatrix() {
		return null;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
	}

	@Override
	public void setVisible(boolean visible) {
	}

	@Override
	public boolean isVisible() {
		return true;
	}
}
