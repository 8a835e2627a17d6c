/*
 * Stores a color and an opacity as plain ints; each setter returns false and stores nothing when
 * the new value equals the current one, and otherwise stores it and returns true.
 */
package com.quabevik.appwidget.view;

public class ColorSelectorModel implements ColorSelectable {

    public int color;
    public ColorSelectorView colorSelectorView;
    public int opacity;

    @Override
    public boolean setOpacity(int n) {
        if (opacity == n) {
            return false;
        }
        opacity = n;
        return true;
    }

    @Override
    public boolean setColor(int n) {
        if (color == n) {
            return false;
        }
        color = n;
        return true;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getOpacity() {
        return opacity;
    }

    @Override
    public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener changeListener) {
        // colorSelectorView must be set before this call, because the listener is forwarded to it.
        colorSelectorView.setListener(changeListener);
    }

}
