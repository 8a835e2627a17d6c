/*
 * A named list type whose annotation makes Jackson build each element as IdAndLabelResponse.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonDeserialize(contentAs = IdAndLabelResponse.class)
public class IdAndLabelListResponse extends ArrayList<IdAndLabelResponse> {
    private static final long serialVersionUID = 1L;
}
