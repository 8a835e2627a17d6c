/*
 * A deprecated named page type for FenrevioWithOneMyIconResponse elements. Its setter annotation
 * tells Jackson to build each content element as that type.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

@Deprecated
public class FenrevioWithOneMyIconPageResponse extends PageResponse<FenrevioWithOneMyIconResponse> {
    @Override
    @JsonDeserialize(contentAs = FenrevioWithOneMyIconResponse.class)
    public void setContent(List<FenrevioWithOneMyIconResponse> content) {
        super.setContent(content);
    }

}
