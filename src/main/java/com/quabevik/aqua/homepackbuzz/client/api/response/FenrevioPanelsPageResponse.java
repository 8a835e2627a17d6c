/*
 * Page wrapper typed to FenrevioPanelsResponse; its single override passes content straight to
 * PageResponse and adds a Jackson content-type annotation on that setter.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

public class FenrevioPanelsPageResponse extends PageResponse<FenrevioPanelsResponse> {
	@Override
	@JsonSerialize(contentAs = FenrevioPanelsResponse.class)
	public void setContent(List<FenrevioPanelsResponse> content) {
		super.setContent(content);
	}
}
