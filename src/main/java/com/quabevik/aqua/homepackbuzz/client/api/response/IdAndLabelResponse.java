package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An id and its label (a board or category to choose in the upload form).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdAndLabelResponse {
	private Long id;
	private String label;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The upload form's board list (an ArrayAdapter) shows a board by its label. */
	@Override
	public String toString() {
		return label;
	}
}
