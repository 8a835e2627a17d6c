/*
 * Table of the fourteen default app kinds, each name mapped to an IntPair holding a drawable
 * resource id for its icon and a string resource id for its title.
 */
package app.obvator;

import app.launcher.kind.IntPair;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultAppKinds {

	/**
	 * LinkedHashMap keeps the insertion order below, so iterating yields CONTACTS first and MAPS
	 * last.
	 */
	public static final Map<String, IntPair> defaultAppKinds = new LinkedHashMap<>();

	static {
		// Filled once when the class is initialised; each IntPair takes the drawable id first and
		// the string id second.
		defaultAppKinds.put("CONTACTS", new IntPair(R.drawable.apppref_icon_contacts, R.string.appprefs_default_title_contacts));
		// The MIM kind is paired with the messenger icon and title.
		defaultAppKinds.put("MIM", new IntPair(R.drawable.apppref_icon_messenger, R.string.appprefs_default_title_messenger));
		defaultAppKinds.put("NEWS", new IntPair(R.drawable.apppref_icon_news, R.string.appprefs_default_title_news));
		defaultAppKinds.put("BROWSER", new IntPair(R.drawable.apppref_icon_browser, R.string.appprefs_default_title_browser));
		defaultAppKinds.put("GALLERY", new IntPair(R.drawable.apppref_icon_gallery, R.string.appprefs_default_title_gallery));
		defaultAppKinds.put("EMAIL", new IntPair(R.drawable.apppref_icon_email, R.string.appprefs_default_title_email));
		defaultAppKinds.put("CALCULATOR", new IntPair(R.drawable.apppref_icon_calculator, R.string.appprefs_default_title_calculator));
		defaultAppKinds.put("CAMERA", new IntPair(R.drawable.apppref_icon_camera, R.string.appprefs_default_title_camera));
		defaultAppKinds.put("CLOCK", new IntPair(R.drawable.apppref_icon_clock, R.string.appprefs_default_title_clock));
		defaultAppKinds.put("MUSIC", new IntPair(R.drawable.apppref_icon_music, R.string.appprefs_default_title_music));
		// The SNS kind uses the social icon with the sns title.
		defaultAppKinds.put("SNS", new IntPair(R.drawable.apppref_icon_social, R.string.appprefs_default_title_sns));
		defaultAppKinds.put("CALENDAR", new IntPair(R.drawable.apppref_icon_calendar, R.string.appprefs_default_title_calendar));
		defaultAppKinds.put("WEATHER", new IntPair(R.drawable.apppref_icon_weather, R.string.appprefs_default_title_weather));
		defaultAppKinds.put("MAPS", new IntPair(R.drawable.apppref_icon_map, R.string.appprefs_default_title_map));
	}

}
