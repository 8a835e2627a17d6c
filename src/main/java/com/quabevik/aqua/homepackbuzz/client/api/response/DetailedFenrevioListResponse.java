package com.quabevik.aqua.homepackbuzz.client.api.response;

import util2.ContentAs;

import java.util.ArrayList;

/**
 * A named subclass keeps the element type at runtime, which a bare ArrayList loses to erasure.
 */
@ContentAs(contentAs=DetailedFenrevioResponse.class)
public class DetailedFenrevioListResponse extends ArrayList<DetailedFenrevioResponse> {
	private static final long serialVersionUID = 1L;
}
