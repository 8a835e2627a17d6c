/*
 * Shows the date/time setting of the focused object on a button, whose clicks go to a
 * ButtonClickListener built with this view. reset() updates the button text only when the focus
 * moves to a different object or is null.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.DateTimeSetData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.ui.click.ButtonClickListener;

public class EditorDetailTimesetSubView extends RelativeLayout implements FocusableWidgetView
{
    public static final int DEFAULT_TIMESET_VALUE = 0;

	public WidgetData widgetData;
	public AbsObjectData focusData;
	
	public String[] dateTexts;
	public Button typeButton;
	public TimeTickImageView previewView;
	
	public EditorDetailTimesetSubView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener)
	{
	}

	@Override
	public void reset()
	{
		
		if (widgetData == null)
			return;

		AbsObjectData newFocusData = widgetData.getFocusData();
		// If the same non-null object is still focused, the text is already current. A null focus
		// passes this check but changes nothing, since null is not a DateTimeSetData.
		if (newFocusData != null && focusData == newFocusData)
			return;

		focusData = newFocusData;
		
		// Other object types leave the previous text on the button.
		if (focusData instanceof DateTimeSetData)
		{
			DateTimeSetData dateTimeData = (DateTimeSetData)focusData;
			typeButton.setText(dateTimeData.getDateText()); 
		}
	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView previewView)
	{
		this.widgetData = widgetData;
		this.previewView = previewView;
		
	}

	@Override
	public void onFinishInflate() 
	{
		super.onFinishInflate();
		
		// typeButton is assigned only here, so reset must not reach a DateTimeSetData before
		// inflation finishes.
		ButtonClickListener buttonListener = new ButtonClickListener(this, 6);
		typeButton = (Button)findViewById(R.id.btnType);
		typeButton.setOnClickListener(buttonListener);
	}

}
