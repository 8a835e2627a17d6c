/*
 * Shows the current calendar year as text from a long-form string array, wrapped in a header and
 * footer the user can edit, and saves those two strings to XML. `initialize` loads the display
 * name and the year array. It must run before `draw`, which rebuilds the text on every call. On
 * load, `updateFromXmlPullParser` reads this class's own tag and hands a nested superclass tag to
 * the superclass. On save, `putToXmlSerializer` writes the header and footer, then clears the text
 * before the superclass writes its part, so the generated year is never persisted.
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

public class DateYearTextLongData extends TextData implements EditableHeaderFooter {
	private static final boolean DEBUG = false;
	public static final String TAG = DateYearTextLongData.class.getSimpleName();
	private static final String SUPER_TAG = DateYearTextLongData.class.getSuperclass().getSimpleName();
	
	private String[] yearsString;
	private String header = "";
	private String footer = "";
	
	@Override
	public void initialize(Context context) {
		super.initialize(context);
		
		setName(context.getString(R.string.year_text_long));
		yearsString = context.getResources().getStringArray(R.array.years_long);
	}
	
	@Override
	public void draw(Canvas canvas, boolean isSelected) {
		Calendar calendar= Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// The index is the year minus 1900, so 1900 reads entry 0 and 1901 reads entry 1; the
		// array needs an entry for every year up to the current one.
		setText(header + yearsString[currentYear-1900] + footer);

		super.draw(canvas, isSelected);
	}	
	
	@Override
	public void deleteResorce(){
		super.deleteResorce();
	}	
	
	@Override
	public void updateFromXmlPullParser(ConfigFileData configFileData)
	{
		XmlPullParser parser = configFileData.getXmlParser();
    	
    	try {
    		boolean parsing = true;
    		// The loop ends at the end of the document or at this class's own closing tag.
    		while(parsing) {
    			int event= parser.getEventType();
    			switch(event) {
    				case XmlPullParser.END_DOCUMENT:
    					parsing = false;
    					break;
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					String startTagName = parser.getName();
    					if(startTagName.equals(TAG)){
    						for(int i=0;i< parser.getAttributeCount();i++){
    							String attributeName= parser.getAttributeName(i);
    							String attributeValue= parser.getAttributeValue(i);    							
    							
    							if(attributeName.equals("header")){
    								setHeader(String.valueOf(attributeValue));
    							}else if(attributeName.equals("footer")){
    								setFooter(String.valueOf(attributeValue));
    							}
    						}
    					}else if(startTagName.equals(SUPER_TAG)){
    						// The superclass consumes its own nested element, and the loop then
    						// continues from where the parser was left.
    						super.updateFromXmlPullParser(configFileData);
    					}
    					break;
    				case XmlPullParser.END_TAG:
    					String endTagName = parser.getName();
    					if(endTagName.equals(TAG)){
    						parsing = false;
    					}
    					break;
    			}
    			// The parser is not advanced once parsing stops, so the caller finds it still on
    			// this class's end tag.
    			if(parsing){
    				parser.next();
    			}
    		}
    	} catch(Exception ignore) {}		
	}	
	
	@Override
	public void putToXmlSerializer(ConfigFileData configFileData)
			throws IOException {
		XmlSerializer serializer = configFileData.getXmlSerializer();
		
		serializer.startTag("", TAG);
		serializer.attribute("", "header", header);
		serializer.attribute("", "footer", footer);
		
		// Clearing the text keeps the year string out of the superclass output; `draw` regenerates
		// it from the current date.
		setText("");
		super.putToXmlSerializer(configFileData);
		serializer.endTag("", TAG);
	}
	

	@Override
	public void setHeader(String header) {
		// The comparison is by reference, so an equal but distinct string is still assigned.
		if(this.header != header){
			this.header = header;
		}
	}

	@Override
	public String getHeader() {
		return header;
	}

	@Override
	public void setFooter(String footer) {
		if(this.footer != footer){
			this.footer = footer;
		}
	}

	@Override
	public String getFooter() {
		return footer;
	}
	
}
