package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An id, its label and status (1 marks a new item).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdLabelAndStatusResponse {
	private Long id;
	private String label;
	private Integer status;

	public IdLabelAndStatusResponse() {
	}

	public IdLabelAndStatusResponse(Long id, String label, Integer status) {
		this.id = id;
		this.label = label;
		this.status = status;
	}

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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/** The upload form's style list (an ArrayAdapter's drop-down) shows a style by its label. */
	@Override
	public String toString() {
		return label;
	}
}
