package com.quabevik.aqua.homepackbuzz.client.api.response;

import util2.ContentAs;

import java.util.List;

import paging.PageResponse;

@Deprecated
public class FenrevioWithOneMyIconPageResponse extends PageResponse<FenrevioWithOneMyIconResponse> {
    /**
     * Overridden only to attach the element type annotation.
     */
    @Override
    @ContentAs(contentAs = FenrevioWithOneMyIconResponse.class)
    public void setContent(List<FenrevioWithOneMyIconResponse> content) {
        super.setContent(content);
    }

}
