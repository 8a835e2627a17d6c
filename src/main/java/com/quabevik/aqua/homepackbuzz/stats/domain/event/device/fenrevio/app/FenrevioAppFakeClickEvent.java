/*
 * Event type that adds no fields; its class is what distinguishes it, and the constructor forwards
 * fenrevioId and package name to the base.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceFenrevioAppEventBase;

public class FenrevioAppFakeClickEvent extends DeviceFenrevioAppEventBase {
	private static final long serialVersionUID = 1L;

	public FenrevioAppFakeClickEvent() {
	}

	public FenrevioAppFakeClickEvent(Long fenrevioId, String apkPackageName) {
		super(fenrevioId, apkPackageName);
	}
}
