/*
 * Builds the widget's text-appearance settings screen from an XML preference layout and keeps
 * every choice in PreferenceHelper storage. onCreate loads the localized option labels, wires
 * click handling, and shows each row's stored value, or a default, as its summary. Clicking the
 * font row or one of the seven clock and date rows opens a single-choice PopupListDialog, and the
 * pick is written to storage and to the summary. The color row instead launches
 * ColorPickerActivity, and onActivityResult passes its answer through the color row's listener.
 * For the list rows, the stored values are the displayed label strings themselves.
 */
package com.quabevik.appwidget.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.WidgetUtil;
import com.quabevik.appwidget.colorpicker.ColorPickerActivity;
import com.quabevik.appwidget.dialog.FontListItem;
import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.appwidget.font.FontListManager;
import com.quabevik.common.ui.dialog.PopupListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every row registered in onCreate; onPreferenceClick tells the
 * rows apart by key.
 */
public class MakingSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{
	private static final String TAG = "MakingSettingFragment";
	private static final boolean DEBUG = false;
	
	/**
	 * These are the keys of the rows in settings_making and also the storage keys in
	 * PreferenceHelper. The strings equal PreferenceHelper's constants of the same names, so both
	 * classes read and write the same entries.
	 */
	public static final String KEY_TEXT_FONT = "text_font";
	public static final String KEY_TEXT_COLOR = "text_textcolor";
	public static final String KEY_TEXT_COLOR_OPACITY ="text_textcolor_opacity";
	
	public static final String KEY_DIGITALCLOCK_HOUR = "digitalclock_hour";
	public static final String KEY_DIGITALCLOCK_MINUTE = "digitalclock_minute";
	
	public static final String KEY_DATE_YEAR="date_year";
	public static final String KEY_DATE_MONTH="date_month";
	public static final String KEY_DATE_DAY="date_day";
	public static final String KEY_DATE_DAY_OF_WEEK="date_day_of_week";
	public static final String KEY_DATE_WEEK ="date_week";
	
	/**
	 * Localized labels filled by initStrings. Each *_ITEMS array holds one row's choices. The
	 * default index used in onCreate and onPreferenceClick points into it, so reordering an array
	 * changes that row's default.
	 */
	private String TEXT;
	private String NUMBER_0_24,DIGITALCLOCK_HOUR_ITEMS[];
	private String NUMBER_00_24;
	private String NUMBER_0_12;
	private String NUMBER_00_12;
	
	private String NUMBER_0_60,DIGITALCLOCK_MINUTE_ITEMS[];
	private String NUMBER_00_60;
	
	private String YEAR_TEXT_LONG;
	private String YEAR_TEXT_SHORT;
	private String YEAR_NUMBER_LONG;
	private String YEAR_NUMBER_SHORT,YEAR_ITEMS[];
	
	private String MONTH_TEXT_LONG;
	private String MONTH_TEXT_SHORT;
	private String MONTH_NUMBER_LONG;
	private String MONTH_NUMBER_SHORT,MONTH_ITEMS[];

	private String DAY_TEXT;
	private String DAY_NUMBER_LONG;
	private String DAY_NUMBER_SHORT;
	private String DAY_ORDINAL,DAY_ITEMS[];
	
	private String WEEK_TEXT_LONG;
	private String WEEK_TEXT_SHORT;
	private String WEEK_LOCALE_LONG;
	private String WEEK_LOCALE_SHORT,DAY_OF_WEEK_ITEMS[];
	
	private String WEEK_OF_YEAR_TEXT;
	private String WEEK_OF_YEAR_NUMBER_LONG;
	private String WEEK_OF_YEAR_NUMBER_SHORT,WEEK_OF_YEAR_ITEMS[];
	/**
	 * 현재 작성된 색깔
	 */
	private int colorcode = Color.BLACK;
	/**
	 * 현재 지정된 투명도 
	 */
	private int opacity = WidgetUtil.opacityToAlpha(100);
	/**
	 * The text color row. Its listener is the single place that updates summary, storage and
	 * displayed color, and onActivityResult reuses it.
	 */
	private Preferences pref;
	/**
	 * Created in onCreate after the color listener is attached. The listener only runs after
	 * onCreate returns, so helper is set by then.
	 */
	private PreferenceHelper helper;
	/**
	 * Tags the ColorPickerActivity launch so onActivityResult can recognise its answer.
	 */
	private final static int REQUEST_CODE_TEXT_COLOR = 2624;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rows must be added before the findPreference calls below, or those calls find
		// nothing.
		addPreferencesFromResource(R.xml.settings_making);	
		// Must run before the defaults are read, because they index the *_ITEMS arrays this fills.
		initStrings();
		findPreference(KEY_TEXT_FONT).setOnPreferenceClickListener(this);
		
		pref = (Preferences) findPreference(KEY_TEXT_COLOR);
		pref.setListener(new Preferences.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color, int opacity) {
				// Formats the color as eight hex digits and drops the first two (alpha). For
				// example, 0xFF000000 gives "#000000" and 0x80FF8800 gives "#ff8800".
				pref.setSummary("#" + String.format("%08x", color).substring(2));
				helper.put(KEY_TEXT_COLOR, color);
				helper.put(KEY_TEXT_COLOR_OPACITY, opacity);
				pref.setColor(color);
				pref.setOpacity(opacity);
			}
		});
		pref.setOnPreferenceClickListener(this);
		findPreference(KEY_DIGITALCLOCK_HOUR).setOnPreferenceClickListener(this);
		findPreference(KEY_DIGITALCLOCK_MINUTE).setOnPreferenceClickListener(this);
		findPreference(KEY_DATE_YEAR).setOnPreferenceClickListener(this);
		findPreference(KEY_DATE_MONTH).setOnPreferenceClickListener(this);
		findPreference(KEY_DATE_DAY).setOnPreferenceClickListener(this);
		findPreference(KEY_DATE_DAY_OF_WEEK).setOnPreferenceClickListener(this);
		findPreference(KEY_DATE_WEEK).setOnPreferenceClickListener(this);
		
		helper = new PreferenceHelper(getActivity());
		
		FontListManager manager = FontListManager.getInstance(getActivity());
		List<FontEntry> fontitemlist = manager.fontList;
		// With nothing stored, falls back to the first font's toString(). FontListManager's list
		// must hold at least one entry, or get(0) throws.
		String savedSetting = helper.getStringValue(KEY_TEXT_FONT, fontitemlist.get(0).toString());
		findPreference(KEY_TEXT_FONT).setSummary(savedSetting);
		
		int colorDefault = Color.BLACK;
		// 255 is the opacity default both here and in the color click handler, so an unsaved
		// opacity reads the same in both places.
		int opacityDefault = 255;
		int savedcolor = helper.getIntValue(KEY_TEXT_COLOR, colorDefault);
		int savedOpacity = helper.getIntValue(KEY_TEXT_COLOR_OPACITY,opacityDefault);
		pref.setSummary("#" + String.format("%08x", savedcolor).substring(2));
		pref.setColor(savedcolor);
		pref.setOpacity(savedOpacity);
		
		// Hour and minute default to index 2 (NUMBER_00_24, NUMBER_00_60). onPreferenceClick
		// repeats the same indices, so the summary and the checked popup item agree.
		String currentDigitalClockHour = helper.getStringValue(KEY_DIGITALCLOCK_HOUR, DIGITALCLOCK_HOUR_ITEMS[2]);
		String currentDigitalClockMin = helper.getStringValue(KEY_DIGITALCLOCK_MINUTE, DIGITALCLOCK_MINUTE_ITEMS[2]);
		findPreference(KEY_DIGITALCLOCK_HOUR).setSummary(currentDigitalClockHour);
		findPreference(KEY_DIGITALCLOCK_MINUTE).setSummary(currentDigitalClockMin);
		
		// Year and month default to index 2 (YEAR_NUMBER_LONG, MONTH_NUMBER_LONG). Day, day of
		// week and week of year default to index 1 (DAY_NUMBER_LONG, WEEK_TEXT_SHORT,
		// WEEK_OF_YEAR_NUMBER_LONG).
		String currentDateYear = helper.getStringValue(KEY_DATE_YEAR, YEAR_ITEMS[2]);
		String currentDateMonth = helper.getStringValue(KEY_DATE_MONTH, MONTH_ITEMS[2]);
		String currentDateDay = helper.getStringValue(KEY_DATE_DAY, DAY_ITEMS[1]);
		String currentDateDayOfWeek = helper.getStringValue(KEY_DATE_DAY_OF_WEEK, DAY_OF_WEEK_ITEMS[1]);
		String currentDateWeek = helper.getStringValue(KEY_DATE_WEEK, WEEK_OF_YEAR_ITEMS[1]);
		
		findPreference(KEY_DATE_YEAR).setSummary(currentDateYear);
		findPreference(KEY_DATE_MONTH).setSummary(currentDateMonth);
		findPreference(KEY_DATE_DAY).setSummary(currentDateDay);
		findPreference(KEY_DATE_DAY_OF_WEEK).setSummary(currentDateDayOfWeek);
		findPreference(KEY_DATE_WEEK).setSummary(currentDateWeek);
	}
	/**
	 * Reads every option label from string resources through the host activity, so it needs the
	 * fragment attached. Stored values are these same localized strings, so a value saved under
	 * another locale matches no item and leaves nothing checked in the popup.
	 */
	private void initStrings() {
		Context context = getActivity();
		TEXT = context.getString(R.string.text);
		NUMBER_0_24 = context.getString(R.string.number_0_24);
		NUMBER_00_24 = context.getString(R.string.number_00_24);
		NUMBER_0_12 = context.getString(R.string.number_0_12);
		NUMBER_00_12 = context.getString(R.string.number_00_12);
		// TEXT is the first choice of both the hour list and the minute list.
		DIGITALCLOCK_HOUR_ITEMS = new String[]{
				TEXT, NUMBER_0_24, NUMBER_00_24, NUMBER_0_12, NUMBER_00_12
		};
		
		NUMBER_0_60 = context.getString(R.string.number_0_60);
		NUMBER_00_60 = context.getString(R.string.number_00_60);
		DIGITALCLOCK_MINUTE_ITEMS = new String[]{
				TEXT, NUMBER_0_60, NUMBER_00_60
		};
		
		YEAR_TEXT_LONG = context.getString(R.string.year_text_long);
		YEAR_TEXT_SHORT = context.getString(R.string.year_text_short);
		YEAR_NUMBER_LONG = context.getString(R.string.year_number_long);
		YEAR_NUMBER_SHORT = context.getString(R.string.year_number_short);
		YEAR_ITEMS = new String[]{
				YEAR_TEXT_LONG, YEAR_TEXT_SHORT, YEAR_NUMBER_LONG, YEAR_NUMBER_SHORT	
		};
		
		MONTH_TEXT_LONG = context.getString(R.string.month_text_long);
		MONTH_TEXT_SHORT = context.getString(R.string.month_text_short);
		MONTH_NUMBER_LONG = context.getString(R.string.month_number_long);
		MONTH_NUMBER_SHORT = context.getString(R.string.month_number_short);
		MONTH_ITEMS = new String[]{
				MONTH_TEXT_LONG, MONTH_TEXT_SHORT, MONTH_NUMBER_LONG, MONTH_NUMBER_SHORT
		};
		
		DAY_TEXT = context.getString(R.string.day_text);
		DAY_NUMBER_LONG = context.getString(R.string.day_number_long);
		DAY_NUMBER_SHORT = context.getString(R.string.day_number_short);
		DAY_ORDINAL = context.getString(R.string.day_ordinal);
		DAY_ITEMS = new String[]{
				DAY_TEXT, DAY_NUMBER_LONG, DAY_NUMBER_SHORT, DAY_ORDINAL
		};
		
		WEEK_TEXT_LONG = context.getString(R.string.day_of_week_text_long);
		WEEK_TEXT_SHORT = context.getString(R.string.day_of_week_text_short);
		WEEK_LOCALE_LONG = context.getString(R.string.date_day_of_week_locale_text_long);
		WEEK_LOCALE_SHORT = context.getString(R.string.date_day_of_week_locale_text_short);
		DAY_OF_WEEK_ITEMS = new String[]{
				WEEK_TEXT_LONG, WEEK_TEXT_SHORT, WEEK_LOCALE_LONG, WEEK_LOCALE_SHORT
		};
		
		WEEK_OF_YEAR_TEXT = context.getString(R.string.week_of_year_text);
		WEEK_OF_YEAR_NUMBER_LONG = context.getString(R.string.week_of_year_number_long);
		WEEK_OF_YEAR_NUMBER_SHORT = context.getString(R.string.week_of_year_number_short);
		WEEK_OF_YEAR_ITEMS = new String[]{
				WEEK_OF_YEAR_TEXT, WEEK_OF_YEAR_NUMBER_LONG, WEEK_OF_YEAR_NUMBER_SHORT
		};
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated list.
		ListView listView = (ListView)getView().findViewById(android.R.id.list);

		// Replaces the list's padding and divider with a 3-pixel line in list_divider_color.
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider_color)));
		listView.setDividerHeight(3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		boolean isHandled = false;
		final String key = preference.getKey();
		if(KEY_TEXT_FONT.equals(key)){
			FontListManager manager = FontListManager.getInstance(getActivity());
			List<FontEntry> fontitemlist = manager.fontList;
			List<PopupListDialog.ListItem> listItemList = new ArrayList<PopupListDialog.ListItem>();
			// The checked mark compares the stored string with each FontEntry.name, so only an
			// exact name match is marked.
			final String savedSetting = helper.getStringValue(KEY_TEXT_FONT, fontitemlist.get(0).toString());
			for(final FontEntry item : fontitemlist){
				final FontListItem listItem = new FontListItem(item);
				listItem.setTag(item);

				if (savedSetting.equals(item.name)) {
					listItem.setChecked(true);
				}

				listItemList.add(listItem);
			}
			showPopupDialog(listItemList, R.string.select_an_object, new PopupListDialog.OnListItemClickListener() {
				@Override
				public void onListItemClick(int position, PopupListDialog.ListItem listItem) {
						// The tag is the FontEntry set above. Only its name is stored and shown.
						final String fontName = ((FontEntry) listItem.getTag()).name;
						
						preference.setSummary(fontName);
						helper.put(KEY_TEXT_FONT, fontName);
				}
			});
			isHandled = true;
		}else if(KEY_TEXT_COLOR.equals(key)){
			Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
			// Passes the stored color and opacity as the "color" and "alpha" extras;
			// onActivityResult reads the same two keys back.
			int colorDefault = Color.BLACK;
			int opacityDefault = 255;
			int color = helper.getIntValue(KEY_TEXT_COLOR, colorDefault);
			int opacity = helper.getIntValue(KEY_TEXT_COLOR_OPACITY, opacityDefault);
			
			intent.putExtra("color", color);
			intent.putExtra("alpha", opacity);
			
			// Nothing is saved here. Storage changes only when the picker returns RESULT_OK.
			startActivityForResult(intent, REQUEST_CODE_TEXT_COLOR);
			
			isHandled = true;
			
		}else if(KEY_DIGITALCLOCK_HOUR.equals(key)
				||KEY_DIGITALCLOCK_MINUTE.equals(key)
				||KEY_DATE_YEAR.equals(key)
				||KEY_DATE_MONTH.equals(key)
				||KEY_DATE_DAY.equals(key)
				||KEY_DATE_DAY_OF_WEEK.equals(key)
				||KEY_DATE_WEEK.equals(key)){
			
			// Picks the label array, current stored value and storage key for the clicked row. The
			// outer condition guarantees that one branch matches, so itemlist is set before the
			// loop.
			String itemlist[] = null;
			String curValue=null;
			String PREFERENCE_KEY=null;
			if(KEY_DIGITALCLOCK_HOUR.equals(key)){
				itemlist = DIGITALCLOCK_HOUR_ITEMS;
				curValue = helper.getStringValue(KEY_DIGITALCLOCK_HOUR, DIGITALCLOCK_HOUR_ITEMS[2]);
				PREFERENCE_KEY = KEY_DIGITALCLOCK_HOUR;
			}else if(KEY_DIGITALCLOCK_MINUTE.equals(key)){
				itemlist = DIGITALCLOCK_MINUTE_ITEMS;
				curValue = helper.getStringValue(KEY_DIGITALCLOCK_MINUTE, DIGITALCLOCK_MINUTE_ITEMS[2]);
				PREFERENCE_KEY = KEY_DIGITALCLOCK_MINUTE;
			}else if(KEY_DATE_YEAR.equals(key)){
				itemlist = YEAR_ITEMS;
				curValue = helper.getStringValue(KEY_DATE_YEAR, YEAR_ITEMS[2]);
				PREFERENCE_KEY = KEY_DATE_YEAR;
			}else if(KEY_DATE_MONTH.equals(key)){
				itemlist = MONTH_ITEMS;
				curValue = helper.getStringValue(KEY_DATE_MONTH, MONTH_ITEMS[2]);
				PREFERENCE_KEY = KEY_DATE_MONTH;
			}else if(KEY_DATE_DAY.equals(key)){
				itemlist = DAY_ITEMS;
				curValue = helper.getStringValue(KEY_DATE_DAY, DAY_ITEMS[1]);
				PREFERENCE_KEY = KEY_DATE_DAY;
			}else if(KEY_DATE_DAY_OF_WEEK.equals(key)){
				itemlist = DAY_OF_WEEK_ITEMS;
				curValue = helper.getStringValue(KEY_DATE_DAY_OF_WEEK, DAY_OF_WEEK_ITEMS[1]);
				PREFERENCE_KEY = KEY_DATE_DAY_OF_WEEK;
			}else if(KEY_DATE_WEEK.equals(key)){
				itemlist = WEEK_OF_YEAR_ITEMS;
				curValue = helper.getStringValue(KEY_DATE_WEEK, WEEK_OF_YEAR_ITEMS[1]);
				PREFERENCE_KEY = KEY_DATE_WEEK;
			}
			
			// Final copies let the anonymous listener below capture the key and the value.
			final String PREFERENCE_KEY2 = PREFERENCE_KEY;
			List<PopupListDialog.ListItem> listItemList = new ArrayList<PopupListDialog.ListItem>();
			final String curValue2 = curValue;
			
			for(final String item : itemlist){
				// Each label is both the shown text and the tag, so the click handler stores
				// exactly the label string.
				final PopupListDialog.SimpleListItem listItem = new PopupListDialog.SimpleListItem(item, null);
				listItem.setTag(item);

				// Marks the stored label. With nothing stored, this is the row's default, e.g.
				// NUMBER_00_24 for the hour row.
				if (curValue2.equals(item)) {
					listItem.setChecked(true);
				}

				listItemList.add(listItem);
			}
			showPopupDialog(listItemList, R.string.select_fundamental_setting, new PopupListDialog.OnListItemClickListener() {
				@Override
					public void onListItemClick(int position, PopupListDialog.ListItem listItem) {
						// Stores the picked label under the row's key and shows it as the summary.
						// The dialog then closes itself, as configured in showPopupDialog.
						final String value = (String) listItem.getTag();
						preference.setSummary(value);
						helper.put(PREFERENCE_KEY2, value);
					}
				});
			isHandled = true;
		}
		
		return isHandled;
	}
	/**
	 * Shows a single-pick list with check marks. A titleID of 0 leaves the dialog untitled.
	 * Dismiss-on-click closes it after one tap, so each opening yields at most one choice.
	 */
	private void showPopupDialog(List<PopupListDialog.ListItem> itemList,int titleID, PopupListDialog.OnListItemClickListener listener) {
		final PopupListDialog dialog = new PopupListDialog(getActivity());
		dialog.setEnableItemCheckView(true);
		dialog.setEnableDismissWhenItemClicked(true);
		if(titleID!=0)
			dialog.setTitle(titleID);
		dialog.addListItem(itemList);
		dialog.setOnListItemClickListener(listener);
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Other request codes and a cancelled picker fall through, so the stored color stays
		// unchanged unless the user confirms.
		if(requestCode == REQUEST_CODE_TEXT_COLOR && resultCode==Activity.RESULT_OK){
			Log.w(TAG, "RESULT_OK??");
			// These defaults match the extras sent in onPreferenceClick. The values go through the
			// row's listener, so summary, storage and the row's color update together.
			colorcode= data.getIntExtra("color",Color.BLACK);
			opacity= data.getIntExtra("alpha",WidgetUtil.opacityToAlpha(100));
			pref.getListener().onColorChanged(colorcode,opacity);
		}
		// Runs for every result, so requests not handled here still reach the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
