/*
 * Records a download entry with its time and a trial-use flag through the application's DAO, then
 * defers the review dialog by 864000000 milliseconds. workState is not used.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import app.cache.SequentialWorkExecuter;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.ReviewDialogPrefs;

public class ScheduleTrimTask implements SequentialWorkExecuter.Work {
	public final Context context;
	/**
	 * Passed unchanged to the DAO as the entry's time.
	 */
	public final long time;

	public ScheduleTrimTask(Context context, long time) {
		this.context = context;
		this.time = time;
	}

	@Override
	public void run(SequentialWorkExecuter.WorkState workState) {
		LauncherApplication app = LauncherApplication.getInstance2();
		// A download counts as trial use whenever the fenrevio client is not logged in.
		boolean forTrialUse = !app.getHomepackbuzzClient().isLoggedIn();
		app.getDownloadFenrevioIdDao().add(time, forTrialUse);
		// 10 days
		ReviewDialogPrefs.deferReviewDialog(context, 864000000L);
	}
}
