/*
 * Runs on an AsyncTask. doInBackground parses the referrer, checks the fenrevio with the server,
 * posts the referrer and marks it as sent. onPostExecute then reports the result on the main
 * thread to the optional listener.
 */
package com.quabevik.aqua.launcher.referrer;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;

/**
 * Posts the install referrer to the server at most once and reports whether the referred fenrevio
 * exists.
 */
public class ReferrerSender extends AsyncTask<Void, Void, Boolean>{
	private static final boolean DEBUG = true;
	private static final String TAG = "ReferrerSender";

    private final Context context;
    private final String referrerString;
    private OnCompleteListener onCompleteListener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask orders after it. Stays
     * null when the referrer has no id.
     */
    private String recommendedFenrevioId;
    
    public interface OnCompleteListener {
    	void onCompleted(String recommendedFenrevioId);
    	void onFailed();
    }
    
    public ReferrerSender(Context context, String referrerString) {
        this(context, referrerString, null);
    }
    
    public ReferrerSender(Context context, String referrerString, OnCompleteListener onCompleteListener) {
        this.context = context;
        this.referrerString = referrerString;
        this.onCompleteListener = onCompleteListener;
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		// Once sent, nothing is checked or posted again, and the listener receives onFailed.
		if (HomePrefs.InstallReferrerPrefs.IS_SENDED_REFERRER.getValue(context)) {
			 return false;
		}

        boolean isExistFenrevio = false;

        try {
			Referrer referrer = new Referrer(referrerString);
			long fenrevioIdLongValue = referrer.getFenrevioId();

            if (fenrevioIdLongValue != 0) {
    			recommendedFenrevioId = String.valueOf(fenrevioIdLongValue);

			    if(recommendedFenrevioId != null) {
                    isExistFenrevio = LauncherApplication.getInstance().getHomepackbuzzClient()
                            .getApi().checkFenrevioExists(recommendedFenrevioId);
                }
			}

			// Sent even when no fenrevio id was found. Any exception here makes the result false
			// even if the fenrevio exists.
			sendReferrerInfo(referrer);
		} catch (Throwable ignored) {
            isExistFenrevio = false;
        }

        return isExistFenrevio;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
		if (onCompleteListener == null)
			return;

        // True only when the fenrevio exists and the referrer post finished without throwing.
        if (result)
            onCompleteListener.onCompleted(recommendedFenrevioId);
        else
            onCompleteListener.onFailed();
	}

	private void sendReferrerInfo(Referrer referrer) {
		if (referrer == null)
			return;
		
		if (DEBUG) Log.d(TAG, "try to send referrer : " + referrer.getReferrerString());

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		LauncherApplication.getInstance().getHomepackbuzzClient().getApi().postReferrerInfo(androidId, referrer.getReferrerString());
		// The flag is set only after postReferrerInfo returns, so a post that throws leaves it
		// unset and a later task sends again.
		HomePrefs.InstallReferrerPrefs.IS_SENDED_REFERRER.setValue(context, true);
		
		if (DEBUG) Log.d(TAG, "send referrer complete!!");
	}
}
