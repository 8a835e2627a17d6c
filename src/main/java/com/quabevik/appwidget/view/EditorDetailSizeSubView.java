/*
 * Edits the width, height or single size of the focused widget object through seek-bar selectors
 * and writes each change straight back to that object. reset() loads the current values and limits
 * from the focused object and shows the size group for SizeStyle data or the width/height group
 * for BoundsStyle data. applySizeToData() then pushes ranges and values into the selectors,
 * updates the object and redraws the preview. Selector changes arrive through applySeekBarValue,
 * which updates the matching field (keeping the locked aspect ratio for width and height) before
 * calling applySizeToData. Nothing is loaded until bindWidgetData has supplied the data.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import widget.style.BoundsStyle;
import widget.style.SizeStyle;

public class EditorDetailSizeSubView extends RelativeLayout implements FocusableWidgetView
{
	public SeekBarSelectorView widthSelector;
	public SeekBarSelectorView heightSelector;
	public SeekBarSelectorView sizeSelector;
	public CheckBox ratioCheckBox;
	public View refresh;
	public View sizeGroup;
	public WidgetData widgetData;
	
	public TimeTickImageView previewView;
	
	public float width = 0;
	public float height = 0;
	public float size = 0;
	
	public float minWidth = 0;
	public float maxWidth = 0;
	public float minHeight = 0;
	public float maxHeight = 0;
	public float minSize = 0;
	public float maxSize = 0;
	
	/**
	 * When true, a width change also sets height and a height change also sets width. It follows
	 * the check box, which starts out checked after inflation.
	 */
	public boolean maintainRatio;
	/**
	 * Taken at reset as width / height of BoundsStyle data, and 0 when the stored height is 0.
	 * With 0, setWidth zeroes height and setHeight leaves width alone.
	 */
	public float aspectRatio;
	
	public EditorDetailSizeSubView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		refresh = findViewById(R.id.editWidthHeight);
		refresh.setVisibility(View.GONE);
		
		sizeGroup = findViewById(R.id.editSize);
		sizeGroup.setVisibility(View.GONE);
		
		// One listener serves all three selectors, and applySeekBarValue tells them apart by
		// comparing the reporting view with each field.
		SeekBarSelectorView.ValueChangeListener onValueChangeListener = new SeekBarSelectorView.ValueChangeListener() 
		{
			// SeekBarSelectorView reports every committed value here.
			@Override
			public void onValueChanged(SeekBarSelectorView view, int value, int min, int max)
			{
				onChange(view, value);
			}
			
			public void onSelect(SeekBarSelectorView view, int progress) 
			{
				
			}
			
			public void onChange(SeekBarSelectorView view, int progre) 
			{
				applySeekBarValue(EditorDetailSizeSubView.this, view, progre, (int) minWidth, (int) maxWidth);
			}
		};
		
		Context context = getContext();
		widthSelector = (SeekBarSelectorView) findViewById(R.id.widthSelector);
		widthSelector.setListener(onValueChangeListener );
		widthSelector.setTitle(context.getString(R.string.width));
		
		heightSelector = (SeekBarSelectorView) findViewById(R.id.heightSelector);
		heightSelector.setListener(onValueChangeListener );
		heightSelector.setTitle(context.getString(R.string.height));
		
		sizeSelector = (SeekBarSelectorView) findViewById(R.id.sizeSelector);
		sizeSelector.setListener(onValueChangeListener );
		sizeSelector.setTitle(context.getString(R.string.size));
		
		ratioCheckBox = (CheckBox) findViewById(R.id.checkBoxRatio);
		ratioCheckBox.setText(context.getString(R.string.maintain_ratio));
		ratioCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        {
	    		maintainRatio = ratioCheckBox.isChecked();
	        }
		});
		// Checking the box after the listener is attached keeps maintainRatio in step. The next
		// line covers the case where the box was already checked and no change event fires.
		ratioCheckBox.setChecked(true);
		maintainRatio = ratioCheckBox.isChecked();
	}
	
	/**
	 * A selector that matches none of the three fields changes no value but still triggers
	 * applySizeToData.
	 */
	public static void applySeekBarValue(EditorDetailSizeSubView view, SeekBarSelectorView sizeSelector, int value, int min, int max) 
	{
		if (sizeSelector.equals(view.widthSelector)) {
			view.setWidth(value);
		} else if (sizeSelector.equals(view.heightSelector)) {
			view.setHeight(value);
		} else if (sizeSelector.equals(view.sizeSelector)) {
			view.setSize(value);
		}
		
		view.applySizeToData();
	}

	public void reset() 
	{
		ratioCheckBox.setText(R.string.maintain_ratio);
		
		if (null == widgetData) return;
		
		AbsObjectData data = widgetData.getFocusData();
		
		// Everything is zeroed first so that limits from a previously focused object never carry
		// over; an object of neither style ends up with all zeros.
		width = 0;
		height = 0;
		size = 0;
		
		minWidth = 0;
		maxWidth = 0;
		minHeight = 0;
		maxHeight = 0;
		minSize = 0;
		maxSize = 0;
		
		// SizeStyle is tested first, so data implementing both interfaces is edited as a single
		// size.
		if (data instanceof SizeStyle)
		{
			SizeStyle sizeStyle = (SizeStyle)data;
			size = sizeStyle.getSize();
			minSize = sizeStyle.getMinSize();
			maxSize = sizeStyle.getMaxSize();
			
			refresh.setVisibility(View.GONE);
			sizeGroup.setVisibility(View.VISIBLE);
		}
		else if (data instanceof BoundsStyle)
		{
			BoundsStyle boundsStyle = (BoundsStyle)data;
			width = boundsStyle.getWidth();
			height = boundsStyle.getHeight();
			minWidth = boundsStyle.getMinWidth();
			maxWidth = boundsStyle.getMaxWidth();
			minHeight = boundsStyle.getMinHeight();
			maxHeight = boundsStyle.getMaxHeight();
			
			if (height != 0)
			{
				aspectRatio = width / height;
			}
			else
			{
				aspectRatio = 0;
			}
			
			refresh.setVisibility(View.VISIBLE);
			sizeGroup.setVisibility(View.GONE);
		}
		else
		{
			refresh.setVisibility(View.GONE);
			sizeGroup.setVisibility(View.GONE);
		}
		
		applySizeToData();
	}
	
	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener)
	{

	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView previewView)
	{
		this.widgetData = widgetData;
		this.previewView = previewView;
	}
	
	/**
	 * With the ratio locked, height is derived from the new width and truncated: ratio 2.0 and
	 * width 301 give height 150. If that height falls outside [minHeight, maxHeight], setHeight
	 * clamps it and recomputes width from the clamped value, so with maxHeight 120 a width of 300
	 * ends as height 120 and width 240.
	 */
	private void setWidth(float width) 
	{
		this.width = width;
		if (maintainRatio) {
			if (aspectRatio == 0) {
				height = 0;
			} else {
				height = (int) (width / aspectRatio);
			}
			
			if (height > maxHeight) {
				setHeight(maxHeight);
			} else if (minHeight > height) {
				setHeight(minHeight);
			}
		}
	}
	
	/**
	 * Mirror of setWidth: width is derived as height * aspectRatio, truncated, and clamped back
	 * into range through setWidth. A ratio of 0 (zero height at reset) leaves width as it is.
	 */
	private void setHeight(float height) 
	{
		this.height = height;
		if (maintainRatio && aspectRatio != 0) {
			width = (int) (height * aspectRatio);
			
			if (width > maxWidth) {
				setWidth(maxWidth);
			} else if (minWidth > width) {
				setWidth(minWidth);
			}
		}
	}
	
	private void setSize(int size) 
	{
		this.size = size;

	}
	
	/**
	 * The branch depends on the object focused at call time, and BackgroundData is checked before
	 * SizeStyle and BoundsStyle.
	 */
	public final void applySizeToData()
	{
		if (null == widgetData) return;
		
		AbsObjectData data = widgetData.getFocusData();
		if (data instanceof BackgroundData)
		{
			widthSelector.setRange((int)minWidth, (int)maxWidth);
			widthSelector.setValue((int)width);
			
			heightSelector.setRange((int)minHeight, (int)maxHeight);
			heightSelector.setValue((int)height);
			
			data = widgetData.getFocusData();
			if (data instanceof BackgroundData)
			{
				BackgroundData backgroundData = (BackgroundData)data;
				
				// shift the other objects by the size change, depending on the background's anchor type
				float x = width - backgroundData.getWidth();
				float y = height - backgroundData.getHeight();
				// The delta is taken before backgroundData is resized below, so it is new size
				// minus old. For a growth of 40 by 20: 0 gives no shift, 1 gives (20, 0) by
				// falling into 2, 2 gives (40, 0), 3 gives (0, 10) by falling into 6, 4 gives (20,
				// 10), 5 gives (40, 10), 6 gives (0, 20), 7 gives (20, 20), and any other value
				// gives the full (40, 20).
				switch (backgroundData.getAnchorType()) 
				{
					case 0:
						x = 0;
						y = 0;
						break;
					case 1:
						x /= 2f;
					case 2:
						y = 0;
						break;
					case 3:
						y /= 2f;
					case 6:
						x = 0;
						break;
					case 4:
						y /= 2f;
						x /= 2f;
						break;
					case 5:
						y /= 2f;
						break;
					case 7:
						x /= 2f;
						break;
				}
				
				int dataCount = widgetData.getDataCount();
				// previewView and its drawable must be set here, because their intrinsic size is
				// passed in with each new position; the null check at the end guards only
				// invalidate.
				for (int i = 0; i < dataCount; i++)
				{
					AbsObjectData absObjectData = widgetData.getDataAt(i);
					if (!(absObjectData instanceof BackgroundData))
					{
						float left = absObjectData.getLeft() + x;
						absObjectData.setLeftInsideBackground(left, previewView.getDrawable().getIntrinsicWidth());
						
						float top = absObjectData.getTop() + y;
						absObjectData.setTopInsideBackground(top, previewView.getDrawable().getIntrinsicHeight());
					}
				}
				
				// The background is stored last so that the next call measures its delta from this
				// size.
				backgroundData.setWidth(width);
				backgroundData.setHeight(height);
			}
		}
		else if (data instanceof SizeStyle)
		{
			sizeSelector.setRange((int)minSize, (int)maxSize);
			sizeSelector.setValue((int)size);
			
			SizeStyle sizeStyle = (SizeStyle)data;
			sizeStyle.setSize(size);
		}
		else if (data instanceof BoundsStyle)
		{
			widthSelector.setRange((int)minWidth, (int)maxWidth);
			widthSelector.setValue((int)width);
			
			heightSelector.setRange((int)minHeight, (int)maxHeight);
			heightSelector.setValue((int)height);
			
			BoundsStyle boundsStyle = (BoundsStyle)data;
			boundsStyle.setWidth(width);
			boundsStyle.setHeight(height);
		}
		
		if (null == previewView) return;
		previewView.invalidate();
	}
}
