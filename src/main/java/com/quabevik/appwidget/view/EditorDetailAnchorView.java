/*
 * An editor panel that sets the anchor point of the focused object in a WidgetData. Nine toggle
 * buttons form a 3x3 grid, each tagged with its anchor type 0 to 8. A click writes that type into
 * the focused object, redraws the preview and leaves only the matching button checked, while a
 * text line shows the object's x and y. init(WidgetData, preview) must be called first; until
 * then, clicks and updateFocusData do nothing.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;

public class EditorDetailAnchorView extends RelativeLayout implements EditorSubView {
	
	private TextView textInfo;
	private ToggleButton btnLT;
	private ToggleButton btnT;
	private ToggleButton btnRT;
	private ToggleButton btnL;
	private ToggleButton btnC;
	private ToggleButton btnR;
	private ToggleButton btnLB;
	private ToggleButton btnB;
	private ToggleButton btnRB;
	
	/**
	 * Sentinel for left and top meaning no coordinates are currently shown.
	 */
	private final int NO_SET = -10000;
	private WidgetData widgetData;
	private TimeTickImageView preview;
	private String titleString;
	private String titleString_no_position;
	/**
	 * Last position written to textInfo, so the text is rewritten only when it changes.
	 */
	private int left = NO_SET, top = NO_SET;
	
	public EditorDetailAnchorView(Context context) {
		super(context);
		
		init();
	}

	public EditorDetailAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public EditorDetailAnchorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {

	}
	
	protected void onFinishInflate() {
		titleString = getContext().getString(R.string.edit_anchor_title);
		// Shown when no object, or the background, has focus.
		titleString_no_position = titleString + " x : ?  y : ?";
		
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				// The tag set on each button below is the anchor type of the clicked button.
				Integer type = (Integer)v.getTag();
				updateAnchor(type);
			}
		};
		
		// Tags hold the anchor type: 0..8 from left-top to right-bottom, row by row
		btnLT = (ToggleButton)findViewById(R.id.btnLT);
		btnLT.setTag(0);
		btnLT.setOnClickListener(clickListener);
		btnLT.setChecked(false);
		
		btnT = (ToggleButton)findViewById(R.id.btnT);
		btnT.setTag(1);
		btnT.setOnClickListener(clickListener);
		btnT.setChecked(false);
		
		btnRT = (ToggleButton)findViewById(R.id.btnRT);
		btnRT.setTag(2);
		btnRT.setOnClickListener(clickListener);
		btnRT.setChecked(false);
		
		btnL = (ToggleButton)findViewById(R.id.btnL);
		btnL.setTag(3);
		btnL.setOnClickListener(clickListener);
		btnL.setChecked(false);
		
		btnC = (ToggleButton)findViewById(R.id.btnC);
		btnC.setTag(4);
		btnC.setOnClickListener(clickListener);
		btnC.setChecked(false);
		
		btnR = (ToggleButton)findViewById(R.id.btnR);
		btnR.setTag(5);
		btnR.setOnClickListener(clickListener);
		btnR.setChecked(false);
		
		btnLB = (ToggleButton)findViewById(R.id.btnLB);
		btnLB.setTag(6);
		btnLB.setOnClickListener(clickListener);
		btnLB.setChecked(false);
		
		btnB = (ToggleButton)findViewById(R.id.btnB);
		btnB.setTag(7);
		btnB.setOnClickListener(clickListener);
		btnB.setChecked(false);
		
		btnRB = (ToggleButton)findViewById(R.id.btnRB);
		btnRB.setTag(8);
		btnRB.setOnClickListener(clickListener);
		btnRB.setChecked(false);
		
		textInfo = (TextView)findViewById(R.id.textInfo);
	}

	public void init(WidgetData widgetData, TimeTickImageView preview) {
		this.widgetData = widgetData;
		this.preview = preview;
	}
	
	public void updateFocusData() {
		if(widgetData != null) {
			AbsObjectData data  = widgetData.getFocusData();
			// Runs even when nothing has focus, so the text falls back to the no-position form.
			updatePosition(data);
			if(data != null) {
				updateAnchor(data.getAnchorType());
			}
		}
	} 
	
	public void setOnChangeFocusWidgetDataListener(OnChangeFocusWidgetDataListener listener) {
		
	}

	public void updateAnchor(int type) {
		if(widgetData != null) {
			AbsObjectData data  = widgetData.getFocusData();
			if(data != null) {
				data.setAnchorType(type);
				// preview is set by init and used here without a null check.
				preview.invalidate();
				
				// Clearing every button first undoes the toggle the click itself made, so exactly
				// one button stays checked; a type outside 0 to 8 leaves all of them unchecked.
				btnLT.setChecked(false);
				btnT.setChecked(false);
				btnRT.setChecked(false);
				btnL.setChecked(false);
				btnC.setChecked(false);
				btnR.setChecked(false);
				btnLB.setChecked(false);
				btnB.setChecked(false);
				btnRB.setChecked(false);
				
				switch(type) {
					case 0:	btnLT.setChecked(true);		break;
					case 1:	btnT.setChecked(true);		break;
					case 2:	btnRT.setChecked(true);		break;
					case 3:	btnL.setChecked(true);		break;
					case 4:	btnC.setChecked(true);		break;
					case 5:	btnR.setChecked(true);		break;
					case 6:	btnLB.setChecked(true);		break;
					case 7:	btnB.setChecked(true);		break;
					case 8:	btnRB.setChecked(true);		break;
				}
			}
			updatePosition(data);
		}
	}
	
	public void updatePosition(AbsObjectData data) {
		if(data == null || data instanceof BackgroundData) {
			// Resetting to the sentinel makes the next real position differ, so that position is
			// always written out.
			left = top = NO_SET;
			textInfo.setText(titleString_no_position);
		}
		else {
			// Coordinates are truncated to ints; for example, 12.7 shows as 12.
			int l = (int)data.getLeft();
			int t = (int)data.getTop();
			// Skips the text update when the truncated position is unchanged.
			if( left != l || top != t) {
				left = l;
				top = t;
				
				textInfo.setText(titleString + " x : " + left + "  y : " + top);
			}
		}
	}
}
