/*
 * Display callback that declares the TrackerName enum, whose single constant is AppTracker; the
 * constructor keeps no state.
 */
package com.quabevik.aqua.launcher.app.global;

import display.DisplayCallback;

import java.util.HashMap;

public class GoogleAnalyticsController implements DisplayCallback {
	public GoogleAnalyticsController() {
		new HashMap<>();
	}

    // Add additional Tracker's name 
	public enum TrackerName {
		AppTracker,
	}

}
