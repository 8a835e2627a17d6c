/*
 * Spawns one-off SpecialSakuraPlanes every three seconds at a random x on a fixed start line, and
 * drops each once it has fallen out of bounds. init decodes six textures that all spawned planes
 * share. update adds planes when the interval has passed, advances every plane, then removes those
 * that hid themselves; render draws the rest in list order.
 */
package com.quabevik.aqua.launcher.gl.sakura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.RenderObject;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SpecialSakuraFallingRender implements RenderObject {
	private static final float GIFT_ADD_INTERVAL_IN_SEC = 3.0f;
	private static final int[] textureResId = {
		R.drawable.cherryblossom_01,
		R.drawable.cherryblossom_02,
		R.drawable.cherryblossom_03,
		R.drawable.cherryblossom_04,
		R.drawable.cherryblossom_05,
		R.drawable.cherryblossom_06,
	};

	private long renderStartingTime = 0;
	private long lastObjectAddingTime = 0;

	private List<Plane> renderObjects = new ArrayList<Plane>();
	private List<Plane> tempInvislbeObjects = new ArrayList<Plane>();
	
	private float[] prjViewMatrix;
	private EffectGLRenderer.GLContext context;
	private TextureManager.TextureInfo[] textures;
	private float viewWidth;
	private float viewHeight;

	public SpecialSakuraFallingRender(EffectGLRenderer.GLContext context) {
		this.context = context;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		renderObjects.clear();
		
		this.prjViewMatrix = prjViewMatrix;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		// Clearing the start time makes the next update reset both timers, so the first spawn
		// comes more than 3 s after that frame.
		renderStartingTime = 0;
		
		textures = new TextureManager.TextureInfo[textureResId.length];
		for (int i=0; i<textures.length; i++) {
			try {
				Bitmap texture = BitmapFactory.decodeResource(context.getAndroidContext().getResources(), textureResId[i]);
				textures[i] = context.getTextureManager().getTextureInfo(texture);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void update() {
		long nowTime = System.currentTimeMillis();
		if (renderStartingTime == 0) {
			renderStartingTime = nowTime;
			lastObjectAddingTime = nowTime;
		}
		
		float dtInSec = (nowTime - lastObjectAddingTime) / (float)1000.0;

		if (dtInSec > GIFT_ADD_INTERVAL_IN_SEC) {
			// One plane per whole interval elapsed: 3.2 s adds one, a 7 s stall adds two; the
			// remainder is dropped when the timer is reset below.
			int addedCount = (int)(dtInSec / GIFT_ADD_INTERVAL_IN_SEC);
			for (int i=0; i<addedCount; i++) {
				try {
					// x is viewWidth/2 plus a random whole number in [0, viewWidth), e.g. 600 to
					// 1799 for width 1200; y is 0.7 × viewHeight, the same line the emitter uses.
					float startPosX = (viewWidth / 2) + ((int)(viewWidth * Math.random()));
					float startPosY = ((viewHeight / 2) + (viewHeight * 0.2f));

					SpecialSakuraPlane obj = new SpecialSakuraPlane(context, 
							textures,
							startPosX,
							startPosY);
					obj.init(prjViewMatrix, viewWidth, viewHeight);
					renderObjects.add(obj);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			
			lastObjectAddingTime = nowTime;
		}

		for (Plane plane : renderObjects) {
			plane.update();
			
			// Invisible planes are gathered in a reused list and removed after the loop, since
			// removing from renderObjects while iterating it would throw
			// ConcurrentModificationException.
			if (!plane.isVisible())
				tempInvislbeObjects.add(plane);
		}
		
		if (!tempInvislbeObjects.isEmpty()) {
			renderObjects.removeAll(tempInvislbeObjects);
			tempInvislbeObjects.clear();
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
		// Null before init; otherwise a list view over the shared texture array.
		return textures != null ? Arrays.asList(textures) : null;
	}


	/**
	 * No transform, colour or visibility of its own: these are no-ops and it always reports itself
	 * visible.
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
