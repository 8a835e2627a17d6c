package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

/**
 * The named subclass keeps FenrevioResponse as the element type at runtime, despite erasure.
 */
@JsonDeserialize(contentAs=FenrevioResponse.class)
public class FenrevioListResponse extends ArrayList<FenrevioResponse> {
	
	private static final long serialVersionUID = 1L;

}
