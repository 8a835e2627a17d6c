/*
 * Gives the widget library core the preference key for the search browser setting.
 */
package com.quabevik.aqua.launcher.app.controller;

import com.quabevik.common.util.PrefsHelper;

public interface YahooJapanWidgetLibCorePrefsController {
	
	PrefsHelper.StringKey getSearchBrowserSettingPrefsHelper();

}
