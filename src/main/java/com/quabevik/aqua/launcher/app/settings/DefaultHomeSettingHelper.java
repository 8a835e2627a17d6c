/*
 * Decides whether the default-home setting prompt should appear, using the stored times of the
 * first home-screen display and of the last prompt. Each true result also logs a tracking event
 * and stores the current time as the last prompt time, so calling isNeedToShow counts as showing
 * the prompt. No path returns true once the launcher is already the default.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.art.ActivityResultTemplateActivity;
import com.quabevik.common.util.PrefsHelper;

public class DefaultHomeSettingHelper extends ActivityResultTemplateActivity {
	public static final PrefsHelper.LongKey LAST_COACHMARK_SHOWN_TIME = new PrefsHelper.LongKey("last_default_home_setting_coachmark_shown_time", 0L);
    public static final PrefsHelper.LongKey FIRST_HOMESCREEN_SHOWN_TIME = new PrefsHelper.LongKey("first_homescreen_shown_time", 0L);
	
	public static boolean isNeedToShow(Context context) {
		
        long curTime = System.currentTimeMillis();
        long lastActivityShownTime = 
                LAST_COACHMARK_SHOWN_TIME.getValue(context);
        long installedTime =
                BeaconEventHelper.LAUNCHER_INSTALLED_TIME.getValue(context);
        long firstHomescreenShownTime = 
        		FIRST_HOMESCREEN_SHOWN_TIME.getValue(context);
        long dTimeAfterLastDefaultLauncherGuideShown = curTime - lastActivityShownTime;
        long dTimeAfterFirstScreenShown = curTime - firstHomescreenShownTime;
        
      	// With neither time recorded yet, nothing is shown.
      	if (firstHomescreenShownTime == 0 && lastActivityShownTime == 0) {
   
      		return false;
      		
      	} else {
			// Within the first 24 hours after the first home screen, the prompt is tied to the
			// 5-minute and 30-minute marks; a negative difference from a clock set back falls into
			// the under-5-minute case.
			if (dTimeAfterFirstScreenShown < 24 * 60 * 60 * 1000) {
				if (dTimeAfterFirstScreenShown < 5 * 60 * 1000) {

					// 첫 화면 보여진 시간으로부터 5분이 안지난 경우,
					// 보여지지 않는다.
					return false;

				} else if (5 * 60 * 1000 <= dTimeAfterFirstScreenShown && dTimeAfterFirstScreenShown < 30 * 60 * 1000) {

					// 첫 화면 보여진 시간으로부터 5분 지난 경우,
					// 보여진 적이 없으면 보여져야한다.
					if (lastActivityShownTime != 0
							&& lastActivityShownTime - firstHomescreenShownTime <= 30 * 60 * 1000) {
						return false;
					} else 
					if (!LauncherUtils.wasAlreadyDefaultLauncherSettingBuzzLauncher(context)) {
						UserEventTrackingHelper.pushGeneralEvent(context, "default_home_setting", "show_general_screen", "5min after");
	                    LAST_COACHMARK_SHOWN_TIME.setValue(context.getApplicationContext(), curTime);						
						return true;
					} else {
						return false;
					}

				} else if (30 * 60 * 1000 <= dTimeAfterFirstScreenShown) {
					
					//첫 화면 보여진 시간으로부터 30분 이상 지난 경우,
					//보여지지 않았거나, 30분 이전에 보여졌다면 보여져야한다.
					if (firstHomescreenShownTime + 30 * 60 * 1000 <= lastActivityShownTime) {
						return false;
					}  else 
					if (!LauncherUtils.wasAlreadyDefaultLauncherSettingBuzzLauncher(context)) {
						UserEventTrackingHelper.pushGeneralEvent(context, "default_home_setting", "show_general_screen", "30min after");
	                    LAST_COACHMARK_SHOWN_TIME.setValue(context.getApplicationContext(), curTime);							
						return true;
					} else {
						return false;
					}
				}

			} else if (dTimeAfterLastDefaultLauncherGuideShown >= 24 * 60 * 60 * 1000){
				// 마지막으로 보여진 시간부터 24시간 지나면 보여져야한다.
				if (!LauncherUtils.wasAlreadyDefaultLauncherSettingBuzzLauncher(context)) {
					// Whole days since install plus one, by integer division; 50 hours after
					// install gives 50 / 24 = 2, plus 1, so "3 day".
					int day = (int) ((curTime - installedTime) / (1000 * 60 * 60 * 24) + 1);
					String action = day + " day";
					UserEventTrackingHelper.pushGeneralEvent(context, "default_home_setting", "show_general_screen", action);
                    LAST_COACHMARK_SHOWN_TIME.setValue(context.getApplicationContext(), curTime);					
					return true;
				} else {
					return false;
				}				
			}
      	}
		// Reached after the first day when the last prompt was under 24 hours ago, and in any
		// within-day case not returned above.
		return false;
	}
}
