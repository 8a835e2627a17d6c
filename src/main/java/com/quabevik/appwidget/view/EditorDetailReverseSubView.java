/*
 * Flips the focused image object horizontally or vertically when either of two buttons is clicked,
 * both buttons sharing one DelegatingClickListener. flip toggles a mirror flag on ImageData and
 * redraws the canvas, while reset and the focus listener setter do nothing.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import com.quabevik.appwidget.view.DelegatingClickListener;

public class EditorDetailReverseSubView extends LinearLayout implements FocusableWidgetView {

	public WidgetData widgetData;
	public TimeTickImageView editorCanvas;
	public View reverseLRButton;
	public View reverseUDButton;
	
	public EditorDetailReverseSubView(
			Context context,
			AttributeSet attrs) {
		super(context, attrs);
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
		DelegatingClickListener clickListener = 
				new DelegatingClickListener(this, 5);
		reverseLRButton = findViewById(R.id.btnReverseLR);
		reverseLRButton.setOnClickListener(clickListener);
		reverseUDButton = findViewById(R.id.btnReverseUD);
		reverseUDButton.setOnClickListener(clickListener);
	}
	
	@Override
	public void reset() {
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(
			FocusChangeListener listener) {
	}
	
	// type 0 flips left-right, any other value flips up-down
	public void flip(
			int type){
		if(widgetData == null) return;
		AbsObjectData focusData = widgetData.getFocusData();
		
		// Backgrounds return without redrawing; objects that are neither background nor image skip
		// the flip but still invalidate the canvas.
		if(focusData instanceof BackgroundData){
			return;
		}else if(focusData instanceof ImageData){
			ImageData imageData = (ImageData)focusData;

			if(type == 0){
				// The flag toggles between 1 and -1; any value other than 1, such as 0, becomes 1,
				// so a flag of 0 needs two clicks to reach -1.
				if(imageData.getReverseLR()==1)
					imageData.setReverseLR(-1);
				else
					imageData.setReverseLR(1);
			}else{
				if(imageData.getReverseUD()==1)
					imageData.setReverseUD(-1);
				else
					imageData.setReverseUD(1);
			}
		}
		editorCanvas.invalidate();
	}
	
}
