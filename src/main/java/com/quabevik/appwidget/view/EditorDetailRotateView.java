/*
 * Hosts rotation-related sub-panels behind a tab bar and shows one at a time. Each ROTATE_TYPE
 * constant holds its panel view, which onFinishInflate finds and hides. reset builds the tab list
 * for the focused object, keeps or switches the shown panel, then resets that panel. Tab clicks
 * arrive through onTabSelected, which maps the position into rotateTypes. Enum constants are
 * singletons, so their view fields are shared by every instance, and the attach and detach hooks
 * park and restore them.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.room.c_2;

public class EditorDetailRotateView extends RelativeLayout implements FocusableWidgetView{
	public enum ROTATE_TYPE {
		ROTATE_SUB_ROTATE(R.string.edit_rotate_title), ROTATE_SUB_REVERSE(R.string.edit_reverse_title),
		ROTATE_ANCHOR(R.string.edit_anchor_title);
		
		public final int textResId;

		ROTATE_TYPE(int textResId) {
			this.textResId = textResId;
		}
		
		private String getText(Context context) {
			return context.getString(textResId);
		}

		/**
		 * Held per constant, so the most recently inflated instance's panels overwrite any earlier
		 * ones.
		 */
		public FocusableWidgetView view;
	}

	public ROTATE_TYPE[] rotateTypes;
	public SubTabView tabView;
	public ROTATE_TYPE currentType;
	/**
	 * Indexed by ordinal; holds the panels taken off the enum while this view is detached from its
	 * window.
	 */
	private final FocusableWidgetView[] detachedPanels = new FocusableWidgetView[ROTATE_TYPE.values().length];
	public String[] tabTitles = new String[0];
	public AbsObjectData focusData;
	public WidgetData widgetData;
	
	public EditorDetailRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		tabView = (SubTabView)findViewById(R.id.rotateTab);
		tabView.setOnTabClickListener(new c_2(this, 9));
		
		ROTATE_TYPE.ROTATE_SUB_ROTATE.view = (FocusableWidgetView)findViewById(R.id.rotateSubRotate);
		ROTATE_TYPE.ROTATE_SUB_ROTATE.view.setVisibility(View.GONE);
		ROTATE_TYPE.ROTATE_SUB_REVERSE.view = (FocusableWidgetView)findViewById(R.id.rotateSubReverse);
		ROTATE_TYPE.ROTATE_SUB_REVERSE.view.setVisibility(View.GONE);
		ROTATE_TYPE.ROTATE_ANCHOR.view = (FocusableWidgetView)findViewById(R.id.rotateAnchor);
		ROTATE_TYPE.ROTATE_ANCHOR.view.setVisibility(View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		for (ROTATE_TYPE type : ROTATE_TYPE.values()) {
			if (detachedPanels[type.ordinal()] != null) {
				type.view = detachedPanels[type.ordinal()];
				detachedPanels[type.ordinal()] = null;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		for (ROTATE_TYPE type : ROTATE_TYPE.values()) {
			// Only panels still found in this view's own hierarchy are parked, which leaves panels
			// belonging to another instance alone.
			if (type.view != null && findViewById(((View) type.view).getId()) == type.view) {
				detachedPanels[type.ordinal()] = type.view;
				type.view = null;
			}
		}
		super.onDetachedFromWindow();
	}
	
	private void setFcous(ROTATE_TYPE focus){
		if(currentType == focus) return;
		if(currentType != null)
			currentType.view.setVisibility(View.GONE);
		currentType = focus;
		if(currentType != null){
			currentType.view.setVisibility(View.VISIBLE);
		}
		// When reached from reset, focusData is already stored, so this nested call skips the
		// rebuild and only resets the new panel.
		reset();
	}
	
	@Override
	public void reset() {
		if(widgetData == null) return;

		AbsObjectData focusData = widgetData.getFocusData();
		if(this.focusData != focusData){
			this.focusData = focusData;
			int size = 0;
			// Tabs are rotate, then reverse only for ImageData, then anchor; size ends at 3 or 2,
			// and the array's last slot stays null for non-images.
			rotateTypes = new ROTATE_TYPE[3];
			rotateTypes[size++] = ROTATE_TYPE.ROTATE_SUB_ROTATE;
			if(focusData instanceof ImageData)
				rotateTypes[size++] = ROTATE_TYPE.ROTATE_SUB_REVERSE;
			rotateTypes[size++] = ROTATE_TYPE.ROTATE_ANCHOR;

			String[] tabTitles = new String[size];
			for (int i = 0; i < size; i++) {
				tabTitles[i] = rotateTypes[i].getText(getContext());
			}

			// compare to optimize
			boolean changed = true;
			// The adapter is replaced only when the titles differ, so moving between two non-image
			// objects keeps the tab bar as it is.
			if (size == this.tabTitles.length) {
				changed = false;
				for (int i = 0; i < size; i++) {
					if (!tabTitles[i].equals(this.tabTitles[i])) {
						changed = true;
						break;
					}
				}
			}

			if (changed) {
				this.tabTitles = tabTitles;
				tabView.setAdapter(new SubTabBar.TabAdapter(getContext(), tabTitles));
				if (currentType != null) {
					boolean useDefault = true;
					for (int i = 0; i < size; i++) {
						// Example: with the reverse tab shown, focusing a non-image object drops
						// reverse, no match is found and the first tab is chosen; an anchor tab
						// stays selected but its index moves from 2 to 1.
						if (currentType.equals(rotateTypes[i])) {
							tabView.setFocus(i);
							useDefault = false;
							break;
						}
					}
					if (useDefault) {
						setFcous(rotateTypes[0]);
						tabView.setFocus(0);
					}
				} else {
					setFcous(rotateTypes[0]);	
					tabView.setFocus(0);
				}
			}
		}
		if(currentType != null){
			currentType.view.reset();
		}
	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView editorCanvas) {
		this.widgetData = widgetData;
		ROTATE_TYPE.ROTATE_SUB_ROTATE.view.bindWidgetData(widgetData, editorCanvas);
		ROTATE_TYPE.ROTATE_SUB_REVERSE.view.bindWidgetData(widgetData, editorCanvas);
		ROTATE_TYPE.ROTATE_ANCHOR.view.bindWidgetData(widgetData, editorCanvas);
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
	}
	
	public static void onTabSelected(EditorDetailRotateView view, SubTabBar tab, int position) {
		view.setFcous(view.rotateTypes[position]);
	}
}
