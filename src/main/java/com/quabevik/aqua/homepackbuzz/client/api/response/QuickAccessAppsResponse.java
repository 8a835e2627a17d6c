package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A recommended app of a quick-access theme: name, package, icon, and whether it stands outside the folder (folder_out != 0).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickAccessAppsResponse {
	private String name;
	private String package_name;
	private String icon_url;
	private int folder_out;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public int getFolder_out() {
		return folder_out;
	}

	public void setFolder_out(int folder_out) {
		this.folder_out = folder_out;
	}
}
