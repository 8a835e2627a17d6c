/*
 * Contract for an object whose fill can be edited as an alpha value, a color or a bitmap.
 */
package com.quabevik.appwidget.editable;

import android.graphics.Bitmap;

public interface EditableFillStyle {

	void setAlpha(int alpha);

	int getAlpha();

	void setColor(int color);

	int getColor();
	
	void setBitmap(Bitmap bitmap);
	
	Bitmap getBitmap();
	
}
