/*
 * Event type with no fields of its own; its class marks the kind, and fenrevioId and package name
 * are passed on to the base.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceFenrevioAppEventBase;

public class FenrevioAppLaunchEvent extends DeviceFenrevioAppEventBase {
	private static final long serialVersionUID = 1L;

	public FenrevioAppLaunchEvent() {
	}

	public FenrevioAppLaunchEvent(Long fenrevioId, String apkPackageName) {
		super(fenrevioId, apkPackageName);
	}

}
