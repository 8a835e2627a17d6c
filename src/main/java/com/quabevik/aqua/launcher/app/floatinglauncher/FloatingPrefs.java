/*
 * Typed preference keys with defaults for the floating launcher: theme id and version, first view
 * angle, anchor position, visibility flags and last memory check time.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import com.quabevik.common.util.PrefsHelper;

public class FloatingPrefs extends PrefsHelper {

	public static final LongKey FLOATING_CURRENT_THEME_ID = new LongKey("floating_current_theme", -1L);
	public static final LongKey FLOATING_CURRENT_THEME_VERSION = new LongKey("floating_current_theme_version", -1L);
	public static final IntKey FIRST_VIEW_ANGLE = new IntKey("floating_anchor_first_view_angle", 198);
	/**
	 * -1 means no saved position, and addFloatingAnchorView replaces it with a computed default.
	 */
	public static final IntKey FLOATING_ANCHOR_VIEW_X = new IntKey("floating_anchor_view_x", -1);
	public static final IntKey FLOATING_ANCHOR_VIEW_Y = new IntKey("floating_anchor_view_y", -1);
	public static final BoolKey WILL_SHOW = new BoolKey("will_show_floating", true);
	public static final BoolKey SHOW_ALWAYS = new BoolKey("always_show", false);
	public static final BoolKey SHOW_FLOATING_ALERTS = new BoolKey("show_floating_alerts", true);

	public static final LongKey LAST_MEMORY_CHECK_TIME = new LongKey("last_memory_check_time", 0L);
}
