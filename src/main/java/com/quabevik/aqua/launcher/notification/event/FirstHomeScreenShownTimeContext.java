package com.quabevik.aqua.launcher.notification.event;

import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;

/**
 * The events timed from the first time the home screen was shown: the help-page notification,
 * until the help page has been entered.
 */
final class FirstHomeScreenShownTimeContext {

	private FirstHomeScreenShownTimeContext() {
	}

	static void initialize() {
		FenrevioServiceNotiState state = FenrevioServiceNotiState.getInstance();
		// The first call records the time that HelpPageEnterNotification counts from.
		if (state.getFirstInstalledTime() == 0) {
			state.setFirstHomeScreenShownTime(System.currentTimeMillis());
		}
		if (!state.isHelpPageEntered()) {
			TimeConditionalEventDispatcher.addEvent(new HelpPageEnterNotification());
		}
	}
}
