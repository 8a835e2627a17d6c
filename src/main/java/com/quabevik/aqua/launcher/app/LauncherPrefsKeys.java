/*
 * Declares the launcher's preference keys as static final typed key objects (`IntKey`, `BoolKey`,
 * `LongKey`, `StringKey`). All but one are built from a `PrefsKey` constant plus a default value,
 * and callers read or write them through `getValue` and `setValue` with a `Context`. Lower-camel
 * and a few extra upper-case fields are aliases holding the very same objects, so either name
 * reaches the same stored entry. `GESTURE_ACTIONS` links gesture enable flags to action keys whose
 * defaults are `Intent` URI strings. `disableTwoFingerHorizontalGlideGesture` reads one such pair
 * and may clear the flag. Static initializers run top to bottom, so every key, map entry and alias
 * depends on its sources being declared above it.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.quabevik.aqua.launcher.app.settings.FloatingIconType;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerScrollType;
import com.quabevik.aqua.launcher.miffy.InitialAppDrawerScrollTestPattern;
import com.quabevik.aqua.launcher.miffy.InitialAppImportingTestPattern;
import com.quabevik.aqua.launcher.miffy.TutorialDefaultSettingOS10AbTestPattern;
import com.quabevik.aqua.launcher.miffy.ybrowser.YahooBrowserSuggestionAbTestPattern;
import com.quabevik.common.util.PrefsHelper;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.preference.PrefsKey;
import jp.co.weltalin.android.saloon.widget.onetouchdial.ContactPage;
import jp.co.weltalin.android.ult.UltConst;
import logging.ErrorLogger;

/**
 * Holds only static members, and nothing here creates an instance. All keys of this outer class
 * are built once, when it is first initialized, in the order they appear in the source; the nested
 * classes at the end follow their own initialization.
 */
public class LauncherPrefsKeys {
	
	/**
	 * The default is the long literal `0l`, so a read before any write gives zero.
	 */
	public static final PrefsHelper.LongKey SMART_SENSOR_LAST_SEND_TIME = new PrefsHelper.LongKey(PrefsKey.SMART_SENSOR_LAST_SEND_TIME, 0l);

	/**
	 * Defaults give an app grid of 5 columns by 6 rows; `ALLAPPS_IS_CUSTOM_GRID` below is a
	 * separate flag, and nothing in this class ties the two together.
	 */
	public static final PrefsHelper.IntKey ALLAPPS_GRID_NUM_X_CELLS = new PrefsHelper.IntKey(PrefsKey.ALLAPPS_GRID_NUM_X_CELLS, 5);
	public static final PrefsHelper.IntKey ALLAPPS_GRID_NUM_Y_CELLS = new PrefsHelper.IntKey(PrefsKey.ALLAPPS_GRID_NUM_Y_CELLS, 6);

	/**
	 * Widget grid defaults, 2 by 3, are kept in their own keys apart from the icon grid sizes
	 * above.
	 */
	public static final PrefsHelper.IntKey ALLAPPS_GRID_WIDGET_NUM_X_CELLS = new PrefsHelper.IntKey(PrefsKey.ALLAPPS_GRID_WIDGET_NUM_X_CELLS, 2);
	public static final PrefsHelper.IntKey ALLAPPS_GRID_WIDGET_NUM_Y_CELLS = new PrefsHelper.IntKey(PrefsKey.ALLAPPS_GRID_WIDGET_NUM_Y_CELLS, 3);

	public static final PrefsHelper.BoolKey ALLAPPS_IS_CUSTOM_GRID = new PrefsHelper.BoolKey(PrefsKey.ALLAPPS_IS_CUSTOM_GRID, false);

	/**
	 * The sort choice is an int whose meaning lives with the callers; horizontal and vertical
	 * drawers keep separate keys, both defaulting to 0, so changing one order leaves the other as
	 * it was.
	 */
	public static final PrefsHelper.IntKey ALLAPPS_SORT_BY = new PrefsHelper.IntKey(PrefsKey.ALLAPPS_SORT_BY, 0);
	public static final PrefsHelper.IntKey ALLAPPS_SORT_BY_VERTICAL = new PrefsHelper.IntKey(PrefsKey.ALLAPPS_SORT_BY_VERTICAL, 0);
	public static final PrefsHelper.BoolKey ALLAPPS_SORT_BY_VERTICAL_WITH_ORDER = new PrefsHelper.BoolKey(PrefsKey.ALLAPPS_SORT_BY_VERTICAL_WITH_ORDER, false);
	// The vertical drawer's names for the two keys above.
	public static final PrefsHelper.IntKey ALLAPPS_SORT_BY_FOR_VERTICAL = ALLAPPS_SORT_BY_VERTICAL;
	/**
	 * Like the alias above it, this holds the same object, so a write through either name is seen
	 * through the other.
	 */
	public static final PrefsHelper.BoolKey ALL_APPS_BY_VERTICAL_WITH_ORDER = ALLAPPS_SORT_BY_VERTICAL_WITH_ORDER;

	public static final PrefsHelper.IntKey DESKTOP_TRANSITION_EFFECT = new PrefsHelper.IntKey(PrefsKey.DESKTOP_TRANSITION_EFFECT, 0);

	/**
	 * The desktop grid defaults to 4 by 4, independent of the app drawer grid sizes above.
	 */
	public static final PrefsHelper.IntKey DESKTOP_GRID_NUM_X_CELLS = new PrefsHelper.IntKey(PrefsKey.DESKTOP_GRID_NUM_X_CELLS, 4);
	public static final PrefsHelper.IntKey DESKTOP_GRID_NUM_Y_CELLS = new PrefsHelper.IntKey(PrefsKey.DESKTOP_GRID_NUM_Y_CELLS, 4);

	public static final PrefsHelper.IntKey DESKTOP_HOME_PANEL_INDEX = new PrefsHelper.IntKey(PrefsKey.DESKTOP_HOME_PANEL_INDEX, 0);

	/**
	 * The workspace display options here all default to true, showing each element, except the
	 * workspace lock, which defaults to false.
	 */
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_STATUSBAR = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_STATUSBAR, true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY, true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_INDICATOR = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_INDICATOR, true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_DOCK = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_DOCK, true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_LABEL = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_LABEL, true);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE, false);
	/**
	 * Defaults to -1 rather than 0, so a mode that was never chosen reads differently from a
	 * stored mode 0.
	 */
	public static final PrefsHelper.IntKey WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE = new PrefsHelper.IntKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE, -1);
	/**
	 * A null default: reading an unset icon style gives null, so any caller using the string must
	 * check for it first.
	 */
	public static final PrefsHelper.StringKey WORKSPACE_DISPLAY_OPTION_ICONSTYLE = new PrefsHelper.StringKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_ICONSTYLE, null);
	/**
	 * Read as an Android color int; the fallback is opaque white.
	 */
	public static final PrefsHelper.IntKey WORKSPACE_DISPLAY_OPTION_LABEL_COLOR = new PrefsHelper.IntKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_LABEL_COLOR, Color.WHITE);
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW, true);
	
	static {
		// This key is built and not kept in any field, so the only effect is whatever its
		// constructor does, once, during class initialization.
		new PrefsHelper.BoolKey(PrefsKey.HOMEMENU_EFFECT_ON_OFF, true);
	}
	/**
	 * Null default like the icon style above; an unset touch effect reads as null.
	 */
	public static final PrefsHelper.StringKey TOUCH_EFFECT_TYPE = new PrefsHelper.StringKey(PrefsKey.TOUCH_EFFECT_TYPE, null);
	
	public static final PrefsHelper.BoolKey WORKSPACE_DISPLAY_OPTION_CYCLE = new PrefsHelper.BoolKey(PrefsKey.WORKSPACE_DISPLAY_OPTION_CYCLE, true);
	/**
	 * Default 40; the range and unit are decided by the drawer code that reads this int.
	 */
	public static final PrefsHelper.IntKey APPDRAWER_TRANSPARANCY = new PrefsHelper.IntKey(PrefsKey.APPDRAWER_TRANSPARANCY, 40);
	public static final PrefsHelper.StringKey APPDRAWER_DEFAULT_STATE = new PrefsHelper.StringKey(PrefsKey.APPDRAWER_DEFAULT_STATE, null);

	/**
	 * Master gesture switch. It is not among the keys of `GESTURE_ACTIONS` below, since no action
	 * key is paired with it.
	 */
	public static final PrefsHelper.BoolKey GESTURE_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_ENABLED, true);
	public static final PrefsHelper.BoolKey GESTURE_HOME_KEY_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_HOME_KEY_ENABLED, true);
	public static final PrefsHelper.BoolKey GESTURE_UP_GLIDE_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_UP_GLIDE_ENABLED, true);
	public static final PrefsHelper.BoolKey GESTURE_DOWN_GLIDE_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_DOWN_GLIDE_ENABLED, true);
	public static final PrefsHelper.BoolKey GESTURE_DOUBLE_TOUCH_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_DOUBLE_TOUCH_ENABLED, true);
	
	/**
	 * Of the three two-finger gestures only the down glide starts enabled; up and horizontal
	 * default to false.
	 */
	public static final PrefsHelper.BoolKey GESTURE_TWO_FINGER_UP_GLIDE_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_TWO_FINGER_UP_GLIDE_ENABLED, false);
	public static final PrefsHelper.BoolKey GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED, true);
	public static final PrefsHelper.BoolKey GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTRUE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED, false);
	
	public static final PrefsHelper.BoolKey GESTURE_LONG_PRESSED_MENU_KEY_ENABLED = new PrefsHelper.BoolKey(PrefsKey.GESTURE_LONG_PRESSED_MENU_KEY_ENABLED, true);
	
	/**
	 * The default action is an `Intent` flattened by `toUri(0)` into one string holding the
	 * action, the COMMAND category and the int extra `preferenceSummary`, a string resource id.
	 * `Intent.parseUri` turns it back, as the method below does. Private, so callers reach it only
	 * through `GESTURE_ACTIONS`.
	 */
	private static final PrefsHelper.StringKey GESTURE_HOME_KEY_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_HOME_KEY_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_DEFAULT_PANEL")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_default_panel)
			.toUri(0));
	/**
	 * Same URI layout as the home key action; the up glide defaults to the `SHOW_APPDRAWER`
	 * command.
	 */
	public static final PrefsHelper.StringKey GESTURE_UP_GLIDE_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_UP_GLIDE_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_app_drawer)
			.toUri(0));
	/**
	 * The down glide defaults to the `SHOW_NOTIFICATIONS` command, with its own summary string id.
	 */
	public static final PrefsHelper.StringKey GESTURE_DOWN_GLIDE_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_DOWN_GLIDE_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFICATIONS")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_show_notification)
			.toUri(0));
	public static final PrefsHelper.StringKey GESTURE_DOUBLE_TOUCH_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_DOUBLE_TOUCH_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_launcher_menu)
			.toUri(0));
	
	/**
	 * The two-finger up glide defaults to the `TOGGLE_DOCKBAR` command, though its enable flag
	 * starts false.
	 */
	public static final PrefsHelper.StringKey GESTURE_TWO_FINGER_UP_GLIDE_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_TWO_FINGER_UP_GLIDE_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.TOGGLE_DOCKBAR")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_toggle_dockbar)
			.toUri(0));
	/**
	 * This default string equals the double-touch default, but it lives under its own key, so
	 * changing one stored action leaves the other unchanged.
	 */
	public static final PrefsHelper.StringKey GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_launcher_menu)
			.toUri(0));
	/**
	 * Unlike the others, this default `Intent` has no action or category, only the
	 * `preferenceSummary` extra. Since a valid resource id is never 0,
	 * `disableTwoFingerHorizontalGlideGesture` finds a non-zero summary here and turns the gesture
	 * off.
	 */
	public static final PrefsHelper.StringKey GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTRUE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION,
			new Intent()
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_quick_scroll)
			.toUri(0));
	
	/**
	 * Private like the home key action; the long-pressed menu key defaults to the `LAUNCH_SEARCH`
	 * command.
	 */
	private static final PrefsHelper.StringKey GESTURE_LONG_PRESSED_MENU_KEY_ACTION = new PrefsHelper.StringKey(PrefsKey.GESTURE_LONG_PRESSED_MENU_KEY_ACTION,
			new Intent("com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH")
			.addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
			.putExtra("preferenceSummary", com.quabevik.aqua.launcher.buzzhome.R.string.action_launch_search)
			.toUri(0));
	
	/**
	 * A plain `HashMap` keyed by enable flag. Iterating it does not follow the order of the put
	 * calls, and any caller can put or remove entries, since the field is final but the map is not
	 * wrapped or locked.
	 */
	public static final Map<PrefsHelper.BoolKey, PrefsHelper.StringKey> GESTURE_ACTIONS = new HashMap<PrefsHelper.BoolKey, PrefsHelper.StringKey>();
	static  {
		// Filled in a static block placed after every key it uses. Above them, the simple-name
		// reads would be illegal forward references and would not compile.
		GESTURE_ACTIONS.put(GESTURE_HOME_KEY_ENABLED, GESTURE_HOME_KEY_ACTION);
		GESTURE_ACTIONS.put(GESTURE_UP_GLIDE_ENABLED, GESTURE_UP_GLIDE_ACTION);
		GESTURE_ACTIONS.put(GESTURE_DOWN_GLIDE_ENABLED, GESTURE_DOWN_GLIDE_ACTION);
		GESTURE_ACTIONS.put(GESTURE_DOUBLE_TOUCH_ENABLED, GESTURE_DOUBLE_TOUCH_ACTION);
		GESTURE_ACTIONS.put(GESTURE_TWO_FINGER_UP_GLIDE_ENABLED, GESTURE_TWO_FINGER_UP_GLIDE_ACTION);
		GESTURE_ACTIONS.put(GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED, GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION);
		
		GESTURE_ACTIONS.put(GESTURE_TWO_FINGER_UP_GLIDE_ENABLED, GESTURE_TWO_FINGER_UP_GLIDE_ACTION);
		GESTURE_ACTIONS.put(GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED, GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION);
		GESTURE_ACTIONS.put(GESTURE_LONG_PRESSED_MENU_KEY_ENABLED, GESTURE_LONG_PRESSED_MENU_KEY_ACTION);
	}

	public static final PrefsHelper.BoolKey IS_CONFIRMED_COPY_SCREEN_DIALOG = new PrefsHelper.BoolKey(PrefsKey.IS_CONFIRMED_COPY_SCREEN_DIALOG, false);
	public static final PrefsHelper.BoolKey FAVORITE_APP_INITIAL_FILLED = new PrefsHelper.BoolKey(PrefsKey.FAVORITE_APP_INITAL_FILLED, false);
	public static final PrefsHelper.BoolKey FLOATING_APP_INITIAL_FILLED = new PrefsHelper.BoolKey(PrefsKey.FLOATING_APP_INITAL_FILLED, false);
	
	public static final PrefsHelper.IntKey FENREVIO_APPLY_METHOD = new PrefsHelper.IntKey(PrefsKey.FENREVIO_APPLY_METHOD, 0);
	
	static {
		// Like the block near the touch effect key, these keys are created and dropped, and no
		// field in this class refers to them.
		new PrefsHelper.BoolKey(PrefsKey.ICON_COPTYRIGHT_LIST_DESCRIPTION_SHOWN, true);

		new PrefsHelper.BoolKey(PrefsKey.WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN, true);
		new PrefsHelper.BoolKey(PrefsKey.WALLPAPER_BROWSE_HISTORY_POPUP_SHOWN, true);
	}
	
	/**
	 * An int count starting at 0, kept beside the flag below that records whether the
	 * folder-create popup should be ignored.
	 */
	public static final PrefsHelper.IntKey DESKTOP_FOLDER_CREATE_COUNT = new PrefsHelper.IntKey(PrefsKey.DESKTOP_FOLDER_CREATE_COUNT, 0);
	
	public static final PrefsHelper.BoolKey IGNORE_DESKTOP_FOLDER_CREATE_POPUP = new PrefsHelper.BoolKey(PrefsKey.IGNORE_DESKTOP_FOLDER_CREATE_POPUP, false);
	
	public static final PrefsHelper.BoolKey FREE_COPYRIGHT_THEME = new PrefsHelper.BoolKey(PrefsKey.FREE_COPYRIGHT_THEME, false);
	public static final PrefsHelper.BoolKey IS_DOWNLOADED_THEME = new PrefsHelper.BoolKey(PrefsKey.IS_DOWNLOADED_THEME, false);
	public static final PrefsHelper.LongKey WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME = new PrefsHelper.LongKey(PrefsKey.WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME, 0l);

	public static final PrefsHelper.BoolKey IS_REMOVED_FLOATING_HELP = new PrefsHelper.BoolKey(PrefsKey.IS_REMOVED_FLOATING_HELP, false);
	/**
	 * The default is the id string of `FloatingIconType.HELP`, taken once at class initialization;
	 * the stored form is that string, not the enum value.
	 */
	public static final PrefsHelper.StringKey FLOATING_ICON_TYPE = new PrefsHelper.StringKey(PrefsKey.FLOATING_ICON_TYPE, FloatingIconType.HELP.getId());
	/**
	 * Both coordinates default to -1 rather than 0, so an unset position can be told apart from a
	 * view placed at the origin.
	 */
	public static final PrefsHelper.IntKey FLOATING_HELP_VIEW_X = new PrefsHelper.IntKey(PrefsKey.FLOATING_HELP_VIEW_X, -1);
	public static final PrefsHelper.IntKey FLOATING_HELP_VIEW_Y = new PrefsHelper.IntKey(PrefsKey.FLOATING_HELP_VIEW_Y, -1);
	
	/**
	 * Stored as the scroll type's string value; the default is the value of `HORIZONTAL`, read
	 * once when the class initializes.
	 */
	public static final PrefsHelper.StringKey APP_DRAWER_CURRENT_SCROLL_TYPE = new PrefsHelper.StringKey(PrefsKey.APP_DRAWER_CURRENT_SCROLL_TYPE, AppDrawerScrollType.HORIZONTAL.getValue());
	
	/**
	 * Each bucket key stores an enum constant's `name()` and defaults to that enum's
	 * `getDefault()`. Renaming a constant would leave strings stored under the old name matching
	 * none of the constants.
	 */
	public static final PrefsHelper.StringKey INITIAL_APP_IMPORTING_BUCKET_ID = new PrefsHelper.StringKey(PrefsKey.INITIAL_APP_IMPORTING_BUCKET_ID, InitialAppImportingTestPattern.getDefault().name());
	public static final PrefsHelper.StringKey INITIAL_APP_DRAWER_SCROLL_BUCKET_ID = new PrefsHelper.StringKey(PrefsKey.INITIAL_APP_DRAWER_SCROLL_BUCKET_ID, InitialAppDrawerScrollTestPattern.getDefault().name());
	public static final PrefsHelper.StringKey YAHOO_BROWSER_SUGGESTION_BUCKET_ID = new PrefsHelper.StringKey(PrefsKey.YAHOO_BROWSER_SUGGESTION_BUCKET_ID, YahooBrowserSuggestionAbTestPattern.getDefault().name());
	public static final PrefsHelper.StringKey TUTORIAL_DEFAULT_SETTING_OS10_BUCKET_ID = new PrefsHelper.StringKey(PrefsKey.TUTORIAL_DEFAULT_SETTING_OS10_BUCKET_ID, TutorialDefaultSettingOS10AbTestPattern.getDefault().name());

	public static final PrefsHelper.StringKey CURRENT_LOCALE = new PrefsHelper.StringKey(PrefsKey.CURRENT_LOCALE, "");
	
	public static final PrefsHelper.BoolKey IS_APPLY_ALL_ICON_STYLE = new PrefsHelper.BoolKey(PrefsKey.IS_APPLY_ALL_ICON_STYLE, false);
	
	public static final PrefsHelper.BoolKey IS_MARK_NEW_FEATURE_APP_PLACEMENT = new PrefsHelper.BoolKey(PrefsKey.IS_MARK_NEW_FEATURE_APP_PLACEMENT, true);

	public static final PrefsHelper.BoolKey IS_SHOWN_IMPORT_OTHER_LAUNCHER_ITEM_DIALOG = new PrefsHelper.BoolKey(PrefsKey.IS_SHOWN_IMPORT_OTHER_LAUNCHER_ITEM_DIALOG, false);
	
	public static final PrefsHelper.IntKey SEARCH_COUNT = new PrefsHelper.IntKey(PrefsKey.SEARCH_COUNT, 0);
	/**
	 * These two texts default to an empty string rather than null, unlike the icon style and touch
	 * effect keys, so a read of either is never null through its default.
	 */
	public static final PrefsHelper.StringKey LAST_CLIPPED_TEXT = new PrefsHelper.StringKey(PrefsKey.LAST_CLIPPED_TEXT, "");
	public static final PrefsHelper.StringKey OLD_CLIPPED_TEXT = new PrefsHelper.StringKey(PrefsKey.OLD_CLIPPED_TEXT, "");
	/**
	 * The default is `System.currentTimeMillis()` evaluated once during class initialization, not
	 * at each read. For example, if the class initializes at time 1000, an unset entry still reads
	 * 1000 an hour later in the same process.
	 */
	public static final PrefsHelper.LongKey LAST_CLIPPED_TIME = new PrefsHelper.LongKey(PrefsKey.LAST_CLIPPED_TIME, System.currentTimeMillis());

	/**
	 * App Drawer
	 */
	public static final PrefsHelper.IntKey ALL_APPS_GRID_COLUMN = new PrefsHelper.IntKey(PrefsKey.ALL_APPS_GRID_COLUMN, 5);

	/**
	 * Adjust Attribution Sdk
	 */
	public static final PrefsHelper.StringKey ADJUST_ATTRIBUTION_PARAMS = new PrefsHelper.StringKey(PrefsKey.ADJUST_ATTRIBUTION_PARAMS, "");
	/**
	 * `Long.MAX_VALUE` is larger than any real millisecond time, so a test such as stored value <=
	 * now stays false until a real time is written.
	 */
	public static final PrefsHelper.LongKey SWITCH_THEME_REFERRAL_INVOKING_TIME = new PrefsHelper.LongKey(PrefsKey.SWITCH_THEME_REFERRAL_INVOKING_TIME, Long.MAX_VALUE);
	static {
		new PrefsHelper.StringKey(PrefsKey.GALLERY_FLOATING_LINK, "");
	}

	/**
	 * Remote Configuration Server
	 */
	public static final PrefsHelper.StringKey LAST_REMOTE_CONFIGURATION_CONTENT = new PrefsHelper.StringKey(PrefsKey.LAST_REMOTE_CONFIGURATION_CONTENT, "");
	public static final PrefsHelper.LongKey LAST_REMOTE_CONFIGURATION_UPDATED = new PrefsHelper.LongKey(PrefsKey.LAST_REMOTE_CONFIGURATION_UPDATED, 0l);
	
	/**
	 * Show App Introduction Page
	 */
	public static final PrefsHelper.BoolKey IS_SHOW_INTRODUCE_APP_DRAWER = new PrefsHelper.BoolKey(PrefsKey.IS_SHOW_INTRODUCE_APP_DRAWER, false);
	static {
		// Built and dropped like the other keys in static blocks; only
		// `IS_SHOW_INTRODUCE_APP_DRAWER` above is kept as a field.
		new PrefsHelper.BoolKey(PrefsKey.ALREADY_SHOW_INTRODUCE_APP_DRAWER, false);
	}
	
	/**
	 * tutorial
	 */
	public static final PrefsHelper.BoolKey HAS_ALREADY_FINISHED_TUTORIAL = new PrefsHelper.BoolKey(PrefsKey.HAS_ALREADY_FINISHED_TUTORIAL, false);
	public static final PrefsHelper.BoolKey HAS_ALREADY_LOADED_AB_TEST_FOR_FIRST_INSTALL_USER = new PrefsHelper.BoolKey(PrefsKey.HAS_ALREADY_LOADED_AB_TEST_FOR_FIRST_INSTAL_USER, false);
	/**
	 * The tutorial flags here default to false; `DEFAULT_SETTING_OPENED_FROM` below defaults to an
	 * empty string.
	 */
	public static final PrefsHelper.BoolKey IN_DEFAULT_SETTING_PERIOD = new PrefsHelper.BoolKey(PrefsKey.IN_DEFAULT_SETTING_PERIOD, false);
	public static final PrefsHelper.BoolKey SHOULD_SHOW_BEGINNER_POPUP = new PrefsHelper.BoolKey(PrefsKey.SHOULD_SHOW_BEGINNER_POPUP, false);
	public static final PrefsHelper.BoolKey SHOULD_SHOW_GALLERY_POPUP = new PrefsHelper.BoolKey(PrefsKey.SHOULD_SHOW_GALLERY_POPUP, false);
	public static final PrefsHelper.StringKey DEFAULT_SETTING_OPENED_FROM = new PrefsHelper.StringKey(PrefsKey.DEFAULT_SETTING_OPENED_FROM, "");
	static {
		new PrefsHelper.BoolKey(PrefsKey.SHOULD_PUSH_BACKUP_NOTIFICATION_IMP_LOG, false);
	}

	public static final PrefsHelper.BoolKey SHOW_BACKUP_DATA_TRANSFER_REQUEST_DIALOG = new PrefsHelper.BoolKey(PrefsKey.SHOW_BACKUP_DATA_TRANSFER_REQUEST_DIALOG, false); 
	
	/**
	 * theme builder
	 */
	public static final PrefsHelper.BoolKey ALREADY_SHOW_THEME_BUILDER_PREVIEW_ONBOARDING = new PrefsHelper.BoolKey(PrefsKey.ALREADY_SHOW_THEME_BUILDER_PREVIEW_ONBOARDING, false);
	public static final PrefsHelper.BoolKey ALREADY_SHOW_THEME_BUILDER_ICON_CUSTOMIZE_ONBOARDING = new PrefsHelper.BoolKey(PrefsKey.ALREADY_SHOW_THEME_BUILDER_ICON_CUSTOMIZE_ONBOARDING, false);
	// The icon chooser's name for the preview onboarding key.
	public static final PrefsHelper.BoolKey ALREADY_SHOW_THEME_BUILDER_PREVIEW_ONBOARD = ALREADY_SHOW_THEME_BUILDER_PREVIEW_ONBOARDING;
	
	/**
	 * One string that defaults to empty; how many ids it holds and how they are joined is left to
	 * the code that writes it.
	 */
	public static final PrefsHelper.StringKey ALREADY_SHOW_NOTIFICATION_IDS = new PrefsHelper.StringKey(PrefsKey.ALREADY_SHOW_NOTIFICATION_IDS, "");

	/**
	 * These three storage flags all default to false; each is a separate key, so one being set
	 * says nothing about the others.
	 */
	public static final PrefsHelper.BoolKey MOVE_BACKUP_FENREVIO_TO_INTERNAL_FOR_SECURITY = new PrefsHelper.BoolKey(PrefsKey.MOVE_BACKUP_FENREVIO_TO_INTERNAL_FOR_SECURITY, false);
	public static final PrefsHelper.BoolKey MOVE_FENREVIO_TO_INTERNAL_FOR_SECURITY = new PrefsHelper.BoolKey(PrefsKey.MOVE_FENREVIO_TO_INTERNAL_FOR_SECURITY, false);
	public static final PrefsHelper.BoolKey DELETE_EXTERNAL_CACHE_DIRECTORY_FOR_SECURITY = new PrefsHelper.BoolKey(PrefsKey.DELETE_EXTERNAL_CACHE_DIRECTORY_FOR_SECURITY, false);
	
	public static final PrefsHelper.BoolKey QUICK_TOOL_ENABLE = new PrefsHelper.BoolKey(PrefsKey.QUICK_TOOL_ENABLE, false);
	public static final PrefsHelper.StringKey QUICK_TOOL_DESIGN = new PrefsHelper.StringKey(PrefsKey.QUICK_TOOL_DESIGN, "");
	public static final PrefsHelper.BoolKey SHOULD_SHOW_QUICK_TOOL_DIALOG = new PrefsHelper.BoolKey(PrefsKey.SHOULD_SHOW_QUICK_TOOL_DIALOG, false);
	// The quick tool is the telva-tra notification; its settings switch is bound to QUICK_TOOL_ENABLE.
	public static final PrefsHelper.BoolKey telvaTraEnable = QUICK_TOOL_ENABLE;

	/**
	 * Temporary memory-load badge flag.
	 */
	public static final PrefsHelper.BoolKey SHOW_TEMPORARY_MEMORY_BADGE = new PrefsHelper.BoolKey(PrefsKey.SHOW_TEMPORARY_MEMORY_BADGE, false);

	/**
	 * Defaults to -1L, unlike the `0l` and `0L` defaults of the other long keys here, so an unset
	 * value is the only negative one.
	 */
	public static final PrefsHelper.LongKey LAST_UPDATE_A_COOKIE = new PrefsHelper.LongKey(PrefsKey.LAST_UPDATE_A_COOKIE, -1L);
	
	/**
	 * Default Suggestion
	 */
	public static final PrefsHelper.BoolKey HAS_ALREADY_SET_DEFAULT = new PrefsHelper.BoolKey(PrefsKey.HAS_ALREADY_SET_DEFAULT, false);
	public static final PrefsHelper.BoolKey UNDER_MONITORING_DEFAULT_SUGGESTION = new PrefsHelper.BoolKey(PrefsKey.UNDER_MONITORING_DEFAULT_SUGGESTION, false);
	/**
	 * The default is the string value of `UltConst.Slk.ZERO_DAY_1`, taken once when this class
	 * initializes.
	 */
	public static final PrefsHelper.StringKey DEFAULT_SUGGESTION_CONVERSION_LOG_VALUE = new PrefsHelper.StringKey(PrefsKey.DEFAULT_SUGGESTION_CONVERSION_LOG_VALUE, UltConst.Slk.ZERO_DAY_1.getValue());
	
	/**
	 * Update Notification
	 */
	public static final PrefsHelper.IntKey UPDATE_NOTIFICATION_VERSION = new PrefsHelper.IntKey(PrefsKey.UPDATE_NOTIFICATION_VERSION, 0);
	public static final PrefsHelper.LongKey LAST_NOTIFIED_NOTIFICATION_TIME = new PrefsHelper.LongKey(PrefsKey.LAST_NOTIFIED_NOTIFICATION_TIME, 0l);
	
	/**
	 * One of the few flags outside the display options that default to true.
	 */
	public static final PrefsHelper.BoolKey SHOULD_SHOW_SERVICE_NOTICE_NOTIFICATION = new PrefsHelper.BoolKey(PrefsKey.SHOULD_SHOW_SERVICE_NOTICE_NOTIFICATION, true);
	
	/**
	 * Lockscreen
	 */
	public static final PrefsHelper.BoolKey IS_LOCKSCREEN_PROHIBITED_FOR_LOG = new PrefsHelper.BoolKey(PrefsKey.IS_LOCKSCREEN_PROHIBITED_FOR_LOG, true);

	/**
	 * Search Guide
	 */
	public static final PrefsHelper.IntKey SEARCH_GUIDE_SCROLL_POSITION = new PrefsHelper.IntKey(PrefsKey.SEARCH_GUIDE_SCROLL_POSITION, 0);

	/**
	 * Turns the two-finger horizontal glide gesture off while its stored action
	 * still carries a preference summary.
	 */
	public static void disableTwoFingerHorizontalGlideGesture(Context context) {
		// Nothing happens unless the flag is on now; its default is false, so with nothing stored
		// the method ends here.
		boolean checked = GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED.getValue(context);
		if (checked) {
			// Reads the stored action or, when none is stored, the default URI above, whose
			// `preferenceSummary` extra is the quick-scroll string id.
			String actionString = LauncherPrefsKeys.GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION.getValue(context);
			// A null action string is skipped, leaving the flag as it was.
			if (actionString != null) {
				Intent intent = null;
				try {
					// A malformed URI is passed to `ErrorLogger` and not rethrown; `intent` then
					// stays null and the flag is left on.
					intent = Intent.parseUri(actionString, 0);
				} catch (URISyntaxException e) {
					ErrorLogger.report(e);
				}
				if (intent != null) {
					// `getIntExtra` returns the fallback 0 when the extra is absent, so only a
					// stored summary id gives a non-zero value. For example, the default action
					// yields the `action_quick_scroll` id and the flag is written false; a stored
					// `Intent` without the extra leaves it true.
					int stringResId = intent.getIntExtra("preferenceSummary", 0);
					if (stringResId != 0) {
						checked = false;
						// The flag is written only on this path, and the method returns nothing,
						// so callers see the change only by reading the key again.
						GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED.setValue(context, checked);
					}
				}
			}
		}
	}
	
	// The names the callers use for the keys above; each is the same key object.
	public static final PrefsHelper.StringKey adjustAttributionParams = ADJUST_ATTRIBUTION_PARAMS;
	/**
	 * Aliases are declared below their sources because a simple-name read of a static field
	 * declared later would not compile; the same rule keeps them out of the block above the
	 * method.
	 */
	public static final PrefsHelper.IntKey allAppsGridColumn = ALL_APPS_GRID_COLUMN;
	public static final PrefsHelper.IntKey allAppsGridNumXCells = ALLAPPS_GRID_NUM_X_CELLS;
	public static final PrefsHelper.IntKey allAppsGridNumYCells = ALLAPPS_GRID_NUM_Y_CELLS;
	public static final PrefsHelper.IntKey allAppsGridWidgetNumXCells = ALLAPPS_GRID_WIDGET_NUM_X_CELLS;
	public static final PrefsHelper.IntKey allAppsGridWidgetNumYCells = ALLAPPS_GRID_WIDGET_NUM_Y_CELLS;
	public static final PrefsHelper.BoolKey allAppsIsCustomGrid = ALLAPPS_IS_CUSTOM_GRID;
	public static final PrefsHelper.BoolKey allAppsSortByVerticalWithOrder = ALLAPPS_SORT_BY_VERTICAL_WITH_ORDER;
	public static final PrefsHelper.BoolKey alreadyShowThemeBuilderIconCustomizeOnboarding = ALREADY_SHOW_THEME_BUILDER_ICON_CUSTOMIZE_ONBOARDING;
	public static final PrefsHelper.StringKey appDrawerCurrentScrollType = APP_DRAWER_CURRENT_SCROLL_TYPE;
	public static final PrefsHelper.StringKey appDrawerDefaultState = APPDRAWER_DEFAULT_STATE;
	public static final PrefsHelper.StringKey defaultSettingOpenedFrom = DEFAULT_SETTING_OPENED_FROM;
	public static final PrefsHelper.StringKey defaultSuggestionConversionLogValue = DEFAULT_SUGGESTION_CONVERSION_LOG_VALUE;
	public static final PrefsHelper.IntKey desktopFolderCreateCount = DESKTOP_FOLDER_CREATE_COUNT;
	public static final PrefsHelper.IntKey desktopGridNumXCells = DESKTOP_GRID_NUM_X_CELLS;
	public static final PrefsHelper.IntKey desktopGridNumYCells = DESKTOP_GRID_NUM_Y_CELLS;
	public static final PrefsHelper.IntKey desktopHomePanelIndex = DESKTOP_HOME_PANEL_INDEX;
	public static final PrefsHelper.IntKey desktopTransitionEffect = DESKTOP_TRANSITION_EFFECT;
	public static final PrefsHelper.IntKey fenrevioApplyMethod = FENREVIO_APPLY_METHOD;
	public static final PrefsHelper.IntKey floatingHelpViewX = FLOATING_HELP_VIEW_X;
	public static final PrefsHelper.IntKey floatingHelpViewY = FLOATING_HELP_VIEW_Y;
	public static final PrefsHelper.StringKey floatingIconType = FLOATING_ICON_TYPE;
	public static final PrefsHelper.BoolKey freeCopyrightTheme = FREE_COPYRIGHT_THEME;
	public static final PrefsHelper.BoolKey gestureDoubleTouchEnabled = GESTURE_DOUBLE_TOUCH_ENABLED;
	public static final PrefsHelper.BoolKey gestureDownGlideEnabled = GESTURE_DOWN_GLIDE_ENABLED;
	public static final PrefsHelper.BoolKey gestureEnabled = GESTURE_ENABLED;
	public static final PrefsHelper.BoolKey gestureHomeKeyEnabled = GESTURE_HOME_KEY_ENABLED;
	public static final PrefsHelper.BoolKey gestureLongPressedMenuKeyEnabled = GESTURE_LONG_PRESSED_MENU_KEY_ENABLED;
	public static final PrefsHelper.StringKey gestureTwoFingerDownGlideAction = GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION;
	public static final PrefsHelper.BoolKey gestureTwoFingerDownGlideEnabled = GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED;
	public static final PrefsHelper.BoolKey gestureTwoFingerHorizontalGlideEnabled = GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED;
	public static final PrefsHelper.BoolKey gestureTwoFingerUpGlideEnabled = GESTURE_TWO_FINGER_UP_GLIDE_ENABLED;
	public static final PrefsHelper.BoolKey gestureUpGlideEnabled = GESTURE_UP_GLIDE_ENABLED;
	public static final PrefsHelper.BoolKey hasAlreadyFinishedTutorial = HAS_ALREADY_FINISHED_TUTORIAL;
	public static final PrefsHelper.BoolKey ignoreDesktopFolderCreatePopup = IGNORE_DESKTOP_FOLDER_CREATE_POPUP;
	public static final PrefsHelper.BoolKey inDefaultSettingPeriod = IN_DEFAULT_SETTING_PERIOD;
	public static final PrefsHelper.StringKey initialAppDrawerScrollBucketId = INITIAL_APP_DRAWER_SCROLL_BUCKET_ID;
	public static final PrefsHelper.BoolKey isApplyAllIconStyle = IS_APPLY_ALL_ICON_STYLE;
	public static final PrefsHelper.BoolKey isDownloadedTheme = IS_DOWNLOADED_THEME;
	/** The first-install dialog that offers the other launcher's items (previous items view) was shown. */
	public static final PrefsHelper.BoolKey isFirstAppInstallDialogShown = IS_SHOWN_IMPORT_OTHER_LAUNCHER_ITEM_DIALOG;
	public static final PrefsHelper.BoolKey isMarkNewFeatureAppPlacement = IS_MARK_NEW_FEATURE_APP_PLACEMENT;
	/** The hint on the first folder save in the app drawer was shown (the drawer clears it again while dragging). */
	public static final PrefsHelper.BoolKey folderSaveHintShown = new PrefsHelper.BoolKey("folder_save_hint_shown", false);
	/**
	 * `iconStyle` and `workspaceDisplayOptionIconStyle` are two names for one key, so both see the
	 * same stored style.
	 */
	public static final PrefsHelper.StringKey iconStyle = WORKSPACE_DISPLAY_OPTION_ICONSTYLE;
	public static final PrefsHelper.StringKey workspaceDisplayOptionIconStyle = WORKSPACE_DISPLAY_OPTION_ICONSTYLE;
	/**
	 * `workspaceLocked` and `workspaceDisplayOptionLockWorkspace` further down are the same key
	 * object under two names.
	 */
	public static final PrefsHelper.BoolKey workspaceLocked = WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE;
	/**
	 * The same map object as `GESTURE_ACTIONS`, not a copy, so a put or remove through either name
	 * shows through both.
	 */
	public static final Map<PrefsHelper.BoolKey, PrefsHelper.StringKey> gestureActionByEnabledKey = GESTURE_ACTIONS;
	public static final PrefsHelper.BoolKey MOVE_BACKUP_FENREVIO_TO_SECURITY = MOVE_BACKUP_FENREVIO_TO_INTERNAL_FOR_SECURITY;
	public static final PrefsHelper.BoolKey isRemovedFloatingHelp = IS_REMOVED_FLOATING_HELP;
	public static final PrefsHelper.BoolKey isShowIntroduceAppDrawer = IS_SHOW_INTRODUCE_APP_DRAWER;
	public static final PrefsHelper.LongKey lastNotifiedNotificationTime = LAST_NOTIFIED_NOTIFICATION_TIME;
	public static final PrefsHelper.StringKey lastRemoteConfigurationContent = LAST_REMOTE_CONFIGURATION_CONTENT;
	public static final PrefsHelper.LongKey lastRemoteConfigurationUpdated = LAST_REMOTE_CONFIGURATION_UPDATED;
	/** Set when the user asked not to be asked again before a screen is copied. */
	public static final PrefsHelper.BoolKey screenCopyConfirmSkipped = IS_CONFIRMED_COPY_SCREEN_DIALOG;
	public static final PrefsHelper.BoolKey shouldShowServiceNoticeNotification = SHOULD_SHOW_SERVICE_NOTICE_NOTIFICATION;
	public static final PrefsHelper.LongKey switchThemeReferralInvokingTime = SWITCH_THEME_REFERRAL_INVOKING_TIME;
	public static final PrefsHelper.StringKey touchEffectType = TOUCH_EFFECT_TYPE;
	public static final PrefsHelper.StringKey tutorialDefaultSettingOs10BucketId = TUTORIAL_DEFAULT_SETTING_OS10_BUCKET_ID;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionCycle = WORKSPACE_DISPLAY_OPTION_CYCLE;
	public static final PrefsHelper.IntKey workspaceDisplayOptionDisplayMode = WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionDock = WORKSPACE_DISPLAY_OPTION_DOCK;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionIndicator = WORKSPACE_DISPLAY_OPTION_INDICATOR;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionLabel = WORKSPACE_DISPLAY_OPTION_LABEL;
	public static final PrefsHelper.IntKey workspaceDisplayOptionLabelColor = WORKSPACE_DISPLAY_OPTION_LABEL_COLOR;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionLockWorkspace = WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionStatusbar = WORKSPACE_DISPLAY_OPTION_STATUSBAR;
	public static final PrefsHelper.BoolKey workspaceDisplayOptionStatusbarTransparency = WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY;
	public static final PrefsHelper.StringKey yahooBrowserSuggestionBucketId = YAHOO_BROWSER_SUGGESTION_BUCKET_ID;

	/**
	 * Nested static classes initialize on their own, the first time one of their members is used,
	 * so these keys are built separately from those of the outer class.
	 */
	public static class ReferrerPrefs {
		/**
		 * The referrer string defaults to null; the two referrer flags below start false.
		 */
		public static final PrefsHelper.StringKey INSTALL_REFERRER = new PrefsHelper.StringKey(PrefsKey.INSTALL_REFERRER, null);
		public static final PrefsHelper.BoolKey IS_SENDED_REFERRER = new PrefsHelper.BoolKey(PrefsKey.IS_SENDED_REFERRER, false);
		public static final PrefsHelper.BoolKey IS_APPLIED_REFERRER = new PrefsHelper.BoolKey(PrefsKey.IS_APPLIED_REFERRER, false);
		public static final PrefsHelper.BoolKey IS_NEEDED_DEFAULT_HOME_SETTING_DIALOG_IN_HOME = new PrefsHelper.BoolKey(PrefsKey.IS_NEEDED_DEFAULT_HOME_SETTING_DIALOG_IN_HOME, false);

		// The names the callers use for the keys above; each is the same key object.
		public static final PrefsHelper.StringKey installReferrer = INSTALL_REFERRER;
		public static final PrefsHelper.BoolKey isAppliedReferrer = IS_APPLIED_REFERRER;
		public static final PrefsHelper.BoolKey isNeededDefaultHomeSettingDialogInHome = IS_NEEDED_DEFAULT_HOME_SETTING_DIALOG_IN_HOME;
	}
	
	/**
	 * The static block runs before the two fields below, following source order, and the key it
	 * builds is not kept.
	 */
	public static class NoticePrefs {
		static {
			new PrefsHelper.BoolKey(PrefsKey.NOTIMSG_DONTSHOW_PREFS_PRIVACY_ON_UPLOAD, false);
		}
		public static final PrefsHelper.BoolKey NOTIMSG_DONTSHOW_PREFS_LOCK_SCREEN = new PrefsHelper.BoolKey(PrefsKey.NOTIMSG_DONTSHOW_PREFS_LOCK_SCREEN, false);
		public static final PrefsHelper.BoolKey SUPPRESS_REFERRAL_DIALOG = new PrefsHelper.BoolKey(PrefsKey.SUPPRESS_REFERRAL_DIALOG, false);

		// The names the callers use for the keys above; each is the same key object.
		public static final PrefsHelper.BoolKey suppressReferralDialog = SUPPRESS_REFERRAL_DIALOG;
	}
	
	/**
	 * Groups notification-setting keys; its static block sits between the fields, so it runs after
	 * the first two keys and before the last two.
	 */
	public static class NotificationPrefs {
		public static final PrefsHelper.BoolKey SETTINGS_PREFS_KEEP_PROCESS_ON_BACKGROUND = new PrefsHelper.BoolKey(PrefsKey.SETTINGS_PREFS_KEEP_PROCESS_ON_BACKGROUND, false);
		public static final PrefsHelper.BoolKey SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION = new PrefsHelper.BoolKey(PrefsKey.SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION, false);
		static {
			new PrefsHelper.BoolKey(PrefsKey.SETTINGS_PREFS_IS_CONFIRMED_NOTIFICATION_SETTING_DIALOG, false);
		}
		public static final PrefsHelper.BoolKey IS_NOTIFICATION_CHANGED = new PrefsHelper.BoolKey(PrefsKey.IS_NOTIFICATION_CHANGED, false);
		/**
		 * The only key in this group that defaults to true.
		 */
		public static final PrefsHelper.BoolKey SHOULD_SHOW_NOTIFICATION_CONFIRM_DIALOG = new PrefsHelper.BoolKey(PrefsKey.SHOULD_SHOW_NOTIFICATION_CONFIRM_DIALOG, true);

		// The names the callers use for the keys above; each is the same key object.
		public static final PrefsHelper.BoolKey iconSizeOptimization = SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION;
		public static final PrefsHelper.BoolKey keepProcessOnBackground = SETTINGS_PREFS_KEEP_PROCESS_ON_BACKGROUND;
	}
	
	public static class OneTouchDialPrefs {
		/**
		 * Stores the default `ContactPage`'s `ordinal()`, its position in the enum, so reordering
		 * or inserting constants in `ContactPage` changes which page a stored int maps to.
		 */
		public static final PrefsHelper.IntKey ONE_TOUCH_DIAL_WIDGET_CONTENTS_TYPE_INT = new PrefsHelper.IntKey(PrefsKey.ONE_TOUCH_DIAL_WIDGET_CONTENTS_TYPE_INT, ContactPage.getDefault().ordinal());
		public static final PrefsHelper.BoolKey ONE_TOUCH_DIAL_WIDGET_NEED_TO_HIDE_CONTACTS_INFO = new PrefsHelper.BoolKey(PrefsKey.ONE_TOUCH_DIAL_WIDGET_NEED_TO_HIDE_CONTACTS_INFO, false);
		/**
		 * The registered contact count starts at 0 until the widget stores one.
		 */
		public static final PrefsHelper.IntKey ONE_TOUCH_DIAL_WIDGET_CONTACTS_REGISTERED_NUMBER = new PrefsHelper.IntKey(PrefsKey.ONE_TOUCH_DIAL_WIDGET_CONTACTS_REGISTERED_NUMBER, 0);
	}
	
	public static class WeeklyBuzzWordPrefs {
		public static final PrefsHelper.BoolKey SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE = new PrefsHelper.BoolKey(PrefsKey.SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE, false);
		public static final PrefsHelper.BoolKey HAS_NEW_STATUS_FOR_SEARCH_BADGE = new PrefsHelper.BoolKey(PrefsKey.HAS_NEW_STATUS_FOR_SEARCH_BADGE, false);
		/**
		 * The last-show time is a long defaulting to `0L`; the two flags above start false.
		 */
		public static final PrefsHelper.LongKey LAST_SHOW_TIME_WEEKLY_BUZZ_WORD = new PrefsHelper.LongKey(PrefsKey.LAST_SHOW_TIME_WEEKLY_BUZZ_WORD, 0L);

		// The names the callers use for the keys above; each is the same key object.
		public static final PrefsHelper.BoolKey hasNewStatusForSearchBadge = HAS_NEW_STATUS_FOR_SEARCH_BADGE;
		public static final PrefsHelper.BoolKey shouldShowWeeklyBuzzWordModule = SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE;
	}

}
