/*
 * The accessor names keep the underscores, so Jackson maps the JSON's snake_case keys directly
 * onto these fields.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A decoration image of a quick-access theme: file name, kind and whether it is drawn mirrored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickAccessImageDataResponse {
	private String image_filename;
	/**
	 * A free string; nothing here checks its value.
	 */
	private String decoration_image_type;
	/**
	 * A boolean, unlike the int folder_out of the ad and app responses; a missing field reads as
	 * false, meaning not mirrored.
	 */
	private boolean reverse_status;

	public String getImage_filename() {
		return image_filename;
	}

	public void setImage_filename(String image_filename) {
		this.image_filename = image_filename;
	}

	public String getDecoration_image_type() {
		return decoration_image_type;
	}

	public void setDecoration_image_type(String decoration_image_type) {
		this.decoration_image_type = decoration_image_type;
	}

	public boolean isReverse_status() {
		return reverse_status;
	}

	public void setReverse_status(boolean reverse_status) {
		this.reverse_status = reverse_status;
	}
}
