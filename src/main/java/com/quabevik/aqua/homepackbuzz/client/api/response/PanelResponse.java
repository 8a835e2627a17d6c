/*
 * One panel entry read from JSON: its position index, a background icon object and a query string;
 * any extra JSON fields are ignored on reading.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PanelResponse {
	public MyIconResponse backgroundMyicon;
	public String backgroundMyiconQuery;
	public int panelIndex;

	public MyIconResponse getBackgroundMyicon() {
		return backgroundMyicon;
	}

	public String getBackgroundMyiconQuery() {
		return backgroundMyiconQuery;
	}

	public int getPanelIndex() {
		return panelIndex;
	}
}
