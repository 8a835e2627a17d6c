/*
 * Edits the background of a focused BatteryBarData: color and opacity through a color selector,
 * and corner roundness through one seek bar. Each setter skips unchanged values, mirrors the new
 * value to its control, writes it into the data and redraws the canvas. state caches color and
 * opacity, and the roundness field caches the corner value. bindWidgetData must run before reset
 * or any setter.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BatteryBarData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailBatteryBarBgView extends ScrollView implements FocusableWidgetView, ColorSelectable {
	public WidgetData widgetData;

	public TimeTickImageView canvas;

	public ColorSelectorView colorSelector;
	public SeekBarSelectorView opacitySelector;
	public SeekBarSelectorView roundnessSelector;
	public AbsObjectData focusData;
	/**
	 * Cached roundness that setRoundness compares against; it is written to the data's radius.
	 */
	public int roundness;

	public final ColorSelectorModel state = new ColorSelectorModel();

	public EditorDetailBatteryBarBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		colorSelector = (ColorSelectorView)findViewById(R.id.colorSelector);
		state.colorSelectorView = colorSelector;

		// A single dispatcher, built with this view and the code 2, listens to both seek bars.
		CallbackDispatcher dispatcher = new CallbackDispatcher(this, 2);

        Context context = getContext();

	    opacitySelector = (SeekBarSelectorView)findViewById(R.id.opacitySelector);
		opacitySelector.setListener(dispatcher);
		opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
		opacitySelector.setTitle(context.getString(R.string.opacity));

        roundnessSelector = (SeekBarSelectorView)findViewById(R.id.roundnessSelector);
	        roundnessSelector.setListener(dispatcher);
	        // Roundness uses a 0 to 100 range.
	        roundnessSelector.setRange(0, 100);
	        roundnessSelector.setTitle(context.getString(R.string.roundness));

	}

	@Override
	public void reset() {

		if(widgetData == null) return;

		AbsObjectData focusData = widgetData.getFocusData();
		// The same focused object needs no reload.
		if(this.focusData == focusData) return;

		this.focusData = focusData;

		if(focusData instanceof BatteryBarData) {
		    BatteryBarData data = (BatteryBarData)focusData;
			setColor(data.getColor());
			// The stored alpha becomes a 0 to 100 percent and is placed in state directly, so
			// reset does not write it back.
			state.opacity = WidgetProviderUtils.toPercent(data.getAlpha());
			opacitySelector.setValue(state.opacity);
			colorSelector.setOpacity(state.opacity);
			// The data's radius is loaded as roundness and written back unchanged through
			// setRoundness.
			setRoundness(data.getRadius());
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
		// state.color is updated before the type check, so it changes even when false is returned
		// because the focus is not a BatteryBarData.
		if(state.color == color) return false;

		state.color = color;

		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof BatteryBarData) {
			colorSelector.setColor(color);
			((BatteryBarData)focusData).setColor(color);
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
		if(focusData instanceof BatteryBarData) {
			BatteryBarData data = (BatteryBarData)focusData;
			opacitySelector.setValue(opacity);
			colorSelector.setOpacity(opacity);

			// The percent is converted back to the stored alpha scale before writing.
			data.setAlpha(WidgetProviderUtils.toByteValue(opacity));
			this.canvas.invalidate();
			return true;
		} else {
			return false;
		}
	}

	public final void setRoundness(int roundness) {

		if(widgetData == null) return;

		// An equal value returns early without touching the selector or the data.
		if(this.roundness == roundness) return;


		this.roundness = roundness;
		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof BatteryBarData) {
		    BatteryBarData data = (BatteryBarData) focusData;
			roundnessSelector.setValue(roundness);
			data.setRadius(roundness);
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
