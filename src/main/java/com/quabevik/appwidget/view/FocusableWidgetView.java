/*
 * Declares what a widget view must support: binding WidgetData with a TimeTickImageView,
 * resetting, hiding, and taking a focus-change listener. FocusChangeListener itself declares no
 * methods.
 */
package com.quabevik.appwidget.view;

import com.quabevik.appwidget.object.WidgetData;

public interface FocusableWidgetView {

    public interface FocusChangeListener {
    }

    void bindWidgetData(WidgetData widgetData, TimeTickImageView widgetConfigUploader);

    void reset();

    void setOnChangeFocusWidgetDataListener(FocusChangeListener focusChangeListener);

    void setVisibility(int i);
}
