/*
 * Contract for an object with one editable radius, given as an int.
 */
package com.quabevik.appwidget.editable;

public interface EditableRadius {

	void setRadius(int pixels);

	int getRadius();

}
