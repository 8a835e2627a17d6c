package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * How many private fenrevios the user has, and how many are allowed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPrivateFenrevioResponse {
	private long count;
	private long maxCount;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(long maxCount) {
		this.maxCount = maxCount;
	}
}
