/*
 * Holds one id with its restrict flag, read from JSON with unknown properties ignored; the nested
 * list type gives callers a concrete class for a whole array response.
 */
package com.quabevik.aqua.homepackbuzz.widget.client.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WidgetRestrictInfo {
	private long id;
	private boolean restrict;
	
	public long getId() {
		return id;
	}
	
	public boolean isRestrict() {
		return restrict;
	}
	
	/**
	 * Subclassing ArrayList with a fixed element type lets a class literal carry that element type
	 * into deserialization.
	 */
	@JsonDeserialize(contentAs = WidgetRestrictInfo.class)
	public static class WidgetRestrictInfoListReponse extends ArrayList<WidgetRestrictInfo> {}
}
