/*
 * Contract for editor panels: init binds a WidgetData and a preview, updateFocusData refreshes the
 * panel for the focused object, and a listener reports focus changes.
 */
package com.quabevik.appwidget.view;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;

public interface EditorSubView {
	void updateFocusData();
	void init(WidgetData widgetData, TimeTickImageView preview);
	void setVisibility(int visibility);
	void setOnChangeFocusWidgetDataListener(OnChangeFocusWidgetDataListener listener);
	
	public static interface OnChangeFocusWidgetDataListener {
		void changeFocusWidgetData(AbsObjectData data);
	}
}
