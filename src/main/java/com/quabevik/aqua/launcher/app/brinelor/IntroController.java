/*
 * Decides when the intro screen may end, and waits for three things. The delayed referrer check
 * must have run, together with any executor it started. The user must have signalled completion.
 * The country default fenrevio loader must have finished. Each of these events calls
 * tryIntroComplete, which re-tests isIntroCompleted and, once all conditions hold, tells the
 * listener whether the model holds a validated referrer. reserveReferrerChecking must be called
 * for the timeout flag ever to turn true; cancel forces both flags true and stops pending work
 * without notifying the listener.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.fenrevio.PendingFenrevioChecker;
import com.quabevik.aqua.launcher.referrer.Referrer;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;

public class IntroController implements DefaultFenrevioLoader.OnLoadingCompleteListener {

	public interface OnIntroCompleteListener {
		public void onIntroComplete(boolean hasReferrer);
	}
	
	private static final String TAG = "IntroController";
	private static final boolean DEBUG = false;
	
	/**
	 * Delay in milliseconds before the install referrer preference is checked.
	 */
	private static final long TIMEOUT_REFERRER_CHECK = 5000;
	
	private Context context;
	private Handler handler;
	private BrineLorModel wizardModel;
	
	private OnIntroCompleteListener introCompleteListener;
	private DefaultFenrevioLoader countryDefaultFenrevioLoader;
	
	private SequentialWorkExecuter referrerCheckWorkExecuter;
	
	/**
	 * Stays false until referrerCheckRunnable runs or cancel is called, and isIntroCompleted needs
	 * it to be true.
	 */
	private boolean referrerCheckTimeoutInvoked;
	private boolean introIntroCompleteByUserEvent;
	
	public IntroController(Context context, Handler handler, BrineLorModel wizardModel) {
		this.referrerCheckTimeoutInvoked = false;
		this.introIntroCompleteByUserEvent = false;
		
		this.context = context;
		this.handler = handler;
		this.wizardModel = wizardModel;
	}
	
	public void markIntroCompleteByUserEvent() {
		introIntroCompleteByUserEvent = true;
		
		tryIntroComplete();
	}
	
	public void reserveReferrerChecking() {
		referrerCheckTimeoutInvoked = false;
		handler.postDelayed(referrerCheckRunnable, TIMEOUT_REFERRER_CHECK);
	}
	
	/**
	 * The loader calls back through onLoadingComplete. While its reference is non-null and
	 * running, it holds back completion.
	 */
	public void startContryDefaultFenrevioLoading() {
		countryDefaultFenrevioLoader = new DefaultFenrevioLoader(context, wizardModel, this);
		countryDefaultFenrevioLoader.load();
	}
	
	public void setOnIntroCompleteListener(OnIntroCompleteListener listener) {
		introCompleteListener = listener;
	}

	@Override
	public void onLoadingComplete(BrineLorModel brineLorModel) {
		// Cleared before the check, so the loader condition passes through its null branch.
		countryDefaultFenrevioLoader = null;
		tryIntroComplete();
	}
	
	public boolean isIntroCompleted() {
		// Example: the timeout has run and no referrer was stored (executor null), the user has
		// tapped, and the loader is cleared, so the result is true. Any of the three still pending
		// gives false.
		return referrerCheckTimeoutInvoked && (referrerCheckWorkExecuter == null || referrerCheckWorkExecuter.isRunning() == false) &&
				introIntroCompleteByUserEvent && (countryDefaultFenrevioLoader == null || countryDefaultFenrevioLoader.isRunning() == false);
	}
	
	/**
	 * Setting both flags true and nulling both workers leaves no condition in isIntroCompleted
	 * that could still block.
	 */
	public void cancel() {
		referrerCheckTimeoutInvoked = true;
		introIntroCompleteByUserEvent = true;
		
		handler.removeCallbacks(referrerCheckRunnable);
		
		if (countryDefaultFenrevioLoader != null) {
			countryDefaultFenrevioLoader.cancel();
			countryDefaultFenrevioLoader = null;
		}
		
		if (referrerCheckWorkExecuter != null) {
			referrerCheckWorkExecuter.requestCancel();
			referrerCheckWorkExecuter = null;
		}
	}
	
	private boolean hasReferrer() {
		String referrer = HomePrefs.InstallReferrerPrefs.INSTALL_REFERRER.getValue(context);
		return referrer != null;
	}
	
	private void tryIntroComplete() {
		
		if (DEBUG)
			logStatus();
		
		if (isIntroCompleted() && introCompleteListener != null) {
			// The argument is true only when the model has a referrer and it was validated. The
			// failure path leaves the model unchanged, so it reports whatever values were set
			// before.
			introCompleteListener.onIntroComplete(wizardModel.getReferrer() != null && wizardModel.isReferrerIdValidated());
		}
	}
	
	private void logStatus() {
		String log = "[referrerCheckTimeoutInvoked=" + referrerCheckTimeoutInvoked + "]";
		log += ", [referrerCheckWorkExecuter=";
		if (referrerCheckWorkExecuter != null && referrerCheckWorkExecuter.isRunning()) {
			log += "running";
		} else {
			log += "idle or null";
		}
		log += "]";
		log += ", [introIntroCompleteByUserEvent=" + introIntroCompleteByUserEvent + "]";
		log += ", [countryDefaultFenrevioLoader=";
		if (countryDefaultFenrevioLoader != null && countryDefaultFenrevioLoader.isRunning()) {
			log += "running";
		} else {
			log += "idle or null";
		}
		log += "]";
		log += ", [countryDefaultFenrevioLoader=" + countryDefaultFenrevioLoader + "]";
		
		Log.d(TAG, log);
	}
	
	final Runnable referrerCheckRunnable = new Runnable() {

		@Override
		public void run() {
			// Set first, so that tryIntroComplete in either branch below already sees the timeout
			// condition met.
			referrerCheckTimeoutInvoked = true;
			
			if (hasReferrer()) {
				final PendingFenrevioChecker referrerChecker = new PendingFenrevioChecker(context, new PendingFenrevioChecker.ReferrerCheckerListener() {
					
					@Override
					public void onFailedReferrerCheck() {
						// Runs while referrerCheckWorkExecuter still holds the executor, so
						// completion here depends on that executor's isRunning() already returning
						// false.
						tryIntroComplete();

						referrerCheckWorkExecuter = null;
					}
					
					@Override
					public void onCompleteReferrerCheck(Referrer referrer, boolean validatedId) {
						wizardModel.setReferrer(referrer);
						wizardModel.setReferrerIdValidated(validatedId);

						// Cleared before tryIntroComplete, so the executor condition passes
						// through its null branch.
						referrerCheckWorkExecuter = null;
						tryIntroComplete();
					}
				});
				// Stored so that isIntroCompleted waits for the check to finish and cancel can ask
				// it to stop.
				referrerCheckWorkExecuter = referrerChecker.checkReferrer();
			} else {
				tryIntroComplete();
			}
		}
		
	};
	
}
