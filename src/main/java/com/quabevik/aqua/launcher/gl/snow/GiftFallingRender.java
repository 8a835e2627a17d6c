/*
 * Spawns a growing number of textured quads that fall down the view while swaying sideways and
 * spinning slowly. Each update first adds new FallingPlane instances according to the time since
 * the first update, with each plane taking one of three bitmaps at random. It then advances every
 * plane, and render draws them in list order. init must run before update because it supplies the
 * projection-view matrix and the view size that each new plane copies; it also clears the list and
 * restarts the spawn clock.
 */
package com.quabevik.aqua.launcher.gl.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.List;

public class GiftFallingRender implements RenderObject {

	/**
	 * Seconds per spawn step; nothing is added until one full interval has passed after the first
	 * update.
	 */
	private static final float GIFT_ADD_INTERVAL_IN_SEC = 20;

	private static final int MAX_GIFT_COUNT = 40;

	private Context context;

	private float[] prjViewMatrix;
	private float viewWidth;
	private float viewHeight;
	private List<Plane> renderObjects;
	/**
	 * Zero means the clock has not started, so the next update stores the current time here.
	 */
	private long renderStartingTime = 0;

	private static final int[] textureResId = {R.drawable.snowcrystal_1, R.drawable.snowcrystal_2, R.drawable.snowcrystal_3};

	public GiftFallingRender(Context context) {
		this.context = context;
		renderObjects = new ArrayList<Plane>();
	}

	@Override
	public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
		renderObjects.clear();

		this.prjViewMatrix = prjViewMatrix;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.renderStartingTime = 0;
	}

	@Override
	public void update() {
		long nowTime = System.currentTimeMillis();
		if (this.renderStartingTime == 0) {
			this.renderStartingTime = nowTime;
		}

		long dTimeInMilis = nowTime - this.renderStartingTime;
		// At 65 s after the first update, elapsedTimeInSec is 45 and count is 2.25; with no planes
		// yet, addCount is floor(2.25 - 0) + 1 = 3, bringing the list up to ceil(count).
		float elapsedTimeInSec = (dTimeInMilis / 1000.0f - GIFT_ADD_INTERVAL_IN_SEC);
		float count = elapsedTimeInSec / GIFT_ADD_INTERVAL_IN_SEC;
		int curObjectCount = renderObjects.size();

		if (count > 0 && curObjectCount < MAX_GIFT_COUNT && curObjectCount < count) {
			int addCount = ((int)Math.floor(count - curObjectCount)) + 1;

			for (int i=0; i<addCount; i++) {
				// A failed decode or plane build is printed and skipped; the list stays below
				// count, so the next update tries again.
				try {
					int textureIndex = (int)(Math.random() * textureResId.length);
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResId[textureIndex]);
					FallingPlane obj = new FallingPlane(context, bitmap);
					obj.init(prjViewMatrix, viewWidth, viewHeight);

					renderObjects.add(obj);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}


		for (Plane plane : renderObjects) {
			plane.update();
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

	/**
	 * One falling quad: init places it above the top edge with random x, drift, fall speed and
	 * spin, and update moves it one step per frame until it drops below the bottom margin, after
	 * which it stops moving.
	 */
	class FallingPlane extends Plane {
		private float viewWidth;
		private float viewHeight;

		private static final float TIME_TILL_TURN = 5;
		private static final float Time_TILL_TURN_NORMALIZED_UNIT = 0.2f;
		private static final float ROTATE_INITAIL_DEGREE = 15f;
		private static final float ROTATE_VELOCITY_FACTOR = 0.3f;
		private static final float Y_VELOCITY_FACTOR_MIN = 0.001f;
		private static final float Y_VELOCITY_FACTOR_MAX = 0.0013f;
		private static final float X_VELOCITY_FACTOR = 0.002f;

		private final float[] position = new float[3];
		private float rotate = 0;

		private final float[] velocity = new float[2];
		private float velocityDegree;

		private long prevTime = 0;
		private long animationStartingTime = 0;

		private float timeSinceLastTurn;
		private boolean finished = false;

		public FallingPlane(Context context, Bitmap bitmap) {
			super(context, bitmap);
		}

		@Override
		public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
			super.init(prjViewMatrix, viewWidth, viewHeight);

			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;

			float maxX = viewWidth / 2;
			float maxY = viewHeight / 2;

			float vx = viewWidth * X_VELOCITY_FACTOR;
			float vyMin = viewHeight * Y_VELOCITY_FACTOR_MIN;
			float vyMax = viewHeight * Y_VELOCITY_FACTOR_MAX;

			// position (random)
			position[0] = getRandomFloat(-maxX, maxX);
			// maxY is the top edge, so the plane starts 10% of the view height above it and enters
			// from off screen.
			position[1] = viewHeight * 0.1f + maxY;
			position[2] = 0;

			// velocity (decrement)
			velocity[0] = getRandomFloat(-vx, vx);
			// This is a step per update, not per second: for a view 1000 units tall the plane
			// falls 1.0 to 1.3 units each frame.
			velocity[1] = -1.0f * getRandomFloat(vyMin, vyMax);

			// rotate
			this.rotate = getRandomFloat(-ROTATE_INITAIL_DEGREE, ROTATE_INITAIL_DEGREE);
			this.velocityDegree = getRandomFloat(-ROTATE_VELOCITY_FACTOR, ROTATE_VELOCITY_FACTOR);

			// A random negative start staggers when each plane first turns. Because the horizontal
			// step scales with this timer, the plane first drifts against velocity[0], and the
			// drift passes through zero.
			timeSinceLastTurn = getRandomFloat(-TIME_TILL_TURN, 0);
		}

		@Override
		public void update() {
			super.update();

			// Once finished, the plane skips everything below, so its model matrix keeps the last
			// pose.
			if (this.finished) {
				return;
			}

			long nowTime = System.currentTimeMillis();
			if (prevTime == 0) {
				prevTime = nowTime;
				animationStartingTime = nowTime;
				finished = false;
			}

			// Elapsed seconds drive only the turn timer; position and rotation still advance by
			// fixed amounts per call.
			float dt = (nowTime - prevTime) / 1000.0f;

			long dTimeInMilis = nowTime - this.animationStartingTime;
			prevTime = nowTime;

			// update
			float maxX = viewWidth / 2 + viewWidth * 0.05f;
			float maxY = viewHeight / 2 - viewHeight * 0.05f; // 5% margin
			float time = dTimeInMilis / 1000.0f;

			// update
			float px = position[0];
			float py = position[1];
			float pz = position[2];

			float r = rotate;
			float vy = velocity[1];

			this.timeSinceLastTurn += dt;
			// After 5 s the timer restarts at a random value in [-5, 0), and both the drift and
			// the spin change direction.
			if (timeSinceLastTurn >= TIME_TILL_TURN) {
				this.timeSinceLastTurn = getRandomFloat(-TIME_TILL_TURN, 0);
				velocity[0] *= -1;
				velocityDegree *= -1;
			}

			// With the timer at -2.5, factor is -0.5, so x moves half of velocity[0] the opposite
			// way. At 0 the plane falls straight down, which produces the swaying path.
			float factor = this.timeSinceLastTurn * Time_TILL_TURN_NORMALIZED_UNIT;

			px += velocity[0] * factor;
			py += vy;
			r += velocityDegree;

			// maxY trims 5% of the view height, so a plane counts as finished once its centre
			// passes -0.45 of the height.
			if (py < -maxY) {
				finished = true;
			}

			// update instance
			position[0] = px;
			position[1] = py;
			position[2] = pz;
			rotate = r;

			// The matrix is rebuilt from identity each frame as translate then rotate about z, so
			// the quad spins around its own centre.
			Matrix.setIdentityM(this.getModelMatrix(), 0);
			Matrix.translateM(this.getModelMatrix(), 0, position[0], position[1], position[2]);
			Matrix.rotateM(this.getModelMatrix(), 0, rotate, 0, 0, 1.0f);
		}

		private float getRandomFloat(float min, float max) {
			return min + (float) Math.random() * (max - min);
		}
	}
}
