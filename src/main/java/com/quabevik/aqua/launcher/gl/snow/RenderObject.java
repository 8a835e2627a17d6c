/*
 * Contract every drawable in this package implements: init receives the projection-view matrix and
 * view size, then update and render run each frame.
 */
package com.quabevik.aqua.launcher.gl.snow;

public interface RenderObject {
	void init(float[] prjViewMatrix, float viewWidth, float viewHeight);

	float[] getModelMatrix();

	void update();

	void render();

	void setVisible(boolean visible);

	boolean isVisible();

	void setColor(float r, float g, float b, float a);
}
