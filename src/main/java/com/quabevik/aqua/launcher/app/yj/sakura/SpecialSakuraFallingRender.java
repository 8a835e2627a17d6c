/*
 * Spawns blossom planes over time. Each full 3 s interval since the last spawn adds one
 * SpecialSakuraPlane at a random x, on a row at 0.7 of the view height. Each update steps every
 * plane, then drops the planes that hid themselves after leaving the view, so the list only holds
 * falling blossoms. init loads the six textures that all planes share and must run before update;
 * each plane picks its own texture from that array.
 */
package com.quabevik.aqua.launcher.app.yj.sakura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.RenderObject;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.yjcore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SpecialSakuraFallingRender implements RenderObject {
	
	private static final float GIFT_ADD_INTERVAL_IN_SEC = 3.0f;
	
	private long renderStartingTime = 0;
	private long lastObjectAddingTime = 0;
	private List<Plane> renderObjects = new ArrayList<Plane>();
	private List<Plane> tempInvislbeObjects = new ArrayList<Plane>();
	private float[] prjViewMatrix;
	
	private float viewWidth, viewHeight;
	private EffectGLRenderer.GLContext context;
	private TextureManager.TextureInfo[] textures;
	
	private static final int[] textureResId = new int[]{
									R.drawable.cherryblossom_01, 
									R.drawable.cherryblossom_02,
									R.drawable.cherryblossom_03,
									R.drawable.cherryblossom_04,
									R.drawable.cherryblossom_05,
									R.drawable.cherryblossom_06
									};

	public SpecialSakuraFallingRender(EffectGLRenderer.GLContext ctx) {
		context = ctx;
	}
	
	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		renderObjects.clear();
		this.prjViewMatrix = prjViewMatrix;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// A zero start time makes the next update restart both clocks, so time before init never
		// triggers a burst of spawns.
		this.renderStartingTime = 0;
		
		textures = new TextureManager.TextureInfo[textureResId.length];
		
		for(int i = 0; i < textures.length; i++) {
			// A texture that fails to load is logged and leaves a null slot in the shared array.
			try {
				Bitmap tex = BitmapFactory.decodeResource(context.getAndroidContext().getResources(), textureResId[i]);
				textures[i] = context.getTextureManager().getTextureInfo(tex);
				
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		
	}

	@Override
	public void update() {
		long nowTime = System.currentTimeMillis();
		
		if(renderStartingTime == 0) {
			renderStartingTime = nowTime;
			lastObjectAddingTime = nowTime;
		}
		
		float durationFromLastAdding = (nowTime - lastObjectAddingTime) / 1000.0f;
		
		if(durationFromLastAdding > GIFT_ADD_INTERVAL_IN_SEC) {	// >3sec
			
			// For example, a 7.5 s gap spawns 2 planes. The timer then jumps to the current time,
			// so the leftover 1.5 s is not carried over.
			int count = (int) (durationFromLastAdding / GIFT_ADD_INTERVAL_IN_SEC);
			for(int i = 0; i < count; i++) {
				try {
					// x ranges from half the view width up to 1.5 times the view width, with the
					// random part truncated to whole units.
					float startPosX = (viewWidth/2.0f) + (int)(viewWidth * Math.random());
					float startPosY = (viewHeight/2.0f) + 0.2f * viewHeight;
					
					SpecialSakuraPlane obj = new SpecialSakuraPlane(context, textures, startPosX, startPosY);
					obj.init(prjViewMatrix, viewWidth, viewHeight);
					renderObjects.add(obj);
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
			
			lastObjectAddingTime  = nowTime;
		}
		
		// update
		for(Plane plane : renderObjects) {
			// Hidden planes are gathered first and removed after the loop, because removing from
			// renderObjects while the for-each iterates over it would throw
			// ConcurrentModificationException.
			plane.update();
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
		for(Plane plane : renderObjects) {
			plane.render();
		}
	}

	@Override
	public float[] getModelMatrix() {
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
	}

	@Override
	public boolean isVisible() {
		// setVisible is ignored and this always returns true, so the spawner itself cannot be
		// hidden.
		return true;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
	}

	@Override
	public Collection<TextureManager.TextureInfo> getUsedTextureInfos() {
		// Returns null before the first init.
		return textures != null ? Arrays.asList(textures) : null;
	}
}
