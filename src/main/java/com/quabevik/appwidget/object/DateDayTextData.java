/*
 * Renders the current day of the month as a word taken from a string array resource, placed
 * between a user-set header and footer, and saves or restores those two strings as XML. initialize
 * must run before draw, because it loads the array that draw indexes. draw builds the text and
 * passes drawing to the superclass. putToXmlSerializer and updateFromXmlPullParser each wrap the
 * superclass's own XML part inside an element named by TAG, so that state is written and read
 * together with this element.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

public class DateDayTextData extends TextData implements HeaderFooterText{
	
	public static final String TAG = "DateDayTextData";
	/**
	 * Simple name of the direct superclass, found by reflection so it follows the extends clause;
	 * the parser hands any element with this name to the superclass.
	 */
	private static final String SUPER_TAG = DateDayTextData.class.getSuperclass().getSimpleName();
	private static final boolean DEBUG = false;
	
	private String header = "";
	private String footer = "";
	/**
	 * Filled only by initialize; entry i holds the text for day i+1, so the array needs at least
	 * 31 entries.
	 */
	private String[] dayString;
	
	@Override
	public void deleteResource() {
		super.deleteResource();
	}
	
	@Override
	public void draw(Canvas canvas, boolean isPreview) {
		final Calendar cal;
		
		// Previews use the fixed calendar in Const, so the preview looks the same each time; live
		// drawing uses the current time.
		if (isPreview) {
			cal = Const.CALENDAR_FOR_PREVIEW;
		} else {
			cal = Calendar.getInstance();
		}
		
		// DAY_OF_MONTH starts at 1, hence the -1: the 1st reads index 0 and the 31st reads index
		// 30.
		setText(header +
	        dayString[cal.get(Calendar.DAY_OF_MONTH)-1] + footer);
		
		super.draw(canvas, isPreview);
	}
	
	@Override
	public String getFooter() {
		return footer;
	}

	@Override
	public String getHeader() {
		return header;
	}
	
	@Override
	public void initialize(Context context) {
		super.initialize(context);
		setName(R.string.date, R.string.day);
		
		Resources res = context.getResources();
		// Read through Resources, so the words follow the app's current resource configuration.
		dayString = res.getStringArray(R.array.days);
	}
	
	@Override
	public void putToXmlSerializer(ConfigFileData configFileData)
			throws IOException {
		
		XmlSerializer xmlSerializer = configFileData.getXmlSerializer();

		xmlSerializer.startTag("", TAG);
		xmlSerializer.attribute("", "header", header);
		xmlSerializer.attribute("", "footer", footer);
		
		// Clears the text built by draw before the superclass writes its part, which lands inside
		// this element because the end tag is written after it.
		setText("");
		
		super.putToXmlSerializer(configFileData);
		
		xmlSerializer.endTag("", TAG);
	}
	
	@Override
	public void setFooter(String s) {
		// The != compares references, so an equal but distinct string is still assigned, with the
		// same result.
		if (footer != s) {
			footer = s;
		}
		
	}

	@Override
	public void setHeader(String s) {
		if (header != s) {
			header = s;
		}
		
	}
	
	@Override
	public void updateFromXmlPullParser(ConfigFileData configFileData) {
		XmlPullParser xmlPullParser = configFileData.getXmlParser();

		// Any exception ends the read silently; header or footer values set before it stay in
		// place.
		try {
			// Continues from the parser's current event and stops on this class's own end tag,
			// leaving the parser there; attributes other than header and footer are skipped.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					if(tagName.equals(TAG)) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; ++i) {
						  String name = xmlPullParser.getAttributeName(i); // get attribute name
						  String value = xmlPullParser.getAttributeValue(i); //get attribute value
						  if (name.equals("header")) {
							  setHeader(String.valueOf(value));
						  } else if(name.equals("footer")) {
							  setFooter(String.valueOf(value));
						  }
						}
					} else if (tagName.equals(SUPER_TAG)) {
						// The superclass reads its nested element from the same parser and moves
						// it forward.
						super.updateFromXmlPullParser(configFileData);
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					if (tagName.equals(TAG)) {
						return;
					}
			    	break;
				}
			    eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			
		}
	}
}
