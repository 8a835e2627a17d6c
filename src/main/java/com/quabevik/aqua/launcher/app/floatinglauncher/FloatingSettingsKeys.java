package com.quabevik.aqua.launcher.app.floatinglauncher;

import com.quabevik.common.util.PrefsHelper;

/**
 * The floating launcher (quick access) settings, under the names the settings screen and the
 * floating views use: the keys of FloatingPrefs.
 */
public class FloatingSettingsKeys {

	/** The on/off switch of the settings screen, the flag the floating launcher's controller reads. */
	public static final PrefsHelper.BoolKey FLOATING_ENABLED = FloatingPrefs.WILL_SHOW;
	public static final PrefsHelper.BoolKey FLOATING_LAUNCHER_ENABLED = FLOATING_ENABLED;
	public static final PrefsHelper.BoolKey QUICK_ACCESS_ENABLED = FLOATING_ENABLED;

	public static final PrefsHelper.BoolKey SHOW_ALWAYS = FloatingPrefs.SHOW_ALWAYS;
	public static final PrefsHelper.BoolKey TOGGLE_ALERT = FloatingPrefs.SHOW_FLOATING_ALERTS;
	public static final PrefsHelper.LongKey THEME_ID = FloatingPrefs.FLOATING_CURRENT_THEME_ID;
	public static final PrefsHelper.LongKey THEME_VERSION = FloatingPrefs.FLOATING_CURRENT_THEME_VERSION;

	/** The angle the rotating view turns its first item to; ROTATE_VALUE sets its first value. */
	public static final PrefsHelper.IntKey ROTATION_ANGLE = FloatingPrefs.FIRST_VIEW_ANGLE;
	public static final PrefsHelper.IntKey ROTATE_VALUE = FloatingPrefs.FIRST_VIEW_ANGLE;
}
