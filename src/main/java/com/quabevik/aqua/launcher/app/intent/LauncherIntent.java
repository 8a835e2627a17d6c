/*
 * Collects the action, category and extra-key strings the launcher puts on its intents, a callback
 * interface for executed launcher actions, and helpers for notifications.
 * getNotificationPendingIntent builds its intent through getNotificationIntent, which chooses
 * between a system VIEW of the URL and the launcher's own notified-page action, then wraps the
 * result in an immutable activity PendingIntent.
 */
package com.quabevik.aqua.launcher.app.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LauncherIntent {
	
	public static final String ACTION_APPLY_HPB = "com.quabevik.aqua.launcher.home.intent.action.ACTION_APPLY_HPB";
	
	public static final String ACTION_APPLY_ICON_PACK = "com.quabevik.aqua.launcher.home.intent.action.ACTION_APPLY_ICON_PACK";
	
	/**
	 * Extra keys are short strings with no package prefix; of the keys here, only EXTRA_URL is
	 * written by code in this class.
	 */
	public static final String EXTRA_ICONPACK_PACKAGENAME = "extra_iconpack_packagename";
	public static final String EXTRA_APPLY_ALL_SCREENS = "extra_apply_all_screens";
	
	public static final String ACTION_IMPORT_FENREVIO_FROM_APK = "com.quabevik.aqua.launcher.home.intent.action.IMPORT_FENREVIO_APK";
	
	public final static String ACTION_DOWNLOAD_PENDING_FENREVIO = "com.quabevik.aqua.launcher.home.intent.action.DOWNLOAD_PENDING_FENREVIO";
	public final static String ACTION_SHOW_DOWNLOADED_FENREVIO = "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_DOWNLOADED_FENREVIO";
	public final static String EXTRA_FENREVIO_ID = "fenrevioId";
	public final static String EXTRA_FENREVIO_PACKAGENAME = "packageName";
	
	@Deprecated
	public static final String ACTION_SHOW_HELP_IMPORT_USED_APP = "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP_IMPORT_USED_APP";
	
	/**
	 * ExternalIntentConverter sets this action on the wrapped form of a command intent and checks
	 * for it before unwrapping; the real action travels as the last path segment of an aqua scheme
	 * URI.
	 */
	public static final String ACTION_EXTERNAL_LAUNCHER_INTENT = "com.quabevik.aqua.launcher.home.intent.action.ACTION_EXTERNAL_LAUNCHER_INTENT";

	public static final String ACTION_UPDATE_WORKSPACE_CHILDREN_VIEW = "action_update_workspace_children_view";
	
	public static final String CATEGORY_FLOATING_PREDEFINED_SHORTCUT = "com.quabevik.aqua.launcher.home.intent.category.PREDEFINED_SHORTCUT";
	
	/**
	 * Marks an intent as a launcher command; convertToExternal wraps only intents that carry this
	 * category.
	 */
	public static final String CATEGORY_LAUNCHER_ACTIONS = "com.quabevik.aqua.launcher.home.intent.category.COMMAND";
	
	public static final String ACTION_EMPTY_ACTION = "com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION";
	
	public static final String ACTION_BUZZ_CONTENTS_MENU = "com.quabevik.aqua.launcher.home.intent.action.BUZZ_CONTENTS_MENU";
	
	public static final String ACTION_BUZZLAUNCHER_MENU = "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU";
	public static final String ACTION_SHOW_PANEL_PREVIEWS = "com.quabevik.aqua.launcher.home.intent.action.SHOW_PANEL_PREVIEWS";
	public static final String ACTION_UNLINK_ACTION = "com.quabevik.aqua.launcher.home.intent.action.UNLINK_ACTION";
	
	public static final String ACTION_LOCK_WORKSPACE = "com.quabevik.aqua.launcher.home.intent.action.LOCK_WORKSPACE";
	public static final String ACTION_HOMEPACKBUZZ = "com.quabevik.aqua.launcher.home.intent.action.HOMEPACKBUZZ";
	public static final String ACTION_SHOW_APPDRAWER = "com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER";
	public static final String ACTION_SHOW_DECORATION = "com.quabevik.aqua.launcher.home.intent.action.SHOW_DECORATION";
	public static final String ACTION_FEEDBACK = "com.quabevik.aqua.launcher.home.intent.action.FEEDBACK";
	
	public static final String ACTION_BUZZLAUNCHER_SETTING = "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_SETTING";
	public static final String ACTION_SHOW_DEFAULT_PANEL = "com.quabevik.aqua.launcher.home.intent.action.SHOW_DEFAULT_PANEL";
	
	public static final String ACTION_SHOW_HELP = "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP";
	public static final String ACTION_SHOW_SATISFACTION_SURVEY = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SATISFACTION_SURVEY";
	
	public static final String ACTION_LAUNCH_SEARCH = "com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH";
	
	public static final String ACTION_TOGGLE_STATUSBAR = "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_STATUSBAR";
	public static final String ACTION_TOGGLE_DOCKBAR = "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_DOCKBAR";
	public static final String ACTION_TOGGLE_INDICATOR = "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_INDICATOR";
	
	public static final String ACTION_SHOW_NOTIFICATIONS = "com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFICATIONS";
	public static final String EXTRA_KEY_COMPONENTNAMES_OF_UPDATE_ITEMS = "extra_key_componentnames_of_update_items";
	
	public static final String ACTION_SHOW_NOTIFIED_PAGE = "com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFIED_PAGE";
    /**
     * Carries the notification URL on the non-VIEW branch of getNotificationIntent.
     */
    public static final String EXTRA_URL = "url";
    
    public static final String ACTION_SHOW_OPTIMZE_MEMORY = "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_OPTIMIZE_MEMORY";
    public static final String ACTION_SHOW_WIDGETPICKER = "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER";
    
	public static final String ACTION_SHOW_MYPAGE = "com.quabevik.aqua.launcher.home.intent.action.SHOW_MYPAGE";
	public static final String ACTION_SHOW_RECENT_APPS = "com.quabevik.aqua.launcher.home.intent.action.SHOW_RECENT_APPS";
	/**
	 * The nine screen actions are separate constants whose strings differ only in the trailing
	 * digit.
	 */
	public static final String ACTION_SHOW_SCREEN_1 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_1";
	public static final String ACTION_SHOW_SCREEN_2 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_2";
	public static final String ACTION_SHOW_SCREEN_3 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_3";
	public static final String ACTION_SHOW_SCREEN_4 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_4";
	public static final String ACTION_SHOW_SCREEN_5 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_5";
	public static final String ACTION_SHOW_SCREEN_6 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_6";
	public static final String ACTION_SHOW_SCREEN_7 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_7";
	public static final String ACTION_SHOW_SCREEN_8 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_8";
	public static final String ACTION_SHOW_SCREEN_9 = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_9";
	
	public static final String ACTION_SHOW_ICONSTYLE = "com.quabevik.aqua.launcher.home.intent.action.SHOW_ICONSTYLE";
	public static final String ACTION_SHOW_FLOATING_SETTINGS = "com.quabevik.aqua.launcher.home.intent.action.SHOW_FLOATING_SETTINGS";
	public static final String ACTION_SHOW_FLOATING_DECORATION = "com.quabevik.aqua.launcher.home.intent.action.SHOW_FLOATING_DECORATION";
	public static final String ACTION_SHOW_GESTURE_SETTINGS = "com.quabevik.aqua.launcher.home.intent.action.SHOW_GESTURE_SETTINGS";
	public static final String ACTION_SHOW_SETTINGS_MENU = "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_SETTINGS_MENU";

	public static String EXTRA_FROM_HOMEACTIVITY = "extra_from_homeactivity";

	/**
	 * Callback that receives the action string of a launcher action that has run, together with an
	 * id string.
	 */
	public static interface LauncherIntentExecutor {
		public void onLauncherActionExecuted(String action, String id);
	}
	
	private static Intent getNotificationIntent(String url) {
		Intent intent = new Intent();
		if(url.contains("aqua")) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
		} else {
			// No component or package is set, so the activity that handles this action is found
			// through intent filters.
			intent.setAction(ACTION_SHOW_NOTIFIED_PAGE);
			intent.putExtra(EXTRA_URL, url);
		}
		return intent;
	}

	public static PendingIntent getNotificationPendingIntent(Context context, String url) {
		Intent intent = getNotificationIntent(url);
		// The request code is the current time in milliseconds cast to int, which keeps only the
		// low 32 bits and can be negative. Without an update flag, a matching request code and
		// filter-equal intent would return an existing PendingIntent that keeps its old extras. A
		// different code gives each notification its own PendingIntent and its own URL extra, but
		// two calls in the same millisecond share a code. FLAG_IMMUTABLE keeps the receiver from
		// altering the intent.
		PendingIntent pi = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		return pi;
	}
	
}
