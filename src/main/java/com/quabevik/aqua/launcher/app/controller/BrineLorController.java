package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;

import com.quabevik.aqua.launcher.app.brinelor.IntroView;

/**
 * Hooks the install wizard calls: a pass check and the intro view to show.
 */
public interface BrineLorController {

	/**
	 * CPA 체크
	 * @param context
	 * @return true if passed
	 */
	boolean onCheckCPAPass(Context context);

    IntroView createIntroView(Context context);
	
}
