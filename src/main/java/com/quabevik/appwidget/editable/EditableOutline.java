/*
 * Contract for an object whose outline color, alpha and width can be edited.
 */
package com.quabevik.appwidget.editable;

public interface EditableOutline {

	void setOutlineColor(int color);

	int getOutlineColor();

	void setOutLineAlpha(int alpha);

	int getOutLineAlpha();
	
	void setOutLineWidth(float width);
	
	float getOutLineWidth();

}
