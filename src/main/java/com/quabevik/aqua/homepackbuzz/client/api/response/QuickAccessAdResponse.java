/*
 * Jackson derives property names from the accessors, and these keep the underscores, so the JSON's
 * snake_case keys map onto the fields as they stand.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A promoted shortcut of a quick-access theme: label, image, url, ad kind, and whether it stands outside the folder (folder_out != 0).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickAccessAdResponse {
	private String label;
	private String image_filename;
	private String url;
	/**
	 * Kept as a plain string; no value is checked here.
	 */
	private String ad_type;
	/**
	 * An int rather than a boolean: any non-zero value means outside the folder, and a missing
	 * field reads as 0, meaning inside.
	 */
	private int folder_out;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public int getFolder_out() {
		return folder_out;
	}

	public void setFolder_out(int folder_out) {
		this.folder_out = folder_out;
	}
}
