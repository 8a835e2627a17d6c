/*
 * A JSON array is parsed straight into this ArrayList subclass, with one entry per element;
 * getAllAppPreferences returns it.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The list of app preference kinds with their titles.
 */
public class UserAppPreferenceListResponse extends ArrayList<UserAppPreferenceListResponse.UserAppPreferenceResponse> {

	/**
	 * ArrayList is Serializable, so the subclass declares its own id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unknown fields of each entry are skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserAppPreferenceResponse {
		private String kind;
		private String title;

		public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
