/*
 * A named list type whose annotation makes Jackson build each element as IdLabelAndStatusResponse.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonDeserialize(contentAs = IdLabelAndStatusResponse.class)
public class IdLabelAndStatusListResponse extends ArrayList<IdLabelAndStatusResponse> {
    private static final long serialVersionUID = 1L;
}
