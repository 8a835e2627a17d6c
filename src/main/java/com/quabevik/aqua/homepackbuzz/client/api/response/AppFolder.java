package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The app folder of a quick-access theme: its label and image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppFolder {
	private String label;
	private String image_filename;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImage_filename() {
		return image_filename;
	}

	public void setImage_filename(String image_filename) {
		this.image_filename = image_filename;
	}
}
