/*
 * Edits the outline of the focused widget object (color, opacity, thickness and, for RadiusStyle
 * objects, corner roundness) and redraws the editor canvas after each change. onFinishInflate
 * finds the controls and wires the three seekbars to one shared dispatcher, bindWidgetData
 * supplies the model and canvas, and reset loads the focused object's values into the controls.
 * Each setter caches its last value, ignores repeats, writes onto the focused object, moves its
 * control and invalidates the canvas.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import widget.style.OutlineStyle;
import widget.style.RadiusStyle;

public class EditorDetailOutlineView extends ScrollView implements FocusableWidgetView, ColorSelectable {
	
	public WidgetData widgetData;
	public TimeTickImageView editorCanvas;
	
	public ColorSelectorView colorSelector;
	public SeekBarSelectorView roundnessSelector;
	public SeekBarSelectorView thicknessSelector;
	public SeekBarSelectorView opacitySelector;

	public final ColorSelectorModel colorState = new ColorSelectorModel();
	/**
	 * radius and thickness start at 0, so a first call with 0 returns before touching the object
	 * or its seekbar.
	 */
	public int radius;
	public int thickness;
	public AbsObjectData focusData;
	public EditorDetailOutlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView editorCanvas) {
		this.widgetData = widgetData;
		this.editorCanvas = editorCanvas;
	}

	@Override
	public void reset() {
		if(widgetData == null) return;

		AbsObjectData focusData = widgetData.getFocusData();
		// Compared by identity: re-focusing the same object leaves the controls as they are, and
		// only a different object reloads them.
		if(this.focusData == focusData) return;
		
		this.focusData = focusData;
		if(focusData instanceof OutlineStyle){
			OutlineStyle style = (OutlineStyle)focusData;
			setColor(style.getOutlineColor());
			// The width is truncated for the seekbar, so 2.7 becomes 2, and setThickness then
			// writes that integer back onto the object.
			setThickness((int)style.getOutLineWidth());
			// Opacity is converted with toPercent and pushed straight into the model and both
			// controls, bypassing setOpacity, so the object's stored alpha is not rewritten here.
			colorState.opacity = WidgetProviderUtils.toPercent(style.getOutLineAlpha());
			opacitySelector.setValue(colorState.opacity);
			colorSelector.setOpacity(colorState.opacity);
		}
		if(focusData instanceof RadiusStyle){
			RadiusStyle style = (RadiusStyle)focusData;
			setRadius(style.getRadius());
		}
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		colorSelector = (ColorSelectorView)findViewById(R.id.colorSelector);
		colorState.colorSelectorView = colorSelector;
		
		ActionDispatcher listener = new ActionDispatcher(this, 7);
		roundnessSelector = (SeekBarSelectorView)findViewById(R.id.roundnessSelector);
		roundnessSelector.setRange(0, 100);
		roundnessSelector.setListener(listener);
		roundnessSelector.setTitle(R.string.roundness);
		
		thicknessSelector = (SeekBarSelectorView)findViewById(R.id.thicknessSelector);
		thicknessSelector.setRange(0, 100);
		thicknessSelector.setListener(listener);
		thicknessSelector.setTitle(R.string.thickness);
		
		opacitySelector = (SeekBarSelectorView)findViewById(R.id.opacitySelector);
		opacitySelector.setRange(0, 100);
		opacitySelector.setValuePostFix("%");
		opacitySelector.setListener(listener);
		opacitySelector.setTitle(R.string.opacity);
	}
	
	@Override
	public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
		colorState.colorSelectorView.setListener(listener);
	}

	@Override
	public boolean setColor(int color) {
		boolean changed;
		// The cached color changes even when the focused object is not an OutlineStyle, and the
		// method then returns false; for an OutlineStyle, calling setColor twice with one color
		// returns true, then false.
		if (colorState.color == color) {
			changed = false;
		} else {
			colorState.color = color;
			changed = true;
		}
		if (changed) {
			AbsObjectData focusData= widgetData.getFocusData();
			if (focusData instanceof OutlineStyle) {
				colorSelector.setColor(color);
				OutlineStyle showOutlineStyle = (OutlineStyle) focusData;
				showOutlineStyle.setOutlineColor(color);
				editorCanvas.invalidate();
				return true;
			}
		}
		return false;
	}

	@Override
	public int getColor() {
		return colorState.color;
	}

	@Override
	public boolean setOpacity(int opacity) {
		boolean changed;
		// Opacity here is on the seekbar's 0 to 100 scale; toByteValue converts it before it is
		// stored as the outline alpha.
		if (colorState.opacity == opacity) {
			changed = false;
		} else {
			colorState.opacity = opacity;
			changed = true;
		}
		if (changed) {
			AbsObjectData focusData= widgetData.getFocusData();
			if (focusData instanceof OutlineStyle) {
				opacitySelector.setValue(opacity);
				colorSelector.setOpacity(opacity);
				
				OutlineStyle showOutlineStyle = (OutlineStyle) focusData;
				showOutlineStyle.setOutLineAlpha(WidgetProviderUtils.toByteValue(opacity));
				editorCanvas.invalidate();
				return true;
			}
		}
		return false;
	}

	@Override
	public int getOpacity() {
		return colorState.opacity;
	}
	
	public final void setThickness(int thickness){
		if(widgetData == null) return;
		// Repeats are matched against the cached value, not the object, so a newly focused object
		// whose width equals the cached one leaves the seekbar where it is.
		if(this.thickness == thickness) return;
		this.thickness = thickness;
		AbsObjectData focusData= widgetData.getFocusData();
		if(focusData instanceof OutlineStyle){
			thicknessSelector.setValue(thickness);
			((OutlineStyle)focusData).setOutLineWidth(thickness);
			editorCanvas.invalidate();
		}
	}
	
	public final void setRadius(int radius){
		if(widgetData == null) return;
		if(this.radius == radius) return;
		this.radius = radius;
		AbsObjectData focusData= widgetData.getFocusData();
		// Only RadiusStyle objects take the value; for others the cache still changes but nothing
		// is redrawn.
		if(focusData instanceof RadiusStyle){
			roundnessSelector.setValue(radius);
			((RadiusStyle)focusData).setRadius(radius);
			editorCanvas.invalidate();
		}
	}
}
