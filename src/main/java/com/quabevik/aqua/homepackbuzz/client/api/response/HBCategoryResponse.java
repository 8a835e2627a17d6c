package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A fenrevio category: its id and label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HBCategoryResponse {
	private long id;
	private String label;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The categories of a type, in the order the service gives them.
	 */
	@JsonDeserialize(contentAs = HBCategoryResponse.class)
	public static class HBCategoryListResponse extends ArrayList<HBCategoryResponse> {
		private static final long serialVersionUID = 1L;
	}
}
