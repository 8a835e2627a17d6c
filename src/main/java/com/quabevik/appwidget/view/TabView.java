/*
 * A horizontal tab bar: setAdapter adds one child per adapter item, all sharing width by equal
 * weight, and a click focuses that tab, marks it selected and tells the OnTabClickListener. After
 * the children draw, dispatchDraw paints a focus bar along the bottom of the focused tab. The bar
 * is centred and as wide as the tab's text plus padding, but never narrower than a minimum width.
 * Children must be TextViews, because setFocus and dispatchDraw cast them.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevik.appwidget.R;

import junit.framework.Assert;

public class TabView extends LinearLayout implements View.OnClickListener {
	private TabAdapter adapter;
	
	/**
	 * -1 means no tab is focused; dispatchDraw then draws the bar under tab 0.
	 */
	private int focusItemPosition = -1;
	private int focusRscId = R.drawable.sub_tab_focus;
	private Drawable focusDrawable;
	private float focusWidth;
	protected float focusHeight;
	private float focusLeft = 0;
	private float focusTop = 0;
	private float focusMinSize;
	private float focusPlusSize;
	protected LinearLayout.LayoutParams itemLp;
	private OnTabClickListener listener;
	
	public TabView(Context context) {
		super(context);
		init();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		itemLp.weight = 1;
		focusDrawable = getResources().getDrawable(focusRscId);
		focusMinSize = getResources().getDimension(R.dimen.sub_tab_focus_min);
		focusPlusSize = getResources().getDimension(R.dimen.sub_tab_focus_plus);
		focusHeight = getResources().getDimension(R.dimen.tab_focus_height);
		
		focusWidth = focusMinSize;
	}
	
	public void setAdapter(TabAdapter adapter) {
		// A null adapter fails this junit assertion before any view is removed.
		Assert.assertNotNull(adapter);
		this.removeAllViews();
		this.adapter = adapter;
		int count = adapter.getCount();
		for(int i = 0; i < count; i++) {
			View view = adapter.getView(i, null, this);
			view.setLayoutParams(itemLp);
			view.setOnClickListener(this);
			this.addView(view);
		}
		// A focus still below the new count is kept across adapters, -1 included; a focus at or
		// past the new count resets to 0.
		if(focusItemPosition >= count) {
			setFocus(0);
		} else {
			setFocus(focusItemPosition);
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Children are added in adapter order, so the child index is the tab position.
		int postion = indexOfChild(v);
		setFocus(postion);
		if(listener != null)
			listener.onClick(this, postion);
	}
	
	public void setFocus(int position) {
		focusItemPosition = position;
		int count = getChildCount();
		for(int i = 0; i < count; i++) {
			TextView v = (TextView)getChildAt(i);
			if(v != null)
				v.setSelected( focusItemPosition == i);
		}
		invalidate();
	}

	
	public static interface OnTabClickListener {
		void onClick(TabView tab, int position);
	}
	
	public static class TabAdapter extends ArrayAdapter<String> {

		public TabAdapter(Context context, String[] items) {
			super(context, R.layout.sub_tab_item, items);
		}

		public TabAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView)super.getView(position, convertView, parent);
			view.setTag(getItem(position));
			return view;
		}
	}
	
	public int getFocusPosition() {
		return focusItemPosition;
	}
	private void getMeasureItemText(TextView tv) {
		String title = tv.getText().toString();
		// For example, text measuring 30 with padding 20 against a minimum of 40 gives a width of
		// 50; a tab at x 100 that is 120 wide puts the bar at 100 + (120 - 50) / 2 = 135.
		focusWidth = Math.max(focusMinSize, tv.getPaint().measureText(title) + focusPlusSize);
		focusLeft = tv.getX() + (tv.getWidth() - focusWidth)/2;
		// The bar sits flush with the tab's bottom edge.
		focusTop = tv.getHeight() - focusHeight;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if(adapter != null && getChildCount() > 0) {
			int focus = focusItemPosition == -1? 0 : focusItemPosition;
			getMeasureItemText((TextView)getChildAt(focus));
			focusDrawable.setBounds((int)focusLeft, (int)focusTop, (int)(focusLeft+focusWidth), (int)(focusTop+focusHeight));
			focusDrawable.draw(canvas);
		}
	}
}
