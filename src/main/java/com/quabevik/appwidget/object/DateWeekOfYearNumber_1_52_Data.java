/*
 * A text element that shows the current week of the year as a plain number, without padding,
 * between an editable header and footer. The text is rebuilt on each draw. Saving writes header
 * and footer as attributes of an element named after this class, clears the text and nests the
 * superclass element; parsing reads the attributes back and passes the nested element to TextData.
 */
package com.quabevik.appwidget.object;

import java.io.IOException;
import android.content.Context;
import android.graphics.Canvas;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.editable.EditableHeaderFooter;
import com.quabevik.appwidget.model.ConfigFileData;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DateWeekOfYearNumber_1_52_Data extends TextData implements EditableHeaderFooter {
    
    private static final boolean DEBUG = false;
    public static final String TAG = DateWeekOfYearNumber_1_52_Data.class.getSimpleName();

	/**
	 * Superclass simple name, used to recognise the nested TextData element while parsing.
	 */
	private static final String SUPER_TAG = DateWeekOfYearNumber_1_52_Data.class.getSuperclass().getSimpleName();

	private String header = "", footer = "";

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		setName(context.getString(R.string.data_week_of_year_number_short));
	}

	@Override
	public void draw(Canvas canvas, boolean isSelected) {
		int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		
		// No padding is added: week 5 gives "5" and week 12 gives "12", so the text width changes
		// between one-digit and two-digit weeks.
		String strOfWeekOfYear = String.valueOf(weekOfYear);
		
		// With header "Week " and footer "." in week 5 the text is "Week 5."; a null header or
		// footer would print as "null".
		setText(header + strOfWeekOfYear + footer);

		super.draw(canvas, isSelected);
	}

	@Override
	public void deleteResorce() {
		super.deleteResorce();
	}

	@Override
	public void updateFromXmlPullParser(ConfigFileData configFileData) {
		XmlPullParser xmlPullParser = configFileData.getXmlParser();
		
			try{
				int event = xmlPullParser.getEventType();
				while (event != xmlPullParser.END_DOCUMENT) {
					String name = xmlPullParser.getName();
					switch (event) {
					case XmlPullParser.START_TAG:
						if (name.equals(TAG)) {
							// Reads only the header and footer attributes; any other attribute is
							// ignored, and a missing one keeps its current value.
							int attrCount = xmlPullParser.getAttributeCount();
							for( int index = 0; index < attrCount; ++index ) {
								String key = xmlPullParser.getAttributeName(index);
								String value = xmlPullParser.getAttributeValue(index);
								if(key.equals("header")) {
									setHeader(String.valueOf(value));
								}
								else if(key.equals("footer")) {
									setFooter(String.valueOf(value));
								}
							}
						} else if( name.equals(SUPER_TAG) ) {
							super.updateFromXmlPullParser(configFileData);
						}
						
						break;

					case XmlPullParser.END_TAG:
						if (name.equals(TAG)) {
							// Parsing stops at this class's end tag; an exception anywhere in the
							// loop ends it silently with what was read so far.
							return;
						}
						
						break;
					}
					event = xmlPullParser.next();
				}
			} catch(Exception e) {
				
			}
	}

	@Override
	public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
		XmlSerializer xmlSerializer = configFileData.getXmlSerializer();
		
		xmlSerializer.startTag("", TAG);
		
		// Attributes must follow startTag directly, before the superclass writes its nested
		// element.
		xmlSerializer.attribute("", "header", header);
		xmlSerializer.attribute("", "footer", footer);
		
		// The date-derived text is cleared so it is not saved; draw rebuilds it.
		setText("");
		
		super.putToXmlSerializer(configFileData);
		
		xmlSerializer.endTag("", TAG);
	}

	@Override
	public void setHeader(String str) {
		// Stores the given reference, including null.
		if(header != str) header = str;
	}

	@Override
	public String getHeader() {
		return header;
	}

	@Override
	public void setFooter(String str) {
		if(footer != str) footer = str;
	}

	@Override
	public String getFooter() {
		return footer;
	}
}
