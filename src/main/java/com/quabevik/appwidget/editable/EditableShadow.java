/*
 * Contract for an object whose shadow radius, x and y offsets and color can be edited, and which
 * reports upper limits for the radius and both offsets.
 */
package com.quabevik.appwidget.editable;

public interface EditableShadow {

	void setShadowRadius(float radius);

	float getShadowRadius();
	
	float getShadowMaxRadius();

	void setShadowDx(float dx);

	float getShadowDx();

	void setShadowDy(float dy);

	float getShadowDy();
	
	float getShadowMaxDx();
	
	float getShadowMaxDy();

	void setShadowColor(int color);

	int getShadowColor();

}
