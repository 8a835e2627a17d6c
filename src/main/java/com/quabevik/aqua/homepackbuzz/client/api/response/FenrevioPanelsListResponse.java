/*
 * Lets Jackson read a JSON array straight into a list whose elements are each deserialized as
 * FenrevioPanelsResponse.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonDeserialize(contentAs=FenrevioPanelsResponse.class)
public class FenrevioPanelsListResponse extends ArrayList<FenrevioPanelsResponse> {
	public static final long serialVersionUID = 1L;
}
