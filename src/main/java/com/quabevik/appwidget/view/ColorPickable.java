/*
 * Contract for a picker that holds a color and an opacity.
 */
package com.quabevik.appwidget.view;

public interface ColorPickable {
	
	void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener);
	boolean updateColor(int color) ;
	boolean updateOpacity(int opacity);
	int getColor();
	int getOpacity();

}
