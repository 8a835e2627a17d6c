/*
 * Editor panel for the bezel ring of a circular arc clock, made of a color selector, an opacity
 * slider and inner and outer diameter sliders. Slider changes flow through one listener into
 * applyOpacity, applyRadius and applyBorder. Each of these updates a cached field, syncs the
 * matching control, writes the bezel property of the focused clock and invalidates the editor
 * view. reset loads a newly focused clock's bezel values through the same methods, and the cached
 * fields act as change guards, so a call with the current value does nothing.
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

public class EditorDetailArcBezelView extends ScrollView implements FocusableWidgetView {

    public WidgetData widgetData;
    public TimeTickImageView editorView;

    public ColorSelectorView colorSelector;

    public SeekBarSelectorView opacitySelector;

    /**
     * Object whose values reset last loaded, compared by identity so reset reloads only when the
     * focus changes.
     */
    public AbsObjectData focusData;
    /**
     * Cached copies of what the controls and the clock last received. The apply methods compare
     * against them to skip repeated values, and applyRadius and applyBorder keep radius at or
     * below border.
     */
    public int color;
    public int opacity;
    public int radius;
    public int border;
     
    public int getColor() {
        return color;
    }
    
    public int getOpacity() {
        return opacity;
    }
    
    public EditorDetailArcBezelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        colorSelector = (ColorSelectorView) findViewById(R.id.colorSelector);

        // Tells the three sliders apart by comparing the source with the stored selector fields.
        // Each field is assigned below before that selector is given this listener.
        final SeekBarSelectorView.ValueChangeListener seekBarChangedListener = new SeekBarSelectorView.ValueChangeListener() {
            @Override
            public void onValueChanged(SeekBarSelectorView source, int value, int min, int max) {
                if (source == opacitySelector) {
                    applyOpacity(value);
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
                    colorSelector.setColor(color);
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
        // Both diameters use the same 0 to 200 range, so pushing one to match the other stays
        // within range.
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
        // For the same object, reset returns here, so repeated calls write nothing to the clock or
        // the controls.
        if (this.focusData == absObjectData) {
            return;
        }

        this.focusData = absObjectData;
        if (absObjectData instanceof CircularArcClockData) {
            CircularArcClockData clock = (CircularArcClockData) absObjectData;
            applyColor(clock.getBezelColor());
            // Opacity is set directly rather than through applyOpacity, so the clock's stored
            // alpha is only read and not written back.
            opacity = WidgetProviderUtils.toPercent(clock.getBezelAlpha());
            opacitySelector.setValue(opacity);
            colorSelector.setOpacity(opacity);
            int bezelRadius = clock.getBezelRadius();
            // Border is applied before radius. If the previous clock's cached radius exceeds the
            // new border, applyBorder first pulls radius down to it, and applyRadius then sets the
            // stored radius. For example, cached radius 120 with stored border 80 and radius 60
            // ends as 80 and 60.
            applyBorder(clock.getBezelBorder());
            applyRadius(bezelRadius);
        }
    }

    /**
     * Returns early when no data is bound or the color is unchanged. If the focus is not an arc
     * clock, only the cache changes.
     */
    public void applyColor(int newColor) {
        if (widgetData == null) {
            return;
        }

        if (color == newColor) {
            return;
        }

        color = newColor;

        final AbsObjectData absObjectData = widgetData.getFocusData();
        if (absObjectData instanceof CircularArcClockData) {
            colorSelector.setColor(color);
            
            CircularArcClockData clock = (CircularArcClockData) absObjectData;
            clock.setBezelColor(color);
            editorView.invalidate();
        }
    }

    public void applyOpacity(int newOpacity) {
        if (widgetData == null) {
            return;
        }

        if (opacity == newOpacity) {
            return;
        }

        opacity = newOpacity;
        final AbsObjectData absObjectData = widgetData.getFocusData();
        if (absObjectData instanceof CircularArcClockData) {
            opacitySelector.setValue(opacity);
            colorSelector.setOpacity(opacity);
            
            CircularArcClockData clock = (CircularArcClockData) absObjectData; 
            // The percentage is converted with toByteValue before it is stored as the bezel alpha;
            // reset reads it back with toPercent.
            clock.setBezelAlpha(WidgetProviderUtils.toByteValue(opacity));
            editorView.invalidate();
        }
    }

    /**
     * Lowering border below the current radius drags radius down with it. With radius 50,
     * applyBorder(30) sets border to 30 and calls applyRadius(30), which stores radius 30 and
     * stops because 30 is not above 30; border 30 is then written. The field is set before the
     * nested call, so the equality guard ends the recursion.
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
            clock.setBezelBorder(border);
            editorView.invalidate();
        }
    }

    /**
     * Mirror of applyBorder: raising radius above border pushes border up. With border 60,
     * applyRadius(80) sets radius to 80, applyBorder(80) stores border 80 and stops, and then
     * radius 80 is written.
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
            clock .setBezelRadius(radius);
            editorView.invalidate();
        }
    }

    /**
     * Forwards to the inner color selector, so it only works after inflation.
     */
    public void setColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
        colorSelector.setListener(listener);
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }
}
