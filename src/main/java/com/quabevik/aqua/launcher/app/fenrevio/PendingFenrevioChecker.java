/*
 * One work, queued on a SequentialWorkExecuter, reads the stored referrer and asks the theme
 * service about its theme id. It either cancels the run or stores two results under fixed keys.
 * The executer's listener reads those results back and forwards them to ReferrerCheckerListener,
 * and a cancel becomes onFailedReferrerCheck.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.referrer.Referrer;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;

import java.util.Collections;

/**
 * Checks the stored install referrer: it is parsed, and the theme id it names counts as validated
 * when the theme service knows that theme. The result (or a failure) reaches the listener on the
 * main thread.
 */
public class PendingFenrevioChecker {

	public interface ReferrerCheckerListener {
		void onFailedReferrerCheck();
		void onCompleteReferrerCheck(Referrer referrer, boolean validatedId);
	}

	/**
	 * The work writes its results under these keys and onComplete reads them back, so both sides
	 * must use the same strings.
	 */
	private static final String KEY_REFERRER = "referrer";
	private static final String KEY_VALIDATED = "validated";

	private final Context context;
	private final ReferrerCheckerListener listener;

	public PendingFenrevioChecker(Context context, ReferrerCheckerListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Starts the check and returns its executer, running until the listener has been told. */
	public SequentialWorkExecuter checkReferrer() {
		SequentialWorkExecuter executer = new SequentialWorkExecuter();
		executer.queueWork(new SequentialWorkExecuter.Work() {
			@Override
			public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
				String stored = HomePrefs.InstallReferrerPrefs.INSTALL_REFERRER.getValue(context);
				// With no stored referrer there is nothing to check, so the run is cancelled
				// without a cause instead of completing.
				if (stored == null) {
					executeContext.cancel();
					return;
				}
				Referrer referrer = new Referrer(stored);
				boolean validated = false;
				// A theme id of 0 means no theme: no lookup is made, validated stays false, and
				// the referrer is still reported as complete.
				if (referrer.getFenrevioId() != 0) {
					try {
						DetailedFenrevioListResponse details = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi()
								.getDetailedFenrevio(Collections.singletonList(referrer.getFenrevioId()), null);
						// The id counts as validated only when the service returns a non-empty
						// list for it; a null or empty answer means an unknown theme, not a
						// failure.
						validated = details != null && !details.isEmpty();
					} catch (RuntimeException e) {
						// Only runtime errors are caught, and they cancel the run with their cause
						// instead of reporting an unvalidated referrer.
						executeContext.cancel(e);
						return;
					}
				}
				executeContext.setResult(KEY_REFERRER, referrer);
				executeContext.setResult(KEY_VALIDATED, validated);
			}
		});
		executer.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
			@Override
			public void onComplete(SequentialWorkExecuter.ExecuteContext executeContext) {
				// Boolean.TRUE.equals turns a missing or null validated result into false instead
				// of failing on unboxing.
				listener.onCompleteReferrerCheck((Referrer) executeContext.getPreviousWorkResult(KEY_REFERRER),
						Boolean.TRUE.equals(executeContext.getPreviousWorkResult(KEY_VALIDATED)));
			}

			@Override
			public void onCancel(Throwable cause) {
				listener.onFailedReferrerCheck();
			}
		});
		// The work and the listener are both set before the works start; the executer is returned
		// so the caller can keep hold of it.
		executer.startWorks();
		return executer;
	}
}
