/*
 * Shows a fill checkbox for a background object and keeps its scale in sync. reset loads the scale
 * when focus moves to a new BackgroundData, and setScale writes it back and ticks the box for
 * scale 1. No canvas reference is kept, so nothing here redraws the editor.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailSizeFillView extends ScrollView implements FocusableWidgetView{
	public static final int DEFAULT_SCALE = 0;

	public WidgetData widgetData;
	public CheckBox fillCheckBox;
	
	/**
	 * Starts at 0, so a background whose scale is 0 on first focus returns early and leaves the
	 * checkbox untouched.
	 */
	public int scale;
	public AbsObjectData focusData;
	
	public EditorDetailSizeFillView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void reset() {
		if (widgetData == null)
			return;
		AbsObjectData focusData = widgetData.getFocusData();
		if (this.focusData == focusData)
			return;
		this.focusData = focusData;
		if (focusData instanceof BackgroundData) {
			BackgroundData backgroundData = (BackgroundData) focusData;
			setScale(backgroundData.getScale());
		}
	}

	public final void setScale(int scale) {
		// The label is reapplied on every call, even when the method then returns early.
		fillCheckBox.setText(R.string.widget_fill);
		if (widgetData == null) 
			return;
		if (this.scale == scale) 
			return;
		this.scale = scale;
		AbsObjectData focusData = widgetData.getFocusData();
		if(focusData instanceof BackgroundData){
			BackgroundData backgroundData=(BackgroundData)focusData;
			backgroundData.setScale(scale);
			// Only the value 1 counts as fill; any other scale leaves the box unchecked.
			fillCheckBox.setChecked(scale==1);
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
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		fillCheckBox = (CheckBox) findViewById(R.id.checkBoxFill);
		fillCheckBox.setText(R.string.widget_fill);
		fillCheckBox.setOnCheckedChangeListener(new ToggleCheckedListener(this, 1));
	}

}
