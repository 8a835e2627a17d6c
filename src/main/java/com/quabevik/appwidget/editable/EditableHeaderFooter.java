/*
 * Contract for an object that holds an editable header string and footer string.
 */
package com.quabevik.appwidget.editable;

public interface EditableHeaderFooter {

	void setHeader(String str);

	String getHeader();

	void setFooter(String str);

	String getFooter();
}
