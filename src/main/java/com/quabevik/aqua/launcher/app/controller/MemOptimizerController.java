/*
 * Contract for a memory analyzer: operateMemAnalyzer reports a LEVEL value, or failure, through
 * OperatorCallback. levelToText turns that level into display text, and createRunOptimizerIntent
 * builds an intent to run the optimizer.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;
import android.content.Intent;

public interface MemOptimizerController {
	
	public static interface OperatorCallback {
		static final int LEVEL_UNKNOWN = Integer.MAX_VALUE;
		static final int LEVEL_FINE = 1;
		static final int LEVEL_GOOD = 2;
		static final int LEVEL_FAIR = 3;
		static final int LEVEL_POOR = 4;
		
		void onSuccess(int memLevel);
		void onFailure();
	}

	void onConfigLoaded();
	void operateMemAnalyzer(OperatorCallback callback);
	
	Intent createRunOptimizerIntent(Context context);
	String levelToText(Context context, int memLevel);
	
}
