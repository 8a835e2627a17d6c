/*
 * Holds a color and an opacity, reports whether each update changed the stored value, and forwards
 * listener registration to a ColorSelectorView.
 */
package com.quabevik.appwidget.view;

public class ColorPickableImpl implements ColorPickable {
	
	private ColorSelectorView colorSelectorView;
	
	private int color;
	private int opacity;
	
	public void setColorSelectorView(ColorSelectorView colorSelectorView) {
		this.colorSelectorView = colorSelectorView;
	}

	@Override
	public void setOnColorSelectorViewListener(
			ColorSelectorView.OnColorChangeListener listener) {
		// setColorSelectorView must be called first, or this dereferences null.
		colorSelectorView.setListener(listener);
	}

	@Override
	public boolean updateColor(int color) {
		// Both fields start at 0, so updateColor(0) on a new object returns false.
		if(this.color == color) 	return false;
		this.color = color;
		return true;
	}

	@Override
	public boolean updateOpacity(int opacity) {
		if(this.opacity == opacity) 	return false;
		this.opacity = opacity;
		return true;
	}

	@Override
	public int getColor() {
		return this.color;
	}

	@Override
	public int getOpacity() {
		return this.opacity;
	}

}
