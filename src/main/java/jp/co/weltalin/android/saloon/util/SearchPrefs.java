/*
 * Declares typed preference keys for PrefsHelper: a long search starting time defaulting to 0 and
 * a browser setting string defaulting to null.
 */
package jp.co.weltalin.android.saloon.util;

import com.quabevik.common.util.PrefsHelper;

public class SearchPrefs extends PrefsHelper {
    public static final LongKey SEARCH_STARTING_TIME = new LongKey("search_starting_time", 0L);
    public static final StringKey SEARCH_BROWSER_SETTING = new StringKey("search_browser_setting", null);
}
