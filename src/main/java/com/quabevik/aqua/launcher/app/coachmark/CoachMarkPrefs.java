/*
 * Defines the preference keys that record coach mark progress, plus helpers that read and write
 * the add-screen step. The add-screen step is compared against two values: the completed flag
 * 10000 and the showing value 1. markCoachmarkShowing writes 1 only while the stored step is not
 * the completed flag.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

public class CoachMarkPrefs {
	
	public static final int ADDSCREEN_COACHMARK_COMPLETED_FLAG = 10000;
	
	public static final PrefsHelper.IntKey HOMMENU_INTRODUCE_STATUS_INDEX = new PrefsHelper.IntKey("coachmark_homemenu_introduce_status", 0);
	/**
	 * Built with the completed flag as its second argument, so when that value is read,
	 * isAddScreenCoachMarkCompleted is true and markCoachmarkShowing writes nothing.
	 */
	public static final PrefsHelper.IntKey COACHMARK_ADDSCREEN_PASSED_STEP = new PrefsHelper.IntKey("coachmark_addscreen_passed_step", ADDSCREEN_COACHMARK_COMPLETED_FLAG);
	
	public static final PrefsHelper.BoolKey COACHMARK_RECOMMANDED_ICON_HINT = new PrefsHelper.BoolKey("coachmark_recommanded_icon_hint", true);
	
	public static final PrefsHelper.BoolKey COACHMARK_FLOATING_LAUNCHER_PASSED = new PrefsHelper.BoolKey("coachmark_floating_launcher_passed", false);
	
	public static final PrefsHelper.BoolKey COACHMARK_APPDRAWER_PASSED = new PrefsHelper.BoolKey("coachmark_appdrawer_passed", false);
	
	public static boolean isAddScreenCoachMarkCompleted(Context context) {
		int bits = COACHMARK_ADDSCREEN_PASSED_STEP.getValue(context);
		return (bits == ADDSCREEN_COACHMARK_COMPLETED_FLAG);
	}
		
	public static boolean isNeedToShowAddScreenCoachMark(Context context) {
		int step = COACHMARK_ADDSCREEN_PASSED_STEP.getValue(context);
		
		// Only a stored step of exactly 1, the value markCoachmarkShowing writes, asks for the
		// add-screen coach mark.
		return step == 1;
	}
	
	public static void markCoachmarkShowing(Context context) {
		if (!isAddScreenCoachMarkCompleted(context))
			COACHMARK_ADDSCREEN_PASSED_STEP.setValue(context, 1);
	}
	
}
