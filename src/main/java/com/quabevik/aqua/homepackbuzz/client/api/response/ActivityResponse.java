/*
 * An activity record bound from JSON, holding the board, an id, a creation time and a message,
 * with getters only. Unknown JSON properties are skipped rather than failing the read. The nested
 * type gives a page of these records a concrete named class.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ActivityResponse {
	private UserBoardResponse board;
	private long fenrevioId;
	/**
	 * A primitive long, so a missing value reads as 0 rather than null.
	 */
	private long dateCreated;
	private String message;
	
	public UserBoardResponse getBoard() {
		return board;
	}

	public long getDateCreated() {
		return dateCreated;
	}
	
	public long getFenrevioId() {
		return fenrevioId;
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * A named subclass, so a page of activities can be requested as its own class with
	 * ActivityResponse set as the element type of its content.
	 */
	public static class ActivityPageResponse extends PageResponse<ActivityResponse> {

		@Override
		@JsonSerialize(contentAs=ActivityResponse.class)
		public void setContent(List<ActivityResponse> content) {
			super.setContent(content);
		}
	}
}
