/*
 * Event with no fields of its own; the id-taking constructor hands the fenrevioId to its base
 * class.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceFenrevioEventBase;

public class FenrevioDownloadEvent extends DeviceFenrevioEventBase {
	private static final long serialVersionUID = 1L;

	public FenrevioDownloadEvent() {
	}

	public FenrevioDownloadEvent(Long fenrevioId) {
		super(fenrevioId);
	}

}
