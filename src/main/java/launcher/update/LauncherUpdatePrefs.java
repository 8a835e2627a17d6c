/*
 * Declares the typed preference keys, with their defaults, that store the launcher update policy
 * and its timestamps; LauncherUpdatePolicy.load and LauncherUpdateChecker read and write through
 * them.
 */
package launcher.update;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class LauncherUpdatePrefs {
	public static final PrefsHelper.BoolKey updateStatus;
	public static final PrefsHelper.LongKey checkStartTime;
	public static final PrefsHelper.LongKey checkEndTime;
	public static final PrefsHelper.LongKey nextCheckIntervalDay;
	public static final PrefsHelper.BoolKey forcibly;
	public static final PrefsHelper.LongKey lastCheckPolicyTime;
	public static final PrefsHelper.LongKey lastShownPopupTime;
	public static final PrefsHelper.LongKey policyCheckIntervalDay;
	
	static {
		updateStatus = new PrefsHelper.BoolKey(PrefsKey.LAUNCHER_UPDATE_FUNCTION_STATUS, Boolean.FALSE);
		// -1 marks an unset value; a start time of -1 makes LauncherUpdatePolicy.load return null.
		checkStartTime = new PrefsHelper.LongKey(PrefsKey.LAUNCHER_UPDATE_CHECK_START_TIME, -1L);
		checkEndTime = new PrefsHelper.LongKey(PrefsKey.LAUNCHER_UPDATE_CHECK_END_TIME, -1L);
		nextCheckIntervalDay = new PrefsHelper.LongKey(PrefsKey.LAUNCHER_UPDATE_NEXT_CHECK_INTERVAL_DAY, -1L);
		forcibly = new PrefsHelper.BoolKey(PrefsKey.LAUNCHER_UPDATE_FORCIBLY, Boolean.FALSE);
		lastCheckPolicyTime = new PrefsHelper.LongKey(PrefsKey.LAUNCHER_UPDATE_LAST_CHECK_POLICY_TIME, 0L);
		// 0 means no popup has been recorded, so the interval test in maybeShowPopup measures from
		// time zero and a current timestamp already lies far past any small interval.
		lastShownPopupTime = new PrefsHelper.LongKey(PrefsKey.LAUNCHER_UPDATE_LAST_SHOWN_POPUP_TIME, 0L);
		policyCheckIntervalDay = new PrefsHelper.LongKey(PrefsKey.LAUNCHER_UPDATE_POLICY_CHECK_INTERVAL_FOR_DAY, 1L);
	}
}
