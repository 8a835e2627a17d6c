/*
 * Color and opacity holder whose setters return whether the value changed; a change listener can
 * also be attached.
 */
package com.quabevik.appwidget.view;

public interface ColorSelectable {
    boolean setOpacity(int opacity);

    boolean setColor(int color);

    int getColor();

    int getOpacity();

    void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener);

}
