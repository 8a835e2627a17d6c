/*
 * Declares typed preference keys with their defaults, built on the key types from PrefsHelper, for
 * the app preference and ObvaTor code.
 */
package app.quatalio;

import com.quabevik.common.util.PrefsHelper;

import java.util.Locale;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class PrefsKeys extends PrefsHelper {

    public static final BoolKey appPreferenceEnabled = new BoolKey(PrefsKey.IS_ENABLED_APPPREFERENCE, true);
    /**
     * The default is the device locale's country, read once when the class loads, so later locale
     * changes do not alter it.
     */
    public static final StringKey appPreferenceLocale = new StringKey(PrefsKey.APPPREFERENCE_LOCALE, Locale.getDefault().getCountry());
    /**
     * A default of 0 makes getMatchingItems treat the items as stale until the first save.
     */
    public static final LongKey appPreferenceLastUpdateTime = new LongKey(PrefsKey.APPPREFERENCE_LAST_UPDATE_TIME, 0L);
    public static final BoolKey obvaTorResultDialogEnabled = new BoolKey(PrefsKey.IS_ENABLED_OBVATOR_RESULT_DIALOG, true);

    // These keys are created but not kept.
    static {
        new LongKey(PrefsKey.STATS_POLICY_LAST_UPDATE_TIME, 0L);
        new LongKey(PrefsKey.STATS_LAST_POST_TIME, 0L);
        new LongKey(PrefsKey.STATS_POST_INTERVAL, 0L);
    }

    public static final LongKey launcherCountUniquePeriod = new LongKey(PrefsKey.STATS_LAUNCHER_COUNT_UNIQUE_PERIOD, 0L);
    public static final BoolKey appPreferenceSet = new BoolKey(PrefsKey.IS_SET_APPPREFERENCE, false);

}
