/*
 * Controls rotation of the focused non-background object. Two rotate buttons share one click
 * listener, a 0 to 360 degree seekbar reports through a CallbackDispatcher, and a fast-rotate
 * checkbox gets its own toggle listener. setRotate writes the angle to the object, redraws and
 * moves the seekbar to the stored value.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailRotateSubView extends LinearLayout implements FocusableWidgetView{
	public static final int DEFAULT_MODE = 0;
	
	public WidgetData widgetData;
	public TimeTickImageView editorCanvas;
	public View rotateCwButton;
	public View rotateRcwButton;
	public SeekBarSelectorView degreeSelector;
	public CheckBox fastRotateCheckBox;
	
	/**
	 * Starts at -10000 so that the first setRotate call, with any real angle, is not treated as a
	 * repeat.
	 */
	public float lastRotate  = -10000;
	
	public EditorDetailRotateSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void reset() {
		if(widgetData==null) return;
		
		// The rotation is truncated before use, so 45.6 reloads as 45; the focused object must not
		// be null at this point.
		setRotate((int)widgetData.getFocusData().getRotate());
	}
	
	public void setRotate(float rotate){
		// The checkbox label is reapplied on every call, before any of the early returns.
		fastRotateCheckBox.setText(R.string.fast_rotate);

		if(widgetData==null) return;
		if(lastRotate == rotate) return;
		AbsObjectData objectData = widgetData.getFocusData();
		if(objectData==null) return;
		if (objectData instanceof BackgroundData) return;
		objectData.setRotate(rotate);
		// Cached from the object after setting rather than from the argument, so the seekbar shows
		// whatever value the object actually stored.
		lastRotate = objectData.getRotate();
		editorCanvas.invalidate();
		degreeSelector.setValue((int)lastRotate);
	}
	
	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView editorCanvas) {
		this.widgetData = widgetData;
		this.editorCanvas = editorCanvas;
	}

	@Override	
	public void onFinishInflate() {
		super.onFinishInflate();
		ActionClickListener clickListener = new ActionClickListener(this, 4);
		rotateCwButton = findViewById(R.id.btnRotate_CW);
		rotateCwButton.setOnClickListener(clickListener);
		rotateRcwButton = findViewById(R.id.btnRotate_RCW);
		rotateRcwButton.setOnClickListener(clickListener);
		
		degreeSelector = (SeekBarSelectorView)findViewById(R.id.degreeSelector);
		degreeSelector.setTitle(R.string.angle);
		degreeSelector.setRange(0, 360);
		degreeSelector.setListener(new CallbackDispatcher(this, 6));
		fastRotateCheckBox = (CheckBox) findViewById(R.id.checkBoxFastStep);
		fastRotateCheckBox.setText(R.string.fast_rotate);
		fastRotateCheckBox.setOnCheckedChangeListener(new ToggleCheckedListener(this, 0));
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(
			FocusChangeListener listener) {
	}
}
