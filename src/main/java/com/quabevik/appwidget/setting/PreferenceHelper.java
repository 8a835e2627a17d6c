/*
 * Wraps one private SharedPreferences file named buzzwidget_setting with typed put and get
 * helpers, and holds the key names for the widget's text settings, weather data and location
 * state. Every put opens the file, writes one key and commits it. Every get returns the caller's
 * default when the key is missing or reading it throws. All instances share one static Context, so
 * the most recently constructed helper decides the Context that every instance uses.
 */
package com.quabevik.appwidget.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	/**
	 * The same file name in every instance, so all helpers see the same entries.
	 */
	private final String PREFERENCE_NAME= "buzzwidget_setting";
	/**
	 * Static, so each constructor call replaces it for every existing instance. A call made before
	 * any helper is constructed finds it null.
	 */
	static Context context;
	public final static String KEY_LAUNCHER_INSTALLATION_INFO_SEND_TIME = "launcher_installation_send_time";
	public final static String KEY_GPSDIALOG = "weather_gps_dialog";
	public final static String KEY_DONTSHOWWALLPAPERALERT = "dontshowwallpaperalert";
	public final static String KEY_LOCATION_CURRENT = "location_current";
	public final static String KEY_LOCATION_LAT = "location_latitude";
	public final static String KEY_LOCATION_LNG = "location_longitude";
	public final static String KEY_WEATHER_UPDATEPERIOD = "weather_updateperiod";
	public final static String KEY_WEATHER_CURRENTLOCATION = "weather_currentlocation";
	public final static String KEY_WEATHER_TEMPERATURE_UNIT = "weather_temperature_unit";
	public final static String KEY_WEATHER_ICON = "weather_icon";
	public final static String KEY_WEATHER_TEMPERATURE_UNIT_DISPLAY = "weather_temperature_unit_display";
	public final static String KEY_WEATHER_WINDSPEED_UNIT_DISPLAY = "weather_windspeed_unit_display";
	public final static String KEY_WEATHER_HUMID_UNIT_DISPLAY = "weather_humid_unit_display";
	
	public final static String KEY_WEATHER_TEMPERATURE_VIEWPOINT = "weather_temperature_viewpoint";
	
	//TEMPERATURE STATUS
	public final static String weatherSymbol = "weatherSymbol";
	/**
	 * Key names for cached weather values. Each *InFahrenheit name is a separate entry from the
	 * unsuffixed name beside it.
	 */
	public final static String weatherValue = "weatherValue";
	public final static String curTemperature = "curTemperature";
	public final static String maxTemperature = "maxTemperature";
	public final static String minTemperature = "minTemperature";
	public final static String windSpeed = "windSpeed";
	public final static String windDirection = "windDirection";
	public final static String humidity = "humidity";
	public final static String precipitation = "precipitation";
	
	public final static String curTempInFahrenheit = "curTempInFahrenheit";
	public final static String maxTempInFahrenheit = "maxTempInFahrenheit";
	public final static String minTempInFahrenheit = "minTempInFahrenheit";
	
	public final static String dayTemperature = "dayTemperature";
	public final static String mornTemperature = "mornTemperature";
	public final static String eveTemperature = "eveTemperature";
	public final static String nightTemperature = "nightTemperature";
	
	public final static String dayTempInFahrenheit = "dayTempInFahrenheit";
	public final static String mornTempInFahrenheit = "mornTempInFahrenheit";
	public final static String eveTempInFahrenheit = "eveTempInFahrenheit";
	public final static String nightTempInFahrenheit = "nightTempInFahrenheit";
	
	public final static String location = "location";
	public final static String date = "date";
	
	public final static String weatherDataCount = "weatherDataCount";
	public final static String weatherUpdateTime = "weatherUpdateTime";
	
	//TEXTSETTING
	public final static String KEY_TEXT_FONT = "text_font";
	/**
	 * These values equal MakingSettingFragment's KEY_ constants, so code using either class
	 * reaches the same text settings.
	 */
	public final static String KEY_TEXT_COLOR = "text_textcolor";
	public final static String KEY_TEXT_COLOR_OPACITY = "text_textcolor_opacity";
	public final static String KEY_DIGITALCLOCK_HOUR = "digitalclock_hour";
	public final static String KEY_DIGITALCLOCK_MINUTE = "digitalclock_minute";
	public final static String KEY_DATE_YEAR="date_year";
	public final static String KEY_DATE_MONTH="date_month";
	public final static String KEY_DATE_DAY="date_day";
	public final static String KEY_DATE_DAY_OF_WEEK="date_day_of_week";
	public final static String KEY_DATE_WEEK ="date_week";
	public final static String agreeLocationProvide = "agreeLocationProvide";

	/**
	 * Stores ctx in the shared static field; nothing else is kept per instance.
	 */
	public PreferenceHelper(Context ctx){
		context = ctx;
	}
	public void put(String key,String value){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
	  	SharedPreferences.Editor prefEditor = pref.edit();
	  	prefEditor.putString(key, value);
	  	// commit writes synchronously on the calling thread, so a caller on the UI thread, such as
	  	// the settings screen, waits for the disk write.
	  	prefEditor.commit();
	}
	/**
	 * Each put overload differs only in its typed setter. The stored type decides which getter can
	 * read the value back.
	 */
	public void put(String key,boolean value){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
	  	SharedPreferences.Editor prefEditor = pref.edit();
	  	prefEditor.putBoolean(key, value);
	  	prefEditor.commit();
	}
	public void put(String key,int value){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
	  	SharedPreferences.Editor prefEditor = pref.edit();
	  	prefEditor.putInt(key, value);
	  	prefEditor.commit();
	}
	public void put(String key,float value){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
	  	SharedPreferences.Editor prefEditor = pref.edit();
	  	prefEditor.putFloat(key, value);
	  	prefEditor.commit();
	}
	public void put(String key,long value){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
	  	SharedPreferences.Editor prefEditor = pref.edit();
	  	prefEditor.putLong(key, value);
	  	prefEditor.commit();
	}
	
	/**
	 * Returns defaultvalue when the key is missing. It also does so when the key holds another
	 * type, because SharedPreferences then throws ClassCastException and the catch returns the
	 * default; e.g. a key saved with put(key, 5) and read here gives defaultvalue.
	 */
	public String getStringValue(String key,String defaultvalue){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		try{
			String value= pref.getString(key, defaultvalue);
			return value;
		}catch(Exception e){
			return defaultvalue;
		}
	}
	public boolean getBooleanValue(String key,boolean defaultvalue){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		try{
			boolean value= pref.getBoolean(key, defaultvalue);
			return value;
		}catch(Exception e){
			return defaultvalue;
		}
	}
	/**
	 * Same fallback rule. The fragment reads text_textcolor here with Color.BLACK as the default,
	 * so an unsaved color shows as "#000000".
	 */
	public int getIntValue(String key,int defaultvalue){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		try{
			int value= pref.getInt(key, defaultvalue);
			return value;
		}catch(Exception e){
			return defaultvalue;
		}
	}
	/**
	 * A value saved through the int or long overload throws ClassCastException here and yields
	 * defaultvalue.
	 */
	public float getFloatValue(String key,float defaultvalue){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		try{
			float value= pref.getFloat(key, defaultvalue);
			return value;
		}catch(Exception e){
			return defaultvalue;
		}
	}
	/**
	 * Only values written by put(String, long) read back; an int stored under the same key yields
	 * defaultvalue.
	 */
	public long getLongValue(String key,long defaultvalue){
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		try{
			long value= pref.getLong(key, defaultvalue);
			return value;
		}catch(Exception e){
			return defaultvalue;
		}
	}
}
