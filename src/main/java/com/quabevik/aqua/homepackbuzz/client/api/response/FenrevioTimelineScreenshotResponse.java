package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A screenshot of a fenrevio: its id and image url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FenrevioTimelineScreenshotResponse {
	private long id;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
