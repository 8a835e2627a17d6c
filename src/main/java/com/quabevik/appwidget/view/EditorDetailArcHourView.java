/*
 * Editor panel for the hour arc of a circular arc clock, built like the bezel panel but keeping
 * color and opacity in a ColorSelectorModel and exposing them through the ColorSelectable setters.
 * Slider changes go to setOpacity, applyRadius and applyBorder. Each compares against its cached
 * value, updates the matching control and the focused clock's hour property, and invalidates the
 * editor view. reset loads those properties when the focused object changes, and applyRadius and
 * applyBorder call each other to keep radius at or below border.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.CircularArcClockData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailArcHourView extends ScrollView implements FocusableWidgetView, ColorSelectable {

    public WidgetData widgetData;
    public TimeTickImageView editorView;

    public ColorSelectorView colorSelector;

    public SeekBarSelectorView opacitySelector;

    public AbsObjectData focusData;

    /**
     * Holds the current color, the opacity and the color selector view. colorSelectorView is
     * filled in onFinishInflate, so setOnColorSelectorViewListener needs inflation first.
     */
    public final ColorSelectorModel state = new ColorSelectorModel();
     
    public EditorDetailArcHourView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        colorSelector = (ColorSelectorView) findViewById(R.id.colorSelector);
        state.colorSelectorView = colorSelector;

        final SeekBarSelectorView.ValueChangeListener seekBarChangedListener = new SeekBarSelectorView.ValueChangeListener() {
            // Routes each event by comparing its source with the stored selector fields. Opacity
            // goes through setOpacity, whose boolean result is ignored here.
            @Override
            public void onValueChanged(SeekBarSelectorView source, int value, int min, int max) {
                if (source == opacitySelector) {
                    setOpacity(value);
                } else if (source == radiusSelector) {
                    applyRadius(value);
                } else if (source == borderSelector) {
                    applyBorder(value);
                }
            }
            // Not called by SeekBarSelectorView, which reports committed values only.
            public void onValuePreview(SeekBarSelectorView source, int value) {
                if (source == opacitySelector) {
                    colorSelector.setOpacity(value);
                    colorSelector.setColor(state.color);
                } else if (source == radiusSelector) {
                    applyRadius(value);
                } else if (source == borderSelector) {
                    applyBorder(value);
                }
            }
        };

        Context context = getContext();

        opacitySelector = (SeekBarSelectorView)findViewById(R.id.opacitySelector);
        opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
        opacitySelector.setListener(seekBarChangedListener);
        opacitySelector.setTitle(context.getString(R.string.opacity));

        radiusSelector = (SeekBarSelectorView)findViewById(R.id.radiusSelector);
        radiusSelector.setRange(0, 200);
        radiusSelector.setListener(seekBarChangedListener);
        radiusSelector.setTitle(context.getString(R.string.inside_diameter));

        borderSelector = (SeekBarSelectorView)findViewById(R.id.borderSelector);
        borderSelector.setRange(0, 200);
        borderSelector.setListener(seekBarChangedListener);
        borderSelector.setTitle(context.getString(R.string.external_diameter));
    }

    public SeekBarSelectorView radiusSelector;
    public SeekBarSelectorView borderSelector;
    public int radius;
    public int border;

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView editorView) {
        this.widgetData = widgetData;
        this.editorView = editorView;
    }

    @Override
    public void reset() {
        if (widgetData == null) {
            return;
        }

        AbsObjectData absObjectData = widgetData.getFocusData();
        // Identity check: reset for the same object changes nothing, even if that object's values
        // were edited elsewhere.
        if (this.focusData == absObjectData) {
            return;
        }

        this.focusData = absObjectData;
        if (absObjectData instanceof CircularArcClockData) {
            CircularArcClockData clock = (CircularArcClockData) absObjectData;

            // Color goes through setColor, which writes the same value back to the clock. Opacity
            // is put into state directly, so the stored alpha is only read.
            setColor(clock.getHourColor());
            state.opacity = WidgetProviderUtils.toPercent(clock.getHourAlpha());
            opacitySelector.setValue(state.opacity);
            colorSelector.setOpacity(state.opacity);
            int hourRadius = clock.getHourRadius();
            // Border first, then radius. A stale radius above the new border is pulled down by
            // applyBorder and then replaced by the stored radius; cached radius 150 with stored
            // border 100 and radius 40 ends as 100 and 40.
            applyBorder(clock.getHourBorder());
            applyRadius(hourRadius);
        }
    }

    @Override
    public boolean setOpacity(int newOpacity) {
        boolean changed;
        if (state.opacity == newOpacity) {
            changed = false;
        } else {
            state.opacity = newOpacity;
            changed = true;
        }
        if (changed) {
            final AbsObjectData absObjectData = widgetData.getFocusData();
            if (absObjectData instanceof CircularArcClockData) {
                opacitySelector.setValue(newOpacity);
                colorSelector.setOpacity(newOpacity);

                CircularArcClockData clock = (CircularArcClockData) absObjectData; 
                // Stored as an alpha byte via toByteValue; reset reads it back with toPercent.
                clock.setHourAlpha(WidgetProviderUtils.toByteValue(newOpacity));
                editorView.invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setColor(int newColor) {
        boolean changed;
        if (state.color == newColor) {
            changed = false;
        } else {
            state.color = newColor;
            changed = true;
        }
        if (changed) {
            final AbsObjectData absObjectData = widgetData.getFocusData();
            if (absObjectData instanceof CircularArcClockData) {
                colorSelector.setColor(newColor);

                CircularArcClockData clock = (CircularArcClockData) absObjectData; 
                clock.setHourColor(newColor);
                editorView.invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps radius at or below border. With radius 70, applyBorder(50) sets border to 50, the
     * nested applyRadius(50) writes radius 50, and then border 50 is written. Setting the field
     * before the nested call lets the equality guard stop the recursion.
     */
    public final void applyBorder(int newBorder) {
        if (widgetData == null) {
            return;
        }

        if (border == newBorder) {
            return;
        }

        border = newBorder;
        if (radius > border) {
            applyRadius(border);
        }
        final AbsObjectData absObjectData = widgetData.getFocusData();
        if (absObjectData instanceof CircularArcClockData) {
            borderSelector.setValue(border);
            CircularArcClockData clock = (CircularArcClockData) absObjectData; 
            clock.setHourBorder(border);
            editorView.invalidate();
        }
    }

    /**
     * Raising radius above border pushes border up to match, e.g. border 40 and applyRadius(90)
     * end with both at 90. The nested applyBorder sees radius 90 as not above 90 and does not call
     * back.
     */
    public final void applyRadius(int newRadius) {
        if (widgetData == null) {
            return;
        }

        if (radius == newRadius) {
            return;
        }

        radius = newRadius;
        if (radius > border) {
            applyBorder(radius);
        }
        final AbsObjectData absObjectData = widgetData.getFocusData();
        if (absObjectData instanceof CircularArcClockData) {
            radiusSelector.setValue(radius);
            CircularArcClockData clock = (CircularArcClockData) absObjectData; 
            clock.setHourRadius(radius);
            editorView.invalidate();
        }
    }

    @Override
    public int getColor() {
        // Read from the model, which setColor updates even when the focus is not an arc clock.
        return state.color;
    }

    @Override
    public int getOpacity() {
        return state.opacity;
    }

    @Override
    public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
        // Goes through the model's stored view, the same instance as colorSelector.
        state.colorSelectorView.setListener(listener);
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }
}
