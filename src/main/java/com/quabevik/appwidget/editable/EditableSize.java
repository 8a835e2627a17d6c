/*
 * Contract for an object with one editable size and its reported minimum and maximum.
 */
package com.quabevik.appwidget.editable;

public interface EditableSize {

	void setSize(float size);

	float getSize();
	
	float getMinSize();
	
	float getMaxSize();

}
