/*
 * Decides from stored preferences whether the targeting popup should appear, using the show time
 * and finished flag that TargetingActivity writes. isNeedToShow applies a one-month wait after the
 * last showing. isNeedToShowWhenStartHomepackbuzz ignores time and looks only at install type,
 * buzz entry and completion.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;

import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.common.util.PrefsHelper;

public class TargetingManager {

	public static final PrefsHelper.LongKey TARGETING_POPUP_SHOW_TIME = new PrefsHelper.LongKey("targeting_popup_show_time", 0L);
	public static final PrefsHelper.BoolKey TARGETING_POPUP_FINISH = new PrefsHelper.BoolKey("targeting_popup_finish", false);
    /**
     * Thirty days in milliseconds: 1000 × 60 × 60 × 24 × 30 = 2,592,000,000.
     */
    public static final Long MONTH = 1000L * 60 * 60 * 24 * 30L;

    /**
     * Returns true only for a first-install user who was shown the popup before, never finished
     * it, and last saw it at least MONTH ago. For example, a show 31 days ago gives true, while
     * one 29 days ago gives false.
     */
    public static boolean isNeedToShow(Context context){
        boolean launcherNewInstall = LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.getValue(context);
        boolean targetingPopupFinish = TARGETING_POPUP_FINISH.getValue(context);
        long curTime = System.currentTimeMillis();
        long showTime = TARGETING_POPUP_SHOW_TIME.getValue(context);

        if(launcherNewInstall && (showTime == 0)) {
            return false;
        } else if (!launcherNewInstall) {                   // 런쳐 업데이트 설치인 경우
            return false;
        } else if (targetingPopupFinish) {                  // 타겟팅 팝업을 최초 설정한 경우
            return false;
        } else if((MONTH <= (curTime - showTime))) {
            return true;                                    // 한달 지난 후 부터 노출.
        }
        return false;
    }

    public static boolean isNeedToShowWhenStartHomepackbuzz(Context context){
        boolean launcherNewInstall = LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.getValue(context);
        boolean targetingPopupFinish = TARGETING_POPUP_FINISH.getValue(context);
        long showTime = TARGETING_POPUP_SHOW_TIME.getValue(context);
        boolean isHomepackbuzzEntered = FenrevioServiceNotiState.getInstance().isFenrevioBuzzEntered();
        boolean result = false;
        result = ( launcherNewInstall && !targetingPopupFinish ) ? true : false;
        // 홈팩버즈에 진입하지 않았고 타겟팅을 못한 업데이트 사용자
        result = result || ((!launcherNewInstall && !isHomepackbuzzEntered && !targetingPopupFinish) ? true : false);

        return result;
    }

}
