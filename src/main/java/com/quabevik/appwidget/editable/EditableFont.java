/*
 * Contract for an object whose text font, font color and letter-case mode can be edited.
 */
package com.quabevik.appwidget.editable;

import com.quabevik.appwidget.font.FontEntry;

public interface EditableFont {

	/**
	 * Case modes meant for setStringCaseType, numbered 0 to 3; the int parameter itself is not
	 * limited to these.
	 */
	public static final int STRING_CASE_TYPE_NONE = 0;
	public static final int STRING_CASE_TYPE_FIRST_UPPER = 1;
	public static final int STRING_CASE_TYPE_LOWER = 2;
	public static final int STRING_CASE_TYPE_UPPER = 3;
	
	void setFont(FontEntry font);
	
	FontEntry getFont();
	
	void setStringCaseType(int type);
	
	int getStringCaseType();
	
	void setFontColor(int color);
	
	int getFontColor();
}
