/*
 * Shows a guide asking the user to make this launcher the default home. The static
 * isNeedToShowingInOnStart gate reads the install time and this activity's first and last shown
 * times; on a true result it logs an event and stores the current time as the last shown time. The
 * activity also records those times in onStart, setting the first shown time only once. Confirm
 * tries the system default-home selection and finishes with RESULT_OK only when that selection is
 * not shown. During the first 24 hours after install, back presses are ignored.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.analytics.EasyTracker;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.art.ActivityResultTemplateActivity;
import com.quabevik.common.util.PrefsHelper;

public class DefaultLauncherSetHelpActivity extends ActivityResultTemplateActivity {

	/**
	 * Written on every onStart and on every true result of the gate.
	 */
	public static final PrefsHelper.LongKey LAST_ACTIVITY_SHOWN_TIME = new PrefsHelper.LongKey("last_default_launcher_set_help_activity_shown_time", 0L);
	/**
	 * Written only on the first onStart; 0 means the guide has never started.
	 */
	public static final PrefsHelper.LongKey FIRST_ACTIVITY_SHOWN_TIME = new PrefsHelper.LongKey("first_default_launcher_set_help_activity_shown_time", 0L);
	
	private View confirm;
	
	/**
	 * Set after onSaveInstanceState and cleared in onStart.
	 */
	private boolean isOnCalledSaveInstnaceState;
	
    public static boolean isNeedToShowingInOnStart(Context context) {
        long curTime = System.currentTimeMillis();
        long lastActivityShownTime = 
                LAST_ACTIVITY_SHOWN_TIME.getValue(context);
        long installedTime =
                BeaconEventHelper.LAUNCHER_INSTALLED_TIME.getValue(context);
        long firstActivityShownTime = 
                FIRST_ACTIVITY_SHOWN_TIME.getValue(context);
        long dTimeAfterLastDefaultLauncherGuideShown = curTime - lastActivityShownTime;
        
        // During the first 24 hours after install, only a single follow-up, 5 minutes after the
        // first showing, is allowed.
        if (curTime < installedTime + 24 * 60 * 60 * 1000) {

            // When the first shown time is still 0, this test fails and the else branch rejects it
            // through the nonzero check.
            if (curTime < firstActivityShownTime + 5 * 60 * 1000) {
                // 첫번째 가이드 보여진 시간으로부터 5분이 안지난 경우,
                // 보여지지 않는다. - 5분 후 한번만 보여진다.
                return false;
            } else {
                // 한번만 보여지는게 조건이기 때문에, 보여진 시간이 첫번째
                // 보여진 시간과 같다면 한번도 보여지지 않았다는 의미이다, 그러므로
                // 보여진다.
                if (firstActivityShownTime == lastActivityShownTime
                        && firstActivityShownTime != 0) {
                    if (!LauncherUtils.wasAlreadyDefaultLauncherSettingBuzzLauncher(context)) {
                    	UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "DefaultHomeGuidePopup2", "5min after");
                        LAST_ACTIVITY_SHOWN_TIME.setValue(context.getApplicationContext(), curTime);
                        return true;
                    } else {
                    	return false;
                    }
                }
            }
        } else if (dTimeAfterLastDefaultLauncherGuideShown >= 24 * 60 * 60 * 1000){
            // 마지막으로 보여진 시간부터 24시간 지나면 보여져야한다.
            if (!LauncherUtils.wasAlreadyDefaultLauncherSettingBuzzLauncher(context)) {
                // Whole days since install plus one; for example, 30 hours gives 30 / 24 = 1, plus
                // 1, so "2 day".
                int day = (int) ((curTime - installedTime) / (1000 * 60 * 60 * 24) + 1);
                String action = day + " day";
                UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "DefaultHomeGuidePopup2", action);
                LAST_ACTIVITY_SHOWN_TIME.setValue(context.getApplicationContext(), curTime);
                return true;
            } else {
            	return false;
            }
        }
        // Reached within the first day when the follow-up is already used or not yet due, and
        // afterwards when the guide was shown under 24 hours ago.
        return false;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_launcher_set_help_layout);
		
		TextView titleView = (TextView)findViewById(R.id.title);
		int titleResId = R.string.default_launcher_setting_help_title;
		// Devices below Jelly Bean get an alternate title here and an alternate sample image
		// further down.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			titleResId = R.string.default_launcher_setting_help_title_ics;
		}
		// The title string is parsed as HTML, so markup in the resource is rendered as styled
		// text.
		titleView.setText(Html.fromHtml(getString(titleResId)));
		
		confirm = findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
            	// When the selection dialog is shown the activity stays open, so the user can
            	// still come back to it.
            	boolean isDefaultHomeSelectionShow = LauncherApplication.showDefaultHomeSelectionDialogIfNeeds(DefaultLauncherSetHelpActivity.this);
            	if (!isDefaultHomeSelectionShow) {
            		setResult(RESULT_OK);
            		finish();
            	}					
			}
		});
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ImageView imageView = (ImageView)findViewById(R.id.sampleimage_view);
			imageView.setImageResource(R.drawable.wizard_default_sample_ics);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        isOnCalledSaveInstnaceState = false;
        
        // Paired with reportActivityStop in onStop.
        EasyTracker.reportActivityStart(this);
        
        long curTime = System.currentTimeMillis();
        // Every start counts as a showing, and on the very first start this makes both keys equal,
        // which the gate relies on.
        LAST_ACTIVITY_SHOWN_TIME.setValue(getApplicationContext(), curTime);
        if (FIRST_ACTIVITY_SHOWN_TIME.getValue(getApplicationContext()) == 0) {
            // 최초 첫화면 guide shown 유효시간(5분)을 설정하기 위해
            FIRST_ACTIVITY_SHOWN_TIME.setValue(getApplicationContext(), curTime);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        EasyTracker.reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        long installedTime = BeaconEventHelper.LAUNCHER_INSTALLED_TIME
                .getValue(getApplicationContext());

        long curTime = System.currentTimeMillis();

        // Before 24 hours have passed since install the press is swallowed, so the guide can only
        // be left through confirm.
        if (installedTime + 24 * 60 * 60 * 1000 < curTime) {
            if (!isOnCalledSaveInstnaceState) {
                super.onBackPressed();
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is cleared in onStart, so back stays disabled until the activity starts again.
        isOnCalledSaveInstnaceState = true;
    }
	
}
