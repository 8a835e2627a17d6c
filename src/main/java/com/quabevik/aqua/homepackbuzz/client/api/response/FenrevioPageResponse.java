package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

/**
 * The setter and the getter each carry an annotation naming FenrevioResponse as the element type.
 */
public class FenrevioPageResponse extends PageResponse<FenrevioResponse> {

    @Override
    @JsonSerialize(contentAs = FenrevioResponse.class)
    public void setContent(List<FenrevioResponse> content) {
        super.setContent(content);
    }

	@Override
	@JsonDeserialize(contentAs = FenrevioResponse.class)
	public List<FenrevioResponse> getContent() {
		return super.getContent();
	}
}
