/*
 * A text element that shows the current week of the year as a word taken from the numbers string
 * array, between an editable header and footer. The text is rebuilt on each draw. Saving writes
 * header and footer as attributes of an element named after this class, clears the text and nests
 * the superclass element; parsing reads the attributes back and hands the nested element to
 * TextData.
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

public class DateWeekOfYearTextData extends TextData implements EditableHeaderFooter {
    
    private static final boolean DEBUG = false;
    public static final String TAG = DateWeekOfYearTextData.class.getSimpleName();

	/**
	 * Superclass simple name, used to recognise the nested TextData element while parsing.
	 */
	private static final String SUPER_TAG = DateWeekOfYearTextData.class.getSuperclass().getSimpleName();

	private String header = "", footer = "";
	
	private String[] weekOfYearsString;

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		setName(context.getString(R.string.date_week_of_year_text));
		
		// Loaded in initialize, so draw needs initialize to have run first.
		weekOfYearsString = context.getResources().getStringArray(R.array.numbers);
	}

	@Override
	public void draw(Canvas canvas, boolean isSelected) {
	    Calendar c = Calendar.getInstance();
		int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
		
		// The array is indexed by the raw week number, so week 1 reads entry 1 and entry 0 is
		// never used; the array needs an entry for every week the calendar can return, up to 53.
		setText(header + weekOfYearsString[weekOfYear] + footer);
		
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
							// Only the header and footer attributes are read; others are ignored,
							// and a missing one keeps its current value, empty by default.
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
							// Parsing stops at this class's end tag; any exception in the loop
							// ends it silently, keeping what was read so far.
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
		
		// Attributes must be written straight after startTag, before the superclass writes its
		// nested element.
		xmlSerializer.attribute("", "header", header);
		xmlSerializer.attribute("", "footer", footer);

		// The text is cleared before saving because draw rebuilds it from the date; it stays empty
		// until the next draw.
		setText("");
		
		super.putToXmlSerializer(configFileData);
		
		xmlSerializer.endTag("", TAG);
	}

	@Override
	public void setHeader(String str) {
		// Stores the given reference, including null; a null header would then draw as "null".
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
