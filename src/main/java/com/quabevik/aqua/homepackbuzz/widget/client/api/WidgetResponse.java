/*
 * Maps one widget record from JSON onto fields whose snake_case names come from @JsonProperty,
 * ignoring any JSON properties not declared here. The getters mostly return the stored values,
 * while two of them join baseUrl with a file name to form a download address. A nested page type
 * fixes the generic content type so one class literal can describe a paged list of these records.
 */
package com.quabevik.aqua.homepackbuzz.widget.client.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WidgetResponse {
	@JsonProperty("base_url")
	private String baseUrl;
	@JsonProperty("user_id")
	private long userId;
	
	@JsonProperty("date_created")
	private long dateCreated;
	@JsonProperty("date_updated")
	private long dateUpdated;
	private long id;
	private String name;
	@JsonProperty("download_count")
	private long downloadCount;
	@JsonProperty("image_filename")
	private String imageFilename;
	@JsonProperty("zip_filename")
	private String zipFilename;
	/**
	 * status and restricted are plain ints, so a response that omits them leaves them at 0.
	 */
	private int status;
	private int restricted;

	@JsonProperty("widget_type")
	private List<WidgetTypeResponse> widgetTypes;

	private String pinned;

	public String getBaseUrl() {
		return baseUrl;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public long getDateUpdated() {
		return dateUpdated;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPinned() {
		return pinned;
	}

	public int getRestricted() {
		return restricted;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Concatenation turns a null part into the text "null", so a missing baseUrl gives
	 * "null/name.png" for an image named "name.png".
	 */
	public String getThumbnailUrl() {
		return baseUrl + "/" + imageFilename;
	}

	public long getUserId() {
		return userId;
	}

	public List<WidgetTypeResponse> getWidgetTypes() {
		return widgetTypes;
	}

	public String getZipFileUrl() {
		return baseUrl + "/" + zipFilename;
	}
	
	public String getZipFilename() {
		return zipFilename;
	}

	/**
	 * Returns true for any nonzero restricted value, for example 1 gives true and 0 gives false.
	 */
	public boolean isNotRestricted() {
		return restricted != 0;
	}

	/**
	 * Binding the type parameter to WidgetResponse gives getWidgetList a concrete class to pass to
	 * RestTemplate for a paged list.
	 */
	public static class WidgetPageResponse extends PageResponse<WidgetResponse> {
		@Override
		@JsonSerialize(contentAs = WidgetResponse.class)
		public void setContent(List<WidgetResponse> content) {
			super.setContent(content);
		}
	}
}
