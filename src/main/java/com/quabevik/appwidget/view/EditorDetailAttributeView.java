/*
 * Hosts a tab bar and three attribute panels, shows at most one panel at a time, and picks that
 * panel from the runtime type of the widget's focused object. The panels live in fields of the
 * ATTRIBUTE_TYPE constants, so all instances of this view share them: onFinishInflate fills them,
 * detaching clears the ones this instance owns, and attaching looks up any that are null.
 * bindWidgetData must run before reset does anything. reset rebuilds the tabs only when the
 * focused object changes, then always resets the visible panel; selectTab maps a tab position to a
 * panel and switches to it through setFcous.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.DateDayNumber_01_31_Data;
import com.quabevik.appwidget.object.DateDayNumber_1_31_Data;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongData;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongLocaleData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortLocaleData;
import com.quabevik.appwidget.object.DateDayOrdinalData;
import com.quabevik.appwidget.object.DateDayTextData;
import com.quabevik.appwidget.object.DateMonthNumber_01_12_Data;
import com.quabevik.appwidget.object.DateMonthNumber_0_12_Data;
import com.quabevik.appwidget.object.DateMonthTextLongData;
import com.quabevik.appwidget.object.DateMonthTextShortData;
import com.quabevik.appwidget.object.DateTimeSetData;
import com.quabevik.appwidget.object.DateYearNumber_00_99_Data;
import com.quabevik.appwidget.object.DateYearNumber_1900_2100_Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_24Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_24Data;
import com.quabevik.appwidget.object.DigitalClockHourTextData;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_00_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_0_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteTextData;
import com.quabevik.appwidget.object.DigitalClockSetData;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailAttributeView extends RelativeLayout implements FocusableWidgetView {

	public SubTabView tabView;
	/**
	 * Starts empty, so the first reset that finds a matching object always sees a count change and
	 * builds the adapter.
	 */
	public String[] tabTexts = new String[] {};

	public WidgetData widgetData;
	public AbsObjectData focusData;

	/**
	 * Filled by reset with at most one entry, because its type checks form one if/else chain; the
	 * other slots stay null and only the first typeCount entries are read.
	 */
	public ATTRIBUTE_TYPE[] attributeTypes;

	/**
	 * The panel that is currently visible, or null before any tab was chosen; setFcous keeps it in
	 * step with panel visibility.
	 */
	public ATTRIBUTE_TYPE focusedType;

	public EditorDetailAttributeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		tabView = (SubTabView)findViewById(R.id.attributeTab);
		tabView.setOnTabClickListener(new ActionDispatcher(this, 5));

		// Each panel starts hidden and only setFcous makes one visible; the assignment replaces
		// whatever another instance stored in the shared constant.
		ATTRIBUTE_TYPE.ATTRIBUTE_IMAGESELECT.view = (FocusableWidgetView)findViewById(R.id.attributeImage);
		ATTRIBUTE_TYPE.ATTRIBUTE_IMAGESELECT.view.setVisibility(View.GONE);

		ATTRIBUTE_TYPE.ATTRIBUTE_DATE_TYPESELECT.view = (FocusableWidgetView)findViewById(R.id.attributeDateType);
		ATTRIBUTE_TYPE.ATTRIBUTE_DATE_TYPESELECT.view.setVisibility(View.GONE);

		ATTRIBUTE_TYPE.ATTRIBUTE_CLOCK_TYPESELECT.view = (FocusableWidgetView)findViewById(R.id.attributeClockType);
		ATTRIBUTE_TYPE.ATTRIBUTE_CLOCK_TYPESELECT.view.setVisibility(View.GONE);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores panel references released when this view was last detached.
		for(ATTRIBUTE_TYPE type : ATTRIBUTE_TYPE.values()) {
			// Fills only empty slots, so panels that another attached instance stored stay in
			// place.
			if(type.view == null) {
				type.view = (FocusableWidgetView)findViewById(panelId(type));
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the enum references that still point at this view's panels.
		for(ATTRIBUTE_TYPE type : ATTRIBUTE_TYPE.values()) {
			// The identity check against this instance's own panel keeps a detach from clearing
			// panels that another instance still uses.
			if(type.view != null && type.view == findViewById(panelId(type))) {
				type.view = null;
			}
		}
	}

	/**
	 * The default arm serves ATTRIBUTE_CLOCK_TYPESELECT, the only constant left after the two
	 * explicit cases.
	 */
	private int panelId(ATTRIBUTE_TYPE type) {
		switch(type) {
			case ATTRIBUTE_IMAGESELECT: return R.id.attributeImage;
			case ATTRIBUTE_DATE_TYPESELECT: return R.id.attributeDateType;
			default: return R.id.attributeClockType;
		}
	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView canvas) {

		this.widgetData = widgetData;
		// Hidden panels are bound too, so each one is ready when setFcous shows it; the shared
		// view fields must already be set by inflation or attach.
		ATTRIBUTE_TYPE.ATTRIBUTE_IMAGESELECT.view.bindWidgetData(widgetData, canvas);
		ATTRIBUTE_TYPE.ATTRIBUTE_DATE_TYPESELECT.view.bindWidgetData(widgetData, canvas);
		ATTRIBUTE_TYPE.ATTRIBUTE_CLOCK_TYPESELECT.view.bindWidgetData(widgetData, canvas);
	}

	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
		ATTRIBUTE_TYPE.ATTRIBUTE_IMAGESELECT.view.setOnChangeFocusWidgetDataListener(listener);
		ATTRIBUTE_TYPE.ATTRIBUTE_DATE_TYPESELECT.view.setOnChangeFocusWidgetDataListener(listener);
		ATTRIBUTE_TYPE.ATTRIBUTE_CLOCK_TYPESELECT.view.setOnChangeFocusWidgetDataListener(listener);
	}

	/**
	 * position indexes attributeTypes directly, so it must be below the tab count built by the
	 * last reset.
	 */
	public static void selectTab(final EditorDetailAttributeView view, @SuppressWarnings("unused") SubTabBar tab, int position) {

		ATTRIBUTE_TYPE attributeType = view.attributeTypes[position];
		view.setFcous(attributeType);
	}

	private void setFcous(ATTRIBUTE_TYPE type) {

		ATTRIBUTE_TYPE prevType = focusedType;
		// Choosing the panel that is already visible does nothing and skips the reset below.
		if(prevType == type) return;

		if(prevType != null) {
			prevType.view.setVisibility(View.GONE);
		}

		focusedType = type;

		if(type != null) {
			type.view.setVisibility(View.VISIBLE);
		}

		// When called from inside reset, this.focusData already matches, so the nested reset skips
		// the rebuild and only resets the shown panel, which prevents looping.
		reset();
	}

	@Override
	public void reset() {

		if(widgetData == null) return;

		AbsObjectData focusData = widgetData.getFocusData();
		// The rebuild runs only for a different object instance; the same object keeps its tabs
		// and panel.
		if(this.focusData != focusData) {

			// Stored before setFcous can be called below, so the nested reset that setFcous
			// triggers sees no change.
			this.focusData = focusData;
			boolean needFocus = true;
			// Replaced on every focus change, even when no type matches; then typeCount stays 0
			// and the tab bar and focused panel are left as they were.
			attributeTypes = new ATTRIBUTE_TYPE[3];

			int typeCount = 0;
			// Example: ImageData gives the image panel, DateTimeSetData the date panel, and a
			// clock set or a single field such as DateMonthTextShortData the clock panel.
			if(focusData instanceof ImageData) {
				attributeTypes[typeCount++] = ATTRIBUTE_TYPE.ATTRIBUTE_IMAGESELECT;
			} else if(focusData instanceof DateTimeSetData) {
				attributeTypes[typeCount++] = ATTRIBUTE_TYPE.ATTRIBUTE_DATE_TYPESELECT;
			} else if(focusData instanceof DigitalClockSetData
					|| focusData instanceof DigitalClockMinuteTextData
					|| focusData instanceof DigitalClockMinuteNumber_0_60_Data
					|| focusData instanceof DigitalClockMinuteNumber_00_60_Data
					|| focusData instanceof DigitalClockHourTextData
					|| focusData instanceof DigitalClockHourNumber_0_24Data
					|| focusData instanceof DigitalClockHourNumber_00_24Data
					|| focusData instanceof DigitalClockHourNumber_0_12Data
					|| focusData instanceof DigitalClockHourNumber_00_12Data
					|| focusData instanceof DateYearNumber_00_99_Data
					|| focusData instanceof DateYearNumber_1900_2100_Data
					|| focusData instanceof DateMonthNumber_0_12_Data
					|| focusData instanceof DateMonthNumber_01_12_Data
					|| focusData instanceof DateMonthTextLongData
					|| focusData instanceof DateMonthTextShortData
					|| focusData instanceof DateDayOrdinalData
					|| focusData instanceof DateDayNumber_1_31_Data
					|| focusData instanceof DateDayNumber_01_31_Data
					|| focusData instanceof DateDayOfWeekTextLongData
					|| focusData instanceof DateDayOfWeekTextLongLocaleData
					|| focusData instanceof DateDayOfWeekTextShortData
					|| focusData instanceof DateDayOfWeekTextShortLocaleData
					|| focusData instanceof DateDayTextData) {
				attributeTypes[typeCount++] = ATTRIBUTE_TYPE.ATTRIBUTE_CLOCK_TYPESELECT;
			}

			if(typeCount != 0) {
				String[] newTabTexts = new String[typeCount];
				for(int i = 0; i < typeCount; i++) {
					newTabTexts[i] = attributeTypes[i].getText(getContext());
				}

				// Rebuilds the adapter when the tab count differs from the current tabs or
				// isSameTabs reports a mismatch.
				if(typeCount != tabTexts.length || !isSameTabs(newTabTexts, attributeTypes)) {
					tabTexts = newTabTexts;
					tabView.setAdapter(new SubTabBar.TabAdapter(getContext(), tabTexts));

					// If the visible panel is still among the new tabs, only the highlight moves;
					// otherwise the first tab is shown.
					if(focusedType != null) {
						for(int i = 0; i < typeCount; i++) {
							if(focusedType.equals(attributeTypes[i])) {
								tabView.setFocus(i);
								needFocus = false;
								break;
							}
						}

						if(needFocus) {
							// setFcous shows the first panel and runs a nested reset before the
							// highlight moves to tab 0.
							setFcous(attributeTypes[0]);
							tabView.setFocus(0);
						}
					} else {
						setFcous(attributeTypes[0]);
						tabView.setFocus(0);
					}

					tabView.setVisibility(View.VISIBLE);
				}
			}

		}

		// Runs on every call, even when the focused object did not change, so the visible panel
		// rereads its values.
		if(this.focusedType != null) {
			this.focusedType.view.reset();
		}
	}

	private boolean isSameTabs(String[] texts, ATTRIBUTE_TYPE[] types) {
		int count = texts.length;
		for(int i = 0; i < count; i++) {
			if(!texts[i].equals(types[i])) return false;
		}
		return true;
	}

	/**
	 * Each constant pairs one attribute panel with its tab title; the panel reference can be
	 * reassigned and is shared by every instance.
	 */
	public enum ATTRIBUTE_TYPE {
		ATTRIBUTE_IMAGESELECT(R.string.edit),
		/**
		 * The date and clock panels use the same title resource.
		 */
		ATTRIBUTE_DATE_TYPESELECT(R.string.attribute_text),
		ATTRIBUTE_CLOCK_TYPESELECT(R.string.attribute_text);

		public FocusableWidgetView view;
		public final int textResId;

        private ATTRIBUTE_TYPE(int textResId) {
			this.textResId = textResId;
		}

		private String getText(Context context) {
        	return context.getString(textResId);
		}
	}
}
