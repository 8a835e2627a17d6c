/*
 * Holds one id and its list of panels as read from JSON; JSON fields this class doesn't declare
 * are skipped rather than causing failure.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FenrevioPanelsResponse {
	public long getFenrevioId() {
		return fenrevioId;
	}

	public List<PanelResponse> getPanels() {
		return panels;
	}

	public long fenrevioId;
	public List<PanelResponse> panels;
}
