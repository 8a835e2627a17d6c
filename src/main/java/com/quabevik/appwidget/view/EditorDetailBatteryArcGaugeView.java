/*
 * Edits the gauge ring of a focused BatteryCircleData, using the same controls as the background
 * editor but reading and writing the gauge color, alpha, radius and border. Every setter checks a
 * cached value, updates it, mirrors it to its selector, writes it into the data and redraws the
 * canvas. state caches color and opacity, while the radius and border fields cache the diameters.
 * Nothing takes effect until bindWidgetData supplies the widget and canvas.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.room.c0_2;

import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BatteryCircleData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailBatteryArcGaugeView extends ScrollView implements FocusableWidgetView, ColorSelectable {
    /**
     * Cached inner diameter of the gauge, held at or below border by the two diameter setters.
     */
    public int radius;
    public int border;

	public WidgetData widgetData;

	public TimeTickImageView canvas;

	public ColorSelectorView colorSelector;
	public SeekBarSelectorView opacitySelector;
    public SeekBarSelectorView radiusSelector;
    public SeekBarSelectorView borderSelector;

	public AbsObjectData focusData;

	/**
	 * Color and opacity cache plus the color selector; the ColorSelectable getters return its
	 * values.
	 */
	public final ColorSelectorModel state = new ColorSelectorModel();

	public EditorDetailBatteryArcGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		colorSelector = (ColorSelectorView)findViewById(R.id.colorSelector);
		state.colorSelectorView = colorSelector;

		// A single dispatcher, built with this view and the code 3, serves the opacity, radius and
		// border bars.
		c0_2 dispatcher = new c0_2(this, 3);

        Context context = getContext();

	    opacitySelector = (SeekBarSelectorView)findViewById(R.id.opacitySelector);
		opacitySelector.setListener(dispatcher);
		opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
		opacitySelector.setTitle(context.getString(R.string.opacity));

        radiusSelector = (SeekBarSelectorView)findViewById(R.id.radiusSelector);
			// Inner and outer diameter use the same 0 to 200 scale so that clamping one to the
			// other stays in range.
			radiusSelector.setRange(0, 200);
	        radiusSelector.setListener(dispatcher);
	        radiusSelector.setTitle(context.getString(R.string.inside_diameter));

	        borderSelector = (SeekBarSelectorView)findViewById(R.id.borderSelector);
	        borderSelector.setRange(0, 200);
	        borderSelector.setListener(dispatcher);
	        borderSelector.setTitle(context.getString(R.string.external_diameter));

	}

	@Override
	public void reset() {

		if(widgetData == null) return;

		AbsObjectData focusData = widgetData.getFocusData();
		// Reloads only when a different object gains focus.
		if(this.focusData == focusData) return;

		this.focusData = focusData;

		if(focusData instanceof BatteryCircleData) {
		    BatteryCircleData data = (BatteryCircleData)focusData;
			setColor(data.getGaugeColor());
			// The alpha is converted to a percent for the 0 to 100 bar and set on state directly,
			// so it is not written back to the data.
			state.opacity = WidgetProviderUtils.toPercent(data.getGaugeAlpha());
			opacitySelector.setValue(state.opacity);
			colorSelector.setOpacity(state.opacity);
			// Border is set before radius. A stale cached radius above the new border is first
			// clamped and written, then setRadius overwrites it with the stored gauge radius.
			// Example: cached radius 120, gauge border 60 and radius 20 gives 120, then 60, then
			// 20.
			setBorder(data.getGaugeBorder());
			setRadius(data.getGaugeRadius());
		}

	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView canvas) {
		this.widgetData = widgetData;
		this.canvas = canvas;
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(
			FocusChangeListener listener) {
	}

	@Override
	public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
		state.colorSelectorView.setListener(listener);
	}

	@Override
	public boolean setColor(int color) {
		// Returns false both for an unchanged color and for a focus that is not a
		// BatteryCircleData, but state.color is already updated in the second case.
		if(state.color == color) return false;

		state.color = color;

		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof BatteryCircleData) {
			colorSelector.setColor(color);
			((BatteryCircleData)focusData).setGaugeColor(color);
			this.canvas.invalidate();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setOpacity(int opacity) {
		if(state.opacity == opacity) return false;

		state.opacity = opacity;

		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof BatteryCircleData) {
			BatteryCircleData data = (BatteryCircleData)focusData;
			opacitySelector.setValue(opacity);
			colorSelector.setOpacity(opacity);

			// Converts the 0 to 100 percent back to the stored alpha scale before writing it.
			data.setGaugeAlpha(WidgetProviderUtils.toByteValue(opacity));
			this.canvas.invalidate();
			return true;
		} else {
			return false;
		}
	}

	  /**
	   * Lowering border below radius drags radius down. Example: radius 70 and setBorder(40) calls
	   * setRadius(40), whose own check 40 > 40 fails, so the mutual calls stop after one step.
	   */
	  public final void setBorder(int border) {
	        if(widgetData == null) return;
	        if(this.border == border) return;

	        this.border = border;

	        // the inner diameter never exceeds the outer one
	        if(radius > border) {
	            setRadius(border);
	        }

	        AbsObjectData focusData = widgetData.getFocusData();
	        if(focusData instanceof BatteryCircleData) {
	            BatteryCircleData data = (BatteryCircleData) focusData;
	            borderSelector.setValue(border);
	            data.setGaugeBorder(border);
	            this.canvas.invalidate();
	        }

	    }

	    /**
	     * Raising radius above border lifts border to match; border is stored and written first,
	     * then the radius.
	     */
	    public final void setRadius(int radius) {
	        if(widgetData == null) return;
	        if(this.radius == radius) return;

	        this.radius = radius;

	        if(radius > border) {
	            setBorder(radius);
	        }

	        AbsObjectData focusData = widgetData.getFocusData();
            if(focusData instanceof BatteryCircleData) {
                BatteryCircleData data = (BatteryCircleData) focusData;
                radiusSelector.setValue(radius);
                data.setGaugeRadius(radius);
                this.canvas.invalidate();
            }


	    }

	@Override
	public int getOpacity() {
		return state.opacity;
	}

	@Override
	public int getColor() {
		return state.color;
	}
}
