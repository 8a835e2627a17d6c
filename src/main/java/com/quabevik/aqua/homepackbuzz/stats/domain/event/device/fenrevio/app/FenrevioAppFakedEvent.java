/*
 * Event type that adds no fields; only its class tells it apart, and the constructor forwards
 * fenrevioId and package name to its base.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceFenrevioAppEventBase;

public class FenrevioAppFakedEvent extends DeviceFenrevioAppEventBase {
	private static final long serialVersionUID = 1L;
	
	public FenrevioAppFakedEvent() {
	}

	public FenrevioAppFakedEvent(Long fenrevioId, String apkPackageName) {
		super(fenrevioId, apkPackageName);
	}

}
