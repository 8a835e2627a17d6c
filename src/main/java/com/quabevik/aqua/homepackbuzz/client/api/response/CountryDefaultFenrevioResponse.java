package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown JSON fields are skipped so extra server fields do not fail parsing. Absent lists stay
 * null and an absent fenrevioId stays 0.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CountryDefaultFenrevioResponse {
	private long fenrevioId;
	private List<String> screenshotUrls;
	private List<Long> screenshotIds;
	
	public long getFenrevioId() {
		return this.fenrevioId;
	}
	
	public void setFenrevioId(long fenrevioId) {
		this.fenrevioId = fenrevioId;
	}
	
	public List<String> getScreenshotUrls() {
		return this.screenshotUrls;
	}
	
	public void setScreenshotUrls(List<String> screenshotUrls) {
		this.screenshotUrls = screenshotUrls;
	}
	
	public List<Long> getScreenshotIds() {
		return this.screenshotIds;
	}
	
	public void setScreenshotIds(List<Long> screenshotIds) {
		this.screenshotIds = screenshotIds;
	}
}
