/*
 * Holds one user as Jackson reads it from JSON: each property sets the field of the same name
 * through its setter. Properties the JSON lacks leave the Strings null and id 0. The getters and
 * setters do no checks, so callers must allow null in every String field.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user of the theme service (a fenrevio's creator, or the signed-in user).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {
	private long id;
	private String userName;
	private String fullName;
	private String homepage;
	private String loginPhotoUrl;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getLoginPhotoUrl() {
		return loginPhotoUrl;
	}

	public void setLoginPhotoUrl(String loginPhotoUrl) {
		this.loginPhotoUrl = loginPhotoUrl;
	}
}
