/*
 * Contract for an object with editable width and height, each with a reported minimum and maximum.
 */
package com.quabevik.appwidget.editable;

public interface EditableWidthHeight {

	void setWidth(float width);
	
	float getWidth();
	
	void setHeight(float height);
	
	float getHeight();
	
	float getMaxWidth();
	
	float getMaxHeight();
	
	float getMinWidth();
	
	float getMinHeight();
}
