/*
 * Edits the shadow of the focused object: blur radius on a seekbar, x and y offset on a two-axis
 * selector, and color through a color selector. reset reads the focused ShadowStyle's limits and
 * values into the controls. Each setter caches its value, skips repeats, writes to the object,
 * redraws the canvas and then moves its control. Opacity is not adjustable here: setOpacity always
 * returns false and getOpacity returns -1.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.room.c0_2;
import widget.style.ShadowStyle;

public class EditorDetailShadowView extends ScrollView implements FocusableWidgetView, ColorSelectable{
	public static final int DEFAULT_MODE = 0;

	public WidgetData widgetData;
	public TimeTickImageView editorCanvas;
	
	public SeekBarSelectorView radiusSelector;
	public DifferentialSelectorView offsetSelector;
	public ColorSelectorView colorSelector;
	
	/**
	 * The -10000 starting values keep the first setShadowRadius and setShadowOffset calls from
	 * matching as repeats.
	 */
	public float radius = -10000, dx=-10000, dy=-10000;
	public final ColorSelectorModel colorState = new ColorSelectorModel();

	public EditorDetailShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void reset() {
		if(widgetData==null) return;
		AbsObjectData focusData= widgetData.getFocusData();
		// Compared by identity, so re-focusing the same object does not reload the controls.
		if(this.focusData == focusData) return;
		this.focusData = focusData;
		
		if(focusData instanceof ShadowStyle){
			ShadowStyle shadowStyle = (ShadowStyle)focusData;
			// Limits are applied before the values, so each control has the object's range before
			// its position is moved.
			radiusSelector.setRange(0, (int)shadowStyle.getShadowMaxRadius());
			setShadowRadius(shadowStyle.getShadowRadius());
			offsetSelector.setMaxDx((int)shadowStyle.getShadowMaxDx());
			offsetSelector.setMaxDy((int)shadowStyle.getShadowMaxDy());
			setShadowOffset(shadowStyle.getShadowDx(), shadowStyle.getShadowDy());
			setColor(shadowStyle.getShadowColor());
		}
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(
			FocusChangeListener listener) {
	}

	@Override
	public void bindWidgetData(WidgetData widgetData,
			TimeTickImageView editorCanvas) {
		this.widgetData = widgetData;
		this.editorCanvas = editorCanvas;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		colorSelector = (ColorSelectorView)findViewById(R.id.colorSelector);
		colorState.colorSelectorView = colorSelector;

		radiusSelector = (SeekBarSelectorView)findViewById(R.id.radiusSelector);
		radiusSelector.setListener(
				new c0_2(this, 5));
		radiusSelector.setTitle(R.string.radius);

		offsetSelector = (DifferentialSelectorView)findViewById(R.id.differentialSelector);
		offsetSelector.setListener(new CallbackDispatcher(this, 7));
	}

	@Override
	public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
		colorState.colorSelectorView.setListener(listener);
	}

	@Override
	public boolean setColor(int color) {
		boolean changed;
		// The cached color changes even when the focused object is not a ShadowStyle; a later call
		// with that same color then returns false without touching any object.
		if (colorState.color == color) {
			changed = false;
		} else {
			colorState.color = color;
			changed = true;
		}
		if (changed) {
			AbsObjectData focusData= widgetData.getFocusData();
			if (focusData instanceof ShadowStyle) {
				ShadowStyle showStyleLocal=(ShadowStyle)focusData;
				showStyleLocal.setShadowColor(color);
				editorCanvas.invalidate();
				colorSelector.setColor(color);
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
		return false;
	}

	@Override
	public int getOpacity() {
		return -1;
	}
	
	public final void setShadowOffset(float dx, float dy){
		if(widgetData == null) return;
		// A repeat is skipped only when both axes match; changing just dy still rewrites both axes
		// on the object.
		if(this.dx == dx && this.dy == dy) return;
		this.dx = dx;
		this.dy = dy;
		
		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof ShadowStyle){
			ShadowStyle showStyleLocal=(ShadowStyle)focusData;
			showStyleLocal.setShadowDx(dx);
			showStyleLocal.setShadowDy(dy);
			editorCanvas.invalidate();
			// Offsets are truncated for the selector, so a dx of 3.5 shows as 3 while the object
			// keeps 3.5.
			offsetSelector.setDx((int)dx);
			offsetSelector.setDy((int)dy);
		}
	}
	
	public AbsObjectData focusData;
	
	public final void setShadowRadius(float radius){
		if(widgetData == null) return;
		if(this.radius == radius) return;

		this.radius = radius;
		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof ShadowStyle){
			ShadowStyle showStyleLocal=(ShadowStyle)focusData;
			showStyleLocal.setShadowRadius(radius);
			editorCanvas.invalidate();
			// Likewise truncated: a radius of 4.8 moves the seekbar to 4.
			radiusSelector.setValue((int)radius);
		}
	}
}
