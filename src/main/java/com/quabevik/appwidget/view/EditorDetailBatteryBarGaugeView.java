/*
 * Edits the gauge of the focused battery bar: its color, opacity, corner roundness and border
 * width. The host calls bindWidgetData with the widget model and canvas, and onFinishInflate looks
 * up and configures the selector children. When a new BatteryBarData gets focus, reset loads its
 * values into the controls. Each setter first compares against a value cached here
 * (colorOpacityState, gaugeRadius or gaugeBorder). Only on a change does it write to the focused
 * data, sync the matching control and invalidate the canvas so the preview redraws.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BatteryBarData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailBatteryBarGaugeView extends ScrollView implements FocusableWidgetView, ColorSelectable {

    public WidgetData widgetData;
    public TimeTickImageView widgetCanvas;
    /**
     * Last roundness passed through setGaugeRadius; a new value equal to it is ignored.
     */
    public int gaugeRadius;
    /**
     * Plays the same role as gaugeRadius, for the border width.
     */
    public int gaugeBorder;
    public ColorSelectorView colorSelector;
    /**
     * Holds the current color, the opacity percent and the color selector view.
     * setOnColorSelectorViewListener reaches the selector through it, so onFinishInflate must have
     * run first.
     */
    public final ColorSelectorModel colorOpacityState = new ColorSelectorModel();
    public SeekBarSelectorView borderSelector;
    public SeekBarSelectorView roundnessSelector;
    public SeekBarSelectorView opacitySelector;
    /**
     * Focus object last loaded by reset, kept so the controls are not reloaded while the focus is
     * unchanged.
     */
    public AbsObjectData focusData;

    public EditorDetailBatteryBarGaugeView(Context context, AttributeSet attrs) {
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
        // It is the same object as last time, so the controls already show its values.
        if (this.focusData == focusData) return;

        this.focusData = focusData;

        if (focusData instanceof BatteryBarData) {
            BatteryBarData data = (BatteryBarData) focusData;
            // Goes through setColor so that the cache and the color selector are both updated; if
            // the cached color already matches, neither is touched.
            setColor(data.getGaugeColor());
            // Opacity is set on the cache and the controls directly rather than via setOpacity, so
            // loading does not write the alpha back to the data.
            colorOpacityState.opacity = WidgetProviderUtils.toPercent(data.getGaugeAlpha());
            opacitySelector.setValue(colorOpacityState.opacity);
            colorSelector.setOpacity(colorOpacityState.opacity);
            setGaugeRadius(data.getGaugeRadius());
            setGaugeBorder(data.getGaugeBorder());
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        colorSelector = findViewById(R.id.colorSelector);
        colorOpacityState.colorSelectorView = colorSelector;

        // A single dispatcher object serves as the listener for all three seek bars.
        final ActionDispatcher onSeekBarValueChanged = new ActionDispatcher(this, 6);

        final Context context = getContext();

        opacitySelector = findViewById(R.id.opacitySelector);
        opacitySelector.setListener(onSeekBarValueChanged);
        // Opacity is a percent from 0 to 100, shown with a "%" suffix; roundness runs from 0 to
        // 100 and border from 0 to 50.
        opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
        opacitySelector.setTitle(context.getString(R.string.opacity));

        roundnessSelector = findViewById(R.id.roundnessSelector);
        roundnessSelector.setListener(onSeekBarValueChanged);
        roundnessSelector.setRange(0, 100);
        roundnessSelector.setTitle(context.getString(R.string.roundness));

        borderSelector = findViewById(R.id.borderSelector);
        borderSelector.setRange(0, 50);
        borderSelector.setListener(onSeekBarValueChanged);
        borderSelector.setTitle(context.getString(R.string.border));
    }

    @Override
    public boolean setColor(int newColor) {
        ColorSelectorModel state = colorOpacityState;
        boolean changed;
        // An equal color returns false without touching the data; calling setColor twice with the
        // same value does the work only once.
        if (state.color == newColor) {
            changed = false;
        } else {
            state.color = newColor;
            changed = true;
        }
        if (changed) {
            AbsObjectData focusData = widgetData.getFocusData();
            // If the focus is not a battery bar, the cache still takes the new color, but nothing
            // is written or redrawn and false is returned.
            if (focusData instanceof BatteryBarData) {
                colorSelector.setColor(newColor);
                ((BatteryBarData) focusData).setGaugeColor(newColor);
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
            AbsObjectData focusData = widgetData.getFocusData();
            if (focusData instanceof BatteryBarData) {
                opacitySelector.setValue(newOpacity);
                colorSelector.setOpacity(newOpacity);
                ((BatteryBarData) focusData).setGaugeAlpha(WidgetProviderUtils.toByteValue(newOpacity));
                widgetCanvas.invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getOpacity() {
        return colorOpacityState.opacity;
    }

    public final void setGaugeRadius(int newValue) {
        if (widgetData == null) {
            return;
        }
        // An equal value stops here, so reset leaves the roundness selector untouched when a newly
        // focused bar has the same radius as the last one.
        if (gaugeRadius == newValue) {
            return;
        }
        gaugeRadius = newValue;

        AbsObjectData focusData = widgetData.getFocusData();
        if (focusData instanceof BatteryBarData) {
            roundnessSelector.setValue(newValue);
            ((BatteryBarData) focusData).setGaugeRadius(newValue);
            widgetCanvas.invalidate();
        }
    }

    public final void setGaugeBorder(int newValue) {
        if (widgetData == null) {
            return;
        }
        // Follows the same rule as setGaugeRadius: compare with the cache, then update the
        // selector, the data and the preview only for a battery bar focus.
        if (gaugeBorder == newValue) {
            return;
        }
        gaugeBorder = newValue;

        AbsObjectData focusData = widgetData.getFocusData();
        if (focusData instanceof BatteryBarData) {
            borderSelector.setValue(newValue);
            ((BatteryBarData) focusData).setGaugeBorder(newValue);
            widgetCanvas.invalidate();
        }
    }
}
