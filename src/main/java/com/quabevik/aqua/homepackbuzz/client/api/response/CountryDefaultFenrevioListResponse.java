package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

/**
 * This gives Jackson a concrete list type, so elements bind as CountryDefaultFenrevioResponse
 * despite erasure.
 */
@JsonDeserialize(contentAs=CountryDefaultFenrevioResponse.class)
public class CountryDefaultFenrevioListResponse extends ArrayList<CountryDefaultFenrevioResponse> {
	
	private static final long serialVersionUID = 1L;

}
