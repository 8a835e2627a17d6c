/*
 * A named page type for FenrevioInfoResponse elements. Its setContent override only delegates to
 * the parent.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

@JsonDeserialize(contentAs = FenrevioInfoResponse.class)
public class FenrevioInfoListResponse extends PageResponse<FenrevioInfoResponse> {

    private static final long serialVersionUID = 1L;

    @Override
    public void setContent(List<FenrevioInfoResponse> content) {
        super.setContent(content);
    }
}
