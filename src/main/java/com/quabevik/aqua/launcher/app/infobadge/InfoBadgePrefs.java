/*
 * Stores info badge settings in two places: one-time flags live in the default shared preferences,
 * and the shape and style values live in a private file named after the package. buildStyle reads
 * size and colors from keys that begin with the shape's type string, so each shape keeps its own
 * settings.
 */
package com.quabevik.aqua.launcher.app.infobadge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class InfoBadgePrefs {
	/**
	 * Keys paired with defaults for PrefsHelper; both flags default to true and the selected
	 * account defaults to null.
	 */
	public static final PrefsHelper.BoolKey WEEKLY_BUZZ_WORD_ENABLED = new PrefsHelper.BoolKey(PrefsKey.INFOBGADGE_STATE_ENABLE_WEEKLY_BUZZ_WORD, Boolean.TRUE);
	public static final PrefsHelper.BoolKey GLOBAL_ENABLED = new PrefsHelper.BoolKey(PrefsKey.INFOBGADGE_GLOBAL_ENABLE_STATE, Boolean.TRUE);
	public static final PrefsHelper.StringKey GMAIL_SELECTED_ACCOUNT = new PrefsHelper.StringKey(PrefsKey.INFOBADGE_GMAIL_SELECTED_ACCOUNT, null);
	
	// Reads a one-time flag from the default preferences and removes it afterwards.
	public static boolean consumeBoolean(final Context context, final String keyName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean contains = sp.contains(keyName);
		// A missing key returns true, and so does a stored true; only a stored false returns
		// false. When the key exists it is removed, so a second call returns true.
		boolean value = true;
		
		if (contains) {
			value = sp.getBoolean(keyName, true);
			final SharedPreferences.Editor editor = sp.edit();
			editor.remove(keyName);
			// commit writes synchronously, so the key is already removed when the value is
			// returned.
			editor.commit();
		}
		
		return value;
	}
	
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_infobadge_preference", Context.MODE_PRIVATE);
	}
	
	public static void saveShape(Context context, InfoBadgeStyle.Shape shape) {
		getPrefs(context).edit()
			.putString("infobadge_current_shape", shape.name())
			.apply();
	}
	
	public static String getCurrentShapeName(Context context) {
		// Returns the stored enum name, or the basic circle's name when nothing was saved; the
		// name is not checked against Shape here.
		return getPrefs(context)
			.getString("infobadge_current_shape", InfoBadgeStyle.Shape.TYPE_BASIC_CIRCLE.name());
	}
	
	public static InfoBadgeStyle buildStyle(Context context, InfoBadgeStyle.Shape shape) {
		SharedPreferences sp = getPrefs(context);
		InfoBadgeStyle newStyle = new InfoBadgeStyle();
		newStyle.setShape(shape);
		// Each key is the shape's type followed by "_size", "_bg_color" or "_text_color". A
		// missing size means 0 (small), and missing colors fall back to the shape's defaults.
		newStyle.setSize(sp.getInt(shape.getType() + "_size", 0));
		newStyle.setBgColor(sp.getInt(shape.getType() + "_bg_color", shape.getDefaultBgColor(context)));
		newStyle.setTextColor(sp.getInt(shape.getType() + "_text_color", shape.getDefaultTextColor(context)));
		return newStyle;
	}
}
