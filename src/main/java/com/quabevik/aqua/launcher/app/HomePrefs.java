/*
 * Declares the launcher's preference keys as shared static constants, each pairing a stored name
 * with a value of the key's type given at construction, so callers read and write settings through
 * key objects instead of strings. Gesture settings come in pairs: a boolean switch and a string
 * action whose default is an Intent flattened to a URI. GESTURE_ACTION_MAP ties each switch to its
 * action. validateGestureAction reads one such pair back, parses the stored URI and may turn the
 * switch off. Nested classes group the install referrer, general settings and dismissible message
 * keys.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.util.PrefsHelper;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class HomePrefs {

	/**
	 * Extra name under which each default gesture Intent carries a string resource id;
	 * validateGestureAction reads it back, with 0 standing for a missing extra.
	 */
	public static final String EXTRA_KEY_PREFERENCE_SUMMARY = "preferenceSummary";

	/**
	 * X and Y keys come in pairs for each grid; ALLAPPS_IS_CUSTOM_GRID is a separate flag, and
	 * nothing in this class ties them together or bounds the cell counts.
	 */
	public static final PrefsHelper.IntKey ALLAPPS_GRID_NUM_X_CELLS = new PrefsHelper.IntKey("allapps_grid_num_x_cells", 4);
	public static final PrefsHelper.IntKey ALLAPPS_GRID_NUM_Y_CELLS = new PrefsHelper.IntKey("allapps_grid_num_y_cells", 5);

	public static final PrefsHelper.IntKey ALLAPPS_WIDGET_GRID_NUM_X_CELLS = new PrefsHelper.IntKey("allapps_grid_widget_num_x_cells", 2);
	public static final PrefsHelper.IntKey ALLAPPS_WIDGET_GRID_NUM_Y_CELLS = new PrefsHelper.IntKey("allapps_grid_widget_num_y_cells", 3);

	public static final PrefsHelper.BoolKey ALLAPPS_IS_CUSTOM_GRID = new PrefsHelper.BoolKey("allapps_is_custom_grid", false);

	public static final PrefsHelper.IntKey ALLAPPS_SORT_BY = new PrefsHelper.IntKey("allapps_sort_by", 0);

	public static final PrefsHelper.IntKey DESKTOP_TRANSITION_EFFECT = new PrefsHelper.IntKey("desktop_transition_effect", 0);

	public static final PrefsHelper.IntKey DESKTOP_GRID_NUM_X_CELLS = new PrefsHelper.IntKey("desktop_grid_num_x_cells", 4);
	public static final PrefsHelper.IntKey DESKTOP_GRID_NUM_Y_CELLS = new PrefsHelper.IntKey("desktop_grid_num_y_cells", 4);

	public static final PrefsHelper.IntKey DESKTOP_HOME_PANEL_INDEX = new PrefsHelper.IntKey("desktop_home_panel_index", 0);

	/**
	 * Workspace display switches; all but the lock flag are constructed with true.
	 */
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_STATUSBAR = new PrefsHelper.BoolKey("workspace_display_option_statusbar", true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY = new PrefsHelper.BoolKey("workspace_display_option_statusbar_transparency", true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_INDICATOR= new PrefsHelper.BoolKey("workspace_display_option_indicator", true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_DOCK = new PrefsHelper.BoolKey("workspace_display_option_dock", true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_LABEL = new PrefsHelper.BoolKey("workspace_display_option_label", true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE = new PrefsHelper.BoolKey("workspace_display_option_lock_workspace", false);
	public static final PrefsHelper.IntKey WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE = new PrefsHelper.IntKey("workspace_display_option_display_mode", -1);

	public static final PrefsHelper.BoolKey HOMEMENU_EFFECT_ON_OFF = new PrefsHelper.BoolKey("homemenu_effect_on_off", true);
	public static final PrefsHelper.StringKey TOUCH_EFFECT_TYPE = new PrefsHelper.StringKey("touch_effect_type", null);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_CYCLE = new PrefsHelper.BoolKey("workspace_display_option_cycle", true);
	/**
	 * These three keys take their stored names from PrefsKey constants rather than literals, so
	 * the stored entry names are whatever those constants hold, and changing a constant there
	 * moves the entry.
	 */
	public static final PrefsHelper.StringKey WORKSPACE_DISPLAY_OPTION_ICONSTYLE = new PrefsHelper.StringKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_ICONSTYLE, null);
	/**
	 * Color.WHITE is the opaque ARGB value 0xFFFFFFFF, which an int holds as -1.
	 */
	public static final PrefsHelper.IntKey WORKSPACE_DISPLAY_OPTION_LABEL_COLOR = new PrefsHelper.IntKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_LABEL_COLOR, Color.WHITE);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW, true);

	public static final PrefsHelper.IntKey APPDRAWER_TRANSPARENCY = new PrefsHelper.IntKey("appdrawer_transparancy", 40);
	public static final PrefsHelper.StringKey APPDRAWER_DEFAULT_STATE = new PrefsHelper.StringKey("appdrawer_default_state", null);
	public static final PrefsHelper.BoolKey APPDRAWER_PAGE_CYCLE_ENABLE = new PrefsHelper.BoolKey("appdrawer_page_cycle_enable", false);

	public static final PrefsHelper.StringKey CURRENT_LOCALE = new PrefsHelper.StringKey("current_locale", "");

	/**
	 * This master switch stands apart from the per-gesture switches below and has no entry in
	 * GESTURE_ACTION_MAP.
	 */
	public static final PrefsHelper.BoolKey GESTURE_ENABLED = new PrefsHelper.BoolKey("gesture_enabled", true);

	public static final PrefsHelper.BoolKey GESTURE_HOME_KEY_ENABLED = new PrefsHelper.BoolKey("gesture_home_key_enabled", true);
	public static final PrefsHelper.BoolKey GESTURE_UP_GLIDE_ENABLED = new PrefsHelper.BoolKey("gesture_up_glide_enabled", true);
	public static final PrefsHelper.BoolKey GESTURE_DOWN_GLIDE_ENABLED = new PrefsHelper.BoolKey("gesture_down_glide_enabled", true);
	public static final PrefsHelper.BoolKey GESTURE_DOUBLE_TOUCH_ENABLED = new PrefsHelper.BoolKey("gesture_double_touch_enabled", true);
	public static final PrefsHelper.BoolKey GESTURE_TWO_FINGER_UP_GLIDE_ENABLED = new PrefsHelper.BoolKey("gesture_two_finger_up_glide_enabled", false);
	public static final PrefsHelper.BoolKey GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED = new PrefsHelper.BoolKey("gesture_two_finger_down_glide_enabled", true);
	public static final PrefsHelper.BoolKey GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED = new PrefsHelper.BoolKey("gestrue_two_finger_horizontal_glide_enabled", false);
	public static final PrefsHelper.BoolKey GESTURE_LONG_PRESSED_MENU_KEY_ENABLED = new PrefsHelper.BoolKey("gesture_long_pressed_menu_key_enabled", true);

	/**
	 * Each action default is built once at class load: an Intent with a command action and
	 * category plus the summary extra, flattened by toUri(0) into a string a StringKey can store;
	 * validateGestureAction reverses this with Intent.parseUri(uri, 0).
	 */
	public static final PrefsHelper.StringKey GESTURE_HOME_KEY_ACTION = new PrefsHelper.StringKey(
				"gesture_home_key_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_DEFAULT_PANEL")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_default_panel)
					.toUri(0)
				);
	public static final PrefsHelper.StringKey GESTURE_UP_GLIDE_ACTION = new PrefsHelper.StringKey(
				"gesture_up_glide_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_app_drawer)
					.toUri(0)
				);
	public static final PrefsHelper.StringKey GESTURE_DOWN_GLIDE_ACTION = new PrefsHelper.StringKey(
				"gesture_down_glide_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFICATIONS")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_show_notification)
					.toUri(0)
				);
	/**
	 * Double touch and two-finger down glide start from the same Intent, so both defaults are the
	 * same URI string.
	 */
	public static final PrefsHelper.StringKey GESTURE_DOUBLE_TOUCH_ACTION = new PrefsHelper.StringKey(
				"gesture_double_touch_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_launcher_menu)
					.toUri(0)
				);
	public static final PrefsHelper.StringKey GESTURE_TWO_FINGER_UP_GLIDE_ACTION = new PrefsHelper.StringKey(
				"gesture_two_finger_up_glide_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.TOGGLE_DOCKBAR")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_toggle_dockbar)
					.toUri(0)
				);
	public static final PrefsHelper.StringKey GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION = new PrefsHelper.StringKey(
				"gesture_two_finger_down_glide_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_launcher_menu)
					.toUri(0)
				);
	/**
	 * Unlike the others, this default Intent has no action or category, only the summary extra, so
	 * its URI carries just the quick-scroll resource id.
	 */
	public static final PrefsHelper.StringKey GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION = new PrefsHelper.StringKey(
				"gestrue_two_finger_horizontal_glide_action",
				new Intent()
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_quick_scroll)
					.toUri(0)
				);
	public static final PrefsHelper.StringKey GESTURE_LONG_PRESSED_MENU_KEY_ACTION = new PrefsHelper.StringKey(
				"gesture_long_pressed_menu_key_action",
				new Intent("com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH")
					.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
					.putExtra(EXTRA_KEY_PREFERENCE_SUMMARY, R.string.action_launch_search)
					.toUri(0)
				);

	/**
	 * Holds one entry per gesture switch declared above, pointing at that gesture's action key; it
	 * is a mutable shared HashMap, so a put or remove by any caller changes it for all.
	 */
	public static final Map<PrefsHelper.BoolKey, PrefsHelper.StringKey> GESTURE_ACTION_MAP = new HashMap<PrefsHelper.BoolKey, PrefsHelper.StringKey>();
	static {
		// The static block runs after the field initializers above it in source order, so every
		// key is already constructed here; moved above them it would store null values.
		GESTURE_ACTION_MAP.put(GESTURE_HOME_KEY_ENABLED, GESTURE_HOME_KEY_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_UP_GLIDE_ENABLED, GESTURE_UP_GLIDE_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_DOWN_GLIDE_ENABLED, GESTURE_DOWN_GLIDE_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_DOUBLE_TOUCH_ENABLED, GESTURE_DOUBLE_TOUCH_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_TWO_FINGER_UP_GLIDE_ENABLED, GESTURE_TWO_FINGER_UP_GLIDE_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED, GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_TWO_FINGER_UP_GLIDE_ENABLED, GESTURE_TWO_FINGER_UP_GLIDE_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED, GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION);
		GESTURE_ACTION_MAP.put(GESTURE_LONG_PRESSED_MENU_KEY_ENABLED, GESTURE_LONG_PRESSED_MENU_KEY_ACTION);
	}
	
	public static final PrefsHelper.BoolKey IS_CONFIRMED_COPY_SCREEN_DIALOG = new PrefsHelper.BoolKey("is_confirmed_copy_screen_dialog", false);

	public static final PrefsHelper.LongKey WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME = new PrefsHelper.LongKey("wsedit_last_iconstylelist_updated_time", 0L);
	
	public static final PrefsHelper.BoolKey IS_ADDED_USED_APP_IMPORT_INFOICON = new PrefsHelper.BoolKey("is_added_used_app_import_infoicon", false);

	public static final PrefsHelper.BoolKey FAVORITE_APP_INITIAL_FIILED = new PrefsHelper.BoolKey("favorite_app_inital_filled", false);
	public static final PrefsHelper.BoolKey FLOATING_APP_INITIAL_FIILED = new PrefsHelper.BoolKey("floating_app_inital_filled", false);

	/**
	 * Set once the user has opened, hidden or removed the floating help icon; the workspace's
	 * first-run guide around the icon shows only until then.
	 */
	public static final PrefsHelper.BoolKey FLOATING_HELP_ICON_MOVED = new PrefsHelper.BoolKey("floating_help_icon_moved", false);
	/**
	 * True until the floating help icon's first-run step has completed once
	 * (WorkspaceView.onFirstTimeDragCompleted turns it off).
	 */
	public static final PrefsHelper.BoolKey FIRST_TIME_DRAG = new PrefsHelper.BoolKey("first_time_drag", true);
	
	/**
	 * Holds METHOD_OVERWRITE or METHOD_APPEND; its construction value 0 equals METHOD_OVERWRITE.
	 */
	public static final PrefsHelper.IntKey FENREVIO_APPLY_METHOD = new PrefsHelper.IntKey("fenrevio_apply_method", 0);
	public static final int METHOD_OVERWRITE = 0;
	public static final int METHOD_APPEND = 1;
	
	/**
	 * Turns the two-finger horizontal glide switch off when it is on and its stored action parses
	 * to an Intent carrying a nonzero summary resource id; no other gesture is checked. A null
	 * URI, a URI that fails to parse (the exception is printed and the intent stays null) or a
	 * missing extra leaves the switch as it is. The shipped default carries the quick-scroll id,
	 * so an enabled switch still holding that default is switched off.
	 */
	public static void validateGestureAction(Context context) {
		if(GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED.getValue(context)) {
			Intent intent = null;
			String actionUri = GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION.getValue(context);
			if(actionUri != null) {
				try {
					// Flag 0 matches the toUri(0) used to build the defaults.
					intent = Intent.parseUri(actionUri, 0);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if(intent != null) {
					// 0 is the value returned when the extra is absent, and Android resource ids
					// are nonzero, so 0 means no summary was stored.
					int resId = intent.getIntExtra(HomePrefs.EXTRA_KEY_PREFERENCE_SUMMARY, 0);
					if(resId != 0) 
						GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED.setValue(context, false);
				}
			}
		}
	}

	public static final PrefsHelper.BoolKey ICON_COPYRIGHT_LIST_DESCRIPTION_SHOWN = new PrefsHelper.BoolKey("icon_coptyright_list_description_shown", true);

	public static final PrefsHelper.BoolKey WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN = new PrefsHelper.BoolKey("wallpaper_browse_multi_bg_popup_shown", true);
	public static final PrefsHelper.BoolKey WALLPAPER_BROWSE_HISTORY_POPUP_SHOWN = new PrefsHelper.BoolKey("wallpaper_browse_history_popup_shown", true);

	public static final PrefsHelper.LongKey IMOBILE_LANDING_PAGE_LAST_MODIFIED = new PrefsHelper.LongKey("imobile_landing_page_last_modified", 0L);

	public static final PrefsHelper.LongKey BUZZHOME_LAST_WIDGET_ID = new PrefsHelper.LongKey("buzzhome_last_widget_id", 0L);

	/**
	 * Nested holders keep related keys together; a nested class's keys are created when that class
	 * is first used, not when HomePrefs loads.
	 */
	public static class InstallReferrerPrefs {
		public static final PrefsHelper.StringKey INSTALL_REFERRER = new PrefsHelper.StringKey("install_referrer", null);
		public static final PrefsHelper.BoolKey IS_SENDED_REFERRER = new PrefsHelper.BoolKey("is_sended_referrer", false);
		public static final PrefsHelper.BoolKey IS_APPLIED_REFERRER = new PrefsHelper.BoolKey("is_applied_referrer", false);
	}

	public static class SettingsPrefs {
		public static final PrefsHelper.BoolKey KEEP_PROCESS_ON_BACKGROUND = new PrefsHelper.BoolKey("settings_prefs_keep_process_on_background", true);
		public static final PrefsHelper.BoolKey BLUR_ENABLED = new PrefsHelper.BoolKey("settings_prefs_blur_enabled", true);
		public static final PrefsHelper.BoolKey ICON_SIZE_OPTIMIZATION = new PrefsHelper.BoolKey("settings_prefs_icon_size_optimization", false);
		public static final PrefsHelper.BoolKey IS_CONFIRMED_NOTIFICATION_SETTING_DIALOG = new PrefsHelper.BoolKey("settings_prefs_is_confirmed_notification_setting_dialog", false);
		public static final PrefsHelper.BoolKey USE_ERROR_REPORT = new PrefsHelper.BoolKey("settings_prefs_use_error_report", true);
	}

	public static class NotiMsgDontShowPrefs {
		public static final PrefsHelper.BoolKey PRIVACY_ON_UPLOAD = new PrefsHelper.BoolKey("notimsg_dontshow_prefs_privacy_on_upload", false);
		public static final PrefsHelper.BoolKey LOCK_SCREEN = new PrefsHelper.BoolKey("notimsg_dontshow_prefs_lock_screen", false);
	}
}
