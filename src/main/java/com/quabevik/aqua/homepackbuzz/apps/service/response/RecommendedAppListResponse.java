/*
 * Jackson fills an items list of nested entries, each with four string fields set through its
 * setters. Unknown JSON fields are skipped at both levels, so extra properties in the answer do
 * not break parsing.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The apps recommended for a package: each with its package name, title, icon url and kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendedAppListResponse {
	/**
	 * Stays null when the JSON has no items field.
	 */
	private List<RecommendAppResponse> items;

	public List<RecommendAppResponse> getItems() {
		return items;
	}

	public void setItems(List<RecommendAppResponse> items) {
		this.items = items;
	}

	/**
	 * Static, so Jackson can create entries without an enclosing instance.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RecommendAppResponse {
		private String packageName;
		private String title;
		private String iconUrl;
		private String kind;

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}
	}
}
