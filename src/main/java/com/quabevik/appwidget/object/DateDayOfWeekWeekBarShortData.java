/*
 * A text element that shows the whole week on one line using the addWeeks string array: entries
 * are joined with single spaces and today's entry is wrapped in > and <. The text is rebuilt from
 * the current date on each draw, and saving clears it so only the base text settings are stored.
 * In XML the element is named after this class and wraps the superclass element, which parsing
 * hands on to TextData.
 */
package com.quabevik.appwidget.object;

import java.io.IOException;
import android.content.Context;
import android.graphics.Canvas;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.model.ConfigFileData;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DateDayOfWeekWeekBarShortData extends TextData {
    
    private static final boolean DEBUG = false;
    public static final String TAG = DateDayOfWeekWeekBarShortData.class.getSimpleName();

	/**
	 * Superclass simple name, used to recognise the nested TextData element while parsing.
	 */
	private static final String SUPER_TAG = DateDayOfWeekWeekBarShortData.class.getSuperclass().getSimpleName();
	
    private String [] weeksString;

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		setName(context.getString(R.string.date_day_of_week_weekbar_short));
		
		weeksString = context.getResources().getStringArray(R.array.addWeeks);
	}

	@Override
	public void draw(Canvas canvas, boolean isSelected) {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so the index is 0 to 6; on Sunday it
        // is 0 and the first entry is marked, as in ">a< b c" for a three-entry array.
        int whatWeek = c.get(Calendar.DAY_OF_WEEK) - 1; // 현재 요일 배열
        
        String weekBarString = "";
        for( int index = 0, count = weeksString.length; index < count; ++index ) {
            if( index != 0 ) {
                // Spaces go only between entries, never before the first one.
                weekBarString += " "; // 구분자   
            }
            
            if( index == whatWeek ) {
                weekBarString += ">" + weeksString[index] + "<";
            }
            else {
                weekBarString += weeksString[index];
            }
        }

        setText(weekBarString);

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
				// The loop stops at this class's end tag; an exception from the parser or from the
				// superclass parse ends it silently with the state read so far.
				while (event != xmlPullParser.END_DOCUMENT) {
					String name = xmlPullParser.getName();
					switch (event) {
					case XmlPullParser.START_TAG:
						if (name.equals(TAG)) {
						} else if( name.equals(SUPER_TAG) ) {
							super.updateFromXmlPullParser(configFileData);
						}
						
						break;

					case XmlPullParser.END_TAG:
						if (name.equals(TAG)) {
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
		
		// The text is cleared before the superclass writes it, because draw rebuilds it from the
		// date; it stays empty until the next draw.
		setText("");
		
		super.putToXmlSerializer(configFileData);
		
		xmlSerializer.endTag("", TAG);
	}
}
