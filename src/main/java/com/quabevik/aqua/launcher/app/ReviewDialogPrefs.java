/*
 * Holds the preference keys for a review dialog and a helper that pushes its next show time
 * forward.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class ReviewDialogPrefs {
	public static final PrefsHelper.BoolKey reviewDialogShown = new PrefsHelper.BoolKey(PrefsKey.WAS_SHOWN_REVIEW_DIALOG, false);
	/**
	 * -1 when no defer has been recorded.
	 */
	public static final PrefsHelper.LongKey nextShowTime = new PrefsHelper.LongKey(PrefsKey.DIALOG_NEXT_SHOW_TIME, -1L);

	/**
	 * Adds deferTime in ms to the current wall-clock time. For example, 86,400,000 sets it one day
	 * ahead. Does nothing once the shown flag is true.
	 */
	public static void deferReviewDialog(Context context, long deferTime) {
		if (!reviewDialogShown.getValue(context))
			nextShowTime.setValue(context, (System.currentTimeMillis() + deferTime));
	}
}
