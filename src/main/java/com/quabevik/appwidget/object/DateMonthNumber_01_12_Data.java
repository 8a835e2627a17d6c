/*
 * Renders the current month as a two-digit number, 01 to 12, between a user-set header and footer,
 * and saves or restores those strings as XML. draw builds the text and then lets the superclass do
 * the drawing. putToXmlSerializer nests the superclass's XML part inside an element named by TAG,
 * and updateFromXmlPullParser reads that same layout back, handing the nested part to the
 * superclass.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

public class DateMonthNumber_01_12_Data extends TextData implements HeaderFooterText{
	
	/**
	 * Simple name of the direct superclass, taken by reflection; elements with this name are
	 * passed to the superclass while parsing.
	 */
	private static final String SUPER_TAG = DateMonthNumber_01_12_Data.class.getSuperclass().getSimpleName();
	private static final boolean DEBUG = false;
	
	public static final String TAG = "DateMonthNumber_01_12_Data";
	private String header = "";
	private String footer = "";

	@Override
	public void deleteResource() {
		super.deleteResource();
	}

	@Override
	public void draw(Canvas canvas, boolean isPreview) {
		final Calendar cal;
		
		// The fixed calendar in Const keeps previews stable; live drawing uses the current time.
		if (isPreview) {
			cal = Const.CALENDAR_FOR_PREVIEW;
		} else {
			cal = Calendar.getInstance();
		}
		
		// Calendar.MONTH counts from 0, so +1 gives 1 to 12; %02d pads one digit with a zero, so
		// MONTH 2 gives "03" and MONTH 11 gives "12". Locale.US keeps the digits ASCII.
		setText(header +
	        String.format(Locale.US, "%02d", cal.get(Calendar.MONTH)+1) + footer);
		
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
		setName(R.string.date, R.string.month);
	}
	
	@Override
	public void putToXmlSerializer(ConfigFileData configFileData)
			throws IOException {
		
		XmlSerializer xmlSerializer = configFileData.getXmlSerializer();

		xmlSerializer.startTag("", TAG);
		xmlSerializer.attribute("", "header", header);
		xmlSerializer.attribute("", "footer", footer);
		
		// Clears the text built by draw before the superclass writes its part, which sits inside
		// this element since the end tag follows it.
		setText("");
		
		super.putToXmlSerializer(configFileData);

		xmlSerializer.endTag("", TAG);
	}
	
	@Override
	public void setFooter(String s) {
		// Reference comparison only; an equal but distinct string is assigned anyway, with the
		// same outcome.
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

		// Any exception stops reading without notice, keeping whatever header or footer was
		// already set.
		try {
			// Reads from the parser's current event until this class's own end tag, where the
			// parser is left; unknown attributes are ignored.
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
						// The superclass consumes its nested element from the same parser.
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
