/*
 * Shows a sequence of full-width ground images along the bottom of the view, fading each in over
 * the previous one on a timer. The constructor decodes five bitmaps and builds one Plane per
 * bitmap. init sizes each plane to the view width at the first bitmap's aspect ratio and shifts it
 * so its bottom meets the view's bottom edge. update picks which one or two planes are visible and
 * sets the incoming plane's alpha, and render draws them in list order.
 */
package com.quabevik.aqua.launcher.gl.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.List;

public class SnowGroundRender implements RenderObject {
	private static final int[] textureResId = {R.drawable.snow__ground_01, R.drawable.snow__ground_02,
		R.drawable.snow__ground_03, R.drawable.snow__ground_04, R.drawable.snow__ground_05};

	private static final float SHOWING_ANI_DURATION_IN_SEC = 3;
	private static final float GROUND_CHANING_TIMEOUT_IN_SEC = 30;
	private static final float FIRST_GROUND_SHOWING_DELAYTIME_IN_SEC = 10;

	private float viewWidth;
	private float viewHeight;
	private List<Plane> renderObjects;
	private long renderStartingTime = 0;
	private float progressSeconds = 0;
	private float textureAspect = 1;

	public SnowGroundRender(Context context) {
		renderObjects = new ArrayList<Plane>();

		int[] textureIds = new int[textureResId.length];
		Bitmap texBitmap = null;
		float textureAspect = 1;

		for (int i=0; i<textureResId.length; i++){
			texBitmap = BitmapFactory.decodeResource(context.getResources(), textureResId[i]);
			textureIds[i] = TextureUtils.loadTexture(texBitmap);

			if (i == 0) {
				textureAspect = ((float) texBitmap.getWidth()) / texBitmap.getHeight();
			}

			Plane ground = new Plane(context, texBitmap);
			renderObjects.add(ground);
		}

		this.textureAspect = textureAspect;
	}

	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		// A view 1080 wide with aspect 4.0 gives planeHeight 270; for a view 1920 tall, translate
		// is -960 + 135 = -825, which puts the plane's bottom at -960.
		int planeHeight = (int) (viewWidth / textureAspect);
		float translate = (-viewHeight / 2) + planeHeight / 2;

		for (Plane plane : renderObjects) {
			plane.init(prjViewMatrix, viewWidth, viewHeight);
			plane.setSize(viewWidth, planeHeight);

			Matrix.setIdentityM(plane.getModelMatrix(), 0);
			Matrix.translateM(plane.getModelMatrix(), 0, 0, translate, 0);
		}

		this.renderStartingTime = 0;
	}

	@Override
	public void update() {
		long nowTime = System.currentTimeMillis();
		if (this.renderStartingTime == 0) {
			this.renderStartingTime = nowTime;
		}

		long dTimeInMilis = nowTime - this.renderStartingTime;
		this.progressSeconds = dTimeInMilis / 1000.0f;

		int curObject = -1;
		int nextObject = -1;
		float aniFactor = 1;

		// The fade takes up 3 / 30 = 0.1 of each cycle.
		float normalizedTime = SHOWING_ANI_DURATION_IN_SEC / GROUND_CHANING_TIMEOUT_IN_SEC;
		// At 41.5 s, progress is 1.05: curIndex is 1 and tp is 0.05, so plane 0 shows while plane
		// 1 fades in at alpha 0.5. At 55 s, progress is 1.5 and only plane 1 shows.
		float progress = (progressSeconds - FIRST_GROUND_SHOWING_DELAYTIME_IN_SEC) / GROUND_CHANING_TIMEOUT_IN_SEC;

		if (progress > 0) {
			int curIndex = (int) Math.floor(progress);

			// From progress 4 on, tp grows past 1, so after the last fade only the final plane
			// stays visible.
			if (curIndex >= renderObjects.size() - 1) {
				curIndex = renderObjects.size() -1;
			}

			float tp = progress - curIndex;


			// In the first cycle curObject becomes -1, so plane 0 fades in over nothing.
			if (tp < normalizedTime) {
				curObject = curIndex-1;
				nextObject = curIndex;
				aniFactor = tp / normalizedTime;
			}
			else {
				curObject = curIndex;
			}
		}

		for (int i=0; i < renderObjects.size(); i++) {
			Plane plane = renderObjects.get(i);
			// All other planes are hidden; before the 10 s delay nothing is shown at all.
			plane.setVisible(i == curObject || i == nextObject);

			if (i == nextObject) {
				plane.setColor(1, 1, 1, aniFactor);
			}

			else {
				plane.setColor(1, 1, 1, 1);
			}
		}
	}

	@Override
	public void render() {
		for (final Plane plane : renderObjects) {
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
		return true;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {

	}
}
