/*
 * Holds one shared Calendar, set once to a fixed day, for preview drawing.
 */
package com.quabevik.appwidget.object;

import java.util.Calendar;

class Const {

	public static final Calendar CALENDAR_FOR_PREVIEW;
	
	static {
		CALENDAR_FOR_PREVIEW = Calendar.getInstance();
		CALENDAR_FOR_PREVIEW.set(2025, Calendar.SEPTEMBER, 3);
	}

	public Const() {}
}
