/*
 * Turns a widget's XML config into a WidgetData tree and back, and sorts a config into categories
 * by the kinds of elements it holds. Deserializing walks the pull parser once and maps each known
 * start tag to a new object-data instance. That instance reads its own attributes and children
 * through the shared ConfigFileData and is then added to the result. Serializing asks the
 * WidgetData to write itself into a new ConfigFileData. Each public entry point wraps its work in
 * the matching start and complete calls on ConfigFileData, with the complete call in a finally
 * block, and swallows exceptions instead of throwing them.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.text.TextUtils;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.BatteryBarData;
import com.quabevik.appwidget.object.BatteryCircleData;
import com.quabevik.appwidget.object.BatteryTextData;
import com.quabevik.appwidget.object.CameraSearchData;
import com.quabevik.appwidget.object.CircularArcClockData;
import com.quabevik.appwidget.object.DateDayNumber_01_31_Data;
import com.quabevik.appwidget.object.DateDayNumber_1_31_Data;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongData;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongLocaleData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortLocaleData;
import com.quabevik.appwidget.object.DateDayOfWeekWeekBarLongData;
import com.quabevik.appwidget.object.DateDayOfWeekWeekBarShortData;
import com.quabevik.appwidget.object.DateDayOrdinalData;
import com.quabevik.appwidget.object.DateDayTextData;
import com.quabevik.appwidget.object.DateMonthNumber_01_12_Data;
import com.quabevik.appwidget.object.DateMonthNumber_0_12_Data;
import com.quabevik.appwidget.object.DateMonthTextLongData;
import com.quabevik.appwidget.object.DateMonthTextShortData;
import com.quabevik.appwidget.object.DateTimeSetData;
import com.quabevik.appwidget.object.DateWeekOfYearNumber_01_52_Data;
import com.quabevik.appwidget.object.DateWeekOfYearNumber_1_52_Data;
import com.quabevik.appwidget.object.DateWeekOfYearTextData;
import com.quabevik.appwidget.object.DateYearNumber_00_99_Data;
import com.quabevik.appwidget.object.DateYearNumber_1900_2100_Data;
import com.quabevik.appwidget.object.DateYearTextLongData;
import com.quabevik.appwidget.object.DateYearTextShortData;
import com.quabevik.appwidget.object.DigitalClockAMPMLocaleTextData;
import com.quabevik.appwidget.object.DigitalClockAMPMTextData;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_24Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_24Data;
import com.quabevik.appwidget.object.DigitalClockHourTextData;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_00_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_0_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteTextData;
import com.quabevik.appwidget.object.DigitalClockSeparatorTextData;
import com.quabevik.appwidget.object.DigitalClockSetData;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.SearchBarData;
import com.quabevik.appwidget.object.ShapeLineData;
import com.quabevik.appwidget.object.ShapeOvalData;
import com.quabevik.appwidget.object.ShapeRectData;
import com.quabevik.appwidget.object.TextData;
import com.quabevik.appwidget.object.VoiceSearchData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.appwidget.object.XMLBitmapUtil;

import org.xmlpull.v1.XmlPullParser;

public class WidgetDataUtil {
	private static final String TAG = WidgetDataUtil.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Builds the widget by walking the parser that ConfigFileData exposes, so the caller must have
	 * started the parse first. Element readers share that parser: each one's
	 * updateFromXmlPullParser consumes events itself, and this loop resumes from wherever the
	 * reader left the cursor. Failures inside a single element are contained where possible.
	 * Anything else reaches the outer catch, which stops the walk and returns the elements
	 * gathered so far.
	 */
	private static WidgetData createFromXmlPullParser(Context context, ConfigFileData configFileData) 
	{
		XmlPullParser xpp = configFileData.getXmlParser();
		WidgetData result= new WidgetData(context);

		try {  
            // eventType is advanced at the bottom of the body rather than in the for header, so
            // the element-failure path below can re-enter the loop without an extra next() call.
            for(int eventType=xpp.getEventType();eventType!=XmlPullParser.END_DOCUMENT;) 
            {  

	    		switch(eventType) { 
		    		case XmlPullParser.START_TAG:
		    			String name = xpp.getName();

		    			AbsObjectData objectData = null;
		    			
		    			// The root element may carry only a name attribute. Any other attribute
		    			// throws, and because that exception reaches the outer catch, parsing ends
		    			// at once and only what was read before this point is kept.
		    			if( name.equals(WidgetData.TAG) ) {
		    				final int attributeCount = xpp.getAttributeCount();
		    				for(int i = 0; i < attributeCount; i++) {
		    					final String attrName = xpp.getAttributeName(i);
		    					final String attrValue = xpp.getAttributeValue(i);
	    						if(attrName.equals("name")) {
	    							result.setName(attrValue);		    							
	    						} else {
	    							throw new IllegalStateException("Error Unkown Attribute = " + attrName);
	    						}
		    				}
		    				
		    			} else if ( name.equals( XMLBitmapUtil.TAG) ) {
	    					// Together with the next() at the bottom of the loop this advances two
	    					// events, so the event right after a bitmap start tag is never
	    					// inspected by the switch.
	    					xpp.next();
		    			} else if ( name.equals(BackgroundData.TAG) ){
		    				BackgroundData backgroundData = new BackgroundData();
		    				// The background is attached below even if initialize or
		    				// updateFromXmlPullParser throws, so a partly read background can
		    				// still end up on the result.
		    				try {
			    				backgroundData.initialize(context);
			    				backgroundData.updateFromXmlPullParser (configFileData );
		    				} catch ( Exception e ) {
		    					while( eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT ) {
				    				eventType = xpp.next();	
		    					}
		    				}
		    				result.setBackground(backgroundData);
		    			} else if ( name.equals(TextData.TAG )) {
		    				// Each recognised tag gets a new, empty instance here. A tag that
		    				// matches none of these branches leaves objectData null and is
		    				// ignored. The loop still visits its child tags, so known tags nested
		    				// inside an unknown one are still added to the result.
		    				objectData = new TextData();
		    			} else if ( name.equals(ShapeRectData.TAG )) {
		    				objectData = new ShapeRectData();
		    			} else if ( name.equals(ShapeOvalData.TAG )) {
		    				objectData = new ShapeOvalData();
		    			} else if ( name.equals(ShapeLineData.TAG )) {
		    				objectData = new ShapeLineData();
		    			} else if ( name.equals(ImageData.TAG) ) {
		    				objectData = new ImageData();
		    			} else if ( name.equals(DigitalClockSetData.TAG) ) {
		    				objectData = new DigitalClockSetData();		    				
		    			} else if ( name.equals( DigitalClockAMPMTextData.TAG )  ) {
		    				objectData = new DigitalClockAMPMTextData();
		    			} else if ( name.equals(DigitalClockAMPMLocaleTextData.TAG)  ) {
		    				objectData = new DigitalClockAMPMLocaleTextData();		    				
		    			} else if ( name.equals( DigitalClockHourNumber_0_12Data.TAG)  ) {
		    				objectData = new DigitalClockHourNumber_0_12Data();		    				
		    			} else if ( name.equals(DigitalClockHourNumber_0_24Data.TAG)  ) {
		    				objectData = new DigitalClockHourNumber_0_24Data();	
		    			} else if ( name.equals( DigitalClockHourNumber_00_12Data.TAG) ) {
		    				objectData = new DigitalClockHourNumber_00_12Data();		    				
		    			} else if ( name.equals( DigitalClockHourNumber_00_24Data.TAG) ) {
		    				objectData = new DigitalClockHourNumber_00_24Data();	
		    			} else if ( name.equals( DigitalClockHourTextData.TAG )) {
		    				objectData = new DigitalClockHourTextData();
		    			} else if ( name.equals( DigitalClockMinuteNumber_0_60_Data.TAG ) ) {
		    				objectData = new DigitalClockMinuteNumber_0_60_Data();
		    			} else if ( name.equals(DigitalClockMinuteNumber_00_60_Data.TAG )) {
		    				objectData = new DigitalClockMinuteNumber_00_60_Data();
		    			} else if ( name.equals( DigitalClockMinuteTextData.TAG) ) {
		    				objectData = new DigitalClockMinuteTextData();
		    			} else if ( name.equals(DigitalClockSeparatorTextData.TAG )  ) {
		    				objectData = new DigitalClockSeparatorTextData();	
		    			} else if ( name.equals( DateYearNumber_00_99_Data.TAG )) {
		    				objectData = new DateYearNumber_00_99_Data();
		    			} else if ( name.equals( DateYearNumber_1900_2100_Data.TAG)) {
		    				objectData = new DateYearNumber_1900_2100_Data();
		    			} else if ( name.equals( DateYearTextLongData.TAG) ) {
		    				objectData = new DateYearTextLongData();		    			
		    			} else if ( name.equals( DateYearTextShortData.TAG)) {
		    				objectData = new DateYearTextShortData();
		    			} else if ( name.equals(DateMonthTextLongData.TAG) ) {
		    				objectData = new DateMonthTextLongData();		    				
		    			} else if ( name.equals(DateMonthTextShortData.TAG )) {
		    				objectData = new DateMonthTextShortData();
		    			} else if ( name.equals( DateMonthNumber_01_12_Data.TAG )  ) {
		    				objectData = new DateMonthNumber_01_12_Data();
		    			} else if ( name.equals( DateMonthNumber_0_12_Data.TAG ) ) {
		    				objectData = new DateMonthNumber_0_12_Data();
		    			} else if ( name.equals(DateDayTextData.TAG )) {
		    				objectData = new DateDayTextData();		    				
		    			} else if ( name.equals(DateDayNumber_01_31_Data.TAG )  ) {
		    				objectData = new DateDayNumber_01_31_Data();
		    			} else if ( name.equals( DateDayNumber_1_31_Data.TAG)  ) {
		    				objectData = new DateDayNumber_1_31_Data();		    				
		    			} else if ( name.equals(DateDayOrdinalData.TAG )  ) {
		    				objectData = new DateDayOrdinalData();
		    			} else if ( name.equals(DateDayOfWeekTextLongData.TAG )  ) {
		    				objectData = new DateDayOfWeekTextLongData();		    				
		    			} else if ( name.equals(DateDayOfWeekTextLongLocaleData.TAG )  ) {
		    				objectData = new DateDayOfWeekTextLongLocaleData();		    			
		    			} else if ( name.equals(DateDayOfWeekTextShortData.TAG )  ) {
		    				objectData = new DateDayOfWeekTextShortData();
		    			} else if ( name.equals(DateDayOfWeekTextShortLocaleData.TAG )  ) {
		    				objectData = new DateDayOfWeekTextShortLocaleData();		    				
		    			} else if ( name.equals(DateDayOfWeekWeekBarLongData.TAG )  ) {
		    				objectData = new DateDayOfWeekWeekBarLongData();	
		    			} else if ( name.equals(DateDayOfWeekWeekBarShortData.TAG )  ) {
		    				objectData = new DateDayOfWeekWeekBarShortData();		    				
		    			} else if ( name.equals( DateWeekOfYearTextData.TAG )  ) {
		    				objectData = new DateWeekOfYearTextData();		    				
		    			} else if ( name.equals(DateWeekOfYearNumber_01_52_Data.TAG )  ) {
		    				objectData = new DateWeekOfYearNumber_01_52_Data();	
		    			} else if ( name.equals(DateWeekOfYearNumber_1_52_Data.TAG )  ) {
		    				objectData = new DateWeekOfYearNumber_1_52_Data();		    				
		    			} else if ( name.equals(DateTimeSetData.TAG )  ) {
		    				objectData = new DateTimeSetData();				
		    			} else if(name.equals(AnalogClockData.TAG)) {
		    				objectData = new AnalogClockData();
		    			} else if(name.equals(CircularArcClockData.TAG)) {
		    				objectData = new CircularArcClockData();
		    			} else if(name.equals(BatteryCircleData.TAG)) {
		    				objectData = new BatteryCircleData();
		    			} else if(name.equals(BatteryBarData.TAG)) {
		    				objectData = new BatteryBarData();
		    			} else if(name.equals(BatteryTextData.TAG)) {
		    				objectData = new BatteryTextData();
		    			} else if(name.equals(CameraSearchData.TAG)) {
		    				objectData = new CameraSearchData();
		    			} else if(name.equals(SearchBarData.TAG)) {
		    				objectData = new SearchBarData();
		    			} else if(name.equals(VoiceSearchData.TAG)) {
		    				objectData = new VoiceSearchData();
		    			}
		    			// initialize runs before updateFromXmlPullParser, and addData runs only
		    			// after both return, so an element whose reading fails is never added.
		    			if(objectData != null) {
		    				try {
		    					objectData.initialize(context);
				    			objectData.updateFromXmlPullParser(configFileData);
				    			result.addData(objectData);
		    				} catch ( Exception e ) {
		    					// skip ahead to the end of the broken element
		    					while( eventType != XmlPullParser.END_DOCUMENT &&
		    							   eventType != XmlPullParser.END_TAG ) {
				    				// Stops at the first END_TAG met; for an element with child
				    				// tags this can be a child's closing tag rather than the
				    				// element's own.
				    				eventType = xpp.next();	
		    					}
								// continue skips the next() at the bottom, so the END_TAG just
								// reached goes back through the switch, which has no case for it,
								// and is then advanced past normally; on END_DOCUMENT the loop
								// simply ends.
								continue;
		    				}
		    			}
		    			break;
	    		}

                eventType=xpp.next();
	    	}
		} catch ( Exception e ) {
			
		}
			
		// Reached both on a normal end and after the outer catch swallowed an error; either way
		// the elements added so far are returned.
		return  result;
	}

	/**
	 * Returns null for null input. Otherwise it returns the result of createFromXmlPullParser, or
	 * null if that call throws before producing one.
	 */
	public static WidgetData deserializeConfigFileData (Context context, ConfigFileData configFileData )
	{
		WidgetData result= null;

		if ( configFileData == null ) {
			return result;
		}
		
		// startXmlParse must run before createFromXmlPullParser asks for the parser.
		// completeXmlParse is paired with it in the finally block so it runs whether or not
		// parsing fails.
		configFileData.startXmlParse();

		try {
			result = createFromXmlPullParser(context, configFileData);
		} catch (Exception e) {
		} finally {
			configFileData.completeXmlParse();
		}

		return result;
	}

	/**
	 * Creates a new ConfigFileData and lets the WidgetData write itself into it between
	 * startXmlSerialize and completeXmlSerialize. A failure while writing, including a null
	 * widgetData, is swallowed. The ConfigFileData is returned anyway, holding whatever was
	 * written before the failure.
	 */
	public static ConfigFileData serializeConfigFileData (
			Context context, WidgetData widgetData ) {
		
		ConfigFileData result = new ConfigFileData (context);
		
		result.startXmlSerialize();
		
		try{
			widgetData.putToXmlSerializer(result);
		} catch (Exception e) {
		} finally {
			result.completeXmlSerialize();
		}
		return result;
	}
	
	/**
	 * Returns "" for null input or when no clock, battery or search tag appears. Otherwise it
	 * returns "CLOCK", "BATTERY", "SEARCH", or several joined by "|", in the order each kind is
	 * first seen. For example, a battery tag followed by a date tag gives "BATTERY|CLOCK".
	 */
	static public String getItemType(ConfigFileData pconfigFileData) {
		// Starts empty; each category is appended at most once, guarded by the contains checks
		// below.
		String type = "";
		if(pconfigFileData != null ) {
			pconfigFileData.startXmlParse();
			XmlPullParser xpp=pconfigFileData.getXmlParser();

			try
			{
				// A parser error ends the scan in the catch below, so the result lists only the
				// categories found before it.
				for(int eventType=xpp.getEventType();eventType!=XmlPullParser.END_DOCUMENT;eventType=xpp.next()){
					switch(eventType){
						case XmlPullParser.START_TAG:
							String tagName = xpp.getName();
							if( tagName.equals( TAG ) ||
									tagName.equals( XMLBitmapUtil.TAG) ||
									tagName.equals( BackgroundData.TAG) ) {
								// The continue runs the for update, which still calls next(), so
								// these tags are passed over without being classified.
								continue;
							}
							// The three checks are independent ifs; date tags count as CLOCK too,
							// through isClockWidget.
							if( !type.contains("CLOCK") && isClockWidget(tagName) ) {
								if(!TextUtils.isEmpty(type)) type = type + "|";
								type += "CLOCK";
							}
							if( !type.contains("BATTERY") && isBatteryWidget(tagName) ) {
								if(!TextUtils.isEmpty(type)) type = type + "|";
								type += "BATTERY";
							}
							// Search bar, voice search and camera search tags all fall under
							// SEARCH.
							if( !type.contains("SEARCH") && (tagName.equals(SearchBarData.TAG)
									|| tagName.equals(VoiceSearchData.TAG) || tagName.equals(CameraSearchData.TAG)) ) {
								if(!TextUtils.isEmpty(type)) type = type + "|";
								type += "SEARCH";
							}

					 		break;
					}
				}

			}
			catch (Exception e) {
			}
			finally{
				// Runs even after an error, so the parse started above is always completed.
				pconfigFileData.completeXmlParse();
			}
		}

		return type;
	}

	/**
	 * True for the digital-clock parts, the analog and circular-arc clocks, and every date
	 * element; the date tags are checked only when no clock tag matched.
	 */
	private static boolean isClockWidget(String tagName) {
		boolean val = false;
		if(tagName.equals( DigitalClockSetData.TAG ) ||
				tagName.equals( DigitalClockAMPMTextData.TAG ) ||
				tagName.equals( DigitalClockAMPMLocaleTextData.TAG) ||
				tagName.equals( DigitalClockHourNumber_0_24Data.TAG) ||
				tagName.equals(  DigitalClockHourNumber_0_12Data.TAG)  ||
				tagName.equals(  DigitalClockHourNumber_00_12Data.TAG) ||
				tagName.equals(  DigitalClockHourNumber_00_24Data.TAG) ||
				tagName.equals(  DigitalClockHourTextData.TAG) ||
				tagName.equals( DigitalClockSeparatorTextData.TAG ) ||
				tagName.equals( DigitalClockMinuteTextData.TAG ) ||
				tagName.equals( DigitalClockMinuteNumber_0_60_Data.TAG) ||
				tagName.equals( DigitalClockMinuteNumber_00_60_Data.TAG)||
				tagName.equals( AnalogClockData.TAG) ||
				tagName.equals(CircularArcClockData.TAG) ) {
			val = true;
		}
		
		if(!val) {
			if(tagName.equals(DateDayTextData.TAG) ||
			tagName.equals( DateTimeSetData.TAG ) ||
			tagName.equals( DateWeekOfYearTextData.TAG ) ||
			tagName.equals( DateWeekOfYearNumber_1_52_Data.TAG) ||
			tagName.equals(  DateWeekOfYearNumber_01_52_Data.TAG) ||
			tagName.equals(  DateDayNumber_1_31_Data.TAG) ||
			tagName.equals(  DateDayNumber_01_31_Data.TAG) ||
			tagName.equals(DateDayOrdinalData.TAG) ||
			tagName.equals( DateDayOfWeekTextShortData.TAG ) ||
			tagName.equals( DateDayOfWeekTextShortLocaleData.TAG ) ||
			tagName.equals( DateDayOfWeekTextLongData.TAG ) ||
			tagName.equals( DateDayOfWeekTextLongLocaleData.TAG ) ||
			tagName.equals( DateDayOfWeekWeekBarShortData.TAG) ||
			tagName.equals( DateDayOfWeekWeekBarLongData.TAG )||
			tagName.equals( DateMonthTextShortData.TAG )||
			tagName.equals( DateMonthTextLongData.TAG)||
			tagName.equals( DateMonthNumber_0_12_Data.TAG) ||
			tagName.equals( DateMonthNumber_01_12_Data.TAG) ||
			tagName.equals( DateYearNumber_00_99_Data.TAG) ||
			tagName.equals( DateYearNumber_1900_2100_Data.TAG)||
			tagName.equals( DateYearTextShortData.TAG)||
			tagName.equals( DateYearTextLongData.TAG)
			)
			{
			val = true;
		}
		}
		return val;
	}

	/**
	 * True only for the bar, circle and text battery tags; the Boolean is auto-unboxed on return.
	 */
	private static boolean isBatteryWidget(String tagName) {
		Boolean val = false;
		if(tagName.equals(BatteryBarData.TAG)||tagName.equals(BatteryCircleData.TAG)||tagName.equals(BatteryTextData.TAG)) {
			val = true;
		}
		return val;
	}
}
