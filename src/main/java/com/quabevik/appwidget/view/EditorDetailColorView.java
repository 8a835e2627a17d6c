/*
 * Edits the fill color and the opacity of the focused widget object. reset loads the color when
 * the focus is a FillStyle and loads the opacity for any focused object. setColor writes a solid
 * color into a FillStyle, and setOpacity writes the alpha into any focused object. Both setters
 * compare with the cached state in colorOpacityState first. They keep the color selector and the
 * opacity seek bar in step and invalidate the canvas so the preview redraws.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import widget.style.FillStyle;

public class EditorDetailColorView extends LinearLayout implements FocusableWidgetView, ColorSelectable {
    public static final int DEFAULT_VALUE = 0;

    public WidgetData widgetData;
    public TimeTickImageView widgetCanvas;
    public ColorSelectorView colorSelector;
    /**
     * Cached color and opacity percent, kept in step with the controls by reset and the setters.
     * setOnColorSelectorViewListener reaches the selector through this object, so onFinishInflate
     * must run first.
     */
    public final ColorSelectorModel colorOpacityState = new ColorSelectorModel();
    public SeekBarSelectorView opacitySelector;
    public AbsObjectData focusData;

    public EditorDetailColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widgetCanvas) {
        this.widgetData = widgetData;
        this.widgetCanvas = widgetCanvas;
    }

    @Override
    public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
        colorOpacityState.colorSelectorView.setListener(listener);
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
        // nothing to do
    }

    @Override
    public void reset() {
        if (widgetData == null) return;

        AbsObjectData focusData = widgetData.getFocusData();
        // When the focus is unchanged, the controls keep their current values.
        if (this.focusData == focusData) return;

        this.focusData = focusData;

        if (focusData instanceof FillStyle) {
            colorOpacityState.color = ((FillStyle) focusData).getColor();
            colorSelector.setColor(colorOpacityState.color);
        }

        // focusData is declared as AbsObjectData, so this test holds for every non-null focus and
        // fails only on null.
        if (focusData instanceof AbsObjectData) {
            // Opacity is loaded without going through setOpacity, so the data's alpha is not
            // rewritten.
            colorOpacityState.opacity = WidgetProviderUtils.toPercent(focusData.getAlpha());
            opacitySelector.setValue(colorOpacityState.opacity);
            colorSelector.setOpacity(colorOpacityState.opacity);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        colorSelector = findViewById(R.id.colorSelector);
        colorOpacityState.colorSelectorView = colorSelector;

        opacitySelector = findViewById(R.id.opacitySelector);
        opacitySelector.setListener(new androidx.room.c0_2(this, 4));
        // Opacity is a percent from 0 to 100, shown with a "%" suffix.
        opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
        opacitySelector.setTitle(getContext().getString(R.string.opacity));
    }

    @Override
    public boolean setColor(int newColor) {
        ColorSelectorModel state = colorOpacityState;
        boolean changed;
        if (state.color == newColor) {
            changed = false;
        } else {
            state.color = newColor;
            changed = true;
        }
        if (changed) {
            AbsObjectData focusData = widgetData.getFocusData();
            // Only a FillStyle focus can take a color. For any other focus the data is left alone
            // and the call returns false, even though the cached color has already changed.
            boolean isFillStyle = focusData instanceof FillStyle;

            // a solid color replaces any fill bitmap
            if (isFillStyle && ((FillStyle) focusData).getBitmap() != null)
                ((FillStyle) focusData).setBitmap(null);

            if (isFillStyle) {
                colorSelector.setColor(newColor);

                ((FillStyle) focusData).setColor(newColor);
                widgetCanvas.invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getColor() {
        return colorOpacityState.color;
    }

    @Override
    public boolean setOpacity(int newOpacity) {
        ColorSelectorModel state = colorOpacityState;
        boolean changed;
        if (state.opacity == newOpacity) {
            changed = false;
        } else {
            state.opacity = newOpacity;
            changed = true;
        }
        if (changed) {
            // Unlike setColor, any change updates the controls and returns true even when nothing
            // has focus; only the write to the data needs a focus object.
            opacitySelector.setValue(newOpacity);
            colorSelector.setOpacity(newOpacity);

            AbsObjectData focusData = widgetData.getFocusData();
            if (focusData instanceof AbsObjectData) {
                // The percent is converted with toByteValue before it is stored as the object's
                // alpha.
                focusData.setAlpha(WidgetProviderUtils.toByteValue(newOpacity));
            }
            widgetCanvas.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public int getOpacity() {
        return colorOpacityState.opacity;
    }


}
