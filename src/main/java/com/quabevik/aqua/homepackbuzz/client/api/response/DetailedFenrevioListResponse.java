/*
 * A named list type whose annotation makes Jackson build each element as a
 * DetailedFenrevioResponse.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonDeserialize(contentAs=DetailedFenrevioResponse.class)
public class DetailedFenrevioListResponse extends ArrayList<DetailedFenrevioResponse> {
	private static final long serialVersionUID = 1L;
}
